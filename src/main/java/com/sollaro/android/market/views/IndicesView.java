/*
 * Indices page of the market pager, page type 2. It sets the title, the sorting page type and the
 * preference keys for its visible and all index lists.
 */
package com.sollaro.android.market.views;

import com.sollaro.android.R;
import com.sollaro.android.market.MarketFragment;
import com.sollaro.android.model.SymbolsList;

public class IndicesView extends MarketView
{
	
	public IndicesView(MarketFragment mf, SymbolsList symbolsList)
	{
		super(mf, symbolsList, 2);
	}

	@Override
	public int getSelectedViewType()
	{
		// The view type for page 2 is loaded on the first call, while still negative, and cached
		// after that.
		if (selectedViewType < 0)
			initSelectedViewType(2);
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
		return context.getString(R.string.tt_indices);
	}

	@Override
	public int getPageType()
	{
		return 2;
	}

	@Override
	public String getPreferencesTag() {
		return "visibleIndices_";
	}
	
	@Override
	public String getAllPreferencesTag() {
		return "allIndices_";
	}
	
	
}
