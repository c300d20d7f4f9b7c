/*
 * Posts an expandable stock-alert notification that opens SollaRoStartActivity with
 * STARTED_FROM_ALERT_NOTIFICATION set to "1". FirebaseMessagesListener calls it for messages
 * carrying a "payload" key. The channel is ensured first on Android O and later, then the
 * notification is built and posted under a time-based id.
 */
package com.sollaro.android.broadcastgcm.alert;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;

public class NotificatorAlert {
  
  /*****************************************************************************************
   * android status bar notification
   ****************************************************************************************/
  
  public void notify(final Context context, String message) {
    // Title becomes "StockMarkets alert" after the suffix added below.
    NotificatorAlert.sendNotification("StockMarkets", "StockMarkets", message, context);
  }
  
  public static void sendNotification(CharSequence ticker, CharSequence contentTitle, CharSequence contentText, Context context) {
    // Also the PendingIntent request code, so each notification keeps its own tap intent; calls in
    // the same millisecond collide.
    int generalMessageNotificationID = (int) System.currentTimeMillis();
    long when = System.currentTimeMillis(); // notification time  
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    String CHANNEL_ID = "Stock Markets Alert";

    // On O and later a notification posted to a channel that does not exist is not shown, so the
    // channel is created first. Repeating the call for an existing id is harmless.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      int importance = NotificationManager.IMPORTANCE_HIGH;
      NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, importance);
      notificationManager.createNotificationChannel(notificationChannel);
    }

    Intent intent = new Intent(context, SollaRoStartActivity.class);
    intent.putExtra("STARTED_FROM_ALERT_NOTIFICATION", "1");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Mutability must be stated for apps targeting Android 12 and later. FLAG_IMMUTABLE stops the
    // extras from being changed by whoever fires the intent.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, generalMessageNotificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
    notificationBuilder
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.drawable.notification_small)
            .setTicker(ticker)
            .setWhen(when)
            .setGroup("Stock Markets Alert")
            .setAutoCancel(true)
            .setContentTitle(contentTitle + " alert")
            .setContentText(contentText)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText));
    
    Notification notification = notificationBuilder.build();
    notificationManager.notify(generalMessageNotificationID, notification);
  }
}
