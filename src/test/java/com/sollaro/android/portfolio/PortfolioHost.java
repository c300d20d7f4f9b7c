package com.sollaro.android.portfolio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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
}
