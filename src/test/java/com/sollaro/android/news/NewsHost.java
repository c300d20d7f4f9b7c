package com.sollaro.android.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.customcomponents.TTFragment;
import com.sollaro.android.customcomponents.TTPagerAdapter;
import com.sollaro.android.model.News;
import com.sollaro.android.news.likes.StoredNewsLikeData;
import com.sollaro.android.promotion.PromotionConfig;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTPreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Opens the news screen from the app's start, and reads what its pages show.
 */
final class NewsHost {

    private NewsHost() {
    }

    /**
     * A fresh device for the next test: the app's singletons forget the last test's preferences, user, promotion
     * country, likes, ticker text, screens and tablet flag.
     */
    static void reset() throws Exception {
        if (Boolean.getBoolean("app.log")) {
            ShadowLog.stream = System.out;
        }
        AppHost.freshProcess();
        setStatic(PromotionConfig.class, "thisInstance", null);
        StoredNewsLikeData.INSTANCE.getLikedNewsSet().clear();
        TTFragment.newsTickerText = "";
        GlobalSettings.newsTickerEnabled = false;
        GlobalSettings.stockTickerEnabled = false;
        TTActivity.ttActivities.clear();
        SollaRoStartActivity.is10inchTablet = false;
    }

    /** The app's background tasks run one after another, in the order they were started. */
    static void oneTaskAtATime() throws Exception {
        TTAsyncTask.shutdown();
        setStatic(TTAsyncTask.class, "sThreadPoolExecutor",
                new ThreadPoolExecutor(1, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<>()));
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The app's preferences, as an earlier session left them. */
    static TTPreferenceManager preferences() {
        return TTPreferenceManager.getPreferences(RuntimeEnvironment.getApplication());
    }

    /** A user who logged in during an earlier session: the splash logs in again with the stored password. */
    static void storeLogin(String email, String password) {
        preferences().putString("storedUsername", email);
        preferences().putString("storedPassword", password);
        preferences().commit();
    }

    /** Starts the app and taps the first screen's footer tab "news" (decideOnId(3)). */
    static NewsActivity openNews() throws Exception {
        AppHost.backend();
        Activity first = AppHost.start();
        first.findViewById(R.id.tt_footer_navigation_news).performClick();
        NewsActivity news = (NewsActivity) AppHost.follow(first, 5000);
        AppHost.idleUntil(() -> false, 200);
        return news;
    }

    static NewsActivity open(Intent intent) {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
        AppHost.idleUntil(() -> false, 200);
        return news;
    }

    static NewsListFragment list(Activity activity) {
        return (NewsListFragment) ((NewsActivity) activity).getSupportFragmentManager().findFragmentByTag("News");
    }

    /** Waits until the page's list holds more than the given number of news. */
    static boolean waitForNews(NewsListPage page, int moreThan) {
        return AppHost.idleUntil(() -> page.newsListAdapter.getCount() > moreThan, 15000);
    }

    static List<String> headlines(NewsListPage page) {
        List<String> headlines = new ArrayList<>();
        for (int i = 0; i < page.newsListAdapter.getCount(); i++) {
            News news = page.newsListAdapter.getItem(i);
            headlines.add(news.headline);
        }
        return headlines;
    }

    static ListView listView(NewsListPage page) {
        return page.findViewById(R.id.tt_newsListView);
    }

    /** Lays the activity's window out on a phone-sized screen, so lists create their rows. */
    static void layout(Activity activity) {
        layout(activity.getWindow().getDecorView());
    }

    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    static List<String> texts(View view) {
        return AppHost.visibleTexts(view);
    }

    static View child(ViewGroup group, int index) {
        return group.getChildAt(index);
    }

    /** Taps a row of the page's list and waits for the article's page to load its HTML. */
    static NewsDetailsFragment openArticle(NewsActivity activity, NewsListPage page, int position) {
        listView(page).performItemClick(page.newsListAdapter.getView(position, null, listView(page)), position, position);
        NewsDetailsFragment details = (NewsDetailsFragment) activity.getSupportFragmentManager().findFragmentByTag("NewsDetails");
        AppHost.idleUntil(() -> html(shownPage(details)) != null, 10000);
        return details;
    }

    static ViewPager detailsPager(NewsDetailsFragment details) {
        return details.getView().findViewById(R.id.tt_pagerNewsDetails);
    }

    static NewsDetailsPage shownPage(NewsDetailsFragment details) {
        ViewPager pager = detailsPager(details);
        return (NewsDetailsPage) ((TTPagerAdapter) pager.getAdapter()).getPage(pager.getCurrentItem());
    }

    static WebView webView(NewsDetailsPage page) {
        return page.findViewById(R.id.tt_mainWebView);
    }

    /** The HTML the page's web view was given, or null before the article arrived. */
    static String html(NewsDetailsPage page) {
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView(page)).getLastLoadDataWithBaseURL();
        return loaded == null ? null : loaded.data;
    }

    /** What the web view does once the article is shown (Robolectric's web view loads nothing). */
    static void finishLoading(NewsDetailsPage page) {
        WebView webView = webView(page);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
    }

    /** What the web view does when the reader taps a link of the article. */
    static boolean tapLink(NewsDetailsPage page, String url) {
        WebView webView = webView(page);
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    static ListView firstListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = firstListView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
