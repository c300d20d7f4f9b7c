/*
 * Checks the news home-screen widget under Robolectric. tapRow places the widget, builds its rows
 * from NewsWidgetService's factory the way a launcher does, taps one and returns the intent that
 * starts. On a phone that intent carries the article id and opens NewsActivity on it. On a 10-inch
 * tablet where the start screen ran before, it opens SollaRoStartActivity, which shows the article
 * in a NewsDetailsFragment. Both tests then wait until the page's HTML contains the tapped
 * headline.
 */
package com.sollaro.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.newswidget.NewsWidgetProvider;
import com.sollaro.android.newswidget.NewsWidgetService;
import com.sollaro.android.push.PushManagerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsWidgetTest {

    /** RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD, which the launcher sets on the rows of a widget's list */
    private static final int COLLECTION_CHILD = 2;

    @Before
    @After
    public void freshDevice() throws Exception {
        NewsHost.reset();
    }

    /** The news widget lists the latest own news; a tapped row opens NewsActivity on that article ("News ID"). */
    @Test
    public void widgetListsTheNewsAndOpensTheTappedArticle() throws Exception {
        AppHost.backend();
        AppHost.bootDevice();
        // Row 1 is the second item; its intent carries that article's id under the "News ID"
        // extra.
        Intent open = tapRow(1);
        assertEquals("7100102", open.getStringExtra("News ID"));
        NewsActivity activity = NewsHost.open(open);
        assertTrue(activity.startedFromNewsWidget);
        // The details fragment is added later, so the test polls for its tag before reading the
        // page.
        assertTrue(AppHost.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("NewsDetails") != null, 10000));
        NewsDetailsPage page = NewsHost.shownPage((NewsDetailsFragment) activity.getSupportFragmentManager().findFragmentByTag("NewsDetails"));
        // The page's HTML also arrives later; html(page) stays null until it is loaded.
        assertTrue(AppHost.idleUntil(() -> NewsHost.html(page) != null, 10000));
        assertTrue(NewsHost.html(page).contains("<h1>US inflation cools more than expected</h1>"));
    }

    /** On a 10-inch tablet, where the app ran before: a tapped row opens the start screen on that article. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void widgetRowOpensTheArticleOnATablet() throws Exception {
        AppHost.backend();
        AppHost.freshProcess();
        AppHost.bootDevice();
        // the device's part: the tablet's start screen binds the app's push service (real-time quotes are off)
        Application app = RuntimeEnvironment.getApplication();
        // The created service's binder is registered for its component name, so a bindService call
        // from the start screen receives it.
        PushManagerService push = Robolectric.buildService(PushManagerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushManagerService.class), push.onBind(new Intent()));
        // Stored and committed before the start screen is built, so it is in place when that
        // screen is created.
        NewsHost.preferences().putInt("pushMode", 1);
        NewsHost.preferences().commit();
        // The first start must reach its Markets fragment before the widget is tapped.
        SollaRoStartActivity first = Robolectric.buildActivity(SollaRoStartActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertTrue(AppHost.idleUntil(() -> first.getSupportFragmentManager().findFragmentByTag("Markets") != null, 20000));

        Intent open = tapRow(1);
        // On the tablet the row's intent targets the start screen rather than NewsActivity.
        assertEquals(SollaRoStartActivity.class.getName(), open.getComponent().getClassName());
        SollaRoStartActivity start = Robolectric.buildActivity(SollaRoStartActivity.class, open).setup().get();
        // The tag here is "NewsDetailsFragment", unlike the "NewsDetails" tag NewsActivity uses.
        assertTrue(AppHost.idleUntil(() -> start.getSupportFragmentManager().findFragmentByTag("NewsDetailsFragment") != null, 20000));
        NewsDetailsPage page = NewsHost.shownPage((NewsDetailsFragment) start.getSupportFragmentManager().findFragmentByTag("NewsDetailsFragment"));
        assertTrue(AppHost.idleUntil(() -> NewsHost.html(page) != null, 10000));
        assertTrue(NewsHost.html(page).contains("<h1>US inflation cools more than expected</h1>"));
    }

    /** Places the widget, lets the launcher show the factory's rows in its list and taps a row; returns the started intent. */
    private static Intent tapRow(int position) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // createWidget inflates news_widget for a new widget id; getViewFor returns that view,
        // whose list is filled below.
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(NewsWidgetProvider.class, R.layout.news_widget);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        ListView list = widget.findViewById(R.id.news_widget_list_view);

        // the launcher binds the widget's service and shows the factory's rows in the list
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(NewsWidgetService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        // onCreate and then onDataSetChanged is the order a launcher uses; the data set change
        // loads the ten items counted next.
        factory.onCreate();
        factory.onDataSetChanged();
        assertEquals(10, factory.getCount());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews row = factory.getViewAt(i);
            // Called through reflection; with the flag set, apply inflates each row as a child of
            // the widget's collection.
            RemoteViews.class.getMethod("addFlags", int.class).invoke(row, COLLECTION_CHILD);
            rows.add(row.apply(app, list));
        }
        // A plain adapter hands the list the prebuilt rows by position.
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return rows.size(); }
            public Object getItem(int position) { return rows.get(position); }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) { return rows.get(position); }
        });
        // Laying the widget out gives the list its children before their texts are read and a row
        // clicked.
        NewsHost.layout(widget);
        assertTrue(AppHost.visibleTexts(rows.get(0)).contains("DAX climbs to a record as rate hopes grow"));

        // Clearing earlier starts makes getNextStartedActivity return the one this click starts.
        shadowOf(app).clearNextStartedActivities();
        // The position is also passed as the item id, matching getItemId.
        list.performItemClick(rows.get(position), position, position);
        return shadowOf(app).getNextStartedActivity();
    }
}
