package com.sollaro.android.watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.details.SymbolDetailsActivity;
import com.sollaro.android.market.listviewadapters.PerformanceViewAdapter;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.onboarding.GotItDialog;
import com.sollaro.android.search.SearchFragment;
import com.sollaro.android.util.TTPreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WatchlistsTest {

    @After
    public void forgetDevice() throws Exception {
        WatchlistScreen.forgetDevice();
    }

    /** The user's lists each get a page, in the order kept in customOrderWL; the first shows its symbols' quotes; a new install gets a hint. */
    @Test
    public void theUsersListsLoadInTheirKeptOrder() throws Exception {
        // installed a minute ago: the screen explains itself on the first visit
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).firstInstallTime = System.currentTimeMillis() - 60000;
        Activity first = WatchlistScreen.start();
        String tech = WatchlistScreen.createList("Tech", "tts-1", "tts-9");
        String indices = WatchlistScreen.createList("Indices", "DAX", "tts-394917");
        TTPreferenceManager.getPreferences(RuntimeEnvironment.getApplication()).putString("customOrderWL", indices + "_" + tech + "_");

        WatchlistScreen screen = WatchlistScreen.open(first);
        assertEquals(2, screen.pageCount());
        assertEquals("Indices", screen.header());
        assertEquals(List.of("DAX", "Dow Jones"), screen.names(0));
        List<String> firstRow = AppHost.listRows(screen.page(0).listView).get(0);
        assertTrue(firstRow.toString(), firstRow.contains("18254.18"));
        GotItDialog hint = (GotItDialog) screen.activity.getSupportFragmentManager().findFragmentByTag("tag");
        assertTrue(AppHost.visibleTexts(hint.getView()).contains(screen.activity.getString(R.string.watchlist_popup_text)));
    }

    /** A new user, logged in on the login screen, has no list: one "baha watchlist" is made and filled with the configuration's demo list. */
    @Test
    public void aNewUserGetsTheDemoList() throws Exception {
        Activity first = WatchlistScreen.start();
        WatchlistScreen.logIn(first);
        WatchlistScreen screen = WatchlistScreen.open(first);
        assertEquals(1, screen.pageCount());
        assertEquals("baha watchlist", screen.header());
        // a load running beside the prefill may show the list while its symbols are still being added
        assertTrue(AppHost.idleUntil(() -> List.of("Dow Jones", "DAX", "Apple Inc.", "Gold", "EUR/USD").equals(screen.names(0)), 20000));
        assertEquals(1, WatchlistScreen.get("/srv/watchlists").split("<Watchlist ").length - 1);
    }

    /** The header's popup lists the lists by name; picking one shows its page with its symbols. */
    @Test
    public void theHeadersPopupSwitchesToAnotherList() throws Exception {
        Activity first = WatchlistScreen.start();
        WatchlistScreen.createList("Indices", "DAX", "tts-394917");
        WatchlistScreen.createList("Tech", "tts-1", "tts-9");
        WatchlistScreen screen = WatchlistScreen.open(first);

        screen.choose(screen.activity.findViewById(R.id.watchlistAndPortfolioNameList), "Tech");
        assertEquals(1, screen.pager.getCurrentItem());
        assertEquals("Tech", screen.header());
        screen.waitForRows(1);
        assertEquals(List.of("Apple Inc.", "Siemens AG"), screen.names(1));
    }

    /** "Add watchlist" asks for a name; an empty name or "watchlist" makes none, a name makes the list and shows its page. */
    @Test
    public void aNewListIsMadeFromTheNameTyped() throws Exception {
        WatchlistScreen screen = WatchlistScreen.open();
        int requests = AppHost.backend().requests().size();
        screen.choose(screen.activity.findViewById(R.id.tt_headerTextView), screen.activity.getString(R.string.tt_add_watchlist));
        View dialog = screen.activity.getSupportFragmentManager().findFragmentByTag("add_new_watchlist").getView();
        EditText name = dialog.findViewById(R.id.watchlistNameEdit);

        name.setText("  ");
        dialog.findViewById(R.id.confirmButton).performClick();
        name.setText("Watchlist");
        dialog.findViewById(R.id.confirmButton).performClick();
        assertEquals(screen.activity.getString(R.string.invalid_user_input), ShadowToast.getTextOfLatestToast());
        AppHost.idleUntil(() -> false, 300);
        assertEquals(requests, AppHost.backend().requests().size());
        assertTrue(screen.activity.getSupportFragmentManager().findFragmentByTag("add_new_watchlist").isAdded());

        name.setText("Tech");
        dialog.findViewById(R.id.confirmButton).performClick();
        assertTrue(AppHost.idleUntil(() -> screen.pageCount() == 2 && "Tech".equals(screen.header()), 20000));
        assertEquals(1, screen.pager.getCurrentItem());
        assertNull(screen.activity.getSupportFragmentManager().findFragmentByTag("add_new_watchlist"));
        assertTrue(WatchlistScreen.get("/srv/watchlists").contains("name=\"Tech\""));
    }

    /** The add button opens the search; the symbol picked there joins the list on screen. */
    @Test
    public void aSymbolFoundBySearchJoinsTheList() throws Exception {
        WatchlistScreen screen = WatchlistScreen.open();
        screen.activity.findViewById(R.id.fab).performClick();
        AppHost.idleUntil(() -> false, 100);
        View search = ((SearchFragment) screen.activity.getSupportFragmentManager().findFragmentByTag("Search")).getView();
        ((EditText) search.findViewById(R.id.tt_search_query)).setText("sie");
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        ListView live = search.findViewById(R.id.tt_listLiveResults);
        assertTrue(AppHost.idleUntil(() -> live.getAdapter().getCount() > 1, 10000));
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        long now = SystemClock.uptimeMillis();
        live.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        live.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));

        assertTrue(AppHost.idleUntil(() -> screen.names(0).contains("Siemens AG"), 20000));
        assertEquals(screen.activity.getString(R.string.tt_symbol_added_to_watchlist), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Dow Jones", "DAX", "Apple Inc.", "Gold", "EUR/USD", "Siemens AG"), screen.names(0));
    }

    /** A view type from the options menu is kept for the list; pulling down refreshes the quotes; a row opens the details. */
    @Test
    public void viewTypeRefreshAndDetails() throws Exception {
        WatchlistScreen screen = WatchlistScreen.open();
        screen.choose(screen.activity.findViewById(R.id.tt_options_menu_button), screen.activity.getString(R.string.tt_performanceview));
        assertEquals(3, screen.page(0).getSelectedViewType());
        assertTrue(screen.page(0).listView.getAdapter() instanceof PerformanceViewAdapter);

        screen.choose(screen.activity.findViewById(R.id.tt_options_menu_button), screen.activity.getString(R.string.tt_chgperc) + ", " + screen.activity.getString(R.string.tt_last));
        Map<String, String> dax = AppHost.backend().store.market.find("DAX");
        String last = dax.get("last");
        try {
            dax.put("last", "18400.00");
            screen.page(0).onRefresh();
            // the refresh refills the very list the adapter shows, row by row: it is read between tasks, once
            assertTrue(AppHost.idleBetweenTasks(() -> {
                List<List<String>> rows = AppHost.listRows(screen.page(0).listView);
                return rows.size() > 1 && rows.get(1).contains("18400.00");
            }, 20000));
        } finally {
            dax.put("last", last);
        }

        ListView list = screen.page(0).listView;
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent details = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(SymbolDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("tts-1", ((Symbol) details.getParcelableExtra("symbol")).id);
    }
}
