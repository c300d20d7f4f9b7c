/*
 * Fetches real-time data for the fragment's current symbol through RTDataFetcher and notifies the
 * overview page. The progress bar is added and removed only while the master-data page is current.
 * A negative result skips the notification. A result equal to HttpResponse.FROM_CACHE makes the
 * overview page fetch again with "no-cache", so cached values show first and fresh ones follow.
 */
package com.sollaro.android.details.datafetching;

import android.content.Context;

import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.RTDataFetcher;
import com.sollaro.android.details.SymbolDetailsFragment;

public class BackgroundRTDataFetcherAsyncTask extends TTAsyncTask<Void, Void, Integer> {
	private final String requestType;
	/**
	 * Application context captured at construction. It stays null if the fragment was detached
	 * then, so doInBackground returns -1 without fetching.
	 */
	private Context mActivity =null;
	private final SymbolDetailsFragment symbolDetailsFragment;

	public BackgroundRTDataFetcherAsyncTask(final SymbolDetailsFragment symbolDetailsFragment, final String requestType) {
		this.requestType = requestType;
		this.symbolDetailsFragment = symbolDetailsFragment;
		if (symbolDetailsFragment.getActivity() != null)
			mActivity = symbolDetailsFragment.getActivity().getApplicationContext();
	}

	@Override
	protected void onPreExecute() {
		if (symbolDetailsFragment.currentPage == SymbolDetailsFragment.DetailsPageType.MASTER_DATA)
			symbolDetailsFragment.addProgressBar();
	}

	@Override
	protected Integer doInBackground(final Void... params) {
		return (mActivity != null) ? new RTDataFetcher().fetchData(mActivity, symbolDetailsFragment.currentSymbol, requestType) : -1;
	}
	@Override
	protected void onPostExecute(final Integer integer) {
		super.onPostExecute(integer);
		if (symbolDetailsFragment.currentPage == SymbolDetailsFragment.DetailsPageType.MASTER_DATA)
			symbolDetailsFragment.removeProgressBar();
		// A -1 from a missing context, or any other negative status, leaves the overview page
		// untouched.
		if (integer < 0)
			return;
		if (symbolDetailsFragment.getActivity() != null) {
			symbolDetailsFragment.overviewPage.RTDataFetched();
			if (integer == HttpResponse.FROM_CACHE)
				symbolDetailsFragment.overviewPage.fetchRTData("no-cache");
		}
	}
}
