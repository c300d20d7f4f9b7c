/*
 * Sets how far the user must pull to trigger a refresh, once, on the first global layout, by
 * writing a private SwipeRefreshLayout field through reflection. The distance is the configured
 * trigger distance in dp converted to pixels, capped at a fraction of the parent's height.
 * setRefreshTriggerDistance has an effect only if it is called before that first layout.
 */
package com.sollaro.android.customcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sollaro.android.util.TTHandledException;

import java.lang.reflect.Field;

public class TTSwipeToRefresh extends SwipeRefreshLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    private static int DEFAULT_REFRESH_TRIGGER_DISTANCE = 200;
    private static float MAX_SWIPE_DISTANCE_FACTOR = 0.6f;
    private int refreshTriggerDistance = DEFAULT_REFRESH_TRIGGER_DISTANCE;
    ViewTreeObserver viewTreeObserver;

    public TTSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.viewTreeObserver = getViewTreeObserver();
        this.viewTreeObserver.addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        final DisplayMetrics metrics  = getResources().getDisplayMetrics();
        // For density 2.0 and the default of 200, the candidate is 400px; with a 1000px-tall
        // parent the cap is 600px, so 400px is used.
        Float manualSync = Math.min(
                ((View) getParent()).getHeight() *
                        MAX_SWIPE_DISTANCE_FACTOR,
                refreshTriggerDistance * metrics.density);

        try {
            Field field = SwipeRefreshLayout.class.getDeclaredField("mDistanceToTriggerSync");
            field.setAccessible(true);
            field.setFloat(this, manualSync); //the trigger distance in px
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " onGlobalLayout 1 " + "  ", ex);
        }
        // Removing the listener keeps later layouts from recomputing the value.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public int getRefreshTriggerDistance() {
        return refreshTriggerDistance;
    }

    public void setRefreshTriggerDistance(int refreshTriggerDistance) {
        this.refreshTriggerDistance = refreshTriggerDistance;
    }
}
