/*
 * Market-overview page of the pager, page type 0. It keeps the shared list behaviour but overrides
 * checkSeparators with an empty body, so nothing runs there whatever geoMaskChange is.
 */
package com.sollaro.android.market.views;

import com.sollaro.android.R;
import com.sollaro.android.market.MarketFragment;
import com.sollaro.android.model.SymbolsList;

public class MarketOverviewView extends MarketView
{
	public MarketOverviewView(MarketFragment fragment, SymbolsList symbolsList)
	{
		super(fragment, symbolsList, 0);
	}

	@Override
	public int getSelectedViewType()
	{
		// The view type for page 0 is loaded on the first call; a negative value means it is not
		// loaded yet.
		if (selectedViewType < 0)
			initSelectedViewType(0);
			return selectedViewType;
	}

	@Override
	public int getPageTypeForSorting()
	{
		return getPageType();
	}

	@Override
	public String getPagerControlName()
	{
		return context.getString(R.string.tt_marketoverview);
	}

	@Override
	protected void checkSeparators(boolean geoMaskChange)
	{
	}
	@Override
	public int getPageType()
	{
		return 0;
	}

	@Override
	public String getPreferencesTag() {
		return "visibleMarketOverview_";
	}
	
	@Override
	public String getAllPreferencesTag() {
		return "allMarketOverview_";
	}
}
