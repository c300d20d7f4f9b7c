/*
 * Restores the sign-in state from saved preferences and picks one way to log in. The options are a
 * stored password, a stored user token, a Facebook or Google user type, or an anonymous login when
 * no anonymous token is saved. Whatever the branch, ticker data is fetched afterwards. If a
 * current user then exists, a TTLoginFinished broadcast is sent.
 */
package com.sollaro.android.login;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollaro.android.ticker.footerticker.stockticker.StockTickerDataFetcher;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.util.UserUtil;

public  class Authentication {

    /**
     * These fields are in-memory copies of the stored sign-in values, loaded at the start of
     * doTheAuthentication.
     */
    String username;
    String password;
    String userToken;
    String email;
    String phoneNumber;
    String thirdPartyLogin;
    String userId;
    String isProwebUser;
    String emailVerified;


    /**
     * Returns the result of the login call it makes. It returns 1 when it only restores a stored
     * user or an anonymous token is already saved, and -1 for a stored password without a
     * username.
     */
    public int doTheAuthentication(Context context) {

        username = TTPreferenceManager.getPreferences(context).getString("storedUsername", "");
        password = TTPreferenceManager.getPreferences(context).getString("storedPassword", "");
        email = TTPreferenceManager.getPreferences(context).getString("storedEMail", "");
        phoneNumber = TTPreferenceManager.getPreferences(context).getString("storedPhoneNumber", "");
        isProwebUser = TTPreferenceManager.getPreferences(context).getString("storedIsProwebUser", "");
        emailVerified = TTPreferenceManager.getPreferences(context).getString("storedEmailVerified", "");

        //this is user token
        userToken = TTPreferenceManager.getPreferences(context).getString("user_token", "");
        thirdPartyLogin = TTPreferenceManager.getPreferences(context).getString("storedUserType", "");
        userId = TTPreferenceManager.getPreferences(context).getString("storedUserId", "");
        String anonymousUserToken = TTPreferenceManager.getPreferences(context).getString("anonymous_user_token", "");

        int loginResult = 1;


        if (!password.equals("")) {

            if (username.equalsIgnoreCase("") || password.equalsIgnoreCase("")) {

                loginResult = -1;

            } else {

                UsernamePasswordLogin usernamePasswordLogin = new UsernamePasswordLogin();

                loginResult = usernamePasswordLogin.performLogin(context, username, password, null, "");

                //we dont keep the stored password
                TTPreferenceManager settings = TTPreferenceManager.getPreferences(context);
                // The stored password is removed after one use, whatever the login result. The
                // next call then falls through to the token, third-party or anonymous branches.
                settings.remove("storedPassword");
                settings.commit(true);

            }

        } else if (!username.equalsIgnoreCase("") && !userToken.equalsIgnoreCase("")) {

            // Rebuilds the user from stored values without a network call. GetUserProfileBAT then
            // refreshes the profile in parallel, and this method returns 1 without waiting for it.
            UserUtil.buildUser(username,email,phoneNumber,isProwebUser,emailVerified,userToken,thirdPartyLogin,userId,context);

            new GetUserProfileBAT(context, userToken, thirdPartyLogin, false).executeParallel();

        } else {

            if (thirdPartyLogin.equals(String.valueOf(ThirdPartyLogin.FACEBOOK))) {

                UsernamePasswordLogin usernamePasswordLogin = new UsernamePasswordLogin();

                // Third-party users log in again with an empty password, with the stored user type
                // passed as the last argument.
                loginResult = usernamePasswordLogin.performLogin(context, username, "", null, String.valueOf(ThirdPartyLogin.FACEBOOK));

            } else if (thirdPartyLogin.equals(String.valueOf(ThirdPartyLogin.GOOGLE))) {

                UsernamePasswordLogin usernamePasswordLogin = new UsernamePasswordLogin();

                loginResult = usernamePasswordLogin.performLogin(context, username, "", null, String.valueOf(ThirdPartyLogin.GOOGLE));

            } else {
                // AnonymousLogin saves its token under anonymous_user_token, so after one success
                // this branch is skipped on later calls and the result stays 1.
                if (anonymousUserToken.equals("")) {

                    AnonymousLogin anonymousLogin = new AnonymousLogin();

                    loginResult = anonymousLogin.anonymousLogin(context);

                }
            }

        }

        StockTickerDataFetcher stockTickerDataFetcher = new StockTickerDataFetcher();
        stockTickerDataFetcher.getTickerData(context);

        if (GlobalSettings.currentUserExist()) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("TTLoginFinished"));
        }

        return loginResult;

    }


    /**
     * Removes user data from preferences and blanks the loaded fields. The password, isProwebUser
     * and emailVerified fields keep their values.
     */
    private void eraseLoginData(Context context) {

        UserUtil.removeUserDataFromPreferences(context);

        username = "";
        email = "";
        phoneNumber = "";
        userToken = "";
        thirdPartyLogin = "";
        userId = "";

    }

}
