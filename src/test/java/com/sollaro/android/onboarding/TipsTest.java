/*
 * Checks the one-time tip on the market screen's second pager page, which appears only for a
 * recent install. The install time is moved by editing the package info Robolectric keeps, the
 * market screen is started through RateAppTest's helper, and the tip is found as an added
 * PopupDialogFixedPosition fragment. Closing the tip stores done flags for it and for two other
 * tips, so it does not come back.
 */
package com.sollaro.android.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.sollaro.android.R;
import com.sollaro.android.rateapp.RateAppTest;
import com.sollaro.android.util.TTPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One-time tips: the market screen's commodities page explains itself once to a new install.
 */
@RunWith(RobolectricTestRunner.class)
public class TipsTest {

    /**
     * Sets the package's first install time, in Robolectric's package manager, to now minus the
     * given milliseconds before the app reads it.
     */
    private static void installed(long millisAgo) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).firstInstallTime = System.currentTimeMillis() - millisAgo;
    }

    /**
     * Returns the first added tip fragment, or null when none is added.
     */
    private static PopupDialogFixedPosition tip(Activity activity) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PopupDialogFixedPosition && fragment.isAdded()) {
                return (PopupDialogFixedPosition) fragment;
            }
        }
        return null;
    }

    /**
     * Selects the pager page and drains the main looper, so the page's tip decision has run.
     */
    private static void show(Activity market, int page) {
        ((ViewPager) market.findViewById(R.id.tt_pager)).setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewInstallGetsTheCommoditiesTipOnceAndCanStopAllTips() throws Exception {
        // 60 * 1000 ms is one minute, which counts as a new install.
        installed(60 * 1000);
        Activity market = RateAppTest.startAgain(3, "7.17.1");
        show(market, 1);
        PopupDialogFixedPosition tip = tip(market);
        assertEquals("Turn your phone to see the metals matrix in ounces and kilograms.",
                ((TextView) tip.getDialog().findViewById(R.id.bodyText)).getText().toString());

        // The close link ends all tips at once, setting the commodities, symbol detail and
        // watchlist flags.
        tip.getDialog().findViewById(R.id.closeText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(tip(market));
        TTPreferenceManager prefs = TTPreferenceManager.getPreferences(market);
        assertTrue(prefs.getBoolean("commodities_popup_done", false));
        assertTrue(prefs.getBoolean("symbol_detail_popup_done", false));
        assertTrue(prefs.getBoolean("watchlist_popup_done", false));

        // Leaving page 1 and coming back to it must not show the tip again.
        show(market, 0);
        show(market, 1);
        assertNull(tip(market));
    }

    @Test
    public void someoneWhoInstalledTheAppDaysAgoGetsNoTip() throws Exception {
        // Three days in milliseconds is 259,200,000; the L keeps the product in long arithmetic.
        installed(3L * 24 * 60 * 60 * 1000);
        Activity market = RateAppTest.startAgain(3, "7.17.1");
        show(market, 1);
        assertNull(tip(market));
    }
}
