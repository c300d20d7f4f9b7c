/*
 * Walks the first run of the app under Robolectric: the onboarding pager, shown as a dialog
 * fragment over the market screen, the analytics screen hits it sends page by page, and the terms
 * of use that follow, whether the pager is swiped through or skipped. Accepting the terms stores
 * the acceptance, its date and the finished onboarding. The second test checks that a later start
 * then shows neither dialog. The main looper is drained after each step that posts work.
 */
package com.sollaro.android.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.SollaroGlobal;
import com.sollaro.android.customcomponents.TTPagerAdapter;
import com.sollaro.android.termsofuse.TermsOfUse;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The first run: the onboarding pager over the market screen, then the terms of use to accept.
 */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingTest {

    /**
     * The onboarding dialog is registered under the tag "tag"; null means it is not added, or no
     * longer added.
     */
    private static OnBoardingDialog onBoarding(Activity market) {
        return (OnBoardingDialog) ((FragmentActivity) market).getSupportFragmentManager().findFragmentByTag("tag");
    }

    /**
     * Runs everything queued on the main looper, so dismissals and the next dialog have taken
     * effect before the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipingThroughThePagesEndsInTheTermsOfUse() throws Exception {
        AppHost.backend();
        Activity market = AppHost.start();
        // The dialog fragment is added after the start and its Dialog is created later, so both
        // must exist before the pager is looked up.
        AppHost.idleUntil(() -> onBoarding(market) != null && onBoarding(market).getDialog() != null, 5000);
        OnBoardingDialog onBoarding = onBoarding(market);
        assertTrue(GlobalSettings.onBoardingActive);
        ViewPager pager = onBoarding.getDialog().findViewById(R.id.pager);
        // There are eight pages: seven that are shown and a last one whose selection ends the
        // onboarding.
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(List.of("Hello and welcome", "Stock Markets brings the world's markets to your phone.", "Swipe to see what it can do for you."),
                AppHost.visibleTexts((View) ((TTPagerAdapter) pager.getAdapter()).getPage(0)));
        assertEquals(List.of("Stay updated", "Breaking news in your language, around the clock.", "Swipe once more to start."),
                AppHost.visibleTexts((View) ((TTPagerAdapter) pager.getAdapter()).getPage(6)));

        ImageView dots = onBoarding.getDialog().findViewById(R.id.tabs);
        // Pages 1 to 6 are selected one by one, so each sends its own screen hit; with page 0's
        // hit from when the pager opened, that makes 7 hits in all.
        for (int page = 1; page < 7; page++) {
            pager.setCurrentItem(page);
        }
        // After page 6 the indicator shows its seventh-dot image.
        assertEquals(R.drawable.tt_7dots_7, shadowOf(dots.getDrawable()).getCreatedFromResId());
        // Only hits whose action name starts with /OnBoarding/ are kept, in the order they were
        // sent, so other screens tracked during the start do not count.
        List<String> screens = ((SollaroGlobal) market.getApplication()).getMatomoTracker().getHits().stream()
                .map(hit -> hit.get("action_name")).filter(name -> name != null && name.startsWith("/OnBoarding/")).collect(Collectors.toList());
        assertEquals(List.of("/OnBoarding/Hello_and_welcome", "/OnBoarding/Personalize", "/OnBoarding/Monitor", "/OnBoarding/Analyze",
                "/OnBoarding/Advanced_Search", "/OnBoarding/Research", "/OnBoarding/Stay_updated"), screens);

        // Selecting the eighth page closes the onboarding, clears the active flag and opens the
        // terms of use.
        pager.setCurrentItem(7);
        idle();
        assertFalse(onBoarding.isAdded());
        assertFalse(GlobalSettings.onBoardingActive);
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        // The terms page loads in the dialog's web view from the stub server.
        assertEquals("http://localhost:18080/pages/terms?language=2", shadowOf((WebView) terms.findViewById(R.id.adview)).getLastLoadedUrl());
        // Back does not close the terms dialog; only its buttons do.
        terms.onBackPressed();
        assertTrue(terms.isShowing());

        terms.findViewById(R.id.btn_accept).performClick();
        idle();
        assertFalse(terms.isShowing());
        TTPreferenceManager prefs = TTPreferenceManager.getPreferences(market);
        assertTrue(prefs.getBoolean(TermsOfUse.termsOfUseAcceptedKey, false));
        // The date is stored as digit groups of 2, 2 and 4 joined by dashes, then a space and
        // three two-digit groups joined by colons.
        assertTrue(prefs.getString(TermsOfUse.TERMS_OF_USE_ACCEPTED_DATE, "").matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(prefs.getBoolean(OnBoarding.ON_BOARDING_DONE_KEY, false));
    }

    @Test
    public void skipGoesStraightToTheTermsAndTheNextStartHasNeither() throws Exception {
        AppHost.backend();
        Activity market = AppHost.start();
        AppHost.idleUntil(() -> onBoarding(market) != null && onBoarding(market).getDialog() != null, 5000);
        // Skip bypasses the remaining pages and goes straight to the terms.
        onBoarding(market).getDialog().findViewById(R.id.skip).performClick();
        idle();
        assertNull(onBoarding(market));
        Dialog terms = ShadowDialog.getLatestDialog();
        // When reached by skipping, the terms dialog shows its cancel button.
        assertEquals(View.VISIBLE, terms.findViewById(R.id.btn_cancel).getVisibility());
        terms.findViewById(R.id.btn_accept).performClick();
        idle();
        // Keeps the last dialog shown, so the next start can be checked to open no new one.
        Dialog lastShown = ShadowDialog.getLatestDialog();

        // A second start runs on the same preferences; with onboarding done and the terms
        // accepted, neither dialog may appear, so the latest dialog must stay the same object.
        Activity again = AppHost.start();
        idle();
        assertNull(onBoarding(again));
        assertSame(lastShown, ShadowDialog.getLatestDialog());
    }
}
