/*
 * Checks how stored alerts appear in the alerts list in two layouts. Three alerts are put on a
 * fresh backend before the screen opens. Classic rows carry name, bound, last price and change.
 * The visual view, picked from the options menu, orders bound and price by the bound's side and
 * draws bars. Row views are built straight from the adapter so that their text colours and
 * progress can be read.
 */
package com.sollaro.android.limits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The alerts with their symbols' quotes, in the classic and the visual view. */
@RunWith(RobolectricTestRunner.class)
public class LimitsListTest {

    @Before
    public void backend() throws Exception {
        LimitsHost.freshBackend();
    }

    private static View row(ListView list, int i) {
        // A new view for row i, built without a convertView.
        return list.getAdapter().getView(i, null, list);
    }

    /** The lower bound Apple has passed is reported triggered: the alert shows switched off. */
    @Test
    public void alertsShowWithQuotesInTheClassicAndTheVisualView() throws Exception {
        FragmentActivity first = LimitsHost.start();
        LimitsHost.stored("tts-1", "Limit", "220");
        // Two alerts on the same symbol: an upper bound above the last price, and a lower bound
        // that also lies above it.
        LimitsHost.stored("tts-1", "Stop", "230");
        LimitsHost.stored("tts-9", "Stop", "150.5");
        LimitsActivity limits = LimitsHost.openFromDrawer(first);

        assertEquals(List.of(List.of("Apple Inc.", ">220.00", "214.29", "+0.85%"), List.of("Apple Inc.", "<230.00", "214.29", "+0.85%"),
                List.of("Siemens AG", "<150.50", "173.60", "-0.30%")), LimitsHost.rows(limits));
        ListView list = LimitsHost.list(limits);
        // The first row's name uses the active colour. The second, whose lower bound is already
        // above the price, is grey.
        int active = limits.getColor(R.color.tt_market_security_color);
        assertEquals(active, ((TextView) row(list, 0).findViewById(R.id.tt_limit_name)).getCurrentTextColor());
        assertEquals(limits.getColor(R.color.tt_gray), ((TextView) row(list, 1).findViewById(R.id.tt_limit_name)).getCurrentTextColor());

        LimitsHost.chooseOption(limits, R.id.limits_view_visual);
        assertEquals(View.VISIBLE, limits.findViewById(R.id.visualHeader).getVisibility());
        // Visual rows put a lower bound before the price and an upper bound after it, with a space
        // after the sign.
        assertEquals(List.of(List.of("Apple Inc.", "214.29", "> 220.00"), List.of("Apple Inc.", "< 230.00", "214.29"),
                List.of("Siemens AG", "< 150.50", "173.60")), LimitsHost.rows(limits));
        // Siemens is 13% above its lower bound: its bar shows that distance (log scale)
        assertEquals(56, ((ProgressBar) row(list, 2).findViewById(R.id.lower_limit_progress)).getProgress());
    }
}
