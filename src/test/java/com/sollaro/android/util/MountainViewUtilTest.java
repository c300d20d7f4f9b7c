/*
 * Checks MountainViewUtil.setCoinRatings on a container that already holds a TextView. A rating
 * adds one group of MAX_RATING images after it, a second call replaces that group, and an empty
 * rating removes it.
 */
package com.sollaro.android.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MountainViewUtilTest {

    @Test
    public void ratingFillsWholeAndHalfMountainsAndReplacesEarlierOnes() {
        Application context = ApplicationProvider.getApplicationContext();
        LinearLayout container = new LinearLayout(context);
        container.addView(new TextView(context));

        // The container is filled twice, so a child count of 2 afterwards proves the second call
        // replaced the first group instead of adding another.
        MountainViewUtil.setCoinRatings(container, "5", context, 11, 11);
        MountainViewUtil.setCoinRatings(container, "3.5", context, 11, 11);

        assertEquals(2, container.getChildCount());
        ViewGroup mountains = (ViewGroup) container.getChildAt(1);
        int[] levels = new int[MountainViewUtil.MAX_RATING];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = ((ImageView) mountains.getChildAt(i)).getDrawable().getLevel();
        }
        // Each image's drawable level gives its fill. For "3.5", three whole mountains get 10000,
        // one half mountain gets 5000 and the last gets 0, which also shows MAX_RATING is five.
        assertEquals("[10000, 10000, 10000, 5000, 0]", java.util.Arrays.toString(levels));

        // A coin without a rating shows none.
        MountainViewUtil.setCoinRatings(container, "", context, 11, 11);
        assertEquals(1, container.getChildCount());
    }
}
