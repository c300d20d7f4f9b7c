package com.sollaro.android.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sollaro.android.AppHost;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.model.News;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the news screen from the app's start, and reads what its pages show.
 */
final class NewsHost {

    private NewsHost() {
    }

    /** Starts the app, lets the splash open the first screen, then taps the footer's news tab (decideOnId(3)). */
    static NewsActivity openNews() throws Exception {
        AppHost.backend();
        AppHost.bootDevice();
        SollaRoStartActivity start = Robolectric.buildActivity(SollaRoStartActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        AppHost.idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null, 20000);
        Intent intent = new Intent(start, NewsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("selectedNavigationMenuItem", 3);
        return open(intent);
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
        return page.findViewById(com.sollaro.android.R.id.tt_newsListView);
    }

    /** Lays the activity's window out on a phone-sized screen, so lists create their rows. */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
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
}
