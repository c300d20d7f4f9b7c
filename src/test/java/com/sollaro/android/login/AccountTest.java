/*
 * Exercises account flows from the login screen against the backend's Store. The Store's users map
 * and outbox of sent mails are read directly through LoginHost.store(). Addresses are made unique
 * with System.nanoTime, so accounts from other tests do not clash. LoginHost helpers open the
 * screen, type into fields, tap and wait for a condition, and read the shown alert. lastMailTo
 * finds the newest mail to an address.
 */
package com.sollaro.android.login;

import static com.sollaro.android.login.LoginHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.sollaro.android.R;
import com.sollaro.stubs.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * Sign-up, the verification e-mail sent again and the forgotten password, from the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static Map<String, String> lastMailTo(String email) {
        // Walks the whole outbox and keeps the last match, so the result is the newest mail to
        // that address, or null if there is none. Every mail needs a "to" entry, else equals is
        // called on null.
        Map<String, String> found = null;
        for (Map<String, String> mail : store().outbox) {
            if (mail.get("to").equals(email)) {
                found = mail;
            }
        }
        return found;
    }

    @Test
    public void signUp() throws Exception {
        String email = "new" + System.nanoTime() + "@sollaro.test";
        LoginActivity login = open();
        // The first tap on the sign-up button switches to the sign-up form, detected by its e-mail
        // field appearing.
        tap(screen(login).findViewById(R.id.tt_signup_button), () -> screen(login).findViewById(R.id.tt_signup_email) != null);
        View screen = screen(login);
        type(screen, R.id.tt_signup_email, email);
        type(screen, R.id.tt_signup_phone, "0664 111");
        type(screen, R.id.tt_signup_password, "pass1234");
        type(screen, R.id.tt_signup_password_confirm, "pass1234");
        // The second tap submits the form. Success shows the open-e-mail view and no resend
        // button.
        assertTrue(tap(screen.findViewById(R.id.tt_signup_button), () -> screen(login).findViewById(R.id.open_email) != null));
        assertEquals(null, screen(login).findViewById(R.id.resend));

        Store.User user = store().users.get(email);
        assertEquals("0664 111", user.phone);
        assertFalse(user.emailVerified);
        // Only a hash is kept: the plain password is not in it, yet checkPassword still accepts
        // that password.
        assertFalse(user.passwordHash.contains("pass1234"));
        assertTrue(user.checkPassword("pass1234"));
        // Sign-up mails a link to the verification confirm path.
        assertTrue(lastMailTo(email).get("text").contains("/auth/verification/confirm"));
    }

    @Test
    public void theVerificationEmailIsSentAgain() throws Exception {
        String email = "unverified" + System.nanoTime() + "@sollaro.test";
        // The last argument leaves the account unverified, so logging in leads to the resend
        // button instead of signing in.
        store().addUser(email, "pass1234", "", false);
        LoginActivity login = open();
        View screen = screen(login);
        type(screen, R.id.tt_username_login, email);
        type(screen, R.id.tt_password_login, "pass1234");
        assertTrue(tap(screen.findViewById(R.id.tt_loginButton), () -> screen(login).findViewById(R.id.resend) != null));

        assertTrue(tap(screen(login).findViewById(R.id.resend), () -> lastMailTo(email) != null));
        assertEquals("Verify your e-mail", lastMailTo(email).get("subject"));
        // After one use the resend button is disabled.
        assertFalse(screen(login).findViewById(R.id.resend).isEnabled());
    }

    @Test
    public void aForgottenPasswordIsReplaced() throws Exception {
        String email = newAccount("pass1234");
        LoginActivity login = open();
        screen(login).findViewById(R.id.forgot_password_button).performClick();
        com.sollaro.android.AppHost.idleUntil(() -> false, 100);
        // The forgot-password dialog fragment is registered under the tag "tag".
        View dialog = ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("tag")).getView();

        type(dialog, R.id.username, "nobody@sollaro.example");
        // An address with no account gets the not-found alert in the same dialog, which stays
        // usable for the next try.
        tap(dialog.findViewById(R.id.forgot_pass_ok_button), () -> "No account was found with this user name or e-mail address.".equals(alert()));
        assertEquals("No account was found with this user name or e-mail address.", alert());

        type(dialog, R.id.username, email);
        tap(dialog.findViewById(R.id.forgot_pass_ok_button), () -> "An e-mail to reset your password has been sent.".equals(alert()));
        assertEquals("An e-mail to reset your password has been sent.", alert());
        // The reset mail's text is a fixed prefix followed by the new password, so removing the
        // prefix leaves the password.
        String password = lastMailTo(email).get("text").replace("Your new password is ", "");
        assertTrue(store().users.get(email).checkPassword(password));
        // The old password no longer matches once the reset is done.
        assertFalse(store().users.get(email).checkPassword("pass1234"));
    }

    @Test
    public void aForgottenPasswordIsReplacedForAnAddressWithPlus() throws Exception {
        // ResetUserPasswordBAT put the raw e-mail into ?email=, so a '+' reached the server as a space
        String email = "anna+" + System.nanoTime() + "@sollaro.test";
        store().addUser(email, "pass1234", "", true);
        LoginActivity login = open();
        screen(login).findViewById(R.id.forgot_password_button).performClick();
        com.sollaro.android.AppHost.idleUntil(() -> false, 100);
        View dialog = ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("tag")).getView();

        type(dialog, R.id.username, email);
        // The plus sign must arrive as part of the address for the reset to find the account and
        // mail it.
        tap(dialog.findViewById(R.id.forgot_pass_ok_button), () -> "An e-mail to reset your password has been sent.".equals(alert()));
        assertEquals("An e-mail to reset your password has been sent.", alert());
        assertTrue(lastMailTo(email).get("text").startsWith("Your new password is "));
    }
}
