package com.sollaro.android.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.broadcastgcm.NotificationsRuntimePermission;
import com.sollaro.android.onboarding.OnBoardingDialog;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.stubs.backend.BackendServer;
import com.sollaro.stubs.google.FirebaseStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TokenRegistrationTest {

    /**
     * Runs both before and after each test, so a test neither sees what the previous one left nor
     * leaves its own state behind.
     */
    @Before
    @After
    public void freshDevice() throws Exception {
        NotifyHost.reset();
    }

    /** On the first start the device's FCM token reaches the backend under the device's anonymous token. */
    @Test
    public void firstStartRegistersTheTokenWithTheBackend() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.start();
        // The expected device key is the prefix fcm: joined to the anonymous user token that the
        // start stored in preferences.
        String fcm = "fcm:" + TTPreferenceManager.getPreferences().getString("anonymous_user_token", "");
        assertTrue(AppHost.idleUntil(() -> FirebaseStandIn.token().equals(backend.store.devices.get(fcm)), 10000));
    }

    /**
     * After the terms are accepted the rationale is shown once; its OK asks for the permission, and a grant
     * subscribes the news topic and registers the token.
     */
    @Test
    public void grantedNotificationPermissionSubscribesTheNewsTopic() throws Exception {
        AppHost.backend();
        FragmentActivity market = (FragmentActivity) AppHost.start();
        // Closes the onboarding pager with its skip button, wherever it sits among the activity's
        // fragments, which brings up the terms of use.
        for (Fragment fragment : market.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OnBoardingDialog) {
                fragment.getView().findViewById(R.id.skip).performClick();
            }
        }
        // Waiting on a condition that never holds just lets the main looper run its queued work
        // for the time given, before the next dialog is read.
        AppHost.idleUntil(() -> false, 100);
        // The latest dialog is the terms of use, and accepting them is what leads to the
        // notification rationale.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept).performClick();
        AppHost.idleUntil(() -> false, 100);
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        // The stored flag marks the rationale as shown, and nothing is subscribed before the
        // permission has been answered.
        assertTrue(TTPreferenceManager.getPreferences().getBoolean(NotificationsRuntimePermission.NOTIFICATIONS_PERMISSION_RATIONALE_DIALOG_DISPLAYED, false));
        assertTrue(FirebaseStandIn.topics().isEmpty());

        rationale.findViewById(R.id.btn_ok).performClick();
        AppHost.idleUntil(() -> false, 100);
        // Robolectric records the permission request as a started activity with the platform's
        // REQUEST_PERMISSIONS action instead of showing a system prompt.
        Intent ask = shadowOf(market).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());

        // the user allows notifications
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Robolectric delivers no answer to that request, so the test grants the permission on the
        // shadow application and then calls the activity's result callback itself with the app's
        // request code.
        market.onRequestPermissionsResult(NotificationsRuntimePermission.NOTIFICATIONS_PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant, exactly one topic is subscribed: the English news topic.
        assertEquals(Collections.singleton("stockmarkets-news-google-en"), FirebaseStandIn.topics());
    }

    /** The reminder: notifications still off 9 days after the last reminder, the start asks again; OK opens the settings. */
    @Test
    public void notificationReminderOpensTheAppsNotificationSettings() throws Exception {
        AppHost.backend();
        TTPreferenceManager preferences = TTPreferenceManager.getPreferences(RuntimeEnvironment.getApplication());
        preferences.putBoolean("on_boarding_done", true);
        preferences.putBoolean("TERMS_OF_USE_ACCEPTED", true);
        preferences.putBoolean(NotificationsRuntimePermission.NOTIFICATIONS_PERMISSION_RATIONALE_DIALOG_DISPLAYED, true);
        // The last reminder is set 9 days back. The product 9 * 24 * 3600 = 777600 still fits in
        // an int, and the final 1000L makes the result a long: 777,600,000 ms.
        preferences.putLong("EnableNewsNotificationTimePassKey", System.currentTimeMillis() - 9 * 24 * 3600 * 1000L);
        // These values are committed before the start, so the app reads onboarding done, terms
        // accepted and rationale shown, and goes straight to the reminder.
        preferences.commit();
        Activity market = AppHost.start();

        // The reminder is read right after the start, with no extra wait in between.
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(reminder.isShowing());
        reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> false, 100);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(market).getNextStartedActivity().getAction());
        // Confirming the reminder moves the stored reminder periodicity from its default of 0 to
        // 1.
        assertEquals(1, TTPreferenceManager.getPreferences().getInt("EnableNewsNotificationPeriodicityKey", 0));
    }
}
