/*
 * Commodities page of the market pager, page type 1. Besides the shared title and preference keys,
 * it attaches a scroll listener to the list. As rows move, handleTurnMeIconVisibility shows or
 * hides the fragment's turn-me animation, depending on whether a listed metal is on screen in a
 * qualifying view type.
 */
package com.sollaro.android.market.views;

import android.view.View;
import android.widget.AbsListView;

import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.market.MarketFragment;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;

public class CommoditiesView extends MarketView
{
	public CommoditiesView(MarketFragment mf, SymbolsList symbolsList)
	{
		super(mf, symbolsList, 1);

		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			// Tracks whether a user gesture is under way, so that onScroll can tell gesture
			// scrolling apart from other scroll callbacks.
			boolean wasScrolled = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					wasScrolled = false;
				else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
					wasScrolled = true;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				int currentScreen = mf.getCurrentScreen();
				// Runs the check during a gesture, or on any other scroll callback while the
				// fragment's current screen is this page (1, the same value as getPageType).
				if (wasScrolled || currentScreen == 1)
					handleTurnMeIconVisibility(getPageType());
			}
		});
	}

	/**
	 * Does nothing on 10-inch tablets. Otherwise it walks the visible rows in order. The first
	 * qualifying symbol shows the animation and ends the walk, each non-qualifying symbol hides
	 * it, and null rows change nothing. For example, with rows Oil then Gold, Oil hides the
	 * animation and Gold shows it. If there is no non-null row, the visibility stays as it was.
	 */
	public void handleTurnMeIconVisibility(int pageType)
	{
		if (SollaRoStartActivity.is10inchTablet == false)
		{
			for (int pos = listView.getFirstVisiblePosition(); pos <= listView.getLastVisiblePosition(); pos++)
			{
				Symbol symbol = (Symbol) listView.getItemAtPosition(pos);
				if (symbol != null)
				{
					if (shouldShowTurnMeIndicator(symbol, pageType) == true)
					{
						mMarketFragment.turnMeAnimation.setVisibility(View.VISIBLE);
						return;
					}
					else
						mMarketFragment.turnMeAnimation.setVisibility(View.GONE);
				}
			}
		}
	}
	
	// the turn-me indicator is shown only for the listed metals and not in the table view types
	public boolean shouldShowTurnMeIndicator(Symbol symbol, int pageType)
	{
		return pageType == 1 && selectedViewType != 2 && selectedViewType != 1 && (symbol.name.equalsIgnoreCase("Gold") || symbol.name.equalsIgnoreCase("Silver") || symbol.name.equalsIgnoreCase("Platinum") || symbol.name.equalsIgnoreCase("Palladium") || symbol.name.equalsIgnoreCase("Copper 3M"));
	}

	@Override
	public String getPagerControlName()
	{
		return context.getString(R.string.tt_commodities);
	}

	@Override
	public int getSelectedViewType()
	{
		if (selectedViewType < 0)
			initSelectedViewType(1);
			return selectedViewType;
	}

	@Override
	public int getPageTypeForSorting()
	{
		return getPageType();
	}

	@Override
	public String toString()
	{
		// Without a symbol list, the text ends after the comma and space, with no count.
		if (symbolsList != null)
			return "Commodities, " + symbolsList.getSymbolsCount();
	    else
			return "Commodities, ";
	}

	@Override
	public int getPageType()
	{
		return 1;
	}
	
	@Override
	public String getPreferencesTag() {
		return "visibleCommodities_";
	}
	@Override
	public String getAllPreferencesTag() {
		return "allCommodities_";
	}
}
