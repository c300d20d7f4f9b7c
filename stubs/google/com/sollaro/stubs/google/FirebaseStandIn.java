// Stand-in for Firebase Cloud Messaging's side in Google Play services, which cannot run here: Robolectric shadows
// of FirebaseInstanceId.getToken and FirebaseMessaging.subscribeToTopic hand the app this device's registration
// token and keep the topics it subscribes to, instead of asking Google Play services. Everything else in the
// Firebase SDK stays real. Set up in src/test/resources/robolectric.properties (shadows, and
// instrumentedPackages naming these two classes only).
package com.sollaro.stubs.google;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListSet;

public final class FirebaseStandIn {

    private static String token = newToken();
    private static final Set<String> topics = new ConcurrentSkipListSet<>();

    private FirebaseStandIn() {
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "") + ":APA91b" + Long.toHexString(System.nanoTime());
    }

    /** A new install: a new registration token and no topics. */
    public static void reset() {
        token = newToken();
        topics.clear();
    }

    /** The registration token handed to this device. */
    public static String token() {
        return token;
    }

    /** The topics this device is subscribed to. */
    public static Set<String> topics() {
        return topics;
    }

    @Implements(value = FirebaseInstanceId.class, isInAndroidSdk = false)
    public static class InstanceId {
        @Implementation
        protected String getToken() {
            return token;
        }
    }

    @Implements(value = FirebaseMessaging.class, isInAndroidSdk = false)
    public static class Messaging {
        @Implementation
        protected Task<Void> subscribeToTopic(String topic) {
            topics.add(topic);
            return Tasks.forResult(null);
        }
    }
}
