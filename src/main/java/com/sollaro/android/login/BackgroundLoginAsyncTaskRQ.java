/*
 * Logs in from a URL on a background thread as part of a real-time quote request, then reports
 * back to the owning LoginFragment. A negative result is treated as a wrong password. Otherwise a
 * pending real-time request flag is consumed, and a warning dialog is shown unless real-time data
 * is already 1. The fragment is then told the request went through.
 */
package com.sollaro.android.login;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.RealTimeDataWarningDialog;
import com.sollaro.android.watchlist.WatchListFragment;

public class BackgroundLoginAsyncTaskRQ extends TTAsyncTask<String, Void, Integer> {
	
	private final Context mContext;
	private final LoginFragment mLoginFragment;

	private int resIdLoggedIn;

	private String murl;


	private void setResourceIds() {

		String appPackageName = mContext.getPackageName();

		resIdLoggedIn = R.string.tt_already_logged_in;
	}
	

	public BackgroundLoginAsyncTaskRQ(final LoginFragment pLoginFragment) {
		
		mLoginFragment = pLoginFragment;
		// Requires a fragment that is attached to an activity when the task is created.
		mContext = mLoginFragment.getActivity().getApplicationContext();
		
		setResourceIds();
	}

	
	@Override
	protected void onPreExecute() {
		
		mLoginFragment.showProgressDialog();
	}

	@Override
	protected Integer doInBackground(final String... params) {
		
		murl = params[0];
					
		return new UsernamePasswordLogin().performLogin(mContext, null, null, murl, "", true);	
	}


	@Override
	protected void onPostExecute(final Integer result) {
		
		WatchListFragment.addedExternaly = true;
		PortfolioFragment.addedExternaly = true;

		// On failure the progress dialog is removed here and the method returns early, so
		// rtqRequested is not called.
		if (result < 0) {
			mLoginFragment.removeProgressDialog();
			mLoginFragment.wrongPasswordForRTRequest();
			return;
			
		} else {
			
			if (GlobalSettings.realTimeQuotesRequested) {
				// The flag is cleared on first use, so the warning check runs once per request.
				GlobalSettings.realTimeQuotesRequested = false;
			
				if (GlobalSettings.getRealTimeData() == 1) {
					// ok already RTD activated
				} else {
					RealTimeDataWarningDialog rtdd = new RealTimeDataWarningDialog();
					rtdd.showRealTimeDataWarningDialog((TTActivity) mLoginFragment.getActivity());
				}
			}
		}
		
		mLoginFragment.removeProgressDialog();
		mLoginFragment.rtqRequested();

	}
}
