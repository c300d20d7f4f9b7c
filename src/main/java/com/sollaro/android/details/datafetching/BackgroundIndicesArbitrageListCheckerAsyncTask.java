/*
 * Checks in the background whether the current symbol's arbitrage list has more than one entry,
 * and if so tells the fragment to show its arbitrage drop-down menu. doInBackground fills a
 * private SymbolsList through SymbolsListDataFetcher with the ARBITRAGE_LIST_ID_0 fetch type;
 * onPostExecute reads its symbolsVector on the UI thread.
 */
package com.sollaro.android.details.datafetching;

import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.SymbolsListDataFetcher;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.TTHandledException;

public class BackgroundIndicesArbitrageListCheckerAsyncTask extends TTAsyncTask<Void, Void, Void> {
	private final TTActivity mActivity;
	private final SymbolDetailsFragment symbolDetailsFragment;
	private final SymbolsList mSymbolsList;
	private final String requestType = "no-cache";

	public BackgroundIndicesArbitrageListCheckerAsyncTask(SymbolDetailsFragment symbolDetailsFragment) {
		mSymbolsList = new SymbolsList("ArbitrageListCheck");
		this.symbolDetailsFragment = symbolDetailsFragment;
		// The activity is read once, at construction; the cast requires the hosting activity to be
		// a TTActivity.
		mActivity = (TTActivity)symbolDetailsFragment.getActivity();
	}

	@Override
	protected Void doInBackground(Void... params) {
		SymbolsListDataFetcher symbolsListDataFetcher = new SymbolsListDataFetcher(mActivity);
		symbolsListDataFetcher.fetchSymbolsData(mSymbolsList, SymbolsListDataFetcher.FetchType.ARBITRAGE_LIST_ID_0, requestType, null,symbolDetailsFragment.currentSymbol);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			super.onPostExecute(result);

			// Zero or one entry leaves the menu hidden.
			if (mSymbolsList.symbolsVector.size() > 1) {
				symbolDetailsFragment.showArbitrageListDropDownMenu();
			}

		} catch (Exception ex) {
			TTHandledException.action(this.getClass().getName(), ex);
		}
	}
}
