/*
 * Bond page of the market pager. It passes page type 5 to the shared MarketView constructor,
 * reports 5 for both page type and sorting, and names the preference keys under which the visible
 * and all bond symbols are stored.
 */
package com.sollaro.android.market.views;

import com.sollaro.android.R;
import com.sollaro.android.market.MarketFragment;
import com.sollaro.android.model.SymbolsList;

public class BondsView extends MarketView
{
	    public BondsView(MarketFragment mf, SymbolsList symbolsList)
	    {
		super(mf, symbolsList, 5);
	    }

	    @Override
	    public CharSequence getPagerControlName()
	    {
		return context.getString(R.string.tt_bonds);
	    }

	    @Override
	    public int getSelectedViewType()
	    {
		// The view type is loaded only on the first call, while it is still negative; later calls
		// return the cached value.
		if (selectedViewType < 0)
		    initSelectedViewType(5);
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
		return 5;
	    }

		@Override
		public String getPreferencesTag() {
			return "visibleBonds_";
		}
		@Override
		public String getAllPreferencesTag() {
			return "allBonds_";
		}
}
