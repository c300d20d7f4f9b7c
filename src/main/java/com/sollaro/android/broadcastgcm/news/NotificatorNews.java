/*
 * Builds and posts a news notification in two stages: notify stores the context and news item and
 * starts a background task that downloads the item's image from a URL built from a string
 * resource. When the task finishes, it takes the downloaded bitmap, or a bundled default image if
 * the download gave none, and calls sendNotification. sendNotification picks the screen to open
 * from the device's tablet flag, fills compact and expanded custom layouts with the headline, HTML
 * details and bitmap, and picks the sound from the quiet preference. The context, news and
 * newsBitmap fields carry the state between these stages.
 */
package com.sollaro.android.broadcastgcm.news;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.model.News;
import com.sollaro.android.news.NewsActivity;
import com.sollaro.android.util.TTPreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificatorNews
{
    /**
     * Set by notify and read later by the background task and by sendNotification, so both must be
     * assigned before the task starts.
     */
    Context context ;
    News news ;

    /**
     * Preference key; when nothing is saved under it the code reads it as true.
     */
    public static String QUIET_NOTIFICATIONS = "QUIET_NOTIFICATIONS" ;

    public void notify(Context context,  News news)
    {
        this.context = context ;
        this.news = news ;

        // The task reads context and news, which is why they are assigned above before it is
        // started.
        ImageFetchingBAT newsBat = new ImageFetchingBAT() ;
        newsBat.executeParallel() ;

    }

    /**
     * Set in onPostExecute just before sendNotification runs; when the download gave no image it
     * holds the bundled default image instead.
     */
    private Bitmap newsBitmap = null ;

    public void sendNotification()
    {
        // The cast keeps only the low 32 bits of the millisecond clock. The value serves as the
        // request code of both pending intents and as the notification id, so a notification
        // posted in a different millisecond gets its own id instead of replacing an earlier one.
        int requestID = (int) System.currentTimeMillis();

        long when = System.currentTimeMillis();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent newsIntent = null ;
        boolean istenInch = false ;

        // A missing or unreadable resource leaves istenInch false, so the phone branch below is
        // taken.
        try{
            istenInch = context.getResources().getBoolean(R.bool.is10InchTablet) ;
        }
        catch(Exception ex){}

        if(istenInch){
            // The tablet branch opens the start activity with a flag marking the launch as coming
            // from a notification, plus the news id. The phone branch opens the news screen
            // directly.
            newsIntent = new Intent(context, SollaRoStartActivity.class);

            newsIntent.putExtra("STARTED_FROM_NOTIFICATION_TABLET", true);
            newsIntent.putExtra("NEWS_ID", news.id);

            // NEW_TASK is needed to start an activity from a non-activity context, and together
            // with CLEAR_TASK the existing task is cleared before the activity starts.
            newsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        else{

            newsIntent = new Intent(context, NewsActivity.class);

            newsIntent.putExtra("NEWS_ID", news.id);
            newsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing pending intent, and
        // FLAG_IMMUTABLE is required for pending intents on newer Android releases.
        PendingIntent contentIntent = PendingIntent.getActivity(context
                , requestID
                , newsIntent
                , PendingIntent.FLAG_UPDATE_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE);

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.small_notification_layout);
        contentView.setTextViewText(R.id.smallNotificationTitle, "baha breaking news");
        contentView.setTextViewText(R.id.smallNotificationContent, news.headline);

        String newsImageURL = context.getString(R.string.tt_news_get_cdn_image_big) ;
        newsImageURL = newsImageURL.replace("__ID_HOLDER__", news.imageID ) ;

        contentView.setImageViewBitmap(R.id.tvsmallNotificationImage, newsBitmap) ;


        RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.expanded_notification_layout);
        expandedView.setTextViewText(R.id.expandedNotificationTitle, news.headline);


        // Html.fromHtml turns the markup in the news details into styled text for the expanded
        // layout.
        expandedView.setTextViewText(R.id.expandedNotificationContent
                , Html.fromHtml( news.getNewsDetails() ));
        expandedView.setImageViewBitmap(R.id.expandedNotificationImage, newsBitmap) ;


        // delete intent
        Intent intentDelete = new Intent();
        intentDelete.setAction("NOTIFICATION_DELETE_EVENT");
        // FLAG_ONE_SHOT lets this delete broadcast fire only once; it reuses requestID as its
        // request code.
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, requestID, intentDelete, PendingIntent.FLAG_ONE_SHOT
                | PendingIntent.FLAG_IMMUTABLE);

        // The channel id must match the one registered by NotificationChannel. On Android 8 and
        // later the channel's importance and sound take precedence over the priority, lights and
        // sound set here.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannel.CHANNEL_ID)
                .setContentIntent(contentIntent)
                .setTicker(news.headline)
                .setContentTitle(news.headline)
                .setContentText(Html.fromHtml( news.getNewsDetails()))
                .setWhen(when)
                .setAutoCancel(true)
                .setDeleteIntent(deleteIntent)
                .setSmallIcon(R.drawable.notification_small)
                .setLights(Color.parseColor("#0d3cb5"), 500, 200)
                .setPriority( NotificationCompat.PRIORITY_MAX)
                .setCustomContentView(contentView)
                .setCustomBigContentView(expandedView)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle()) ;

        // With no saved choice the preference reads as true, so the first of the two sound
        // resources is used.
        if(TTPreferenceManager.getPreferences(context).getBoolean(NotificatorNews.QUIET_NOTIFICATIONS, true )) {
            builder.setSound( Uri.parse("android.resource://" + context.getPackageName() + "/2131820554"));
        } else {
            builder.setSound( Uri.parse("android.resource://" + context.getPackageName() + "/2131820545") );
        }

        Notification mNotification = builder.build();

        // The sound is written again on the built Notification. In the quiet branch defaults is
        // also zeroed, so no default sound, vibration or lights flags remain.
        if (TTPreferenceManager.getPreferences(context).getBoolean(NotificatorNews.QUIET_NOTIFICATIONS, true )) {
            mNotification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131820554");
            mNotification.defaults = 0;
        } else {
            mNotification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131820545");
        }

        notificationManager.notify(requestID, mNotification);
    }

    /**
     * Downloads and decodes an image synchronously, so it must not be called on the main thread.
     * It returns null on an IOException, and also when the stream cannot be decoded as an image.
     */
    public static Bitmap getBitmapFromURL(String src)
    {
        HttpURLConnection connection;

        try {
            URL url = new URL(src);

            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();

            InputStream input = connection.getInputStream();

            Bitmap myBitmap = BitmapFactory.decodeStream(input);

            connection.disconnect();

            return myBitmap;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * doInBackground only fills myBitmap; onPostExecute then copies it, or the default image, into
     * the outer newsBitmap and posts the notification.
     */
    class ImageFetchingBAT  extends TTAsyncTask<Void, Void, Void>  {
        Bitmap myBitmap = null ;

        public Void doInBackground(Void... params) {

            try
            {
                String newsImageURL = context.getString(R.string.tt_news_get_cdn_image_big) ;
                // The news image id replaces the placeholder in the URL template read from
                // resources.
                newsImageURL = newsImageURL.replace( "__ID_HOLDER__", news.imageID ) ;

                URL url = new URL(newsImageURL);

                 HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();

                InputStream input = connection.getInputStream();

                myBitmap = BitmapFactory.decodeStream(input);

                connection.disconnect();
            }
            catch (IOException e)
            {
                // A failed download leaves myBitmap null, which onPostExecute replaces with the
                // default image.
                e.printStackTrace();

            }

            return null ;
        }

        protected void onPostExecute(Void result)
        {
            if(myBitmap == null)
                newsBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_news_image);
            else
                newsBitmap = myBitmap ;

            sendNotification() ;
        }

    }



}
