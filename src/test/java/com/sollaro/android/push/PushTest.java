/*
 * Robolectric tests of values that reach the screen by push. Each test starts the app through
 * PushHost with kept login preferences, which also resets the static push state. It then waits for
 * the push connection (GlobalSettings.pushStarted) and for rows that show values, and watches
 * those rows for changed text. The helpers firstLast, similarLast and coinChange find the value
 * views. assertFlashes turns a text change into a rise or a fall and checks the matching highlight
 * colour. The @After method stops PushManagerService after every test.
 */
package com.sollaro.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTFragment;
import com.sollaro.android.customcomponents.TTPagerAdapter;
import com.sollaro.android.details.DetailsHost;
import com.sollaro.android.details.SymbolDetailsActivity;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.market.MarketActivity;
import com.sollaro.android.market.listviewadapters.IsinLastListViewAdapter;
import com.sollaro.android.market.views.MarketView;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.watchlist.WatchListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * JUnit makes a new instance for each test method, so the host's list of activities starts
     * empty in every test.
     */
    private final PushHost host = new PushHost();

    @After
    public void stopPush() {
        // Push state is held statically by PushManagerService, so it is stopped here and a
        // connection opened by one test does not outlive it.
        PushManagerService.stop();
    }

    /** A logged-in user's market list shows the prices the push server sends, each change flashing up or down. */
    @Test
    public void marketListShowsPushedPrices() throws Exception {
        // The logged-in start is expected to land on the market screen; the cast fails otherwise.
        MarketActivity market = (MarketActivity) host.start(PushHost.LOGIN);
        AppHost.passFirstStart(market);
        ViewPager pager = market.findViewById(R.id.tt_pager);
        // The page is made current before it is read from the adapter.
        pager.setCurrentItem(2);
        MarketView indices = (MarketView) ((TTPagerAdapter) pager.getAdapter()).getPage(2);
        // firstLast returns null until the list has laid out a row with a non-empty value, so this
        // waits up to 20 s for the first priced row.
        assertTrue(AppHost.idleUntil(() -> firstLast(indices.listView) != null, 20000));
        TextView last = firstLast(indices.listView);
        assertFlashes(last);
        // The push indicator is checked only after a pushed change was seen, so push is running by
        // then.
        assertEquals(View.VISIBLE, market.findViewById(R.id.tt_push_indicator).getVisibility());
    }

    /** A PRO user's ISIN view of the currencies shows a coin's pushed change, which coins show in place of the ISIN. */
    @Test
    public void isinViewShowsACoinsPushedChange() throws Exception {
        // A different login from PushHost.LOGIN, holding the PRO rights this view type needs.
        MarketActivity market = (MarketActivity) host.start(Map.of("storedUsername", "pro@sollaro.example", "storedPassword", "pro12345"));
        AppHost.passFirstStart(market);
        // Push must already be running before the currencies page is used, so that its rows can
        // receive pushed changes.
        assertTrue(AppHost.idleUntil(GlobalSettings::pushStarted, 20000));
        ViewPager pager = market.findViewById(R.id.tt_pager);
        pager.setCurrentItem(3);
        MarketView currencies = (MarketView) ((TTPagerAdapter) pager.getAdapter()).getPage(3);
        assertTrue(AppHost.idleUntil(() -> coinChange(currencies.listView) != null, 20000));
        market.findViewById(R.id.tt_options_menu_button).performClick();
        // The condition never holds, so this only runs the main looper for 100 ms, which lets the
        // options popup window appear.
        AppHost.idleUntil(() -> false, 100);
        // The popup is the most recently added window, and its menu entries live in a ListView
        // inside it.
        ListView menu = DetailsHost.find(AppHost.windows().get(AppHost.windows().size() - 1), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == R.id.tt_market_viewtype_isinlast) {
                // Picks the entry by its item id rather than its position, so a reordered menu
                // still works.
                menu.performItemClick(null, i, i);
            }
        }
        // The switch of view type is complete once the list's adapter has been replaced by an
        // IsinLastListViewAdapter.
        assertTrue(AppHost.idleUntil(() -> currencies.listView.getAdapter() instanceof IsinLastListViewAdapter, 5000));
        String shown = coinChange(currencies.listView);
        // For a coin, this first column holds a percentage change instead of an ISIN, so the text
        // must end with "%"; the shown text is the failure message.
        assertTrue(shown, shown.endsWith("%"));
        // Waits for a different text in that column, which can only come from a pushed change.
        assertTrue("no pushed change of " + shown, AppHost.idleUntil(() -> !shown.equals(coinChange(currencies.listView)), 20000));
    }

    /** The first column of the Bitcoin row. */
    private static String coinChange(ListView list) {
        // getView(i, null, list) builds a fresh row for every adapter position, so rows that are
        // not laid out are found too. A null adapter skips the loop and the method returns null.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.tt_name);
            if (name != null && name.getText().toString().contains("Bitcoin")) {
                return ((TextView) row.findViewById(R.id.tt_first)).getText().toString();
            }
        }
        return null;
    }

    /** With the footer ticker on, its page is loaded from the app's assets, with every script and style it names there. */
    @Test
    public void footerTickerPageFindsItsAssets() throws Exception {
        // A Boolean value is stored through putBoolean by PushHost.start. No login is given here,
        // so only the ticker page itself is checked.
        MarketActivity market = (MarketActivity) host.start(Map.of("STOCK_TICKER_ENABLED_KEY", true));
        ShadowWebView ticker = shadowOf((WebView) market.findViewById(R.id.web_stock_ticker));
        assertTrue(AppHost.idleUntil(() -> ticker.getLastLoadDataWithBaseURL() != null, 20000));
        // Relative src and href values in the page resolve against this base, which is the root of
        // the app's assets.
        assertEquals("file:///android_asset/", ticker.getLastLoadDataWithBaseURL().baseUrl);
        // Captures every double-quoted src or href value in the loaded HTML.
        Matcher asset = Pattern.compile("(?:src|href)=\"([^\"]+)\"").matcher(ticker.getLastLoadDataWithBaseURL().data);
        int found = 0;
        while (asset.find()) {
            // AssetManager.open throws an IOException when the asset is missing, which fails the
            // test; the stream is closed at once.
            market.getAssets().open(asset.group(1)).close();
            found++;
        }
        // The page is expected to name exactly three assets.
        assertEquals(3, found);
    }

    /** A logged-in user turns the ticker on: it shows the first watchlist's symbols, then their pushed values. */
    @Test
    public void footerTickerShowsPushedValues() throws Exception {
        // Gives the login a watchlist holding these two symbols, but only when the user has no
        // watchlist yet.
        PushHost.userWatchlist("DAX", "tts-1");
        Activity first = host.start(PushHost.LOGIN);
        AppHost.passFirstStart((FragmentActivity) first);
        first.findViewById(R.id.mainMenuImageView).performClick();
        first.findViewById(R.id.tt_settings).performClick();
        Activity settings = AppHost.follow(first, 5000);
        // Turning the ticker on fills TTFragment.STOCK_TICKER_SYMBOLS_ARRAY, and the next line
        // waits for its first slot.
        settings.findViewById(R.id.tt_checkBoxStockTickerSettingsEnabled).performClick();
        assertTrue(AppHost.idleUntil(() -> TTFragment.STOCK_TICKER_SYMBOLS_ARRAY[0] != null, 10000));
        settings.findViewById(R.id.tt_footer_navigation_markets).performClick();
        ShadowWebView ticker = shadowOf((WebView) AppHost.follow(settings, 5000).findViewById(R.id.web_stock_ticker));
        String page = ticker.getLastLoadDataWithBaseURL().data;
        // The first watchlist symbol appears as item1 in the page that was loaded from the assets.
        assertTrue(page, page.contains("<li id='item1'><font color=#489ed7>DAX&nbsp;"));
        // Each pushed value arrives as a javascript: URL calling setValue. Group 1 is the item id
        // and group 2 is the new text.
        Pattern pushed = Pattern.compile("javascript:setValue\\('(item\\d+)','(.*)'\\)");
        // A one-element array lets the lambda hand its last matcher out to the assertion below.
        Matcher[] value = new Matcher[1];
        // The condition holds only for a setValue URL that names an item on the page and carries a
        // value the page does not already contain, which makes it a pushed value and not the first
        // one. If no URL was loaded, String.valueOf gives "null", which does not match.
        assertTrue(AppHost.idleUntil(() -> (value[0] = pushed.matcher(String.valueOf(ticker.getLastLoadedUrl()))).matches()
                && page.contains("<li id='" + value[0].group(1) + "'>") && !page.contains(value[0].group(2)), 20000));
        // Item numbers are 1-based: "item2" gives "2" after substring(4), which selects index 1.
        // The pushed text must equal that slot's toString.
        assertEquals(TTFragment.STOCK_TICKER_SYMBOLS_ARRAY[Integer.parseInt(value[0].group(1).substring(4)) - 1].toString(), value[0].group(2));
    }

    /** A logged-in user's watchlist shows the prices the push server sends, each change flashing up or down. */
    @Test
    public void watchlistShowsPushedPrices() throws Exception {
        PushHost.userWatchlist("DAX", "tts-1");
        Activity first = host.start(PushHost.LOGIN);
        AppHost.passFirstStart((FragmentActivity) first);
        assertTrue(AppHost.idleUntil(GlobalSettings::pushStarted, 20000));
        first.findViewById(R.id.tt_footer_navigation_watchlists).performClick();
        WatchListActivity watchlists = (WatchListActivity) AppHost.follow(first, 5000);
        ViewPager pager = watchlists.findViewById(R.id.tt_pager);
        // Waits until the pager has at least one page and that page's list shows a valued row.
        assertTrue(AppHost.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0
                && firstLast(((MarketView) ((TTPagerAdapter) pager.getAdapter()).getPage(0)).listView) != null, 20000));
        // The row views are looked up again on every poll, because the list may replace them while
        // the test waits.
        assertFlashes(() -> firstLast(((MarketView) ((TTPagerAdapter) pager.getAdapter()).getPage(0)).listView));
    }

    /** When the server removes the client (code 111, the session has ended), the real-time setting is cleared. */
    @Test
    public void clientRemovedByTheServerClearsRealTimeData() throws Exception {
        MarketActivity market = (MarketActivity) host.start(PushHost.LOGIN);
        assertTrue(AppHost.idleUntil(GlobalSettings::pushStarted, 20000));
        // While the session is live, the real-time setting is nonzero.
        assertNotEquals(0, GlobalSettings.getRealTimeData());
        // Removes the token kept under "user_token" from the backend's sessions, which ends the
        // session on the server side.
        AppHost.backend().store.sessions.remove(TTPreferenceManager.getPreferences(market).getString("user_token", ""));
        // The app must react to the server's removal of the client by setting the real-time
        // setting to 0 within 10 s.
        assertTrue(AppHost.idleUntil(() -> GlobalSettings.getRealTimeData() == 0, 10000));
    }

    /** The app's move to the background disconnects from the push server. */
    @Test
    public void movingTheAppToTheBackgroundDisconnects() throws Exception {
        host.start(PushHost.LOGIN);
        assertTrue(AppHost.idleUntil(GlobalSettings::pushStarted, 20000));
        // Pauses and stops every kept activity, then runs the looper past ProcessLifecycleOwner's
        // delay so that the process stop is reported.
        host.moveToBackground();
        assertTrue(AppHost.idleUntil(() -> !GlobalSettings.pushStarted(), 20000));
    }

    /** The details page shows the symbol's pushed last price, and a similar symbol's row flashes its changes. */
    @Test
    public void detailsPageShowsPushedPrices() throws Exception {
        // This test opens details without PushHost.start, so it resets the push state and binds
        // the service itself.
        PushHost.freshPush();
        SymbolDetailsActivity activity = DetailsHost.openConstituent(PushHost.LOGIN, "INDU", "tts-1");
        View overview = DetailsHost.showPage(activity, SymbolDetailsFragment.DetailsPageType.OVERVIEW);
        ListView list = overview.findViewById(R.id.listView);
        // Waits for the similar-symbols section and for one of its rows to show a last price.
        assertTrue(AppHost.idleUntil(() -> DetailsHost.texts(overview).contains("Similar symbols:") && similarLast(list) != null, 20000));
        TextView header = overview.findViewById(R.id.tt_lastTextView);
        // The header text is recorded first, so the wait below can tell when a pushed value
        // replaces it.
        String shown = header.getText().toString();
        assertFlashes(similarLast(list));
        assertTrue(AppHost.idleUntil(() -> !header.getText().toString().equals(shown), 5000));
        // After the change, the header must show exactly the last price of the fragment's current
        // symbol's quote.
        assertEquals(DetailsHost.fragment(activity).currentSymbol.quote.getLast(), header.getText().toString());
    }

    /**
     * Reads only the rows that are laid out and returns the first tt_last with text, or null when
     * there is none.
     */
    private static TextView similarLast(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView last = list.getChildAt(i).findViewById(R.id.tt_last);
            if (last != null && last.getText().length() > 0) {
                return last;
            }
        }
        return null;
    }

    /**
     * Like similarLast, but reads the tt_second column and accepts a null list, returning null for
     * it.
     */
    private static TextView firstLast(ListView list) {
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView last = list.getChildAt(i).findViewById(R.id.tt_second);
            if (last != null && last.getText().length() > 0) {
                return last;
            }
        }
        return null;
    }

    /** Waits for the next pushed change of a shown value: it flashes green when it rose, red when it fell. */
    static void assertFlashes(TextView view) {
        // Wraps the fixed view in a supplier so that both overloads share one wait.
        assertFlashes(() -> view);
    }

    /** As above, for a value whose view the list may build anew while it waits. */
    static void assertFlashes(java.util.function.Supplier<TextView> shown) {
        // seen[0] is the last text seen without a flash and seen[1] is the changed text; arrays
        // let the lambda update them.
        String[] seen = {String.valueOf(shown.get().getText()), null};
        TextView[] flashed = {null};
        assertTrue("no pushed change of " + seen[0], AppHost.idleUntil(() -> {
            TextView view = shown.get();
            if (view == null) {
                return false;
            }
            String now = view.getText().toString();
            // A change counts as a flash only when the view also has a ColorDrawable background. A
            // change without one moves the baseline below and the wait goes on.
            if (!now.equals(seen[0]) && view.getBackground() instanceof ColorDrawable) {
                seen[1] = now;
                flashed[0] = view;
                return true;
            }
            seen[0] = now;
            return false;
        }, 20000));
        // Commas become dots before parsing, so "1234,50" becomes 1234.50. For example, seen[0]
        // "1234,50" and seen[1] "1234,75" give rose = true, and the up colour is expected.
        boolean rose = Double.parseDouble(seen[1].replace(',', '.')) > Double.parseDouble(seen[0].replace(',', '.'));
        assertEquals(ContextCompat.getColor(flashed[0].getContext(), rose ? R.color.tt_push_highlight_up : R.color.tt_push_highlight_down),
                ((ColorDrawable) flashed[0].getBackground()).getColor());
    }
}
