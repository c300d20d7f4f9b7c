/*
 * Posts a status-bar notification whose tap opens the given activity with the text in the
 * "alert_to_show" extra, which NotificationAlertActivity reads. On Android O and later it
 * registers a channel named after the app name string on every call. Any exception while building
 * or posting is swallowed, so a failure leaves no notification and no log.
 */
package com.sollaro.android.broadcastgcm.alert;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.sollaro.android.R;

/*****************************************************************************************
 * android status bar notification
 ****************************************************************************************/
public class AlertNotificator {

  /**
   * Always targets NotificationAlertActivity with a fixed ticker and title.
   */
  public void notify(final Context context, String message) {
    AlertNotificator.sendNotification(NotificationAlertActivity.class, "SollaRo", "SollaRo", message, context);
  }

  public static void sendNotification(Class<?> activityClass, CharSequence ticker, CharSequence contentTitle, CharSequence contentText, Context context) {
    // Current time truncated to int, used as both notification id and PendingIntent request code.
    // Separate calls then get separate notifications and intents. Two calls in the same
    // millisecond share an id, and the second replaces the first.
    int id = (int) System.currentTimeMillis();

    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    long when = System.currentTimeMillis(); // notification time

    Intent intent = new Intent(context, activityClass);
    // Key must match the one NotificationAlertActivity reads, or the activity finishes at once.
    intent.putExtra("alert_to_show", contentText);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    try {
      Notification notification = null;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // The same string serves as channel id and channel name.
        String main_channel_id = context.getString(R.string.tt_main_app_name_android);
        notification = new NotificationCompat.Builder(context)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.icon_sm_silhouette)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.tt_launch_icon)) //TODO: big icon here
                .setTicker(ticker)
                .setWhen(when)
                .setAutoCancel(true)
                .setContentTitle(contentTitle + " " + context.getString(R.string.tt_limit))
                .setContentText(contentText)
                .setChannelId(main_channel_id)
                .build();
        // Creating a channel whose id already exists does not reset the user's settings for it.
        // The channel exists before notify below.
        NotificationChannel notificationChannel = new NotificationChannel(
                 main_channel_id, main_channel_id, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription("Stock market alert notification channel");
        notificationManager.createNotificationChannel(notificationChannel);
      } else {
        notification = new NotificationCompat.Builder(context)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.icon_sm_silhouette)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.tt_launch_icon)) //TODO: big icon here
                .setTicker(ticker)
                .setWhen(when)
                .setAutoCancel(true)
                .setContentTitle(contentTitle + " " + context.getString(R.string.tt_limit))
                .setContentText(contentText)
                .build();
      }
      // A missing channel or icon error ends in the empty catch, with nothing posted.
      notificationManager.notify(id, notification);

    } catch(Exception e) {
    }

  }
}
