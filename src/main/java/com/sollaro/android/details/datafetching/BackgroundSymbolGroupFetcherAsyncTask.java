/*
 * Fetches the constituents of the symbol group for the fragment's current symbol into a fresh
 * SymbolsList. The list and the status code go to marketConstituentsView. A FROM_CACHE result
 * makes the view request the group again with "no-cache", so cached constituents appear first.
 * Negative results, and a missing view, leave the view untouched.
 */
package com.sollaro.android.details.datafetching;

import android.content.Context;

import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.SymbolsListDataFetcher;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.TTHandledException;

public class BackgroundSymbolGroupFetcherAsyncTask extends TTAsyncTask<Void, Void, Integer> {
	private final String requestType;
	private final SymbolsList tempConstituents;
	private final Context context;
	private final SymbolDetailsFragment symbolDetailsFragment;

	public BackgroundSymbolGroupFetcherAsyncTask(final SymbolDetailsFragment symbolDetailsFragment, final String requestType) {
		this.requestType = requestType;
		this.symbolDetailsFragment = symbolDetailsFragment;
		// With a null fragment, context is null. The dereference of symbolDetailsFragment in
		// doInBackground then throws inside its try, so the task returns -1.
		if (symbolDetailsFragment != null)
			context = symbolDetailsFragment.getActivity().getApplicationContext();
		else
			context = null;
		// Each task fills its own list, and that list reaches the view only after a non-negative
		// status.
		tempConstituents = new SymbolsList("SymbolGroup");
	}

	@Override
	protected Integer doInBackground(final Void... params) {
		// Stays -1 if the fetcher throws, which onPostExecute treats as failure and returns early.
		int resul = -1;
		try {
			SymbolsListDataFetcher symbolsListDataFetcher = new SymbolsListDataFetcher(context, 0);
			resul = symbolsListDataFetcher.fetchSymbolsData(tempConstituents, SymbolsListDataFetcher.FetchType.GROUP_OR_CONSTITUENTS, requestType,
					null, symbolDetailsFragment.currentSymbol);
		} catch (final Exception e) {
			TTHandledException.action(getClass().getName() + " doInBackground", e);
		}
		return resul;
	}

	@Override
	protected void onPostExecute(final Integer integer) {
		try {
			super.onPostExecute(integer);
			if (integer < 0)
				return;
			if (symbolDetailsFragment.marketConstituentsView != null) {
				// The status is passed along with the list, so the view receives the cache outcome
				// too.
				symbolDetailsFragment.marketConstituentsView.dataFetched(tempConstituents, integer);
				if (integer == HttpResponse.FROM_CACHE)
					symbolDetailsFragment.marketConstituentsView.fetchSymbolGroup("no-cache");
			}
		} catch (final Exception e) {
			TTHandledException.action(getClass().getName(), e);
		}
	}

}
