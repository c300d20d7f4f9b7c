/*
 * Fetches shareholder data for the fragment's current symbol through ShareHoldersFetcher and
 * refreshes shareHoldersView. The two-argument constructor sets isOverview to false. When
 * isOverview is true, both the progress-bar removal and the view update are skipped, so the task
 * only loads data. A FROM_CACHE result makes the view fetch again with "no-cache", showing cached
 * data before fresh data.
 */
package com.sollaro.android.details.datafetching;

import android.content.Context;

import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.ShareHoldersFetcher;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.util.TTHandledException;

public class BackgroundShareHoldersFetcherAsyncTask extends TTAsyncTask<Void, Void, Integer> {
	private final String requestType;
	private final boolean isOverview;
	private Context mContext =null;
	private int cacheStatus = HttpResponse.CACHE_STATUS_UNDEFINED;
	private final SymbolDetailsFragment symbolDetailsFragment;

	public BackgroundShareHoldersFetcherAsyncTask(final SymbolDetailsFragment symbolDetailsFragment, final String requestType, final boolean isOverview) {
		this.requestType = requestType;
		this.isOverview = isOverview;
		this.symbolDetailsFragment = symbolDetailsFragment;
		// The context stays null for a detached fragment, and doInBackground then returns -1
		// without calling the fetcher.
		if(symbolDetailsFragment.getActivity() != null)
			mContext = symbolDetailsFragment.getActivity().getApplicationContext();
	}

	public BackgroundShareHoldersFetcherAsyncTask(final SymbolDetailsFragment symbolDetailsFragment, final String requestType){
		this(symbolDetailsFragment, requestType, false);
	}

	@Override
	protected void onPreExecute() {
		if (symbolDetailsFragment.currentPage == SymbolDetailsFragment.DetailsPageType.SHARE_HOLDERS)
			symbolDetailsFragment.addProgressBar();
	}

	@Override
	protected Integer doInBackground(final Void... params) {
		return (mContext != null) ? new ShareHoldersFetcher().fetchData(mContext, symbolDetailsFragment.currentSymbol, requestType) : -1;
	}

	@Override
	protected void onPostExecute(final Integer integer) {
		try {
			super.onPostExecute(integer);
			if (symbolDetailsFragment.currentPage == SymbolDetailsFragment.DetailsPageType.SHARE_HOLDERS && !isOverview)
				symbolDetailsFragment.removeProgressBar();
			// A negative status, including the -1 for a missing context, skips the view update.
			if (integer < 0)
				return;
			// Updating needs an attached fragment, a non-overview task and an existing view.
			// Exceptions anywhere in onPostExecute are logged by TTHandledException.
			if (symbolDetailsFragment.getActivity() != null && !isOverview && symbolDetailsFragment.shareHoldersView != null) {
				symbolDetailsFragment.shareHoldersView.dataFetched(symbolDetailsFragment.currentSymbol);
				if (integer == HttpResponse.FROM_CACHE)
					symbolDetailsFragment.shareHoldersView.fetchShareHoldersData("no-cache");
			}
		} catch (final Exception e) {
			TTHandledException.action(getClass().getName(), e);
		}
	}
}
