/*
 * Feeds FCM data messages through NotifyHost into the app's messaging service and checks the
 * notifications it posts. A news push posts the custom notification on the "baha news" channel,
 * with its collapsed and expanded texts and its sound. The language and image rules drop some news
 * pushes, and turning quiet notifications off changes the sound. An alert push posts on its own
 * channel. Taps are followed through the content intent to the screen they reach; every test runs
 * after AppHost.backend and AppHost.start.
 */
package com.sollaro.android.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.broadcastgcm.news.NotificatorNews;
import com.sollaro.android.limits.LimitsActivity;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.news.NewsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Before
    @After
    public void freshDevice() throws Exception {
        NotifyHost.reset();
    }

    /** A news push on the app's language topic posts the custom news notification; a tap opens the article. */
    @Test
    public void newsPushPostsTheNotificationAndOpensTheArticle() throws Exception {
        AppHost.backend();
        AppHost.start();
        // The message arrives on the English topic with active "en"; the article holds HTML tags.
        NotifyHost.push("/topics/stockmarkets-news-google-en", "id", "7100102", "title", "US inflation cools more than expected",
                "article", "Consumer prices rose <b>0.1 percent</b>.", "sourceName", "Sollaro", "imageId", "img-7100102", "active", "en");

        List<Notification> posted = NotifyHost.posted(1);
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("baha news", notification.getChannelId());
        android.app.NotificationChannel channel = NotifyHost.manager().getNotificationChannel("baha news");
        // The channel's sound is checked only by its ending and the notification's own sound by
        // its full URI; the two differ here.
        assertTrue(channel.getSound().toString().endsWith("/2131820545"));
        assertEquals(Uri.parse("android.resource://com.sollaro.android/2131820554"), notification.sound);
        // The collapsed view shows the fixed label and the title; the expanded one shows the title
        // and the article with its <b> tags removed.
        assertEquals(Arrays.asList("baha breaking news", "US inflation cools more than expected"), NotifyHost.texts(notification.contentView));
        assertEquals(Arrays.asList("US inflation cools more than expected", "Consumer prices rose 0.1 percent."),
                NotifyHost.texts(notification.bigContentView));

        Intent open = NotifyHost.tap(notification);
        assertEquals(NewsActivity.class.getName(), open.getComponent().getClassName());
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, open).setup().get();
        // Polls until the details fragment's WebView was loaded with HTML holding the headline;
        // each null check covers a step not yet reached.
        assertTrue(AppHost.idleUntil(() -> {
            Fragment details = news.getSupportFragmentManager().findFragmentByTag("NewsDetails");
            WebView web = details == null || details.getView() == null ? null : details.getView().findViewById(R.id.tt_mainWebView);
            return web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null
                    && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>US inflation cools more than expected</h1>");
        }, 15000));
    }

    /**
     * The news push's rules: a topic in another language than the user's is not shown, a message without its image key is
     * dropped, and with quiet notifications off the loud sound is set.
     */
    @Test
    public void newsPushFollowsLanguageAndSoundSettings() throws Exception {
        AppHost.backend();
        AppHost.start();
        // Comes from the German topic although "active" lists both en and de, so it is not shown
        // to the English user; the push after it lacks imageId and is dropped.
        NotifyHost.push("/topics/stockmarkets-news-google-de", "id", "7100101", "title", "DAX auf Rekord", "article", "Text",
                "sourceName", "Sollaro", "imageId", "img-7100101", "active", "en de");
        NotifyHost.push("/topics/stockmarkets-news-google-en", "id", "7100102", "title", "No image", "article", "Text",
                "sourceName", "Sollaro", "active", "en");
        // The never-true condition makes this a plain 500 ms idle, giving either push time to post
        // before the count is checked.
        AppHost.idleUntil(() -> false, 500);
        assertEquals(0, shadowOf(NotifyHost.manager()).size());

        // Committed before the third push, so the new value is stored when that push is handled.
        TTPreferenceManager.getPreferences().putBoolean(NotificatorNews.QUIET_NOTIFICATIONS, false);
        TTPreferenceManager.getPreferences().commit();
        NotifyHost.push("/topics/stockmarkets-news-google-en", "id", "7100101", "title", "DAX climbs to a record as rate hopes grow",
                "article", "Text", "sourceName", "Sollaro", "imageId", "img-7100101", "active", "en");
        // With quiet notifications off, the notification's sound is the URI the channel's sound
        // ended with in the first test.
        assertEquals(Uri.parse("android.resource://com.sollaro.android/2131820545"), NotifyHost.posted(1).get(0).sound);
    }

    /** An alert push (data key "payload") posts the alert; a tap starts the app on the alerts screen. */
    @Test
    public void alertPushPostsTheAlertAndOpensTheAlerts() throws Exception {
        AppHost.backend();
        AppHost.start();
        // The "payload" key makes this an alert even though it comes from a news topic.
        NotifyHost.push("/topics/stockmarkets-news-google-en", "payload", "DAX rose above 18000");

        Notification alert = NotifyHost.posted(1).get(0);
        assertEquals("Stock Markets Alert", alert.getChannelId());
        assertEquals("Stock Markets Alert", NotifyHost.manager().getNotificationChannel("Stock Markets Alert").getName().toString());
        // The title is fixed, and the text is the payload itself.
        assertEquals("StockMarkets alert", alert.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("DAX rose above 18000", alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent open = NotifyHost.tap(alert);
        assertEquals(SollaRoStartActivity.class.getName(), open.getComponent().getClassName());
        SollaRoStartActivity start = Robolectric.buildActivity(SollaRoStartActivity.class, open).setup().get();
        // Once set up, the start screen starts LimitsActivity, polled for up to 20 s, and is
        // finishing itself.
        assertTrue(AppHost.idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null, 20000));
        assertEquals(LimitsActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }
}
