/*
 * Tests of the rating dialogs shown on every 15th start, of the feedback that reaches the backend,
 * of the tell-a-friend banner and of the new-version dialog. startAgain writes the "SollaRo"
 * preferences of a returning user (start count, onboarding, terms, last known version and
 * notification rationale) and then starts the app. Dialogs are found through the activity's
 * DialogFragments and answered by pressing their buttons, with the looper idled after each press.
 * The backend store's feedback and collected actions are compared with their sizes before the
 * test, so only entries this test adds are counted.
 */
package com.sollaro.android.rateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.broadcastgcm.NotificationsRuntimePermission;
import com.sollaro.android.onboarding.OnBoarding;
import com.sollaro.android.rateapp.fragments.DoYouLikeStockMarketsFragment;
import com.sollaro.android.rateapp.fragments.SorryToHearThatFragment;
import com.sollaro.android.rateapp.fragments.SpreadTheWordFragment;
import com.sollaro.android.rateapp.fragments.ThankYouFragment;
import com.sollaro.android.termsofuse.TermsOfUse;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.stubs.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * The rating flow on every 15th start, feedback to the backend, and the new-version dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class RateAppTest {

    /** A user who has started the app before: onboarding seen, terms accepted, this version known. */
    public static Activity startAgain(int startsBefore, String lastVersion) throws Exception {
        AppHost.backend();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SollaRo", 0);
        // start_count holds the number of earlier starts, so 14 makes this start the 15th.
        prefs.edit().putInt("start_count", startsBefore).putBoolean(OnBoarding.ON_BOARDING_DONE_KEY, true)
                .putBoolean(TermsOfUse.termsOfUseAcceptedKey, true).putString(RateApp.VERSION_KEY, lastVersion)
                .putBoolean(NotificationsRuntimePermission.NOTIFICATIONS_PERMISSION_RATIONALE_DIALOG_DISPLAYED, true).commit();
        Activity market = AppHost.start();
        // Runs the main-looper tasks queued by the start.
        idle();
        return market;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the dialog of a fragment of the given type only while it is showing, and null
     * otherwise.
     */
    private static AlertDialog shown(Activity activity, Class<? extends DialogFragment> type) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
                return (AlertDialog) ((DialogFragment) fragment).getDialog();
            }
        }
        return null;
    }

    /** The dialog of that type once it shows (the market screen starts the flow while it builds its pages). */
    private static AlertDialog waitFor(Activity activity, Class<? extends DialogFragment> type) {
        // The result of the wait is ignored and the dialog is looked up again, so a timeout yields
        // null and the caller fails on it.
        AppHost.idleUntil(() -> shown(activity, type) != null, 5000);
        return shown(activity, type);
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets the fragment transaction of the next dialog run before it is looked for.
        idle();
    }

    @Test
    public void dislikingOnTheFifteenthStartSendsFeedback() throws Exception {
        Store store = AppHost.backend().store;
        int before = store.feedback.size();
        // The last version equals the installed 7.17.1, so no new-version dialog competes with the
        // rating flow.
        Activity market = startAgain(14, "7.17.1");
        AlertDialog like = waitFor(market, DoYouLikeStockMarketsFragment.class);
        assertEquals("Do you like Stock Markets?", ((TextView) like.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The negative button means the user does not like the app, which leads to the sorry
        // dialog.
        press(like, AlertDialog.BUTTON_NEGATIVE);

        AlertDialog sorry = waitFor(market, SorryToHearThatFragment.class);
        // The feedback field is the first child of the dialog's custom view frame.
        EditText text = (EditText) ((ViewGroup) sorry.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        text.setText("Charts load slowly & the ticker stops");
        press(sorry, AlertDialog.BUTTON_POSITIVE);
        waitFor(market, ThankYouFragment.class);

        // Exactly one feedback record was added. With no login, it is anonymous ("1") and its user
        // is empty.
        assertEquals(before + 1, store.feedback.size());
        Map<String, String> feedback = store.feedback.get(before);
        assertEquals("Charts load slowly & the ticker stops", feedback.get("text"));
        assertEquals("1", feedback.get("anonymous"));
        assertEquals("", feedback.get("user"));
        assertTrue(TTPreferenceManager.getPreferences(market).getBoolean(RateApp.RATING_DONE_KEY, false));
    }

    @Test
    public void likingLeadsToTheStoreLaterWaitsForTheNextFifteen() throws Exception {
        // 29 earlier starts make this the 30th start, a multiple of 15.
        Activity market = startAgain(29, "7.17.1");
        press(waitFor(market, DoYouLikeStockMarketsFragment.class), AlertDialog.BUTTON_POSITIVE);
        AlertDialog spread = waitFor(market, SpreadTheWordFragment.class);
        // The negative button on spread-the-word means later: LATER_KEY is set and the rating is
        // not done.
        press(spread, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(TTPreferenceManager.getPreferences(market).getBoolean(RateApp.LATER_KEY, false));
        assertFalse(TTPreferenceManager.getPreferences(market).getBoolean(RateApp.RATING_DONE_KEY, false));

        // The next start, with the preferences as the app left them, is not a 15th start and shows
        // no rating dialog.
        Activity next = AppHost.start();
        idle();
        assertNull(shown(next, DoYouLikeStockMarketsFragment.class));

        // 44 earlier starts make this the 45th start, so the flow shows again after "later".
        Activity fifteenLater = startAgain(44, "7.17.1");
        press(waitFor(fifteenLater, DoYouLikeStockMarketsFragment.class), AlertDialog.BUTTON_POSITIVE);
        press(waitFor(fifteenLater, SpreadTheWordFragment.class), AlertDialog.BUTTON_POSITIVE);
        // The positive button opens the store page of the app's package and marks the rating done.
        Intent store = shadowOf(fifteenLater).getNextStartedActivity();
        assertEquals("market://details?id=com.sollaro.android", store.getData().toString());
        assertTrue(TTPreferenceManager.getPreferences(fifteenLater).getBoolean(RateApp.RATING_DONE_KEY, false));
    }

    @Test
    public void tellAFriendBannerOnEveryTwentyFifthStart() throws Exception {
        // 24 earlier counts make this the 25th start for the tell-a-friend counter.
        RuntimeEnvironment.getApplication().getSharedPreferences("SollaRo", 0).edit().putInt("TELL_A_FRIEND_COUNTER_KEY", 24).commit();
        // Three earlier starts keep the rating flow out of this test.
        Activity market = startAgain(3, "7.17.1");
        View banner = market.findViewById(R.id.banner);
        assertEquals(View.GONE, banner.getVisibility());
        // The banner stays hidden at first and shows only after 6 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, banner.getVisibility());

        market.findViewById(R.id.btnTellAFriend).performClick();
        // The started intent carries the actual ACTION_SEND share intent in its EXTRA_INTENT
        // extra.
        Intent share = shadowOf(market).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Stock Markets", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(TTPreferenceManager.getPreferences(market).getBoolean("TOLD_A_FRIEND_KEY", false));

        // 49 makes the next start the 50th, again a multiple of 25. The banner still stays hidden
        // because the user has already told a friend.
        RuntimeEnvironment.getApplication().getSharedPreferences("SollaRo", 0).edit().putInt("TELL_A_FRIEND_COUNTER_KEY", 49).commit();
        Activity told = AppHost.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, told.findViewById(R.id.banner).getVisibility());
    }

    @Test
    public void aNewVersionShowsWhatIsNewAndSendsTheSettings() throws Exception {
        Store store = AppHost.backend().store;
        int before = store.collectedActions.size();
        // A last version older than the installed 7.17.1 brings up the what's-new dialog.
        Activity market = startAgain(3, "7.16.0");
        // Waits for the latest dialog that contains tt_versionInfo, which tells it apart from
        // other dialogs.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tt_versionInfo) != null, 5000);
        Dialog news = ShadowDialog.getLatestDialog();
        assertTrue(news.isShowing());
        assertEquals("What is new", ((TextView) news.findViewById(R.id.tt_releaseNotesTitle)).getText().toString());
        assertEquals("Version 7.17.1", ((TextView) news.findViewById(R.id.tt_versionInfo)).getText().toString());
        news.onBackPressed();
        // The back key does not close this dialog.
        assertTrue(news.isShowing());
        // Once the dialog is shown, the stored version is already the installed one, so it shows
        // once per version.
        assertEquals("7.17.1", TTPreferenceManager.getPreferences(market).getString(RateApp.VERSION_KEY, ""));

        news.findViewById(R.id.btn_rate).performClick();
        assertEquals("market://details?id=com.sollaro.android", shadowOf(market).getNextStartedActivity().getData().toString());
        // Rating from this dialog is kept under RATING_DONE_KEY followed by the version, apart
        // from the plain rating flag.
        assertTrue(TTPreferenceManager.getPreferences(market).getBoolean(RateApp.RATING_DONE_KEY + "7.17.1", false));
        news.findViewById(R.id.btn_ok).performClick();
        assertFalse(news.isShowing());

        // Waits for the first settings report (sourceId "PDS") among the actions added since the
        // test began.
        AppHost.idleUntil(() -> store.collectedActions.stream().skip(before).anyMatch(a -> a.startsWith("{\"sourceId\":\"PDS\"")), 5000);
        List<String> settings = store.collectedActions.subList(before, store.collectedActions.size());
        assertTrue(settings.stream().anyMatch(a -> a.startsWith("{\"sourceId\":\"PDS\"") && a.endsWith("\"id\":\"startupScreen\",\"newValue\":\"market_overview\"}}")));
        // The new version is expected to send exactly eight settings reports, one of them the
        // startup screen.
        assertEquals(8, settings.stream().filter(a -> a.startsWith("{\"sourceId\":\"PDS\"")).count());
    }
}
