/*
 * Drives the screener screen against the backend that AppHost.backend() prepares before each test,
 * and checks its rankings and the way into a stock's details. Each helper acts on a view and then
 * idles the main looper so that posted work and layout run. rankedFirst polls until the list's
 * first row is the expected stock, which is how a test knows a new ranking has arrived before it
 * reads it. criterion opens the sort dialog and clicks the entry whose text matches. Names come
 * from the adapter's Symbol items, and rendered rows are read only where the visible text is
 * checked.
 */
package com.sollaro.android.screener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.details.SymbolDetailsActivity;
import com.sollaro.android.model.Symbol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreenerTest {

    @Before
    public void backend() throws Exception {
        AppHost.backend();
    }

    private static void frame() {
        // Runs the main-looper tasks that fall due within the next 20 ms, enough for a posted
        // click or a layout pass; work delayed longer stays queued.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every item is cast to Symbol, so an adapter that holds heading rows would throw
            // ClassCastException here; an empty adapter gives an empty list.
            names.add(((Symbol) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** Waits until the screener lists its stocks, the given one first. */
    private static ListView rankedFirst(Activity screener, String first) {
        ListView list = screener.findViewById(R.id.tt_listViewScreener);
        // Both conditions are needed because after a criterion change the old ranking is still
        // shown, so a non-empty list alone would pass too early. The result of idleUntil, with a
        // 20000 timeout, is asserted, so a ranking that never arrives fails the test.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() > 0 && names(list).get(0).equals(first), 20000));
        // Lets the new rows lay out, so that getChildAt and visible-text checks see them.
        frame();
        return list;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks a criterion in the dialog the sort column opens. */
    private static void criterion(Activity screener, String name) {
        screener.findViewById(R.id.tt_sortByColumn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Matches on the entry's toString, so the name must equal the dialog's text exactly;
            // if nothing matches, the AssertionError below names the missing criterion.
            if (items.getItem(i).toString().equals(name)) {
                shadowOf(dialog.getListView()).performItemClick(i);
                frame();
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    /** The screener ranks the stocks by market cap, largest first; the criterion dialog ranks them by dividend yield. */
    @Test
    public void ranksStocksByChosenCriterion() {
        Activity screener = AppHost.openFromDrawer(R.id.tt_screener);
        ListView list = rankedFirst(screener, "Microsoft Corp.");
        assertEquals(List.of("Microsoft Corp.", "Apple Inc.", "NVIDIA Corp."), names(list).subList(0, 3));
        assertEquals("Market cap [USD]", text(screener, R.id.tt_sortByColumn));
        assertEquals(List.of("Change %", "Turnover [USD]", "EBIT [USD]"), List.of(text(screener, R.id.tt_firstColumn),
                text(screener, R.id.tt_secondColumn), text(screener, R.id.tt_thirdColumn)));
        // visibleTexts reads the drawn rows, so this checks a value as it is formatted on screen,
        // not the adapter data.
        assertTrue(AppHost.visibleTexts(list).contains("3341.87 Bn"));

        criterion(screener, "Dividend yield");
        list = rankedFirst(screener, "Coca-Cola Co.");
        assertEquals(List.of("Coca-Cola Co.", "Goldman Sachs Group Inc.", "Intel Corp."), names(list).subList(0, 3));
        // The header text is trimmed before the comparison, so surrounding whitespace in it does
        // not fail the check.
        assertEquals("Dividend yield", text(screener, R.id.tt_sortByColumn).trim());
    }

    /** The P/E ranking asks for the lowest first and leaves out loss makers. */
    @Test
    public void priceEarningsRanksLowestFirst() {
        Activity screener = AppHost.openFromDrawer(R.id.tt_screener);
        rankedFirst(screener, "Microsoft Corp.");
        criterion(screener, "P/E ratio");
        ListView list = rankedFirst(screener, "Goldman Sachs Group Inc.");
        // The whole list is compared, so both the count of six and the order matter; the stock
        // checked next must be missing from this ranking.
        assertEquals(List.of("Goldman Sachs Group Inc.", "Coca-Cola Co.", "Apple Inc.", "Microsoft Corp.", "NVIDIA Corp.", "Intel Corp."), names(list));
        assertFalse(names(list).contains("Boeing Co."));
    }

    /** From the first screen's screener tab, a ranked stock opens its details. */
    @Test
    public void stockOpensDetails() {
        Activity market = AppHost.start();
        market.findViewById(R.id.tt_footer_navigation_screener).performClick();
        // The footer click only starts an intent, and AppHost.follow with a 5000 timeout hands
        // back the activity that the rest of the test drives.
        Activity screener = AppHost.follow(market, 5000);
        ListView list = rankedFirst(screener, "Microsoft Corp.");
        list.getChildAt(0).performClick();
        // If the row click started nothing, details is null and the next line throws
        // NullPointerException.
        Intent details = shadowOf(screener).getNextStartedActivity();
        assertEquals(SymbolDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("tts-2", ((Symbol) details.getParcelableExtra("symbol")).id);
    }
}
