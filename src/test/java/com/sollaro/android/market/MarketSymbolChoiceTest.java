/*
 * Checks the edit dialog that chooses and orders a page's symbols, the hot stocks markets and the
 * interest rate group picker. The tests open the dialog from the header's edit button, change
 * check boxes or drag a row by its handle, dismiss the dialog and then read the page's rows.
 * names, drag, center and touch work on the dialog list's laid-out children, so the positions they
 * use refer to visible rows only.
 */
package com.sollaro.android.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.PagerTabStrip;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.customcontrols.TouchListView;
import com.sollaro.android.market.views.MarketView;
import com.sollaro.android.util.TTPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Choosing and ordering a page's symbols, and the interest rate group. */
@RunWith(RobolectricTestRunner.class)
public class MarketSymbolChoiceTest {

    @Test
    public void theSymbolChoiceHidesUncheckedSymbolsAndKeepsTheDraggedOrder() throws Exception {
        MarketScreen screen = MarketScreen.open();
        screen.fragment.changeView(0);
        screen.activity.findViewById(R.id.tt_editImageView).performClick();
        // Idles for 200 so the dialog fragment is added before it is looked up by its tag.
        AppHost.idleUntil(() -> false, 200);
        SymbolsChoiceListDialogFragment dialog = (SymbolsChoiceListDialogFragment)
                screen.activity.getSupportFragmentManager().findFragmentByTag("edit_page_symbols_list");
        TouchListView list = dialog.getView().findViewById(R.id.tt_symbolChoiceListView);
        // The choice list fills asynchronously; the wait ends once a known name appears among the
        // laid-out rows.
        assertTrue(AppHost.idleUntil(() -> names(list).contains("Dow Jones"), 20000));
        List<String> names = names(list);
        String hidden = names.get(1);
        String moved = names.get(names.size() - 1);

        // Unchecks the second row and drags the last visible row to the top before dismissing. The
        // page then shows the dragged row first and no row for the unchecked one.
        list.getChildAt(1).findViewById(R.id.tt_checkBox).performClick();
        drag(list, names.size() - 1, 0);
        dialog.dismiss();
        AppHost.idleUntil(() -> false, 500);

        List<List<String>> rows = screen.rows(0);
        assertEquals(moved, rows.get(0).get(0));
        for (List<String> row : rows) {
            assertFalse(row.get(0).equals(hidden));
        }
        // The chosen symbols are stored under "visibleMarketOverview_en", so that value is no
        // longer empty.
        assertFalse(TTPreferenceManager.getPreferences().getString("visibleMarketOverview_en").isEmpty());
    }

    @Test
    public void theHotStocksChoiceSetsTheMarketsTheWinnersAndLosersComeFrom() throws Exception {
        MarketScreen screen = MarketScreen.open();
        MarketView hotStocks = screen.show(7);
        assertTrue(screen.rows(7).toString().contains("SAP SE"));

        screen.activity.findViewById(R.id.tt_editImageView).performClick();
        AppHost.idleUntil(() -> false, 200);
        SymbolsChoiceListDialogFragment dialog = (SymbolsChoiceListDialogFragment)
                screen.activity.getSupportFragmentManager().findFragmentByTag("edit_page_symbols_list");
        TouchListView markets = dialog.getView().findViewById(R.id.tt_symbolChoiceListView);
        assertEquals("DAX", names(markets).get(0));
        // Unchecking the first market and refreshing makes the winners and losers come from the
        // remaining markets, so the rows change to other members.
        markets.getChildAt(0).findViewById(R.id.tt_checkBox).performClick();
        dialog.dismiss();
        hotStocks.onRefresh();

        assertTrue(AppHost.idleUntil(() -> screen.rows(7).toString().contains("Coca-Cola"), 20000));
        assertFalse(screen.rows(7).toString().contains("SAP SE"));
    }

    @Test
    public void theInterestRatesTitleChoosesTheGroupOfRatesShown() throws Exception {
        MarketScreen screen = MarketScreen.open();
        screen.show(4);
        assertTrue(screen.showsChangeLastRow(4, "tts-700001"));
        assertTrue(screen.showsChangeLastRow(4, "tts-700011"));

        PagerTabStrip titles = screen.activity.findViewById(R.id.tt_pager_title_strip);
        // Tapping the current page's title opens a dialog listing the rate groups; item 2 is
        // chosen.
        titles.getChildAt(1).performClick();
        ListView groups = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals("USD", groups.getAdapter().getItem(2));
        groups.performItemClick(groups.getAdapter().getView(2, null, groups), 2, 2);

        // The new group's rows load after the choice. The stored "INTEREST_RATES" becomes 2, and
        // the edit button is hidden.
        assertTrue(AppHost.idleBetweenTasks(() -> screen.showsChangeLastRow(4, "tts-700012"), 20000));
        assertFalse(screen.showsChangeLastRow(4, "tts-700001"));
        assertEquals(2, TTPreferenceManager.getPreferences().getInt("INTEREST_RATES", 0));
        assertEquals(View.GONE, screen.activity.findViewById(R.id.tt_editImageView).getVisibility());
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The visible texts are joined by List.toString and the brackets are removed, so a row
            // showing "A" and "B" becomes "A, B".
            names.add(AppHost.visibleTexts(list.getChildAt(i)).toString().replaceAll("[\\[\\]]", ""));
        }
        return names;
    }

    /** Drags a row by its handle onto another row's place. */
    private static void drag(ListView list, int from, int to) {
        View handle = list.getChildAt(from).findViewById(R.id.tt_icon_sort);
        // The handle's left is relative to its parent, so the parent's left is added to get an x
        // inside the row.
        int x = handle.getLeft() + handle.getWidth() / 2 + ((View) handle.getParent()).getLeft();
        // Every event of the gesture shares this down time, so the list treats them as one drag.
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, center(list, from));
        // An intermediate move to the middle row (from 8 to 0 passes row 4) lets the list track
        // the drag before it reaches the target.
        touch(list, down, MotionEvent.ACTION_MOVE, x, center(list, (from + to) / 2));
        touch(list, down, MotionEvent.ACTION_MOVE, x, center(list, to));
        touch(list, down, MotionEvent.ACTION_UP, x, center(list, to));
    }

    private static int center(ListView list, int position) {
        View row = list.getChildAt(position);
        return (row.getTop() + row.getBottom()) / 2;
    }

    private static void touch(ListView list, long down, int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        // The event is recycled after dispatch, since MotionEvent.obtain takes it from a shared
        // pool.
        event.recycle();
    }
}
