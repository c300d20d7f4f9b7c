/*
 * Places a portfolio widget in a Robolectric process prepared as the app's main process and
 * follows it end to end. The path runs through the provider's first fetch, the settings screen
 * that lists portfolios and toggles automatic updates, the list factory a launcher would bind, and
 * the clicks on the logo and the settings icon. The widget id from createWidget ties these steps
 * together: it goes to the settings activity, the list intent, the unique work name and the check
 * made with a second widget. WorkManager is rebuilt for this test's application before any widget
 * exists. The process name is restored in finally for later tests.
 */
package com.sollaro.android.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViewsService;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.portfoliowidget.ListViewPortfolioWidgetService;
import com.sollaro.android.portfoliowidget.PortfolioWidgetProvider;
import com.sollaro.android.portfoliowidget.PortfolioWidgetSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PortfolioWidgetTest {

    /**
     * Widget: its settings offer the user's portfolios and automatic updates; the one picked is fetched and its
     * positions listed by the widget with their figures; the logo opens the app.
     */
    @Test
    public void widgetShowsThePickedPortfolio() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app runs in its main process (WorkManager schedules work only there), a new process: WorkManager and
        // the widget's fetch state are set up again for this test's application
        String processName = Application.getProcessName();
        ShadowApplication.setProcessName(app.getPackageName());
        app.getApplicationInfo().processName = app.getPackageName();
        try {
            // The flag is static, so a value left true from earlier work would make the wait below
            // return at once; it is cleared before anything can fetch.
            PortfolioWidgetProvider.portfolioFetchingInProgress = false;
            PortfolioHost.openWithDemo();
            // WorkManager keeps its instance in these static fields, and initialize refuses to run
            // a second time; clearing both lets the call below build a fresh one for this
            // application.
            for (String instance : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
                java.lang.reflect.Field field = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(instance);
                field.setAccessible(true);
                field.set(null, null);
            }
            androidx.work.WorkManager.initialize(app, new androidx.work.Configuration.Builder().build());
            // Robolectric's createWidget instantiates the provider and delivers an update for the
            // new id, which starts the fetch that the next line waits for.
            int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(PortfolioWidgetProvider.class, R.layout.portfolio_widget);
            AppHost.idleUntil(() -> !PortfolioWidgetProvider.portfolioFetchingInProgress, 5000);

            PortfolioWidgetSettingsActivity settings = Robolectric.buildActivity(PortfolioWidgetSettingsActivity.class,
                    new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
            // The portfolios category is taken as the screen's last preference, so a preference
            // added after it would break this lookup.
            PreferenceCategory portfolios = (PreferenceCategory) settings.getPreferenceScreen().getPreference(settings.getPreferenceScreen().getPreferenceCount() - 1);
            // The category is filled asynchronously; reading index 0 before it has entries would
            // fail.
            AppHost.idleUntil(() -> portfolios.getPreferenceCount() > 0, 5000);
            ListPreference choice = (ListPreference) portfolios.getPreference(0);
            assertEquals("Demo portfolio", String.valueOf(choice.getEntries()[0]));
            String id = String.valueOf(choice.getEntryValues()[0]);
            // The change listener is called directly with the first entry's value, as a pick in
            // the list dialog would; afterwards the title carries the portfolio's name.
            choice.getOnPreferenceChangeListener().onPreferenceChange(choice, id);
            assertEquals("Select portfolio (Demo portfolio)", String.valueOf(choice.getTitle()));

            // the launcher binds the list and reloads it when told its data changed
            Intent list = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId).putExtra("PORTFOLIO_ID_KEY", id);
            // Only the factory is exercised here; no widget host binds it.
            RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(ListViewPortfolioWidgetService.class).onGetViewFactory(list);
            // onDataSetChanged runs on every poll because the factory reloads its data only then,
            // so the count can reach 2 only after the fetch has landed.
            assertTrue(AppHost.idleUntil(() -> {
                factory.onDataSetChanged();
                return factory.getCount() == 2;
            }, 10000));
            // The widget row shows the position's value, not the last price: 10 shares at 187.50
            // give 1875.00.
            assertEquals(Arrays.asList("SAP SE", "+1.55%", "1875.00"), AppHost.visibleTexts(factory.getViewAt(0).apply(app, new FrameLayout(app))));

            // automatic updates switched on schedule the widget's periodic update, switched off cancel it
            ListView preferences = settings.findViewById(android.R.id.list);
            // Each widget has its own unique work, named by the fixed prefix plus the widget id.
            String work = PortfolioWidgetProvider.UPDATE_WORKER_NAME + widgetId;
            // Each click on the first settings row toggles the automatic updates, so the same
            // click made twice first enqueues the work and then cancels it.
            preferences.performItemClick(preferences.getAdapter().getView(0, null, preferences), 0, 0);
            assertTrue(AppHost.idleUntil(() -> state(app, work) == WorkInfo.State.ENQUEUED, 5000));
            preferences.performItemClick(preferences.getAdapter().getView(0, null, preferences), 0, 0);
            assertTrue(AppHost.idleUntil(() -> state(app, work) == WorkInfo.State.CANCELLED, 5000));

            View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
            widget.findViewById(R.id.tt_widget_logo).performClick();
            assertEquals(SollaRoStartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            // with a second widget placed, the settings icon of the first still opens the first one's settings
            shadowOf(AppWidgetManager.getInstance(app)).createWidget(PortfolioWidgetProvider.class, R.layout.portfolio_widget);
            AppHost.idleUntil(() -> !PortfolioWidgetProvider.portfolioFetchingInProgress, 5000);
            // The first widget's view is fetched again after the second widget is placed; its
            // settings intent must still carry the first id, and -1 stands for an absent extra.
            shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(R.id.tt_widget_iconSettings).performClick();
            assertEquals(widgetId, shadowOf(app).getNextStartedActivity().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        } finally {
            // the next test's process has the name it had
            ShadowApplication.setProcessName(processName);
        }
    }

    /**
     * Reads the state of the first work entry under a unique name, or returns null when none
     * exists. get() blocks on the future, and its checked exceptions are wrapped so the method can
     * be called inside the lambdas given to idleUntil.
     */
    private static WorkInfo.State state(Application app, String uniqueWork) {
        try {
            List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(uniqueWork).get();
            return work.isEmpty() ? null : work.get(0).getState();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
