package com.sollaro.android.broadcastgcm.news;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

/**
 * Creates the channel that every news notification is posted to.
 */
public class NotificationChannel {

    public static final String CHANNEL_ID = "baha news";

    public static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The id doubles as the visible channel name. NotificatorNews posts to this same id,
            // so a new id means a new channel.
            android.app.NotificationChannel channel = new android.app.NotificationChannel(CHANNEL_ID, CHANNEL_ID, importance);
            channel.setDescription(CHANNEL_ID + " notifications");
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/2131820545");
            // On API 26+ the channel sound plays, not the sound set on each notification.
            channel.setSound(soundUri, null);
            notificationManager.createNotificationChannel(channel);
        }
    }

}
