/*
 * Fetches the current user's profile from the server and either stores it on the device or
 * refreshes the cached password. doInBackground parses the XML reply into a User and returns null
 * when the server reports error "202". A null result makes onPostExecute start a LOGOUT
 * BackgroundLoginAsyncTask. With forced set, the task broadcasts "TTLoginFinished" and saves the
 * profile; otherwise it saves only when a password came back and the usernames match or the local
 * name is three spaces.
 */
package com.sollaro.android.login;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.dataparsing.XMLParseUserData;
import com.sollaro.android.model.User;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.util.UserUtil;

public class GetUserProfileBAT extends TTAsyncTask<Void, Void, User> {

    private String userToken;
    private String thirdPartyLogin;
    private boolean forced;
    private Context context;

    public GetUserProfileBAT(Context context, String userToken, String thirdPartyLogin, boolean forced) {

        this.userToken = userToken;
        this.thirdPartyLogin = thirdPartyLogin;
        this.forced = forced;
        this.context = context;
    }

    @Override
    protected User doInBackground(final Void... pParams) {

        String url = context.getString(R.string.tt_leading_server_url) + context.getString(R.string.tt_get_user_profile);

        HttpResponse httpResponse;
        User result = null;
        try {
            HttpsDataServer hds = new HttpsDataServer(context);
            httpResponse = hds.connectAndGetInputStream(url, "no-cache", GlobalSettings.DATA_NAME_GET_USER_PROFILE);
            result = XMLParseUserData.parse(httpResponse.getContent());

            // "202" is the code IResetPasswordRequester names USER_DONT_EXISTS; returning null
            // here triggers the logout path.
            if (result.errorNumberWhileRequestUserProfile.equalsIgnoreCase("202")) {
                return null;
            }

            return result;
        } catch (Exception exc) {
            TTHandledException.action(getClass().getName() + " doInBackground ", exc);
        }

        // Reached only after an exception; result is still null if parsing had not completed.
        return result;
    }

    @Override
    protected void onPostExecute(final User pResult) {

        // Any exception here is swallowed, so a failed update leaves the stored profile unchanged.
        try {

            if (pResult != null) {
                User currentUser = GlobalSettings.getCurrentUser();
                if (forced) {
                    // The broadcast is sent before the profile is saved and the user rebuilt.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("TTLoginFinished"));
                    saveToDevice(pResult);
                } else if ((currentUser.userName.equals(pResult.userName) || (currentUser.userName.equals("   "))) && (pResult.password != null)) {
                    // update cached password with correct password of 3rd party
                    // if 3rd party userName is equal to local userName
                    currentUser.password = pResult.password;
                    saveToDevice(pResult);
                }
            } else {
                // The logout URL is the auth server base plus the logout path.
                new BackgroundLoginAsyncTask(context, LoginFragment.LoginAction.LOGOUT).executeParallel(context.getString(R.string.tt_leading_server_auth_url) + context.getString(R.string.tt_logout_url));
            }
        } catch (Exception e) {
            // ignored
        }
    }

    private void saveToDevice(final User pResult) {
        // Each profile field is written under a fixed preference key, and all are committed
        // together once afterwards.
        TTPreferenceManager.getPreferences(context).putString("storedEMail", (pResult.email));
        TTPreferenceManager.getPreferences(context).putString("storedPhoneNumber", (pResult.phoneNumber));
        TTPreferenceManager.getPreferences(context).putString("storedIsProwebUser", (pResult.proWebUserFlag));
        TTPreferenceManager.getPreferences(context).putString("storedUsername", (pResult.userName));
        TTPreferenceManager.getPreferences(context).putString("storedEmailVerified", (pResult.emailVerified));
        TTPreferenceManager.getPreferences(context).putString("storedUserId", (pResult.id));
        TTPreferenceManager.getPreferences(context).commit(true);

        // The in-memory user is rebuilt from the fetched profile plus the token and third-party
        // login given to the constructor.
        UserUtil.buildUser(pResult.userName, pResult.email, pResult.phoneNumber, pResult.proWebUserFlag, pResult.emailVerified, userToken, thirdPartyLogin, pResult.id, context);
    }
}
