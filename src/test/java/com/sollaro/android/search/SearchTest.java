/*
 * Exercises both the search screen and the search dialog fragment against the backend that
 * AppHost.backend() prepares before each test. Text is set in the query field, and the main looper
 * is idled long enough for the debounced live search. idleUntil then polls until the live list or
 * the expandable result groups fill, and assertTrue turns a timeout into a failure. Symbol rows
 * are read as their names and heading rows as their string value, while group headers are read as
 * the texts their views render. AddingScreen records the symbol that the dialog hands back, so the
 * last test can check the pick without any activity being started.
 */
package com.sollaro.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.details.SymbolDetailsActivity;
import com.sollaro.android.TTActivity;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void backend() throws Exception {
        AppHost.backend();
    }

    /** Lets the debounce and a frame pass. */
    private static void wait(int millis) {
        // Advances the looper clock by millis and runs everything that falls due in that span:
        // typeAndWait passes 700 for the debounce, and the other callers pass 20 for a frame.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Live results mix heading rows, which are not Symbol, with Symbol rows, so both kinds
            // are turned into text; a null item becomes the string null.
            texts.add(item instanceof Symbol ? ((Symbol) item).getName() : String.valueOf(item));
        }
        return texts;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A real down and up pair goes through the view's touch handling rather than performClick.
        // Both events share the down time and end 50 ms apart, which makes a short tap, not a long
        // press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Types into the search field of a search screen and waits for the live results. */
    private static ListView typeAndWait(View screen, String text) {
        ((EditText) screen.findViewById(R.id.tt_search_query)).setText(text);
        // Advances past the typing delay so that the live search is sent; the poll below then
        // waits up to 10000 ms for any row.
        wait(700);
        ListView live = screen.findViewById(R.id.tt_listLiveResults);
        assertTrue(AppHost.idleUntil(() -> live.getAdapter().getCount() > 0, 10000));
        wait(20);
        return live;
    }

    private static List<String> groups(ExpandableListView groups) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < groups.getExpandableListAdapter().getGroupCount(); i++) {
            // Builds each header view with the list as its parent and joins its visible texts with
            // spaces, so a title plus a count reads, for example, Indices 1.
            texts.add(String.join(" ", AppHost.visibleTexts(groups.getExpandableListAdapter().getGroupView(i, false, null, groups))));
        }
        return texts;
    }

    /** Presses the search icon and waits for the result groups. */
    private static ExpandableListView searchAndWait(View screen) {
        screen.findViewById(R.id.search_icon).performClick();
        // The icon click starts the explicit search, and its groups arrive later, hence the poll.
        ExpandableListView groups = screen.findViewById(R.id.tt_searchExpandableListView);
        assertTrue(AppHost.idleUntil(() -> groups.getExpandableListAdapter().getGroupCount() > 0, 10000));
        wait(20);
        return groups;
    }

    /** From the first screen's search icon, typing searches live; the results come under headings of their type, the typed part of a name bold. */
    @Test
    public void liveSearchWhileTyping() {
        Activity market = AppHost.start();
        assertEquals(View.VISIBLE, market.findViewById(R.id.tt_searchImageView).getVisibility());
        market.findViewById(R.id.tt_searchImageView).performClick();
        View search = AppHost.follow(market, 5000).getWindow().getDecorView();
        // With de0 the live list puts a heading row before each type's symbols: one index under
        // its heading, then seven stocks under theirs.
        ListView live = typeAndWait(search, "de0");
        assertEquals(List.of("Indices", "DAX 40", "Stocks", "Allianz SE", "BASF SE", "Deutsche Bank AG",
                "Mercedes-Benz Group AG", "SAP SE", "Siemens AG", "adidas AG"), rows(live));
        live = typeAndWait(search, "sie");
        assertEquals(List.of("Stocks", "Siemens AG"), rows(live));
        // boldedName wraps the matched prefix in b tags and keeps the name's case, so the query
        // sie yields Sie in bold inside the name.
        assertEquals("<b>Sie</b>mens AG", ((Symbol) live.getAdapter().getItem(1)).boldedName);
        assertTrue(AppHost.visibleTexts(live).contains("Siemens AG"));
    }

    /** The search button shows the groups with their counts; a group opens with its first page, scrolling to its end brings the next. */
    @Test
    public void groupsExpandAndPageMore() {
        View search = AppHost.openFromDrawer(R.id.tt_search).getWindow().getDecorView();
        typeAndWait(search, "de0");
        ExpandableListView groups = searchAndWait(search);
        assertEquals(List.of("Indices 1", "Stocks 7"), groups(groups));

        // Clicks the second group through its flat position, which expands it. The poll then
        // expects five children, the first page of the seven counted in its header.
        groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 1);
        assertTrue(AppHost.idleUntil(() -> groups.getExpandableListAdapter().getChildrenCount(1) == 5, 10000));
        wait(20);
        // drag the list up from the group's first row to its end
        View first = groups.getChildAt(groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)) - groups.getFirstVisiblePosition());
        // The drag starts at the vertical middle of that row.
        int y = first.getTop() + first.getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        groups.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves 10 ms apart, each 60 px higher than the last, drag the finger 600 px up,
            // which scrolls the list toward the group's last child.
            groups.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, 10, y - step * 60, 0));
        }
        // The up event lands at the same 600 px offset at 120 ms, ending the gesture where the
        // last move left it.
        groups.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, 10, y - 600, 0));
        wait(20);
        // Seven children means the next page added the remaining two to the first five; the last
        // one, at index 6, is checked by name.
        assertTrue(AppHost.idleUntil(() -> groups.getExpandableListAdapter().getChildrenCount(1) == 7, 10000));
        assertEquals("adidas AG", ((Symbol) groups.getExpandableListAdapter().getChild(1, 6)).getName());
    }

    /** With the field cleared the previously searched terms show, the newest first; tapping one searches it again. */
    @Test
    public void previouslySearchedTerms() {
        View search = AppHost.openFromDrawer(R.id.tt_search).getWindow().getDecorView();
        typeAndWait(search, "sap");
        searchAndWait(search);
        // Clearing the field shows the list of stored terms, whose first row must be the term just
        // searched.
        search.findViewById(R.id.clear_search).performClick();
        wait(20);
        ListView terms = search.findViewById(R.id.tt_listPreviouslySearchedTerms);
        assertEquals("sap", rows(terms).get(0));

        // Tapping a stored term puts it back into the query field and runs the search without the
        // icon; sap matches a single stock, so one group holding one entry is expected.
        tap(terms.getChildAt(0));
        assertEquals("sap", ((EditText) search.findViewById(R.id.tt_search_query)).getText().toString());
        ExpandableListView groups = search.findViewById(R.id.tt_searchExpandableListView);
        assertTrue(AppHost.idleUntil(() -> groups.getExpandableListAdapter().getGroupCount() == 1, 10000));
        assertEquals(List.of("Stocks 1"), groups(groups));
    }

    /** An explicit search needs three characters: a shorter one only says so. */
    @Test
    public void shortSearchIsRefused() {
        View search = AppHost.openFromDrawer(R.id.tt_search).getWindow().getDecorView();
        ((EditText) search.findViewById(R.id.tt_search_query)).setText("ab");
        // Two characters are below the minimum, so the press must give only the toast and leave
        // the group adapter empty.
        search.findViewById(R.id.search_icon).performClick();
        wait(20);
        assertEquals("Please enter at least 3 characters", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ExpandableListView) search.findViewById(R.id.tt_searchExpandableListView)).getExpandableListAdapter().getGroupCount());
    }

    /** A result opens its details. */
    @Test
    public void resultOpensDetails() {
        Activity search = AppHost.openFromDrawer(R.id.tt_search);
        ListView live = typeAndWait(search.getWindow().getDecorView(), "sie");
        // Row 1 rather than row 0, because row 0 of the sie results is the Stocks heading.
        tap(live.getChildAt(1));
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(SymbolDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("tts-9", ((Symbol) details.getParcelableExtra("symbol")).id);
    }

    /** Stands for the watchlist, portfolio and alert screens, which open the search as a dialog to add a symbol. */
    public static class AddingScreen extends TTActivity implements ISearchFragmentHolder {
        /**
         * Set only by searchSymbolSelectedAlt, so it stays null until the dialog reports a pick.
         */
        Symbol added;

        /**
         * Left empty: the test expects the dialog to use the Alt callback, so a pick routed here
         * would leave added null and fail the check.
         */
        @Override
        public void searchSymbolSelected(Symbol symbol, SymbolsList list) {
        }

        @Override
        public void searchSymbolSelectedAlt(Symbol symbol) {
            added = symbol;
        }
    }

    /** Opened as the dialog that adds to a watchlist, the search hands the picked symbol to its screen and closes. */
    @Test
    public void resultAddedToWatchlist() {
        AppHost.openFromDrawer(R.id.tt_search);
        AddingScreen screen = Robolectric.buildActivity(AddingScreen.class).setup().get();
        // FROM_WATCHLIST gives the header that is asserted next. The Search tag is how the
        // fragment is looked up here and later checked to be gone.
        SearchFragment.newInstance(SearchFragment.FROM_WATCHLIST).show(screen.getSupportFragmentManager(), "Search");
        wait(20);
        View dialog = ((SearchFragment) screen.getSupportFragmentManager().findFragmentByTag("Search")).getView();
        assertEquals("Add to watchlist", ((TextView) dialog.findViewById(R.id.tt_headerTextView)).getText().toString());
        ListView live = typeAndWait(dialog, "sie");
        // Row 1 again skips the Stocks heading above the one stock that sie matches.
        tap(live.getChildAt(1));
        wait(20);
        assertEquals("tts-9", screen.added.id);
        // With the fragment removed and no activity recorded, the pick went back to the host
        // screen instead of opening details.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("Search"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
