/*
 * Stores a triggered alert, then posts an alert notification with NotificatorAlert. The app is
 * started with the intent saved in the notification's content PendingIntent. The test checks that
 * this lands on the alerts screen, which loads the single stored alert and shows it greyed.
 */
package com.sollaro.android.limits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.broadcastgcm.alert.NotificatorAlert;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Tapping an alert's notification starts the app on the alerts screen. */
@RunWith(RobolectricTestRunner.class)
public class LimitsNotificationTest {

    @Before
    public void backend() throws Exception {
        LimitsHost.freshBackend();
    }

    @Test
    public void theNotificationOpensTheAlerts() throws Exception {
        // Starting also passes the first start; the returned first screen is not needed.
        LimitsHost.start();
        // NVIDIA (126.57) has fallen below the bound: the alert is triggered
        LimitsHost.stored("tts-7", "Stop", "130");
        Application app = RuntimeEnvironment.getApplication();
        new NotificatorAlert().notify(app, "NVIDIA Corp. < 130.00");
        // Takes the first notification the manager holds.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);

        // The PendingIntent's shadow keeps the intent it wraps, so the app can be started with it
        // directly.
        Activity opened = AppHost.start(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(opened instanceof LimitsActivity);
        // Waits up to 20 s for the single alert to load.
        assertTrue(AppHost.idleUntil(() -> LimitsHost.rows(opened).size() == 1, 20000));
        assertEquals(List.of("NVIDIA Corp.", "<130.00", "126.57", "-3.37%"), LimitsHost.rows(opened).get(0));
        ListView list = LimitsHost.list(opened);
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tt_limit_name);
        // The grey name marks the triggered alert as switched off.
        assertEquals(opened.getColor(R.color.tt_gray), name.getCurrentTextColor());
    }
}
