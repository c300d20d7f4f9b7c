/*
 * ETF page of the market pager, page type 6. It uses the shared MarketView behaviour with its own
 * title and sorting page type.
 */
package com.sollaro.android.market.views;

import com.sollaro.android.R;
import com.sollaro.android.market.MarketFragment;
import com.sollaro.android.model.SymbolsList;

public class EtfsView extends MarketView
{

	public EtfsView(MarketFragment fragment, SymbolsList symbolsList)
	{
		super(fragment, symbolsList, 6);
	}

	@Override
	public String getPagerControlName()
	{
		return context.getString(R.string.tt_etfs);
	}

	@Override
	public int getSelectedViewType()
	{
		// Loads the view type for page 6 only while it is still negative, which is on first use.
		if (selectedViewType < 0)
			initSelectedViewType(6);
			
			return selectedViewType;
	}

	@Override
	public int getPageTypeForSorting()
	{
		return getPageType();
	}

	@Override
	public int getPageType()
	{
		return 6;
	}

	@Override
	public String getPreferencesTag() {
		return "";
	}
	
	@Override
	public String getAllPreferencesTag() {
		return "";
	}

}
