package com.sollaro.android.watchlist;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTPagerAdapter;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.stubs.backend.BackendServer;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The watchlist screen as a test drives it: the app started from its launcher, then the footer's "Watchlists" tab. */
final class WatchlistScreen {

    final WatchListActivity activity;
    final WatchListFragment fragment;
    final ViewPager pager;

    private WatchlistScreen(WatchListActivity activity) {
        this.activity = activity;
        this.fragment = (WatchListFragment) activity.getSupportFragmentManager().findFragmentByTag("WatchList");
        this.pager = activity.findViewById(R.id.tt_pager);
    }

    private static int devices;

    /**
     * Starts the app on its first screen, as a user who has passed the first start, on a device the stand-in has
     * not seen in this run (its anonymous user has no lists yet).
     */
    static Activity start() throws Exception {
        AppHost.backend();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                String.format("7e1f0c9e7d21%04x", ++devices));
        forgetDevice();
        Activity first = AppHost.start();
        AppHost.passFirstStart((FragmentActivity) first);
        return first;
    }

    /** The app reads the device's id again at its next start (the next test's device is another). */
    static void forgetDevice() throws Exception {
        java.lang.reflect.Field uid = TTPreferenceManager.class.getDeclaredField("DEVICE_UID");
        uid.setAccessible(true);
        uid.set(null, "");
    }

    /** Starts the app again on the same device, as the user does later. */
    static Activity restart() {
        Activity first = AppHost.start();
        AppHost.passFirstStart((FragmentActivity) first);
        return first;
    }

    /** From the first screen's drawer, logs in on the login screen with a new account of the stand-in, and goes back. */
    static void logIn(Activity first) throws Exception {
        String email = "user" + System.nanoTime() + "@sollaro.test";
        AppHost.backend().store.addUser(email, "secret12", "+43 660 1234", true);
        first.findViewById(R.id.mainMenuImageView).performClick();
        first.findViewById(R.id.tt_login).performClick();
        FragmentActivity login = (FragmentActivity) AppHost.follow(first, 5000);
        AppHost.idleUntil(() -> false, 50);
        View screen = login.getSupportFragmentManager().findFragmentByTag("Login").getView();
        ((EditText) screen.findViewById(R.id.tt_username_login)).setText(email);
        ((EditText) screen.findViewById(R.id.tt_password_login)).setText("secret12");
        screen.findViewById(R.id.tt_loginButton).performClick();
        assertTrue(AppHost.idleUntil(() -> login.getSupportFragmentManager().findFragmentByTag("Login").getView().findViewById(R.id.tt_loggedLogout) != null, 10000));
        login.onBackPressed();
    }

    /** From the first screen, taps the footer's "Watchlists" and waits until the first list shows its symbols. */
    static WatchlistScreen open(Activity first) {
        first.findViewById(R.id.tt_footer_navigation_watchlists).performClick();
        WatchlistScreen screen = new WatchlistScreen((WatchListActivity) AppHost.follow(first, 5000));
        screen.waitForRows(0);
        return screen;
    }

    static WatchlistScreen open() throws Exception {
        return open(start());
    }

    WatchListView page(int index) {
        return (WatchListView) ((TTPagerAdapter) pager.getAdapter()).getPage(index);
    }

    int pageCount() {
        return pager.getAdapter().getCount();
    }

    void waitForRows(int index) {
        assertTrue(AppHost.idleUntil(() -> pager.getAdapter().getCount() > index && page(index).listView.getAdapter() != null
                && page(index).symbolsList.getSymbolsCount() > 0, 20000));
        AppHost.idleUntil(() -> false, 100);
    }

    /** The names of a page's symbols, in the order its list shows them. */
    List<String> names(int index) {
        List<String> names = new ArrayList<>();
        ListView list = page(index).listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Symbol) {
                names.add(((Symbol) item).getName());
            }
        }
        return names;
    }

    String header() {
        return ((TextView) activity.findViewById(R.id.tt_headerTextView)).getText().toString();
    }

    /** Taps a view and picks the item with this title from the popup menu it opens. */
    void choose(View anchor, String title) {
        anchor.performClick();
        AppHost.idleUntil(() -> false, 100);
        List<View> windows = AppHost.windows();
        ListView menu = (ListView) find(windows.get(windows.size() - 1));
        assertNotNull(menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((android.view.MenuItem) menu.getAdapter().getItem(i)).getTitle()))) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getAdapter().getItemId(i));
                AppHost.idleUntil(() -> false, 100);
                return;
            }
        }
        menu.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        throw new AssertionError("no menu item " + title);
    }

    private static View find(View view) {
        if (view instanceof ListView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays a view out on a phone-sized screen, so its lists create their rows. */
    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * What the user did on another device with the same account: a list made at the stand-in under the token the
     * app sends, with these symbols. Returns the list's id.
     */
    static String createList(String name, String... symbols) throws Exception {
        String id = "";
        Matcher m = Pattern.compile("Watchlist id=\"(\\d+)\"").matcher(get("/srv/watchlists/create?name=" + URLEncoder.encode(name, "UTF-8")));
        if (m.find()) {
            id = m.group(1);
        }
        for (String symbol : symbols) {
            get("/srv/watchlists/add?id=" + id + "&symbol=" + symbol);
        }
        return id;
    }

    /** A request to the stand-in with the app's token; the answer's text. */
    static String get(String pathAndQuery) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + BackendServer.configuredPort() + pathAndQuery).openConnection();
        connection.setRequestProperty("UserToken", GlobalSettings.getTokenToSet(RuntimeEnvironment.getApplication()));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
