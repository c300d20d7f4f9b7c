/*
 * Opens the market screen through MarketScreen and steps the period with the bigger and smaller
 * buttons. It checks the range label, the left arrow's off image at 1d, the period each view saves
 * in preferences, and row percentages worked out from MarketData closes. The performance overview
 * and the quote board save their periods under separate keys.
 */
package com.sollaro.android.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.market.views.MarketView;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.stubs.backend.MarketData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The period buttons of the performance and quote board views. */
@RunWith(RobolectricTestRunner.class)
public class MarketDateRangeTest {

    @Test
    public void thePeriodButtonsShowThePerformanceOverTheChosenRange() throws Exception {
        MarketScreen screen = MarketScreen.open();
        MarketView overview = screen.page(0);
        TextView label = overview.findViewById(R.id.tt_dateRangeHeaderTextViewBig);
        assertEquals(screen.activity.getString(R.string.tt_historic1d), label.getText().toString());
        ImageView smaller = overview.findViewById(R.id.tt_smallerPeriodButton);
        // At the shortest range, 1d, the smaller-period button shows its off image.
        assertEquals(R.drawable.tt_arr_left_off, shadowOf(smaller.getDrawable()).getCreatedFromResId());

        overview.findViewById(R.id.tt_biggerPeriodButton).performClick();
        assertEquals(screen.activity.getString(R.string.tt_historic1w), label.getText().toString());
        assertEquals("1w", TTPreferenceManager.getPreferences().getString("USERDEFAULTS_KEY_DEFAULT_PERFORMANCE_PERIOD_MARKET_OVERVIEW"));
        Map<String, String> dow = screen.data.find("INDU");
        // The expected percentage is worked out from the backend's own INDU row, so the row must
        // show exactly that text.
        assertTrue(screen.rows(0).contains(Arrays.asList(dow.get("shortName"), MarketScreen.percent(weekPerformance(dow)))));
        // The rows are ordered by the week's performance, best first.
        List<List<String>> rows = screen.rows(0);
        // Each row's value must not be greater than the value of the row above it.
        for (int i = 1; i < rows.size(); i++) {
            assertTrue(value(rows.get(i - 1)) >= value(rows.get(i)));
        }

        overview.findViewById(R.id.tt_smallerPeriodButton).performClick();
        assertEquals(screen.activity.getString(R.string.tt_historic1d), label.getText().toString());

        // The quote board keeps a range of its own.
        screen.fragment.changeView(1);
        // page(0) is fetched again after changeView(1), so the button belongs to the quote board.
        screen.page(0).findViewById(R.id.tt_biggerPeriodButton).performClick();
        assertEquals("1w", TTPreferenceManager.getPreferences().getString("USERDEFAULTS_KEY_DEFAULT_QUOTE_PERIOD_MARKET_OVERVIEW"));
        // The quote board's first row must contain the same weekly change.
        assertTrue(screen.rows(0).get(0).contains(MarketScreen.percent(weekPerformance(dow))));
    }

    private static double weekPerformance(Map<String, String> row) {
        // The close of five days back is formatted to the symbol's decimals and parsed again, so
        // the expected change uses the same rounded price that is shown.
        double then = Double.parseDouble(MarketData.format(MarketData.closeDaysAgo(row, 5), Integer.parseInt(row.get("decimals"))));
        return MarketData.changePercent(then, MarketData.last(row));
    }

    private static double value(List<String> row) {
        // Strips "%" and "+", so a cell such as "+1.23%" parses as 1.23.
        return Double.parseDouble(row.get(1).replace("%", "").replace("+", ""));
    }
}
