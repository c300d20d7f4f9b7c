package com.sollaro.android.login;

import static com.sollaro.android.login.LoginHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.model.User;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The session across the app's starts: anonymous login at the first start and re-login from the stored user
 * (SERVER.md 5), logging out (A3), and a token the server lets expire (A11).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private static String pref(String name) {
        return TTPreferenceManager.getPreferences(RuntimeEnvironment.getApplication()).getString(name, "");
    }

    @Test
    public void theFirstStartLogsInAnonymously() throws Exception {
        AppHost.backend();
        AppHost.start();
        String deviceId = TTPreferenceManager.readDeviceUID(RuntimeEnvironment.getApplication());
        assertNotEquals("", pref("anonymous_user_token"));
        assertEquals(store().devices.get(deviceId), pref("anonymous_user_token"));
        assertFalse(GlobalSettings.currentUserExist());
    }

    @Test
    public void theNextStartRestoresTheStoredUser() throws Exception {
        String email = newAccount("pass1234");
        logIn(email, "pass1234");
        String token = pref("user_token");

        java.util.List<String> requests = AppHost.backend().requests();
        first = AppHost.start();
        AppHost.idleUntil(() -> requests.get(requests.size() - 1).contains("user/profile"), 5000);
        User user = GlobalSettings.getCurrentUser();
        assertEquals(email, user.userName);
        assertEquals("+43 660 1234", user.phoneNumber);
        assertEquals("0", user.proWebUserFlag);
        assertEquals(token, user.token);
        assertEquals("Userdata", text(reopen().getWindow().getDecorView(), R.id.tt_login));
    }

    @Test
    public void logOut() throws Exception {
        String email = newAccount("pass1234");
        LoginActivity login = logIn(email, "pass1234");
        int requests = AppHost.backend().requests().size();
        assertTrue(tap(screen(login).findViewById(R.id.tt_loggedLogout), () -> screen(login).findViewById(R.id.tt_loginButton) != null));
        assertTrue(AppHost.backend().requests().subList(requests, AppHost.backend().requests().size()).contains("/auth/logout"));
        assertFalse(GlobalSettings.currentUserExist());
        assertEquals("", pref("user_token"));
        assertNotEquals("", pref("anonymous_user_token"));
    }

    @Test
    public void anExpiredTokenEndsTheSession() throws Exception {
        String email = newAccount("pass1234");
        logIn(email, "pass1234");
        store().expiries.put(pref("user_token"), 0L);

        fromDrawer(R.id.tt_news);
        assertTrue(AppHost.idleUntil(() -> showing("Your session has expired. Please log in again."), 10000));
        assertFalse(GlobalSettings.currentUserExist());
        assertEquals("", pref("user_token"));
        assertEquals(store().devices.get(TTPreferenceManager.readDeviceUID(RuntimeEnvironment.getApplication())), pref("anonymous_user_token"));
    }
}
