/*
 * Hot-stocks page of the market pager, page type 7. It sets the title, the sorting page type and
 * the preference keys for its visible and all symbol lists.
 */
package com.sollaro.android.market.views;

import com.sollaro.android.R;
import com.sollaro.android.market.MarketFragment;
import com.sollaro.android.model.SymbolsList;

public class HotStocksView extends MarketView
{
	public HotStocksView(MarketFragment mf, SymbolsList symbolsList)
	{
		super(mf, symbolsList, 7);
	}

	@Override
	public int getSelectedViewType()
	{
		// The first call loads the view type for page 7; later calls return the cached value.
		if (selectedViewType < 0)
			initSelectedViewType(7);
			return selectedViewType;
	}

	@Override
	public String getPagerControlName()
	{
		return context.getString(R.string.tt_hotstocks);
	}

	@Override
	public int getPageTypeForSorting()
	{
		return getPageType();
	}

	@Override
	public int getPageType()
	{
		return 7;
	}

	@Override
	public String getPreferencesTag() {
		return "visibleHotStocksMarkets_";
	}
	
	@Override
	public String getAllPreferencesTag() {
		return "allHotStocksMarkets_";
	}

}
