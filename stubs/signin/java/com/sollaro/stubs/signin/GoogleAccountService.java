// Stand-in for Google's sign-in service on the device (Play services' account chooser can't be had here): it answers
// the sign-in request the app started with the account of the e-mail the user picks, carrying an ID token that
// names it, the way the service hands its result back to the app.
package com.sollaro.stubs.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.Collections;

public class GoogleAccountService {

    /** The result of the sign-in request for the picked account (what Play services returns to the activity). */
    public static Intent signIn(Intent request, String email) {
        if (!"com.google.android.gms.auth.GOOGLE_SIGN_IN".equals(request.getAction())) {
            throw new IllegalArgumentException("not a Google sign-in request: " + request);
        }
        GoogleSignInAccount account = GoogleSignInAccount.zaa(Integer.toHexString(email.hashCode()), IdToken.of("https://accounts.google.com", email),
                email, email, null, null, null, System.currentTimeMillis() / 1000 + 3600, email, Collections.singleton(new Scope("email")));
        return new Intent().putExtra("googleSignInAccount", account);
    }
}
