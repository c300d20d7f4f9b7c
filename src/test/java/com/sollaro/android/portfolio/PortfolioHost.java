package com.sollaro.android.portfolio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;

import org.robolectric.Robolectric;

/**
 * Opens the portfolio screen from the app's start, and reads what it shows.
 */
final class PortfolioHost {

    private PortfolioHost() {
    }

    /**
     * Starts the app and taps the first screen's footer tab "portfolio" (decideOnId(2)). The portfolio screen's
     * window is shown before it resumes: on a device nothing the screen's requests answer runs between its onResume
     * and its window being shown, while Robolectric's resume() runs the main looper first.
     */
    static PortfolioActivity open() throws Exception {
        AppHost.backend();
        Activity first = AppHost.start();
        first.findViewById(R.id.tt_footer_navigation_portfolio).performClick();
        Intent[] next = new Intent[1];
        AppHost.idleUntil(() -> (next[0] = shadowOf(first).getNextStartedActivity()) != null, 5000);
        PortfolioActivity activity = Robolectric.buildActivity(PortfolioActivity.class, next[0])
                .create().start().postCreate(null).visible().resume().topActivityResumed(true).get();
        AppHost.idleUntil(() -> false, 300);
        return activity;
    }

    static PortfolioFragment fragment(PortfolioActivity activity) {
        return (PortfolioFragment) activity.getSupportFragmentManager().findFragmentByTag("Portfolio");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The visible texts of the rows of the portfolio page on screen, once its positions are shown. */
    static java.util.List<java.util.List<String>> rows(PortfolioActivity activity) {
        PortfolioFragment fragment = fragment(activity);
        ListView[] list = new ListView[1];
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.tt_pager);
        AppHost.idleUntil(() -> fragment.getPortfolioView(pager.getCurrentItem()) != null
                && (list[0] = list(fragment.getPortfolioView(pager.getCurrentItem()))) != null, 10000);
        java.util.List<java.util.List<String>> rows = AppHost.listRows(list[0]);
        rows.removeIf(java.util.List::isEmpty);
        return rows;
    }

    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
