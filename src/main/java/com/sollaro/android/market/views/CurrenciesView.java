/*
 * Currencies page of the market pager, page type 3, built the same way as the crypto page. A
 * scroll listener toggles the fragment's turn-me animation when a crypto-flagged symbol is
 * visible. The adapter's sort type is restored from, and saved to, settings keyed by this page
 * type.
 */
package com.sollaro.android.market.views;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.market.MarketFragment;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.SortingUtil;

public class CurrenciesView extends MarketView implements ICryptoSortConsumer
{
	public CurrenciesView(MarketFragment mf, SymbolsList symbolsList)
	{
		super(mf, symbolsList, 3);

		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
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
				// Checks during a user gesture, or on other scroll callbacks while page 3 is the
				// fragment's current screen.
				if (wasScrolled || currentScreen == 3)
					handleTurnMeIconVisibility(getPageType());
			}
		});
	}

	@Override
	protected void addSymbolsListView()
	{
		// Super runs first. This view then receives the adapter's sort changes, and the sort type
		// saved under page 3 is applied, so it stays separate from the crypto page's setting.
		super.addSymbolsListView();
		adapter.setCryptoSortConsumer(this);// set CryptoSortConsumer

		// get saved sorting
		int savedSortingType = SortingUtil.getCryptoSortingType(context, getPageType());
		adapter.setCryptoSortType(savedSortingType);
	}

	
	/**
	 * Does nothing on 10-inch tablets. Otherwise the first visible qualifying row shows the
	 * animation and ends the walk, and every earlier non-null row hides it.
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
	
	public boolean shouldShowTurnMeIndicator(Symbol symbol, int pageType)
	{
		// Here symbols qualify only when flagged isCrypto, and only for view types other than 1
		// and 2.
		return (pageType == 3 && selectedViewType != 2 && selectedViewType != 1) ? symbol.isCrypto : false;
	}
	

	@Override
	public String getPagerControlName()
	{
		return context.getString(R.string.tt_currencies);
	}

	@Override
	public int getSelectedViewType()
	{
		if (selectedViewType < 0)
			initSelectedViewType(3);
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
		return 3;
	}

	@Override
	public String getPreferencesTag()
	{
		return "visibleCurrencies_";
	}
	@Override
	public String getAllPreferencesTag()
	{
		return "allCurrencies_";
	}

	@Override
	public void cryptoSortChanged(int sortType)
	{
		Log.i("kripto", "cryptoSortChanged: ");
		// Saves under page type 3, the key addSymbolsListView reads.
		SortingUtil.setCryptoSortingType(context, sortType, getPageType());
	}
}
