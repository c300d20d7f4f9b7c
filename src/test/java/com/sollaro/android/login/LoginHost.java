package com.sollaro.android.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.stubs.backend.Store;

import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the login screens as a user would: the app's start, the drawer's login entry, typing and taps.
 */
class LoginHost {

    static Store store() {
        try {
            return AppHost.backend().store;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new account the server knows, verified (its own per test: the server lives as long as the test JVM). */
    static String newAccount(String password) throws Exception {
        String email = "user" + System.nanoTime() + "@sollaro.test";
        store().addUser(email, password, "+43 660 1234", true);
        return email;
    }

    /** The app's first screen, behind the login screen. */
    static Activity first;

    /** Starts the app and opens the login screen from the drawer. */
    static LoginActivity open() throws Exception {
        AppHost.backend();
        first = AppHost.start();
        return reopen();
    }

    /** Opens the login screen again from the drawer of the first screen (the user's profile once logged in). */
    static LoginActivity reopen() {
        return (LoginActivity) fromDrawer(R.id.tt_login);
    }

    static Activity fromDrawer(int item) {
        first.findViewById(R.id.mainMenuImageView).performClick();
        first.findViewById(item).performClick();
        return AppHost.follow(first, 5000);
    }

    /** The shown view of the login fragment. */
    static View screen(Activity activity) {
        AppHost.idleUntil(() -> false, 50);
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("Login").getView();
    }

    static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** A tap; then the app works until the condition holds. */
    static boolean tap(View view, java.util.function.BooleanSupplier until) {
        view.performClick();
        return AppHost.idleUntil(until, 10000);
    }

    static LoginActivity logIn(String email, String password) throws Exception {
        LoginActivity login = open();
        View screen = screen(login);
        type(screen, R.id.tt_username_login, email);
        type(screen, R.id.tt_password_login, password);
        tap(screen.findViewById(R.id.tt_loginButton), () -> screen(login).findViewById(R.id.tt_loggedLogout) != null);
        return login;
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The message of the alert dialog shown last, or null. */
    static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Whether a dialog showing this message is open (not only the last one). */
    static boolean showing(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.isShowing() ? (TextView) dialog.findViewById(android.R.id.message) : null;
            if (message != null && text.equals(message.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** Taps a button of the dialog shown last (DialogInterface.BUTTON_POSITIVE ...). */
    static void answer(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        button.performClick();
    }

    static boolean loggedIn() {
        return GlobalSettings.currentUserExist() && GlobalSettings.getCurrentUser().token != null;
    }
}
