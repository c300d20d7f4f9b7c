/*
 * Covers the home-screen widget from setup to tap. A widget is created through the
 * AppWidgetManager shadow, and its configuration activity picks a list and turns on updates.
 * ListViewWidgetService's factory then supplies rows that showRows applies into the widget's
 * ListView. A price changed at the backend must appear after the refresh button is tapped. A row
 * click must yield an intent that, given to a fresh SollaRoStartActivity, leads to
 * SymbolDetailsActivity for that symbol.
 */
package com.sollaro.android.watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.details.SymbolDetailsActivity;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.widget.ListViewWidgetService;
import com.sollaro.android.widget.WidgetConfigurationActivity;
import com.sollaro.android.widget.WidgetProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WatchlistWidgetTest {

    @After
    public void forgetDevice() throws Exception {
        WatchlistScreen.forgetDevice();
    }

    /** RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD, which the launcher sets on the rows of a widget's list */
    private static final int COLLECTION_CHILD = 2;

    /** What the launcher shows of the widget's list: the factory's rows, after the data changed. */
    private static List<View> showRows(RemoteViewsService.RemoteViewsFactory factory, ListView list) throws Exception {
        // onDataSetChanged is called before the rows are read, so the factory loads current data
        // first, as a RemoteViewsFactory expects.
        factory.onDataSetChanged();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews row = factory.getViewAt(i);
            // addFlags is called by reflection because the SDK stubs do not expose it.
            RemoteViews.class.getMethod("addFlags", int.class).invoke(row, COLLECTION_CHILD);
            rows.add(row.apply(RuntimeEnvironment.getApplication(), list));
        }
        // The applied rows are wrapped in a minimal adapter so the ListView can lay them out and
        // later performItemClick can address them by position.
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return rows.size(); }
            public Object getItem(int position) { return rows.get(position); }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) { return rows.get(position); }
        });
        // Laying out the widget's root gives the rows real sizes before their visible texts are
        // read.
        WatchlistScreen.layout(list.getRootView());
        return rows;
    }

    /**
     * The widget: its settings offer the user's lists and automatic updates; the chosen list's quotes fill its rows,
     * the refresh button brings new prices, and a row opens the app on that symbol's details.
     */
    @Test
    public void widgetShowsTheChosenListAndOpensItsSymbol() throws Exception {
        WatchlistScreen.start();
        WatchlistScreen.createList("Indices", "tts-394917");
        String tech = WatchlistScreen.createList("Tech", "tts-1", "tts-9");
        Application app = RuntimeEnvironment.getApplication();
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.tt_widget_layout);
        ListView list = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(R.id.widget_list_view);

        // the launcher opens the widget's settings
        ActivityController<WidgetConfigurationActivity> settings = Robolectric.buildActivity(WidgetConfigurationActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
        // Preference 2 fills asynchronously into one entry whose dialog offers the lists. Item 1
        // picks "Tech", the second list created.
        PreferenceCategory lists = (PreferenceCategory) settings.get().getPreferenceScreen().getPreference(2);
        assertTrue(AppHost.idleUntil(() -> lists.getPreferenceCount() == 1, 10000));
        choose(settings.get(), lists.getPreference(0), 1);
        // Preference 0 is a check box (item -1); after ticking it, the unique work under
        // UPDATE_WORKER_NAME must be ENQUEUED.
        choose(settings.get(), settings.get().getPreferenceScreen().getPreference(0), -1);
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(WidgetProvider.UPDATE_WORKER_NAME).get();
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        settings.pause().stop().destroy();

        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(ListViewWidgetService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        factory.onCreate();
        List<View> rows = showRows(factory, list);
        assertEquals(2, rows.size());
        assertEquals(List.of("Apple Inc.", "+0.85%", "214.29"), texts(rows.get(0)));

        // The backend's market entry for tts-1 is changed directly, and the finally block restores
        // the old price for later tests.
        Map<String, String> apple = AppHost.backend().store.market.find("tts-1");
        String last = apple.get("last");
        try {
            apple.put("last", "220.00");
            shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(R.id.tt_widget_iconRefresh).performClick();
            rows = showRows(factory, list);
            assertTrue(texts(rows.get(0)).toString(), texts(rows.get(0)).contains("220.00"));
        } finally {
            apple.put("last", last);
        }

        // Row 1 is tts-9 in the Tech list, and the click must carry both ids as intent extras.
        list.performItemClick(rows.get(1), 1, 1);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Integer.parseInt(tech), open.getIntExtra("WIDGET_SELECTED_WATCHLIST", 0));
        assertEquals("tts-9", open.getStringExtra("WIDGET_SELECTED_SYMBOL_ID"));
        // A fresh process and a booted device mean the intent reaches a newly built start
        // activity, as if the app had not been running.
        AppHost.freshProcess();
        AppHost.bootDevice();
        SollaRoStartActivity start = Robolectric.buildActivity(SollaRoStartActivity.class, open).setup().get();
        // A one-element array lets the lambda keep the details intent across polls, while other
        // started activities are passed over.
        Intent[] details = new Intent[1];
        assertTrue(AppHost.idleUntil(() -> {
            Intent next = shadowOf(start).getNextStartedActivity();
            if (next != null && SymbolDetailsActivity.class.getName().equals(next.getComponent().getClassName())) {
                details[0] = next;
            }
            return details[0] != null;
        }, 20000));
        assertEquals("tts-9", ((Symbol) details[0].getParcelableExtra("symbol")).id);
    }

    /** Taps a preference of the settings; in the list dialog it opens, picks the item (-1: a check box, no dialog). */
    private static void choose(WidgetConfigurationActivity settings, Preference preference, int item) {
        // Finds the preference's row by identity and clicks it. With item >= 0, it then clicks
        // that item in the latest dialog's list.
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        AppHost.idleUntil(() -> false, 100);
        if (item >= 0) {
            ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            choices.performItemClick(choices.getAdapter().getView(item, null, choices), item, item);
            AppHost.idleUntil(() -> false, 100);
        }
    }

    /**
     * Removes the second visible text by position, which leaves the three texts the row assert
     * compares: the name, the change and the last price.
     */
    private static List<String> texts(View row) {
        List<String> texts = AppHost.visibleTexts(row);
        texts.remove(1);
        return texts;
    }
}
