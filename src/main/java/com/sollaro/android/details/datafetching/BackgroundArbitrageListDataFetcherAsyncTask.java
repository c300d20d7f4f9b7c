/*
 * Fills the fragment's symbolsList in the background with arbitrage rows for its current symbol,
 * choosing the fetch type from the symbol's typeID and rootID. On the UI thread it then removes
 * the progress bar, makes the list visible and calls dataFetched, but only if the fragment is
 * still visible and its list is not null. The fetcher writes directly into the fragment's list
 * here, while the paired-index task gathers results in its own lists first.
 */
package com.sollaro.android.details.datafetching;

import android.view.View;

import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.SymbolsListDataFetcher;
import com.sollaro.android.details.ArbitrageListFragment;
import com.sollaro.android.util.TTHandledException;

public class BackgroundArbitrageListDataFetcherAsyncTask extends
		TTAsyncTask<Void, Void, Void> {

	private final TTActivity mActivity;
	private final ArbitrageListFragment arbitrageListFragment;
	private final String requestType = "no-cache";

	public BackgroundArbitrageListDataFetcherAsyncTask(
			ArbitrageListFragment arbitrageListFragment) {
		super();
		this.arbitrageListFragment = arbitrageListFragment;			
		mActivity = (TTActivity) arbitrageListFragment.getActivity();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The type is chosen by case-insensitive match: typeID "102" with a non-empty rootID uses
		// ARBITRAGE_LIST_ID_102, "102" with an empty rootID falls back to ARBITRAGE_LIST, "0" uses
		// ARBITRAGE_LIST_ID_0, and any other typeID uses ARBITRAGE_LIST.
		if(arbitrageListFragment.currentSymbol.typeID.compareToIgnoreCase("102") == 0) {
			if(!arbitrageListFragment.currentSymbol.rootID.isEmpty()) {
			
				// Each branch passes the fragment's own symbolsList, so the fetcher fills it from
				// the worker thread.
				new SymbolsListDataFetcher(mActivity).fetchSymbolsData(arbitrageListFragment.symbolsList,
						SymbolsListDataFetcher.FetchType.ARBITRAGE_LIST_ID_102,
						requestType, null, arbitrageListFragment.currentSymbol);			
			
			} else {
				
				new SymbolsListDataFetcher(mActivity).fetchSymbolsData(arbitrageListFragment.symbolsList,
						SymbolsListDataFetcher.FetchType.ARBITRAGE_LIST,
						requestType, null, arbitrageListFragment.currentSymbol);
			}
		} else if (arbitrageListFragment.currentSymbol.typeID.compareToIgnoreCase("0") == 0) {

			new SymbolsListDataFetcher(mActivity).fetchSymbolsData(arbitrageListFragment.symbolsList,
					SymbolsListDataFetcher.FetchType.ARBITRAGE_LIST_ID_0,
					requestType, null, arbitrageListFragment.currentSymbol);
			
		} else {

			new SymbolsListDataFetcher(mActivity).fetchSymbolsData(arbitrageListFragment.symbolsList,
					SymbolsListDataFetcher.FetchType.ARBITRAGE_LIST,
					requestType, null, arbitrageListFragment.currentSymbol);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			
			super.onPostExecute(result);

			// These two UI steps happen whether or not the fragment is still visible; only
			// dataFetched below is skipped when it is not.
			arbitrageListFragment.removeProgressBar();		
			arbitrageListFragment.getArbitrageList().setVisibility(View.VISIBLE);

			if(!arbitrageListFragment.isVisible() || arbitrageListFragment.symbolsList == null)
				return;

			arbitrageListFragment.dataFetched();

		} catch (Exception e){
			// Exceptions from the UI steps are reported and not rethrown, so a failure here does
			// not end the task with a crash.
			TTHandledException.action(getClass().getName(), e);
		}
	}
}
