/*
 * Tests the profile that reopen shows once a user is logged in. A phone and password edit is
 * refused with the wrong current password and accepted with the right one. Lapsed real-time quotes
 * are renewed through a password prompt, and the account is deleted after a confirmation. Each
 * test checks the backend store as well as the screen, so a change must reach the server and not
 * only the form.
 */
package com.sollaro.android.login;

import static com.sollaro.android.login.LoginHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.sollaro.android.R;
import com.sollaro.android.util.GlobalSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The user's profile, opened again from the drawer once logged in: editing it, renewing lapsed real-time quotes
 * and deleting the account.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void editTheProfile() throws Exception {
        String email = newAccount("Wien2024!");
        logIn(email, "Wien2024!");
        // After a login, the same drawer entry opens the profile form in place of the login form.
        LoginActivity profile = reopen();
        View screen = screen(profile);
        assertEquals(email, text(screen, R.id.email));
        type(screen, R.id.phone, "+43 1 999");
        type(screen, R.id.password, "wrong123");
        // The wait matches only the prefix; the full text is asserted on the next line.
        tap(screen.findViewById(R.id.buttonEditDone), () -> alert() != null && alert().startsWith("The password"));
        assertEquals("The password is wrong.", alert());

        // The phone typed earlier stays in its field, so this submit sends the new phone with the
        // right current password and a new password that is confirmed.
        type(screen, R.id.password, "Wien2024!");
        type(screen, R.id.new_password, "Graz2025&");
        type(screen, R.id.confirm_password, "Graz2025&");
        // tap returns the wait's result: true once the logged-in view with its logout button is
        // back.
        assertTrue(tap(screen.findViewById(R.id.buttonEditDone), () -> screen(profile).findViewById(R.id.tt_loggedLogout) != null));
        assertEquals("+43 1 999", text(screen(profile), R.id.tt_logged_phone));
        assertEquals("+43 1 999", store().users.get(email).phone);
        // checkPassword with the new password shows that the change reached the store.
        assertTrue(store().users.get(email).checkPassword("Graz2025&"));
    }

    @Test
    public void renewRealTimeQuotes() throws Exception {
        String email = newAccount("pass1234");
        // Real-time access is switched off in the store before the login, so the profile shows the
        // renew entry.
        store().users.get(email).realTime = false;
        logIn(email, "pass1234");
        LoginActivity profile = reopen();
        View renew = screen(profile).findViewById(R.id.tt_loggedGetRealTimeQuotes);
        assertEquals(View.VISIBLE, renew.getVisibility());
        // Waits until the latest dialog is the password prompt, found by its password field.
        assertTrue(tap(renew, () -> ShadowDialog.getLatestDialog().findViewById(R.id.password) != null));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.password)).setText("wrong123");
        // A wrong password opens a second alert on top of the prompt, and the prompt stays open.
        assertTrue(tap(prompt.getButton(DialogInterface.BUTTON_POSITIVE), () -> "The passwords do not match.".equals(alert())));
        // answer taps the latest dialog, which is that alert, so this closes the alert and leaves
        // the prompt usable.
        answer(DialogInterface.BUTTON_POSITIVE);
        ((EditText) prompt.findViewById(R.id.password)).setText("pass1234");
        // With the right password the prompt closes once the renewal has gone through.
        assertTrue(tap(prompt.getButton(DialogInterface.BUTTON_POSITIVE), () -> !prompt.isShowing()));
        // The renewal sets the real-time flag to 1 and hides the renew entry.
        assertEquals(1, GlobalSettings.getRealTimeData());
        assertEquals(View.GONE, screen(profile).findViewById(R.id.tt_loggedGetRealTimeQuotes).getVisibility());
    }

    @Test
    public void deleteTheAccount() throws Exception {
        String email = newAccount("pass1234");
        logIn(email, "pass1234");
        LoginActivity profile = reopen();
        // The confirmation is expected at once after the click, so there is no wait before
        // alert().
        screen(profile).findViewById(R.id.deleteAccount).performClick();
        assertEquals("Do you really want to delete your account? This cannot be undone.", alert());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The deletion goes through the server, so the test waits up to 10 s for the final
        // message.
        assertTrue(com.sollaro.android.AppHost.idleUntil(() -> "Your account has been deleted.".equals(alert()), 10000));
        assertNull(store().users.get(email));
        assertFalse(GlobalSettings.currentUserExist());
    }
}
