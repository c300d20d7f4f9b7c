/*
 * Runs a home-screen widget whose main content is a list, and keeps it refreshed in the background
 * through WorkManager. onUpdate builds the layout for each widget id and wires its click targets.
 * When the "widget_updates_interval" preference key exists, onUpdate also enqueues one named
 * periodic job. onReceive handles this provider's own action strings, sent by the widget's refresh
 * button or by other parts of the app. No refresh path rebuilds the layout: refreshWidget only
 * tells the system that the list data changed. The preference key acts as the shared on/off
 * switch: it is read at update time and deleted on delete or stop.
 */
package com.sollaro.android.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.util.NetworkConnectionUtil;
import com.sollaro.android.util.TTPreferenceManager;

import java.util.concurrent.TimeUnit;

public class WidgetProvider extends AppWidgetProvider {
    public static final String URI_SCHEME = "tt_widget";
    /**
     * Every start, replace and cancel call uses this one name, so at most one periodic refresh job
     * exists at a time.
     */
    public static final String UPDATE_WORKER_NAME = "widget_update_worker";

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // The layout is drawn first, so the widget shows at once whether or not background updates
        // are on.
        updateAppWidget(context, appWidgetManager, appWidgetIds);
        // Only the presence of the key is checked, not its value. Because scheduling uses REPLACE,
        // each onUpdate restarts the job and its initial delay.
        if (checkIfUpdatingIsEnabled(context)) {
            startUpdateWork(context);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Runs for any deleted instance, so removing one widget also stops updates and clears the
        // settings for any other widgets still placed.
        removeUpdateInterval(context);
        cancelUpdateWork(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Called first so the standard widget broadcasts still reach onUpdate, onDeleted and the
        // other callbacks. Those actions match no case below.
        super.onReceive(context, intent);

        String action = intent.getAction();

        if (action == null) {
            return;
        }

        switch (action) {
            // User tapped refresh. The spinner is shown only when online; offline gives a toast
            // and no refresh.
            case "ACTION_WIDGET_UPDATE_FROM_WIDGET_REFRESH":
                if (NetworkConnectionUtil.isOnline(context)) {
                    showProgress(context);
                    refreshWidget(context);
                } else {
                    Toast.makeText(context, R.string.tt_network_not_available, Toast.LENGTH_SHORT).show();
                }

                break;
            // Silent refresh with no spinner; when offline nothing happens.
            case "ACTION_WIDGET_UPDATE_FROM_ACTIVITY":
            case "ACTION_WIDGET_UPDATE_FROM_WIDGET_SETTINGS":
                if (NetworkConnectionUtil.isOnline(context)) {
                    refreshWidget(context);
                }

                break;
            case "ACTION_START_UPDATES":
                // The interval is re-read from preferences, so a changed setting takes effect
                // here.
                cancelUpdateWork(context);
                startUpdateWork(context);
                break;
            case "ACTION_STOP_UPDATES":
                // Removing the preferences also stops a later onUpdate from scheduling the job
                // again.
                cancelUpdateWork(context);
                removeUpdateInterval(context);
                break;
        }
    }

    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Building a full layout also resets any spinner left by showProgress, because the icon is
        // set visible and the progress container gone.
        for (int appWidgetId : appWidgetIds) {
            RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.tt_widget_layout);

            mRemoteViews.setViewVisibility(R.id.tt_widget_iconRefresh, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.tt_widget_progressBarContainer, View.GONE);

            // The widget id extra lets ListViewWidgetService know which widget its list belongs
            // to.
            Intent adapterIntent = new Intent(context.getApplicationContext(), ListViewWidgetService.class);
            adapterIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Unique data per widget so the system does not reuse one adapter for all widgets
            adapterIntent.setData(Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
            mRemoteViews.setRemoteAdapter(R.id.widget_list_view, adapterIntent);

            setButtonsListeners(mRemoteViews, context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, mRemoteViews);
        }
    }

    /**
     * Reads the interval in milliseconds from a string preference. Any parse failure (missing,
     * null or non-numeric) falls back to the default. For example, "3600000" repeats hourly.
     * WorkManager raises intervals below its 15-minute minimum.
     */
    private void startUpdateWork(Context context) {
        TTPreferenceManager pref = TTPreferenceManager.getPreferences(context);
        long updatesInterval;

        try {
            updatesInterval = Long.parseLong(pref.getString("widget_updates_interval"));
        } catch (Exception e) {
            e.printStackTrace();
            updatesInterval = WidgetConfigurationActivity.UPDATE_INTERVAL_DEFAULT;
        }

        // Each run waits until a network connection is available.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // The initial delay equals the interval, so the first background run comes one period
        // after scheduling, not right after the widget was just drawn.
        PeriodicWorkRequest updateWorkRequest =
                new PeriodicWorkRequest.Builder(WidgetUpdateWorker.class, updatesInterval, TimeUnit.MILLISECONDS)
                        .setConstraints(constraints)
                        .setInitialDelay(updatesInterval, TimeUnit.MILLISECONDS)
                        .build();

        // REPLACE drops any job already queued under this name, so repeated calls never stack
        // jobs.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                        UPDATE_WORKER_NAME,
                        ExistingPeriodicWorkPolicy.REPLACE,
                        updateWorkRequest);
    }

    private void cancelUpdateWork(Context context) {
        WorkManager.getInstance(context).cancelUniqueWork(UPDATE_WORKER_NAME);
    }

    /**
     * Static so WidgetUpdateWorker can call it without an instance. It leaves the RemoteViews
     * alone and only asks the list's factory of every placed widget to reload its data.
     */
    static public void refreshWidget(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int appWidgetIds[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_list_view);
    }

    /**
     * The same RemoteViews object is pushed twice as a partial update, so only the two visibility
     * changes reach the widgets. The spinner lasts a fixed 2000 ms, not until the data reload
     * ends.
     */
    private void showProgress(final Context context) {
        final RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.tt_widget_layout);

        mRemoteViews.setViewVisibility(R.id.tt_widget_iconRefresh, View.INVISIBLE);
        mRemoteViews.setViewVisibility(R.id.tt_widget_progressBarContainer, View.VISIBLE);

        ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
        final int[] allWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget);

        // Restore the refresh icon after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // These calls are recorded after the earlier ones, so on the second push the icon
                // ends visible and the progress container hidden.
                mRemoteViews.setViewVisibility(R.id.tt_widget_iconRefresh, View.VISIBLE);
                mRemoteViews.setViewVisibility(R.id.tt_widget_progressBarContainer, View.INVISIBLE);

                AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(allWidgetIds, mRemoteViews);
            }
        }, 2000);

        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(allWidgetIds, mRemoteViews);
    }

    /**
     * Each PendingIntent uses appWidgetId as its request code. PendingIntent matching ignores
     * extras, so without it all widgets would share one intent and FLAG_UPDATE_CURRENT would
     * overwrite the widget id.
     */
    private void setButtonsListeners(RemoteViews mRemoteViews, Context context, int appWidgetId) {
        Intent intent;
        PendingIntent pendingIntent;

        // Broadcast back to this provider, handled by the refresh case in onReceive.
        intent = new Intent(context, WidgetProvider.class);
        intent.setAction("ACTION_WIDGET_UPDATE_FROM_WIDGET_REFRESH");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mRemoteViews.setOnClickPendingIntent(R.id.tt_widget_iconRefresh, pendingIntent);

        intent = new Intent(context, WidgetConfigurationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mRemoteViews.setOnClickPendingIntent(R.id.tt_widget_iconSettings, pendingIntent);

        // The logo and footer intents are identical in action, component and data, so they resolve
        // to one shared PendingIntent.
        intent = getIntentForSymbolDetails(context, -1);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mRemoteViews.setOnClickPendingIntent(R.id.tt_widget_logo, pendingIntent);

        intent = getIntentForSymbolDetails(context, -1);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mRemoteViews.setOnClickPendingIntent(R.id.tt_widget_footer, pendingIntent);

        intent = getIntentForSymbolDetails(context, -1);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The list item template must stay mutable so the rows can fill in their own data
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From Android 12 mutability must be declared, and there the flags become FLAG_MUTABLE
        // alone, without FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_MUTABLE;
        }
        pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, flags);
        mRemoteViews.setPendingIntentTemplate(R.id.widget_list_view, pendingIntent);
    }

    /**
     * The rowId goes into the data URI, which makes intents for different rows distinct when
     * PendingIntents are matched. setComponent replaces the component set by the constructor, here
     * with the same class name.
     */
    private Intent getIntentForSymbolDetails(Context context, int rowId) {
        Intent intent = new Intent(context, SollaRoStartActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String packageName = context.getPackageName();
        intent.setComponent(new ComponentName(packageName, "com.sollaro.android.SollaRoStartActivity"));
        intent.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/rowId/"), String.valueOf(rowId)));

        return intent;
    }

    private boolean checkIfUpdatingIsEnabled(Context context) {
        TTPreferenceManager pref = TTPreferenceManager.getPreferences(context);
        return pref.hasKey("widget_updates_interval");
    }

    /**
     * Both keys are removed before the single commit, so checkIfUpdatingIsEnabled reports false
     * afterwards.
     */
    private void removeUpdateInterval(Context context) {
        TTPreferenceManager pref = TTPreferenceManager.getPreferences(context);
        pref.remove("widget_updates_interval");
        pref.remove("widget_perform_updates");

        pref.commit();
    }
}
