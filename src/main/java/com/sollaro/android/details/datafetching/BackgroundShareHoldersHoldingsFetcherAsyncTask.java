/*
 * Loads holdings for the shareholder identified by mCik and delivers them to a
 * ShareHoldersDialogFragment. The constructor shows the dialog layout's progress bar.
 * doInBackground fetches through ShareHoldersHoldingsFetcher and records the fetcher's cache
 * status. onPostExecute hides the bar and passes the vector to dataFetched. A cache-type request
 * answered from cache then starts a second task with "no-cache" for the same cik and layout.
 */
package com.sollaro.android.details.datafetching;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.datafetching.ShareHoldersHoldingsFetcher;
import com.sollaro.android.details.views.ShareHoldersDialogFragment;
import com.sollaro.android.model.ShareHolder;
import com.sollaro.android.util.TTHandledException;

import java.util.Vector;

public class BackgroundShareHoldersHoldingsFetcherAsyncTask extends TTAsyncTask<Void, Void, Vector<ShareHolder>>{
	private final String requestType;
	private final String mCik;
	private Context mActivity = null;
	private final ShareHoldersDialogFragment mShareHoldersDialogFragment;
	/**
	 * Written in doInBackground from the fetcher and read in onPostExecute to decide whether a
	 * follow-up fetch is needed.
	 */
	private int cacheStatus = HttpResponse.CACHE_STATUS_UNDEFINED;
	private View mViewToReturn;
	private ProgressBar progressBar;

	public BackgroundShareHoldersHoldingsFetcherAsyncTask(final ShareHoldersDialogFragment shareHoldersDialogFragment, final String requestType, String cik, final View dialogLayout) {
		this.requestType = requestType;
		mCik = cik;
		mShareHoldersDialogFragment = shareHoldersDialogFragment;
		if(shareHoldersDialogFragment.getActivity() != null)
			mActivity = shareHoldersDialogFragment.getActivity().getApplicationContext();
		// The bar is made visible when the task is constructed, not in onPreExecute, so it shows
		// even before execute is called.
		if (dialogLayout != null) {
			progressBar = (ProgressBar)dialogLayout.findViewById(R.id.progressBar);
			progressBar.setVisibility(View.VISIBLE);
		}
		mViewToReturn = dialogLayout;
	}

	@Override
	protected Vector<ShareHolder> doInBackground(final Void... params) {
		Vector<ShareHolder> shareHoldersHoldings = null;

		// Without a context the result is null and cacheStatus stays undefined. dataFetched then
		// receives null and no follow-up starts.
		if (mActivity != null) {
			final ShareHoldersHoldingsFetcher shareHoldersHoldingsFetcher = new ShareHoldersHoldingsFetcher();
			shareHoldersHoldings = shareHoldersHoldingsFetcher.fetchData(mActivity, requestType, mCik);
			cacheStatus = shareHoldersHoldingsFetcher.getCacheStatus();
		}

		return shareHoldersHoldings;
	}
	@Override
	protected void onPostExecute(final Vector<ShareHolder> vector) {
		try {
			super.onPostExecute(vector);
			// Tests mViewToReturn instead of progressBar; both come from the same layout, and
			// progressBar is set only when that layout is non-null.
			if(mViewToReturn != null)
				progressBar.setVisibility(View.GONE);
			mShareHoldersDialogFragment.dataFetched(vector);
			if(requestType.equals(HttpsDataServer.REQUEST_TYPE__CACHE) && cacheStatus == HttpResponse.CACHE_STATUS_FROM_CACHE)
				new BackgroundShareHoldersHoldingsFetcherAsyncTask(mShareHoldersDialogFragment,
						"no-cache", mCik, mViewToReturn).execute();

		} catch (final Exception e) {
			TTHandledException.action(getClass().getName(), e);
		}
	}

}
