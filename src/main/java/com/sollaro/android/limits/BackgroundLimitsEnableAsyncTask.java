/*
 * Turns on one limit on the server by sending status "1" for its nfID, then marks the local Limit
 * as enabled and tells the fragment. The limit comes from the constructor, not from the execute
 * arguments.
 */
package com.sollaro.android.limits;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.model.Limit;
import com.sollaro.android.util.TTHandledException;

/**
 * Enables a limit (alert).
 *
 */
public class BackgroundLimitsEnableAsyncTask extends
		TTAsyncTask<Limit, Void, Integer> {

	private final LimitsFragment mLimitsFragment;
	private final Context mActivity;
	private final Limit limit;
	private final String requestType;

	public BackgroundLimitsEnableAsyncTask(LimitsFragment fragment, Limit lim) {
		requestType = "no-cache";
		limit = lim;
		mLimitsFragment = fragment;
		// Stores the application context of the fragment's activity, so the fragment must be
		// attached when the task is built; if getActivity() returns null, this line throws.
		mActivity = fragment.getActivity().getApplicationContext();
	}

	@Override
	protected Integer doInBackground(Limit... params) {
		String urlString = mActivity.getString(R.string.tt_leading_server_url)
				+ mActivity.getString(R.string.tt_limits_enable);
		String status = "1"; // activate
		urlString = urlString.replace("__NOTIFY_HOLDER__", limit.nfID);
		urlString = urlString.replace("__STATUS_HOLDER__", status);

		HttpResponse response;

		try {
			response = new HttpsDataServer(mActivity).connectAndGetInputStream(
					urlString, "no-cache", "Limit");
		} catch (Exception ex) {
			TTHandledException
					.action(getClass().getName() + " doInBackground", ex);
			return -2;
		}
		return response.getStatus();
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Unlike the other limit tasks, every negative result shows the error message, including
		// -2, and the fragment's progress bar is removed.
		if (result < 0) {
			TTActivity.showErrorMsg(mActivity, result, this);
			LimitsFragment lf = mLimitsFragment;
			if (lf != null) {
				lf.removeProgressBar();
			}
			return;
		}

		// The local copy is marked enabled only after a non-negative server status, so it matches
		// the server before onEnabled reads it.
		limit.nfStatus = "1";
		LimitsFragment lf = mLimitsFragment;
		if (lf != null) {
			lf.onEnabled(limit);
		}
	}

}
