/*
 * Tests the session across app starts through two saved preferences, user_token and
 * anonymous_user_token, and the store's devices, sessions and expiries. The first start registers
 * the device anonymously. A restart with a stored user fetches user/profile. Logging out calls
 * /auth/logout and falls back to an anonymous token. A token the server has ended makes the app
 * log out on its next request, which these tests set off by opening the news from the drawer. The
 * otherDevice helpers send raw HTTP to the backend as a second device would.
 */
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

import com.sollaro.stubs.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The session across the app's starts: anonymous login at the first start and re-login from the stored user,
 * logging out, and sessions the server ends: a token it lets expire, a password changed or the
 * account deleted on another device.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private static String pref(String name) {
        // Returns "" for an unset key, so tests can compare against "" directly.
        return TTPreferenceManager.getPreferences(RuntimeEnvironment.getApplication()).getString(name, "");
    }

    @Test
    public void theFirstStartLogsInAnonymously() throws Exception {
        AppHost.backend();
        AppHost.start();
        // The device UID keys the store's devices map; the value stored under it must be the
        // anonymous token the app saved.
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

        // The same list object is polled below, so the wait relies on it growing as requests
        // arrive.
        java.util.List<String> requests = AppHost.backend().requests();
        // first is replaced so that reopen uses the drawer of the restarted app.
        first = AppHost.start();
        // The result is ignored; the wait ends once the latest request is the profile fetch of the
        // restored user, and the assertions follow.
        AppHost.idleUntil(() -> requests.get(requests.size() - 1).contains("user/profile"), 5000);
        User user = GlobalSettings.getCurrentUser();
        assertEquals(email, user.userName);
        assertEquals("+43 660 1234", user.phoneNumber);
        assertEquals("0", user.proWebUserFlag);
        assertEquals(token, user.token);
        // Once a user is restored the drawer entry reads "Userdata"; text searches the whole
        // window of the reopened screen.
        assertEquals("Userdata", text(reopen().getWindow().getDecorView(), R.id.tt_login));
    }

    @Test
    public void logOut() throws Exception {
        String email = newAccount("pass1234");
        LoginActivity login = logIn(email, "pass1234");
        int requests = AppHost.backend().requests().size();
        // The login button coming back marks the end of the logout.
        assertTrue(tap(screen(login).findViewById(R.id.tt_loggedLogout), () -> screen(login).findViewById(R.id.tt_loginButton) != null));
        // Only the requests sent after the tap are searched.
        assertTrue(AppHost.backend().requests().subList(requests, AppHost.backend().requests().size()).contains("/auth/logout"));
        assertFalse(GlobalSettings.currentUserExist());
        assertEquals("", pref("user_token"));
        // Logging out falls back to an anonymous token, so that key is not empty.
        assertNotEquals("", pref("anonymous_user_token"));
    }

    @Test
    public void anExpiredTokenEndsTheSession() throws Exception {
        String email = newAccount("pass1234");
        logIn(email, "pass1234");
        // Setting this token's expiry to 0 in the store lets it lapse for the server, and the
        // app's next request is refused.
        store().expiries.put(pref("user_token"), 0L);

        fromDrawer(R.id.tt_news);
        // showing is used instead of alert because another dialog may be the latest one while this
        // message is open.
        assertTrue(AppHost.idleUntil(() -> showing("Your session has expired. Please log in again."), 10000));
        assertFalse(GlobalSettings.currentUserExist());
        assertEquals("", pref("user_token"));
        // After the session ends, the saved anonymous token is again the one the store holds for
        // this device.
        assertEquals(store().devices.get(TTPreferenceManager.readDeviceUID(RuntimeEnvironment.getApplication())), pref("anonymous_user_token"));
    }

    /** A request of another device of the same account, with that device's token. */
    private static String otherDevice(String pathAndQuery, String token) throws Exception {
        // Bypasses the app: the request goes straight to the backend's configured port, with the
        // other device's token in the UserToken header.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + BackendServer.configuredPort() + "/" + pathAndQuery).openConnection();
        connection.setRequestProperty("UserToken", token);
        // getInputStream throws an IOException on an HTTP error status, so a refused request fails
        // the test; try-with-resources closes the stream.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String otherDeviceLogsIn(String email) throws Exception {
        // Logs the same account in with an empty token, as a second device would; the response
        // carries that device's token in a Key="…" attribute, and the first match is used.
        Matcher key = Pattern.compile("Key=\"([^\"]+)\"").matcher(otherDevice("auth/login?username=" + email + "&password=pass1234&duration=60", ""));
        assertTrue(key.find());
        return key.group(1);
    }

    @Test
    public void sessionsTheServerEndedLogOut() throws Exception {
        // the password changed on another device ends this device's session: rt -1, and the app logs out
        String email = newAccount("pass1234");
        logIn(email, "pass1234");
        List<String> requests = AppHost.backend().requests();
        int before = requests.size();
        // The other device changes the password with its own session, which ends the session of
        // this app.
        otherDevice("srv/user/update?&password=pass1234&newPassword=pass5678", otherDeviceLogsIn(email));
        // Opening the news makes the app call the server with its token that is no longer valid.
        fromDrawer(R.id.tt_news);
        assertTrue(AppHost.idleUntil(() -> !GlobalSettings.currentUserExist(), 10000));
        // The app sends /auth/logout itself when it finds that the session has ended.
        assertTrue(requests.subList(before, requests.size()).contains("/auth/logout"));

        // the account deleted on another device: errornumber 202, and the app logs out
        String other = newAccount("pass1234");
        // A second account in the same test: logIn calls open, which starts the app again.
        logIn(other, "pass1234");
        otherDevice("srv/user/delete", otherDeviceLogsIn(other));
        fromDrawer(R.id.tt_news);
        // The wait also needs a non-empty anonymous token, so it ends only once the fallback is
        // done.
        assertTrue(AppHost.idleUntil(() -> !GlobalSettings.currentUserExist() && !pref("anonymous_user_token").isEmpty(), 10000));
    }
}
