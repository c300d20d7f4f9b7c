/*
 * Checks that each market page lists its symbols with the name, change and last price held in the
 * backend's MarketData, and that a refresh picks up a changed price.
 */
package com.sollaro.android.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.market.views.MarketView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The nine market pages load from the stand-in; swiping and pulling to refresh. */
@RunWith(RobolectricTestRunner.class)
public class MarketPagesTest {

    @Test
    public void theNinePagesShowTheStandInsSymbolsWithPricesAndChanges() throws Exception {
        MarketScreen screen = MarketScreen.open();
        // The two arrays run in parallel: symbolPerPage[i] must appear on page pages[i]. Page 7 is
        // left out of the loop because its rows are grouped under winners and losers.
        String[] symbolPerPage = {"INDU", "TT_GOLD", "DAX", "EURUSD_FXDirekt", "tts-700001", "Bund", "tts-900001", "tts-75667213"};
        int[] pages = {0, 1, 2, 3, 4, 5, 6, 8};
        screen.fragment.changeView(0);
        for (int i = 0; i < pages.length; i++) {
            screen.show(pages[i]);
            // changeView(0) is repeated after each swipe because a page keeps its own view type.
            screen.fragment.changeView(0);
            assertTrue(symbolPerPage[i], screen.showsChangeLastRow(pages[i], symbolPerPage[i]));
        }
        // Hot stocks: the best of the asked markets' members first, under the winners' separator.
        screen.show(7);
        assertEquals(screen.activity.getString(R.string.winners), screen.rows(7).get(0).get(0));
        assertEquals("adidas AG", screen.rows(7).get(1).get(0));
    }

    @Test
    public void swipingShowsThePagesTitleAndPullingToRefreshReloadsThePage() throws Exception {
        MarketScreen screen = MarketScreen.open();
        MarketView indices = screen.show(2);
        TextView title = screen.activity.findViewById(R.id.tt_headerTextView);
        assertEquals(screen.activity.getString(R.string.tt_indices), title.getText().toString());

        Map<String, String> dax = screen.data.find("DAX");
        String last = dax.get("last");
        try {
            // The backend row is changed in place, and the finally block puts the old price back
            // so later tests see the original data.
            dax.put("last", "18400.00");
            SwipeRefreshLayout refresh = indices.findViewById(R.id.swipe_container);
            // onRefresh is called directly instead of a pull gesture. The test then waits for the
            // new price and checks that the spinner has stopped.
            indices.onRefresh();
            assertTrue(AppHost.idleUntil(() -> screen.showsChangeLastRow(2, "DAX"), 20000));
            assertTrue(!refresh.isRefreshing());
        } finally {
            dax.put("last", last);
        }
    }
}
