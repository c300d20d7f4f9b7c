/*
 * Crypto page of the market pager, page type 8. It adds two things to the shared view. A scroll
 * listener toggles the fragment's turn-me animation when crypto-flagged symbols are visible. The
 * list adapter's sort type is restored from saved settings when the list is built, and saved again
 * through cryptoSortChanged whenever the adapter reports a change.
 */
package com.sollaro.android.market.views;

import android.view.View;
import android.widget.AbsListView;

import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.market.MarketFragment;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.SortingUtil;

public class CryptoView extends MarketView implements ICryptoSortConsumer
{
	//crypto marketview
	public CryptoView(MarketFragment mf, SymbolsList symbolsList)
	{
		super(mf, symbolsList, 8);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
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
				// As on the other pages, the check runs either during a user gesture or when page
				// 8 is the fragment's current screen.
				if (wasScrolled || mf.getCurrentScreen() == 8)
					handleTurnMeIconVisibility(getPageType());
			}
		});
	}

	@Override
	protected void addSymbolsListView()
	{
		super.addSymbolsListView();
		adapter.setCryptoSortConsumer(this);// set CryptoSortConsumer

		// get saved sorting
		int savedSortingType = SortingUtil.getCryptoSortingType(context, getPageType());
		adapter.setCryptoSortType(savedSortingType);
	}

	@Override
	public CharSequence getPagerControlName()
	{
		return context.getString(R.string.tt_crypto);
	}

	@Override
	public int getSelectedViewType()
	{
		if (selectedViewType < 0)
			initSelectedViewType(8);
		return selectedViewType;
	}

	@Override
	public int getPageTypeForSorting()
	{
		return getPageType();
	}

	@Override
	public void cryptoSortChanged(int sortType)
	{
		// Stores the adapter's new sort type under page type 8, the key addSymbolsListView reads
		// back.
		SortingUtil.setCryptoSortingType(context, sortType, getPageType());
	}
	
	public void handleTurnMeIconVisibility(int pageType)
	{
		if (SollaRoStartActivity.is10inchTablet == false)
		{
			for (int pos = listView.getFirstVisiblePosition(); pos <= listView.getLastVisiblePosition(); pos++)
			{
				// The first visible row that qualifies shows the animation and stops the walk;
				// each earlier non-null row hides it. Nothing happens on 10-inch tablets.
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
		// True only for page 8 outside view types 1 and 2, and even then only if the symbol is
		// flagged as crypto.
		return (pageType == 8 && selectedViewType != 2 && selectedViewType != 1) ? symbol.isCrypto : false;
	}

	@Override
	public int getPageType()
	{
		return 8;
	}

	@Override
	public String getPreferencesTag()
	{
		return "visibleCrypto_";
	}
	@Override
	public String getAllPreferencesTag()
	{
		return "allCrypto_";
	}
}
