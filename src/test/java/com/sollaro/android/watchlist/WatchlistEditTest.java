/*
 * Exercises the watchlist edit and reorder dialogs through WatchlistScreen. Each test starts on a
 * new device id and creates lists at the backend with the app's token. It then opens the watchlist
 * screen and acts in a dialog fragment found by its tag. The results are checked in the dialog's
 * adapter, the pages and header, the backend's /srv/watchlists text and the "customOrderWL"
 * preference. The After hook clears the cached device id so the next start reads a new one.
 */
package com.sollaro.android.watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.customcontrols.TouchListView;
import com.sollaro.android.util.TTPreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchlistEditTest {

    @After
    public void forgetDevice() throws Exception {
        WatchlistScreen.forgetDevice();
    }

    /**
     * The dialog's window is laid out at 1080 by 1920 before its content is returned, so its lists
     * create row views that getChildAt can reach.
     */
    private static View dialog(WatchlistScreen screen, String tag) {
        DialogFragment fragment = (DialogFragment) screen.activity.getSupportFragmentManager().findFragmentByTag(tag);
        WatchlistScreen.layout(fragment.getDialog().getWindow().getDecorView());
        return fragment.getView();
    }

    /** The edit screen renames the list, moves a symbol and removes another; the page and the stand-in follow. */
    @Test
    public void renameMoveAndRemove() throws Exception {
        Activity first = WatchlistScreen.start();
        // The asserts below fix the creation order as Apple Inc. (tts-1), Siemens AG (tts-9) and
        // DAX.
        WatchlistScreen.createList("Tech", "tts-1", "tts-9", "DAX");
        WatchlistScreen.createList("Indices", "tts-394917");
        WatchlistScreen screen = WatchlistScreen.open(first);
        screen.activity.findViewById(R.id.tt_editImageView).performClick();
        // A condition that is never true makes idleUntil just run the looper up to the 100 limit,
        // which gives the dialog time to appear.
        AppHost.idleUntil(() -> false, 100);
        View edit = dialog(screen, "edit_watchlists");

        edit.findViewById(R.id.editButton).performClick();
        ((EditText) edit.findViewById(R.id.watchListNameEdit)).setText("Tech stocks");
        edit.findViewById(R.id.confirmButton).performClick();

        TouchListView list = edit.findViewById(R.id.editWatchlistTouchListView);
        // Dragging row 0 to position 2 turns Apple, Siemens, DAX into Siemens, DAX, Apple. The
        // wait lets the list and its first row become enabled again before the rows are read.
        AppHost.drag(list, 0, 2);
        assertTrue(AppHost.idleUntil(() -> list.isEnabled() && list.getChildAt(0).isEnabled(), 10000));
        assertEquals(List.of("Siemens AG", "DAX", "Apple Inc."), rows(list));
        // After backButton, the page lists only DAX and Apple Inc., so the row marked here is
        // removed once the dialog is left.
        list.getChildAt(0).findViewById(R.id.watchlistItemDeleteSymbol).performClick();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.undoView).getVisibility());

        edit.findViewById(R.id.backButton).performClick();
        // Separate waits are needed because the page, the header and the backend summary each
        // update on their own. The summary must hold the new name in quotes.
        assertTrue(AppHost.idleUntil(() -> List.of("DAX", "Apple Inc.").equals(screen.names(0)), 20000));
        assertTrue(AppHost.idleUntil(() -> "Tech stocks".equals(screen.header()), 10000));
        assertTrue(AppHost.idleUntil(() -> summary().contains("name=\"Tech stocks\""), 10000));
    }

    /** A symbol marked for removal keeps its undo row when another symbol is moved past it. */
    @Test
    public void theUndoRowFollowsItsSymbol() throws Exception {
        Activity first = WatchlistScreen.start();
        WatchlistScreen.createList("Tech", "tts-1", "tts-9", "DAX");
        WatchlistScreen screen = WatchlistScreen.open(first);
        screen.activity.findViewById(R.id.tt_editImageView).performClick();
        AppHost.idleUntil(() -> false, 100);
        View edit = dialog(screen, "edit_watchlists");
        TouchListView list = edit.findViewById(R.id.editWatchlistTouchListView);

        // Siemens at row 1 is marked before Apple moves from 0 to 2. Siemens then sits at row 0,
        // so the visible undo view must move with it while DAX's stays INVISIBLE.
        list.getChildAt(1).findViewById(R.id.watchlistItemDeleteSymbol).performClick();
        AppHost.drag(list, 0, 2);
        assertTrue(AppHost.idleUntil(() -> list.isEnabled() && list.getChildAt(0).isEnabled(), 10000));
        assertEquals(List.of("Siemens AG", "DAX", "Apple Inc."), rows(list));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.undoView).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.undoView).getVisibility());
    }

    /** With more than one list, the edit screen deletes the list after a confirmation; the first list shows then. */
    @Test
    public void deleteTheList() throws Exception {
        Activity first = WatchlistScreen.start();
        WatchlistScreen.createList("Tech", "tts-1");
        WatchlistScreen.createList("Indices", "tts-394917");
        WatchlistScreen screen = WatchlistScreen.open(first);
        // Switching to "Indices" through the header's popup menu makes the delete act on that list
        // rather than the first one.
        screen.choose(screen.activity.findViewById(R.id.tt_headerTextView), "Indices");
        screen.waitForRows(1);
        screen.activity.findViewById(R.id.tt_editImageView).performClick();
        AppHost.idleUntil(() -> false, 100);
        View edit = dialog(screen, "edit_watchlists");

        edit.findViewById(R.id.deleteWatchlist).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to delete the watchlist Indices?", String.valueOf(org.robolectric.Shadows.shadowOf(confirm).getMessage()));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the confirmation is accepted, one page remains, the header falls back to "Tech",
        // and the backend summary must no longer contain "Indices".
        assertTrue(AppHost.idleUntil(() -> screen.pageCount() == 1, 20000));
        assertEquals("Tech", screen.header());
        assertFalse(WatchlistScreen.get("/srv/watchlists").contains("Indices"));
    }

    /** The lists' names dragged into a new order reorder the pages; the order is kept on the device for the next start. */
    @Test
    public void reorderTheLists() throws Exception {
        Activity first = WatchlistScreen.start();
        String tech = WatchlistScreen.createList("Tech", "tts-1");
        String indices = WatchlistScreen.createList("Indices", "tts-394917");
        String metals = WatchlistScreen.createList("Metals", "tts-78738373");
        WatchlistScreen screen = WatchlistScreen.open(first);
        screen.choose(screen.activity.findViewById(R.id.tt_headerTextView), screen.activity.getString(R.string.tt_reorder_watchlists));
        View reorder = dialog(screen, "reorder_watchlist");
        TouchListView list = reorder.findViewById(R.id.reorderWatchlistsTouchListView);

        // Moving Tech from 0 to 2 gives Indices, Metals, Tech in the dialog.
        AppHost.drag(list, 0, 2);
        assertEquals(List.of("Indices", "Metals", "Tech"), rows(list));
        reorder.findViewById(R.id.backButton).performClick();
        AppHost.idleUntil(() -> false, 100);
        // The shown page stays the same after leaving: the header still reads "Tech", now on page
        // 2, whose only symbol is Apple Inc.
        assertEquals("Tech", screen.header());
        assertEquals(List.of("Apple Inc."), screen.names(2));
        // The order is stored as the list ids, each followed by "_". For example, ids 12, 13 and
        // 11 for Indices, Metals and Tech give "12_13_11_".
        assertEquals(indices + "_" + metals + "_" + tech + "_",
                TTPreferenceManager.getPreferences(RuntimeEnvironment.getApplication()).getString("customOrderWL", ""));

        // A restart on the same device reads that stored order, so page 0 is now Indices, showing
        // its Dow Jones symbol.
        WatchlistScreen again = WatchlistScreen.open(WatchlistScreen.restart());
        assertEquals("Indices", again.header());
        assertEquals(List.of("Dow Jones"), again.names(0));
    }

    /**
     * Wraps the checked exception so the backend call can run inside the idleUntil lambda.
     */
    private static String summary() {
        try {
            return WatchlistScreen.get("/srv/watchlists");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the adapter's items, not row views, so rows that are not laid out count too. Null
     * items are skipped, and any non-Symbol item is read as a WatchList name, which lets both
     * dialogs use this helper.
     */
    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null) {
                texts.add(item instanceof com.sollaro.android.model.Symbol ? ((com.sollaro.android.model.Symbol) item).getName()
                        : ((com.sollaro.android.model.WatchList) item).name);
            }
        }
        return texts;
    }
}
