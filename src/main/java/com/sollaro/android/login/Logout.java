/*
 * Signs the current user out. A Facebook session is first closed through the Facebook SDK when the
 * stored user type marks one, and then the server logout runs as a BackgroundLoginAsyncTask in
 * LOGOUT mode.
 */
package com.sollaro.android.login;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.sollaro.android.R;
import com.sollaro.android.util.TTPreferenceManager;

public class Logout {
	public static void doLogout(Context context) {
		String storedUserType = TTPreferenceManager.getPreferences(context).getString(LoginConstants.STORED_USER_TYPE);

		// The type is compared with the decimal string of ThirdPartyLogin.FACEBOOK; a null value
		// skips the SDK step.
		if(storedUserType != null && storedUserType.equals(String.valueOf(ThirdPartyLogin.FACEBOOK))){
			FacebookSdk.sdkInitialize(context);
			LoginManager.getInstance().logOut();
		}

		BackgroundLoginAsyncTask backgroundLogoutAsyncTask = new BackgroundLoginAsyncTask(context, LoginFragment.LoginAction.LOGOUT);
		backgroundLogoutAsyncTask.executeParallel(context.getString(R.string.tt_leading_server_auth_url) + context.getString(R.string.tt_logout_url));
	}
}
