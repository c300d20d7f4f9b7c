/*
 * Fetches two symbols in the background, the fragment's current symbol and the index named by its
 * bahaIndicesPairID, each into its own temporary SymbolsList using the ARBITRAGE_LIST_ID_0 fetch
 * type. On the UI thread it then appends both results to the fragment's symbolsList, removes the
 * progress bar and shows the arbitrage list. It calls dataFetched only if the fragment is still
 * visible, and it reports any exception from this step through TTHandledException.
 */
package com.sollaro.android.details.datafetching;

import android.view.View;

import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.SymbolsListDataFetcher;
import com.sollaro.android.details.ArbitrageListFragment;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.TTHandledException;

public class BackgroundArbitrageListBahaIndicesPairDataFetcherAsyncTask extends
		TTAsyncTask<Void, Void, Void> {

	private final TTActivity mActivity;
	private final ArbitrageListFragment arbitrageListFragment;
	private final String requestType = "no-cache";
	/**
	 * Temporary lists owned by this task: filled on the worker thread and read only in
	 * onPostExecute, so the fragment's own list is changed only on the UI thread.
	 */
	private SymbolsList symbolsListOne = new SymbolsList("symbolsListOne");
	private SymbolsList symbolsListTwo = new SymbolsList("symbolsListTwo");

	public BackgroundArbitrageListBahaIndicesPairDataFetcherAsyncTask(
			ArbitrageListFragment arbitrageListFragment) {
		super();
		this.arbitrageListFragment = arbitrageListFragment;
		mActivity = (TTActivity) arbitrageListFragment.getActivity();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Bare Symbol objects that carry only an id serve as the fetch keys.
		Symbol symbolOne = new Symbol();
		symbolOne.id = arbitrageListFragment.currentSymbol.id;
		Symbol symbolTwo = new Symbol();
		symbolTwo.id = arbitrageListFragment.currentSymbol.bahaIndicesPairID;
		// The two fetches run one after the other on the same background thread.
		new SymbolsListDataFetcher(mActivity).fetchSymbolsData(symbolsListOne,
				SymbolsListDataFetcher.FetchType.ARBITRAGE_LIST_ID_0, requestType, null, symbolOne);
		new SymbolsListDataFetcher(mActivity).fetchSymbolsData(symbolsListTwo,
				SymbolsListDataFetcher.FetchType.ARBITRAGE_LIST_ID_0, requestType, null, symbolTwo);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			
			if(symbolsListOne.getSymbolsCount() > 0){
				for (int i = 0; i < symbolsListOne.getSymbolsCount(); i++) {
					// The current symbol's rows are appended before those of its paired index.
					arbitrageListFragment.symbolsList.addSymbol(symbolsListOne.getSymbolAt(i));
				}
			}
		
			if(symbolsListTwo.getSymbolsCount() > 0){
				for (int i = 0; i < symbolsListTwo.getSymbolsCount(); i++) {
					arbitrageListFragment.symbolsList.addSymbol(symbolsListTwo.getSymbolAt(i));
				}
			}

			super.onPostExecute(result);

			// The progress bar is removed and the list shown even if the fragment is no longer
			// visible; only the dataFetched callback is skipped.
			arbitrageListFragment.removeProgressBar();
			arbitrageListFragment.getArbitrageList()
					.setVisibility(View.VISIBLE);

			if(!arbitrageListFragment.isVisible() || arbitrageListFragment.symbolsList == null)
				return;
			
			arbitrageListFragment.dataFetched();

		} catch (Exception e){
			TTHandledException.action(getClass().getName(), e);
		}
	}

}
