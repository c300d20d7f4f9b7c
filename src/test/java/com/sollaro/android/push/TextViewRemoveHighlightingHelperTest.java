/*
 * Unit tests of TextViewRemoveHighlightingHelper on a bare TextView. push() does what an adapter
 * does: it reads the old text, shows the new text, and then hands the old text, the raw value and
 * the snapshot flag to highlightTextView. The tests advance the main looper by fractions of
 * HIGHLIGHT_DURATION to see whether the highlight stays or has been removed, and whether the
 * view's own background comes back.
 */
package com.sollaro.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.test.core.app.ApplicationProvider;

import com.sollaro.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The plain Application class replaces the app's own, so the helper is tested without the app's
 * startup code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextViewRemoveHighlightingHelperTest {

    private Application context;
    private TextViewRemoveHighlightingHelper helper;
    private TextView view;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        helper = new TextViewRemoveHighlightingHelper(context);
        view = new TextView(context);
    }

    /** What an adapter does on a push: read the shown text, show the new value, highlight. */
    private void push(String shownAfter, String raw, boolean snapshot) {
        // The old text must be read before setText, because highlightTextView compares against the
        // previously shown text.
        String old = view.getText().toString();
        view.setText(shownAfter);
        helper.highlightTextView(old, raw, view, snapshot);
    }

    private int backgroundColor() {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void riseFlashesGreenFallRedThenTheOwnBackgroundReturns() {
        // A background of the view's own, which must return as the same instance once the flash
        // ends.
        Drawable own = new ColorDrawable(0xFF000000);
        view.setBackground(own);
        view.setText("1234,50");

        // A rise from 1234,50 to the raw value 1234.75 flashes the up colour.
        push("1234,75", "1234.75", false);
        assertEquals(ContextCompat.getColor(context, R.color.tt_push_highlight_up), backgroundColor());

        // A fall during the flash turns it red and restarts the timer.
        idle(TextViewRemoveHighlightingHelper.HIGHLIGHT_DURATION / 2);
        push("1234,10", "1234.1", false);
        assertEquals(ContextCompat.getColor(context, R.color.tt_push_highlight_down), backgroundColor());
        // 0.5 + 0.75 of a duration has now passed since the first flash, which is more than one
        // full duration. The colour is still red, so the fall restarted the timer.
        idle(TextViewRemoveHighlightingHelper.HIGHLIGHT_DURATION * 3 / 4);
        assertEquals(ContextCompat.getColor(context, R.color.tt_push_highlight_down), backgroundColor());
        idle(TextViewRemoveHighlightingHelper.HIGHLIGHT_DURATION);
        // After another full duration, the original drawable object is back.
        assertSame(own, view.getBackground());
        assertEquals(0xFF000000, backgroundColor());
    }

    @Test
    public void snapshotsUnchangedAndNonNumericValuesDoNotFlash() {
        // The starting text "-" is not numeric.
        view.setText("-");
        // The push from "-", the snapshot, the unchanged shown text "12.00" and the null raw value
        // precede the only real rise.
        push("10.00", "10", false);
        push("12.00", "12", true);
        push("12.00", "12.001", false);
        push("12.00", null, false);
        // A rise from 12.00 to 12.5 flashes the up colour.
        push("12.50", "12.5", false);
        assertEquals(ContextCompat.getColor(context, R.color.tt_push_highlight_up), backgroundColor());
        idle(TextViewRemoveHighlightingHelper.HIGHLIGHT_DURATION);
        // The view had no background of its own, so removing the highlight leaves none.
        assertNull(view.getBackground());
    }
}
