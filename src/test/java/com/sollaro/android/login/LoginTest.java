/*
 * Tests e-mail and password login from the drawer against the backend's store. A good login must
 * show the account's data, save a token that keys a session in the store, and leave no anonymous
 * token. An empty password is refused inside the app, and a wrong password is refused by the
 * server with an alert. A paired watch receives the same token. Each test makes its own account
 * with newAccount.
 */
package com.sollaro.android.login;

import static com.sollaro.android.login.LoginHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Logging in with e-mail and password from the drawer's login entry, and the inputs it refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void logInWithEmailAndPassword() throws Exception {
        // newAccount stores the phone "+43 660 1234", which the phone assertion below expects on
        // the logged-in screen.
        String email = newAccount("secret12");
        LoginActivity login = logIn(email, "secret12");
        View screen = screen(login);
        assertEquals(email, text(screen, R.id.tt_Logged_username));
        assertEquals("+43 660 1234", text(screen, R.id.tt_logged_phone));
        // The token saved in preferences must key a store session for this e-mail, so the app kept
        // the token the server issued.
        String token = TTPreferenceManager.getPreferences(login).getString("user_token", "");
        assertEquals(email, store().sessions.get(token).email);
        assertEquals("", TTPreferenceManager.getPreferences(login).getString("anonymous_user_token", ""));
    }

    @Test
    public void anEmptyFieldAndAWrongPasswordAreRefused() throws Exception {
        String email = newAccount("secret12");
        LoginActivity login = open();
        View screen = screen(login);
        // Counts the requests made so far, so that the search below looks only at requests sent
        // after the tap; a missing password must stop the app before any /auth/login.
        int requests = AppHost.backend().requests().size();
        type(screen, R.id.tt_username_login, email);
        tap(screen.findViewById(R.id.tt_loginButton), () -> alert() != null);
        assertEquals("Missing password", alert());
        assertFalse(AppHost.backend().requests().stream().skip(requests).anyMatch(r -> r.startsWith("/auth/login")));

        type(screen, R.id.tt_password_login, "secret13");
        // The wait names the exact text because the earlier "Missing password" alert stays the
        // latest dialog until the new one appears.
        tap(screen.findViewById(R.id.tt_loginButton), () -> "Unknown user name or wrong password.".equals(alert()));
        assertEquals("Unknown user name or wrong password.", alert());
        assertFalse(GlobalSettings.currentUserExist());
        // The login button is still there, so the screen did not switch to the logged-in view.
        assertTrue(screen(login).findViewById(R.id.tt_loginButton) != null);
    }

    /** A login from the login screen sends the user's token to a paired watch. */
    @Test
    public void logInSendsTheTokenToAPairedWatch() throws Exception {
        // The watch is paired before the login so that the app has a node to send to.
        com.sollaro.stubs.google.WearableStandIn.pairWatch("Galaxy Watch");
        try {
            LoginActivity login = logIn(newAccount("secret12"), "secret12");
            String token = TTPreferenceManager.getPreferences(login).getString("user_token", "");
            // Polls for up to 10 s, because the data item can arrive after the login has finished;
            // its UserToken must equal the token saved in preferences.
            assertTrue(AppHost.idleUntil(() -> com.sollaro.stubs.google.WearableStandIn.item("/stockmarkets/auth") != null
                    && token.equals(com.sollaro.stubs.google.WearableStandIn.item("/stockmarkets/auth").getString("UserToken")), 10000));
        } finally {
            // Reset in finally so that a failed assertion does not leave the watch paired for
            // later tests in the same JVM.
            com.sollaro.stubs.google.WearableStandIn.reset();
        }
    }
}
