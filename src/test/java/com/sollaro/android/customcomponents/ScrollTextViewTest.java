/*
 * Drives ScrollTextView on Robolectric's controllable clock. After a 300 px wide layout, the
 * scroll offset starts at minus the width, so the text begins just past the right edge. The offset
 * grows as time passes and returns to minus the width after a pass has ended.
 */
package com.sollaro.android.customcomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScrollTextViewTest {

    @Test
    public void textRunsFromTheRightEdgeThroughTheViewAndStartsOver() {
        ScrollTextView ticker = new ScrollTextView(ApplicationProvider.getApplicationContext());
        ticker.setText("DAX 18.000                    Dow 39.000");
        // The scroll is requested before the view has a size; the pass begins only after measure
        // and layout.
        ticker.startScroll();
        // The first pass starts when the view gets its width.
        ticker.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        ticker.layout(0, 0, 300, 40);
        ticker.computeScroll();
        // -300 is minus the laid-out width, putting the text's start at the right edge.
        assertEquals(-300, ticker.getScrollX());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ticker.computeScroll();
        int later = ticker.getScrollX();
        // One second of clock time must have moved the offset toward the left.
        assertTrue(later > -300);

        // Long after the end of a pass, the text enters at the right edge again.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        ticker.computeScroll();
        ticker.computeScroll();
        // The offset is back at minus the width, not a position carried over from the ten elapsed
        // minutes.
        assertEquals(-300, ticker.getScrollX());
    }
}
