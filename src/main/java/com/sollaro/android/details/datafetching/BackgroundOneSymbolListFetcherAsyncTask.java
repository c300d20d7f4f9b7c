/*
 * Fetches detail data for the fragment's current symbol, bypassing the cache, and gives the
 * refreshed symbol back to the fragment. onPreExecute shows the fragment's progress bar.
 * doInBackground wraps the symbol in a one-entry SymbolsList and fills it through
 * SymbolsListDataFetcher. onPostExecute swaps the fragment's currentSymbol for the list's entry
 * and calls dataFetched.
 */
package com.sollaro.android.details.datafetching;

import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.SymbolsListDataFetcher;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.TTHandledException;

public class BackgroundOneSymbolListFetcherAsyncTask extends TTAsyncTask<Void, Void, Void> {
	private SymbolsList oneSymbolList;
	private final SymbolDetailsFragment symbolDetailsFragment;

	public BackgroundOneSymbolListFetcherAsyncTask(final SymbolDetailsFragment symbolDetailsFragment) {
		this.symbolDetailsFragment = symbolDetailsFragment;
	}

	@Override
	protected void onPreExecute() {
		symbolDetailsFragment.addProgressBar();
	}

	@Override
	protected Void doInBackground(Void... params) {
		oneSymbolList = new SymbolsList("OneSymbolList");
		oneSymbolList.addSymbol(symbolDetailsFragment.currentSymbol);
		oneSymbolList.createSubordinateLists();
		// With a detached fragment nothing is fetched, but onPostExecute still copies back entry
		// 0, which is the same symbol added above.
		if (symbolDetailsFragment.getActivity() != null) {
			SymbolsListDataFetcher symbolsListDataFetcher = new SymbolsListDataFetcher(symbolDetailsFragment.getActivity().getApplicationContext());
			symbolsListDataFetcher.fetchSymbolsData(oneSymbolList, SymbolsListDataFetcher.FetchType.DETAILS, "no-cache",symbolDetailsFragment.currentSymbol);
		}
		return null;
	}
	@Override
	protected void onPostExecute(final Void result) {
		try {
			super.onPostExecute(result);
			// Index 0 is the only entry, since the list is built with exactly one symbol. Any
			// exception here or in dataFetched is logged rather than rethrown.
			symbolDetailsFragment.currentSymbol = oneSymbolList.getSymbolAt(0);
			symbolDetailsFragment.dataFetched();
		} catch (final Exception e) {
			TTHandledException.action(getClass().getName(), e);
		}
	}
}
