// Stand-in for Facebook's login screen (FacebookActivity talking to facebook.com can't be had here): it answers the
// login request the app started with an access token for the e-mail the user logs in with, granting the
// permissions asked for, the way Facebook's login screen hands its result back to the app. The token is one the
// stand-in backend reads (IdToken).
package com.sollaro.stubs.signin;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;

import java.util.Collections;
import java.util.Date;

public class FacebookLoginService {

    /** The result of the login request for the account (what FacebookActivity returns to the activity). */
    public static Intent logIn(Intent request, String email) {
        Bundle extras = request.getBundleExtra(LoginFragment.REQUEST_KEY);
        if (extras == null) {
            throw new IllegalArgumentException("not a Facebook login request: " + request);
        }
        LoginClient.Request login = extras.getParcelable(LoginFragment.EXTRA_REQUEST);
        Date now = new Date();
        AccessToken token = new AccessToken(IdToken.of("https://www.facebook.com", email), login.getApplicationId(),
                Integer.toHexString(email.hashCode()), login.getPermissions(), Collections.<String>emptySet(), Collections.<String>emptySet(),
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(now.getTime() + 3600000L), now, new Date(now.getTime() + 3600000L));
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.Companion.createTokenResult(login, token));
    }
}
