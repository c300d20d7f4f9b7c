/*
 * Runs one account action (login, signup, profile edit or logout) off the main thread, then
 * updates the UI and app-wide state from the integer outcome. The constructor used decides who is
 * told about the result. The fragment constructor enables a progress dialog and view switches, the
 * context-only constructor affects no UI, and the onboarding constructor reports to an onboarding
 * dialog. doInBackground reads a URL and optional credentials from positional params, dispatches
 * on the LoginAction and returns an integer where 1 means success. onPostExecute maps that integer
 * to a message, a view change or the "TTLoginFinished"/"TTLogoutFinished" local broadcasts.
 */
package com.sollaro.android.login;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.datamining.MatomoAnalytics;
import com.sollaro.android.news.NewsListFragment;
import com.sollaro.android.onboarding.OnBoardingSettingsDialog;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.samsungqrscanner.asynctasks.ProcessQrCodeAsyncTask;
import com.sollaro.android.ticker.footerticker.stockticker.StockTickerDataFetcher;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTAlert;
import com.sollaro.android.util.UserUtil;
import com.sollaro.android.watchlist.WatchListFragment;
import com.sollaro.android.wearos.WearableAuthenticationKt;

import org.json.JSONObject;

public class BackgroundLoginAsyncTask extends TTAsyncTask<String, Void, Integer> {

	private final LoginFragment.LoginAction myLoginAction;

	private LoginFragment mLoginFragment = null;
	private Context mContext;
	private Context callerActivity;

	private String urlToCall = "";
	private String phone = "";
	private String email = "";
	private String password = "";
	private String newPassword = "";
	public JSONObject jsonUserInfo;

	private final OnBoardingSettingsDialog onBoardingSettingsDialog;

	/**
	 * The work context is the application context, and callerActivity is the activity used as
	 * owner for error dialogs; with a null fragment all three stay null.
	 */
	public BackgroundLoginAsyncTask(final LoginFragment pLoginFragment, final LoginFragment.LoginAction pLoginAction) {

		if (pLoginFragment != null) {
			mContext = pLoginFragment.getActivity().getApplicationContext();
			mLoginFragment = pLoginFragment;
			callerActivity = pLoginFragment.getActivity();
		}
		myLoginAction = pLoginAction;
		onBoardingSettingsDialog = null;

	}

	/**
	 * No fragment and no callerActivity are set here, so this path shows no progress dialog and
	 * switches no login view.
	 */
	public BackgroundLoginAsyncTask(Context context, LoginFragment.LoginAction pLoginAction) {

		mContext = context;
		mLoginFragment = null;
		myLoginAction = pLoginAction;
		onBoardingSettingsDialog = null;

	}

	/**
	 * The same context serves both for the work and as dialog owner; on success the onboarding
	 * dialog is told to show its logged-in message.
	 */
	public BackgroundLoginAsyncTask(Context context, OnBoardingSettingsDialog pOnBoardingSettingsDialog, LoginFragment.LoginAction pLoginAction) {

		mContext = context;
		callerActivity = context;
		onBoardingSettingsDialog = pOnBoardingSettingsDialog;
		myLoginAction = pLoginAction;
		mLoginFragment = null;

	}


	@Override
	protected void onPreExecute() {

		if (mLoginFragment != null) {
			mLoginFragment.showProgressDialog();
		}

	}

	@Override
	protected Integer doInBackground(final String... params) {

		// Params are positional: [0] URL, [1] email, [2] phone, [3] current password, [4] new
		// password; absent trailing entries keep their empty-string defaults.
		urlToCall = params[0];
		if (params.length > 1) {
			email = params[1];
		}
		if (params.length > 2) {
			phone = params[2];
		}
		if (params.length > 3) {
			password = params[3];
		}
		if (params.length > 4) {
			newPassword = params[4];
		}
		if (myLoginAction == LoginFragment.LoginAction.LOGIN) {

			// Ticker data is fetched right after the login call on this background thread,
			// whatever the login returned.
			int ret = new UsernamePasswordLogin().performLogin(mContext, null, null, urlToCall, "");
			StockTickerDataFetcher stockTickerDataFetcher = new StockTickerDataFetcher();
			stockTickerDataFetcher.getTickerData(mContext);
			return ret;

		} else if (myLoginAction == LoginFragment.LoginAction.SIGNUP) {

			// Signup yields only a boolean, mapped to 1 or -1, so every SIGNUP failure later shows
			// the "user already exists" message.
			if (new Signup().performSignup(mContext, urlToCall, password)) {
				return 1;
			} else {
				return -1;
			}

		} else if (myLoginAction == LoginFragment.LoginAction.EDIT) {

			// Returns 1, -1 or EditUserProfile.WRONG_PASSWORD (8), each handled separately in
			// onPostExecute.
			return new EditUserProfile().performUpdateUserProfile(mContext, email, phone, newPassword, password);

		} else if (myLoginAction == LoginFragment.LoginAction.LOGOUT) {

			return performLogout();

		}
		// Any other action value is reported as failure.
		return -1;
	}


	/**
	 * Clears the smart-TV deep-link flag, sends the logout request, hands the response body to
	 * UserUtil.logoutUser, then performs an anonymous login; it always reports 1.
	 */
	private int performLogout() {

		SollaRoStartActivity.isFromSmartTvDeepLinking = false;
		UserUtil.logoutUser(new HttpsDataServer(mContext).connectAndGetInputStream(urlToCall, "no-cache", "Logout").getContent(), mContext);

		new AnonymousLogin().anonymousLogin(mContext);

		return 1;
	}


	@Override
	protected void onPostExecute(final Integer result) {

		// These static flags are raised for every result, failures included.
		WatchListFragment.addedExternaly = true;
		PortfolioFragment.addedExternaly = true;
		NewsListFragment.userChanged = true;

		if (GlobalSettings.getCurrentUser() != null) {
			String userName = GlobalSettings.getCurrentUser().userName;
		}


		if (mLoginFragment != null) {
			mLoginFragment.removeProgressDialog();
		}
		// Routing order: 1 is success, then WRONG_PASSWORD, then
		// UsernamePasswordLogin.EMAIL_NOT_VERIFIED; any other value gets an action-specific error
		// dialog.
		if (result == 1) {

			if (myLoginAction == LoginFragment.LoginAction.SIGNUP) {

				if (mLoginFragment != null) {
					mLoginFragment.showVerificationEmailIsSent();
				}

			} else {
				// Covers every non-signup success (login, edit, logout); the analytics event fires
				// only if a user exists afterwards.
				if (GlobalSettings.currentUserExist()) {
					MatomoAnalytics.trackEvent(mContext, "Login event", "Regular login", "Regular login");
				}

				if (mLoginFragment != null) {
					if (SollaRoStartActivity.isFromSmartTvDeepLinking) {
						// An empty saved QR value means there is nothing pending to process; in
						// this deep-link case the view switches to EDIT instead of LOGOUT.
						if (!SollaRoStartActivity.savedQRScannedValue.equalsIgnoreCase("")) {
							new ProcessQrCodeAsyncTask(mContext).execute(SollaRoStartActivity.savedQRScannedValue);
						}
						mLoginFragment.holder.setLoginView(GlobalSettings.currentUserExist() ? LoginFragment.LoginAction.EDIT : LoginFragment.LoginAction.LOGIN);
					} else {
						mLoginFragment.holder.setLoginView(GlobalSettings.currentUserExist() ? LoginFragment.LoginAction.LOGOUT : LoginFragment.LoginAction.LOGIN);
					}

					LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("TTLoginFinished"));
				}

				// A successful action that leaves no current user also announces a logout.
				if (!GlobalSettings.currentUserExist()) {
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("TTLogoutFinished"));
				}

				if (onBoardingSettingsDialog != null) {
					// The onboarding path sends TTLogoutFinished as well, before showing its
					// message.
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("TTLogoutFinished"));
					onBoardingSettingsDialog.showLoggedInMessage();
				}

			}
			// The token is synced to the wearable after any success, signup included.
			WearableAuthenticationKt.syncAuthenticationToken(mContext, GlobalSettings.getTokenToSet(mContext));

		} else if (result == EditUserProfile.WRONG_PASSWORD) {

			// Error dialogs are owned by callerActivity, which is set only by the fragment and
			// onboarding constructors.
			TTAlert.showErrorDialog(callerActivity, R.string.tt_iosbridge_invalidpassword);

		} else if (result == UsernamePasswordLogin.EMAIL_NOT_VERIFIED) {

			if (mLoginFragment != null) {
				mLoginFragment.holder.setLoginView(LoginFragment.LoginAction.SHOW_EMAIL_IS_NOT_VERIFIED);
			}

		} else {

			if (myLoginAction == LoginFragment.LoginAction.LOGIN) {
				TTAlert.showErrorDialog(callerActivity, R.string.tt_iosbridge_userunknown);
			} else if (myLoginAction == LoginFragment.LoginAction.SIGNUP) {
				TTAlert.showErrorDialog(callerActivity, R.string.user_already_exists);
			} else {
				TTAlert.showErrorDialog(callerActivity, R.string.tt_unspecified_error);
			}

		}
	}
}
