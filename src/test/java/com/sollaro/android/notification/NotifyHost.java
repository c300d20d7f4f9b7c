package com.sollaro.android.notification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.sollaro.android.AppHost;
import com.sollaro.android.broadcastgcm.messagelistener.FirebaseMessagesListener;
import com.sollaro.android.broadcastgcm.serviceregistration.GoogleTokenService;
import com.sollaro.stubs.google.FirebaseStandIn;
import com.sollaro.stubs.google.WearableStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * A new phone for each test (no paired watch, a new FCM token, the app's token service forgotten), pushes
 * delivered the way the FCM SDK hands them to the app's service, and the notifications read back.
 */
final class NotifyHost {

    private NotifyHost() {
    }

    static void reset() throws Exception {
        AppHost.freshProcess();
        FirebaseStandIn.reset();
        WearableStandIn.reset();
        Field instance = GoogleTokenService.class.getDeclaredField("thisInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** FCM receives a data message from a sender or topic and passes it to the app's messaging service. */
    static void push(String from, String... keysAndValues) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", from);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.buildService(FirebaseMessagesListener.class).create().get().handleIntent(intent);
    }

    static NotificationManager manager() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    /** Waits for the notifications the app posts (posting may wait for an image download). */
    static List<Notification> posted(int count) {
        AppHost.idleUntil(() -> shadowOf(manager()).getAllNotifications().size() >= count, 10000);
        return shadowOf(manager()).getAllNotifications();
    }

    /** The texts a custom notification view shows, as the status bar inflates it. */
    static List<String> texts(android.widget.RemoteViews views) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View view = views.apply(RuntimeEnvironment.getApplication(), parent);
        return AppHost.visibleTexts(view);
    }

    /** The user taps the notification: its intent is sent, and the activity it starts is launched. */
    static Intent tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
