/*
 * Tests sign-in through Google, Facebook and Microsoft from the login screen. Each test taps the
 * provider's button, then either answers the recorded sign-in request with a result built by the
 * provider's service class (Google, Facebook) or lets MicrosoftSignIn complete. It then waits for
 * the logged-in view and checks the shown name, the current user's thirdPartyLoginUserType and the
 * provider recorded for the user in the store. Google and Facebook use new addresses the server
 * does not know, so the app must register them.
 */
package com.sollaro.android.login;

import static com.sollaro.android.login.LoginHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sollaro.android.R;
import com.sollaro.android.util.GlobalSettings;
import com.facebook.login.LoginFragment;
import com.sollaro.stubs.signin.FacebookLoginService;
import com.sollaro.stubs.signin.GoogleAccountService;
import com.sollaro.stubs.signin.MicrosoftSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Signing in with a Google, Facebook or Microsoft account: the provider's stand-in hands the app its
 * token, and the app logs in (registering the account when the server does not know it) against the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {

    /** The request the app started for a result with the given action (a provider's sign-in screen; null: Facebook's). */
    static ShadowActivity.IntentForResult requestFor(Activity activity, String action) {
        ShadowActivity.IntentForResult request;
        do {
            // Takes recorded starts-for-result in order until one matches; returns null when none
            // is left.
            request = shadowOf(activity).getNextStartedActivityForResult();
        } while (request != null && (action == null ? request.intent.getBundleExtra(LoginFragment.REQUEST_KEY) == null
                : !action.equals(request.intent.getAction())));
        return request;
    }

    @Test
    public void signInWithGoogle() throws Exception {
        // A new address that the store does not hold yet.
        String email = "google" + System.nanoTime() + "@sollaro.test";
        LoginActivity login = open();
        ((android.view.ViewGroup) screen(login).findViewById(R.id.tt_google_login_button)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult request = requestFor(login, "com.google.android.gms.auth.GOOGLE_SIGN_IN");
        // receiveResult delivers the built result to the activity as if the sign-in screen had
        // returned it.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, GoogleAccountService.signIn(request.intent, email));
        assertTrue(com.sollaro.android.AppHost.idleUntil(() -> screen(login).findViewById(R.id.tt_loggedLogout) != null, 10000));
        assertEquals(email, text(screen(login), R.id.tt_Logged_username));
        // The asserted types are 1 for Google, 2 for Facebook and 3 for Microsoft.
        assertEquals(1, GlobalSettings.getCurrentUser().thirdPartyLoginUserType);
        assertTrue(store().users.get(email).providers.contains("google"));
    }

    @Test
    public void signInWithFacebook() throws Exception {
        String email = "facebook" + System.nanoTime() + "@sollaro.test";
        LoginActivity login = open();
        screen(login).findViewById(R.id.tt_fb_login_button).performClick();
        // null selects Facebook's request, which carries a bundle under LoginFragment.REQUEST_KEY
        // rather than an action.
        ShadowActivity.IntentForResult request = requestFor(login, null);
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, FacebookLoginService.logIn(request.intent, email));
        assertTrue(com.sollaro.android.AppHost.idleUntil(() -> screen(login).findViewById(R.id.tt_loggedLogout) != null, 10000));
        assertEquals(email, text(screen(login), R.id.tt_Logged_username));
        assertEquals(2, GlobalSettings.getCurrentUser().thirdPartyLoginUserType);
        assertTrue(store().users.get(email).providers.contains("facebook"));
    }

    @Test
    public void signInWithMicrosoft() throws Exception {
        // Unlike the other two providers, Microsoft signs in to an account the store already
        // holds.
        String email = newAccount("Secret12");
        LoginActivity login = open();
        // tap's condition calls MicrosoftSignIn.signIn(email) on each poll until it returns true.
        assertTrue(tap(screen(login).findViewById(R.id.tt_azure_button), () -> MicrosoftSignIn.signIn(email)));
        assertTrue(com.sollaro.android.AppHost.idleUntil(() -> screen(login).findViewById(R.id.tt_loggedLogout) != null, 10000));
        assertEquals(email, text(screen(login), R.id.tt_Logged_username));
        assertEquals(3, GlobalSettings.getCurrentUser().thirdPartyLoginUserType);
        assertTrue(store().users.get(email).providers.contains("azure"));
    }
}
