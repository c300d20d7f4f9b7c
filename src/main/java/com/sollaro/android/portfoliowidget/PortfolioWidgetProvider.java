/*
 * Drives the portfolio home-screen widget. It decides when to fetch a widget's chosen portfolio
 * through WorkManager, and when a portfolio is passed in, it stores that portfolio in
 * DataHolderSingleton and binds the widget's list to ListViewPortfolioWidgetService. A system
 * update without data starts a fetch unless the stored fetched flag for that portfolio and widget
 * is set, and the refresh button clears that flag first. Custom broadcasts start or cancel a
 * per-widget periodic job, and a change of portfolio reschedules the job and refetches when
 * online.
 */
package com.sollaro.android.portfoliowidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.model.Portfolio;
import com.sollaro.android.util.NetworkConnectionUtil;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;

import java.util.concurrent.TimeUnit;

public class PortfolioWidgetProvider extends AppWidgetProvider {
	/**
	 * Process-wide, not per widget: while set, a fetch request for any widget is ignored.
	 */
	public static boolean portfolioFetchingInProgress = false;
	/**
	 * Prefix of each widget's unique periodic job name; widget 7 gives
	 * portfolio_widget_update_worker7.
	 */
	public static final String UPDATE_WORKER_NAME = "portfolio_widget_update_worker";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Perform this loop procedure for each App Widget that belongs to this provider
		final int N = appWidgetIds.length;
		for (int i=0; i<N; i++) {
			int appWidgetId = appWidgetIds[i];

			// With no portfolio passed, updateAppWidget decides from the fetched flag whether to
			// start a fetch.
			updateAppWidget(context, appWidgetManager, appWidgetId, null);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super dispatches the standard widget broadcasts, such as update to onUpdate. The custom
		// actions are handled in addition.
		super.onReceive(context, intent);
		 if ("PORTFOLIO_WIDGET.REFRESH_WIDGET".equals(intent.getAction())) {
			 // -1 marks a missing widget id, and such a refresh does nothing.
			 int widgetId = intent.getIntExtra("WIDGET_ID_KEY", -1);			 
			 if (widgetId != -1){
				 String portfolioId = PortfolioWidgetUtil.getSelectedPorfolioId(context, widgetId);
				 PortfolioWidgetUtil.setPortfolioDataFetched(context, portfolioId, widgetId, false);
				 fetchPortfolioData(context, portfolioId, widgetId);
			 }
		 } else 
			 if ("PF_CHANGED_ACTION".equals(intent.getAction())){
				 // The periodic update, when on, follows the newly chosen portfolio.
				 if (TTPreferenceManager.getPreferences(context).hasKey("widget_updates_interval")) {
					 startUpdateWork(context, intent.getIntExtra("WIDGET_ID_KEY", -1));
				 }
				 // When offline only the schedule is updated, and no immediate fetch is enqueued.
				 if (NetworkConnectionUtil.isOnline(context)){
					 int widgetId = intent.getIntExtra("WIDGET_ID_KEY", -1);
					 String portfolioId = PortfolioWidgetUtil.getSelectedPorfolioId(context, widgetId);
					 fetchPortfolioData(context, portfolioId, widgetId);
				 }
			} else if ("ACTION_START_UPDATES".equals(intent.getAction())) {
				startUpdateWork(context, intent.getIntExtra("WIDGET_ID_KEY", -1));
			} else if ("ACTION_STOP_UPDATES".equals(intent.getAction())) {
				// Uses the same name that startUpdateWork built, so only this widget's job stops.
				WorkManager.getInstance(context).cancelUniqueWork(UPDATE_WORKER_NAME + intent.getIntExtra("WIDGET_ID_KEY", -1));
			}
	}

	/**
	 * Schedules the widget's periodic fetch of its chosen portfolio at the stored interval, one
	 * named job per widget. REPLACE restarts a schedule already there with the new values.
	 */
	private static void startUpdateWork(Context context, int widgetId) {
		// Kept when the stored value is missing or not a number; the parse failure is reported,
		// not rethrown. The value is read as milliseconds.
		long interval = PortfolioWidgetSettingsActivity.UPDATE_INTERVAL_DEFAULT;
		try {
			interval = Long.parseLong(TTPreferenceManager.getPreferences(context).getString("widget_updates_interval"));
		} catch (Exception e) {
			TTHandledException.action("PortfolioWidgetProvider startUpdateWork ", e);
		}
		// The portfolio id is fixed into the job's input here, so a job scheduled earlier keeps
		// fetching the portfolio chosen at that time.
		Data inData = new Data.Builder().putInt("WIDGET_ID_KEY", widgetId).putString("PORTFOLIO_ID_KEY", PortfolioWidgetUtil.getSelectedPorfolioId(context, widgetId)).build();
		// The first run waits one full interval, so scheduling does not itself fetch, and runs
		// wait for a network connection; WorkManager raises intervals below its fifteen-minute
		// minimum.
		PeriodicWorkRequest work = new PeriodicWorkRequest.Builder(PortfolioWidgetUpdateWorker.class, interval, TimeUnit.MILLISECONDS)
				.setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
				.setInitialDelay(interval, TimeUnit.MILLISECONDS).setInputData(inData).build();
		WorkManager.getInstance(context).enqueueUniquePeriodicWork(UPDATE_WORKER_NAME + widgetId, ExistingPeriodicWorkPolicy.REPLACE, work);
	}
 	
	/**
	 * Rebuilds the whole widget layout with its three click targets; when portfolio is null this
	 * pass binds no list and may start a fetch instead.
	 */
	public static void updateAppWidget (final Context context, final AppWidgetManager appWidgetManager, int appWidgetId, Portfolio portfolio){
		Log.d("ttd", "portfolio wodget provider updateAppWidget");
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.portfolio_widget);
		if (portfolio == null) {
			String portfolioId = PortfolioWidgetUtil.getSelectedPorfolioId(context, appWidgetId);
			if (!PortfolioWidgetUtil.getPortfolioDataFetched(context, portfolioId, appWidgetId)){
				fetchPortfolioData(context, portfolioId, appWidgetId);
			}
		} else {
			Log.d("ttd", "portfolio wodget provider poziva showPortfolioData");
			showPortfolioData (context, views, portfolio, appWidgetId, appWidgetManager);
		}
		
		Intent settingsIntent = new Intent(context, PortfolioWidgetSettingsActivity.class);
		settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Using the intent's own URI as data makes it distinct per widget, so FLAG_UPDATE_CURRENT
		// with the shared request code does not merge PendingIntents across widgets.
		settingsIntent.setData(Uri.parse(settingsIntent.toUri(Intent.URI_INTENT_SCHEME)));
		PendingIntent settingsPendingIntent = PendingIntent.getActivity(context, 101, settingsIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.tt_widget_iconSettings, settingsPendingIntent);
		
		Intent refreshIntent = new Intent(context, PortfolioWidgetProvider.class);
		refreshIntent.setAction("PORTFOLIO_WIDGET.REFRESH_WIDGET");
		refreshIntent.putExtra("WIDGET_ID_KEY", appWidgetId);
		refreshIntent.setData(Uri.parse(refreshIntent.toUri(Intent.URI_INTENT_SCHEME)));
		PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 102, refreshIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.tt_widget_iconRefresh, refreshPendingIntent);
		
		Intent activityIntent = new Intent (context, SollaRoStartActivity.class);
		activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Carries nothing per widget, so every widget can share this one PendingIntent.
		PendingIntent activityPendingIntent = PendingIntent.getActivity(context, 103, activityIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.tt_widget_logo, activityPendingIntent);
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
	
	// starts a background fetch of the portfolio unless one is already running
	private static void fetchPortfolioData (Context context, String portfolioId, int widgetId){
		if (!portfolioFetchingInProgress) {
    		portfolioFetchingInProgress = true;
    		showProgress(context);
    		// The worker gets the widget id and portfolio id as its input data.
    		Data inData = new Data.Builder().putInt("WIDGET_ID_KEY", widgetId).putString("PORTFOLIO_ID_KEY", portfolioId).build();
    		OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(PortfolioWidgetUpdateWorker.class).setInputData(inData).build();
    		WorkManager.getInstance(context).enqueue(work);
	   }
	}
	
	private static void showPortfolioData (Context context, RemoteViews views, Portfolio portfolio, int appWidgetId, AppWidgetManager appWidgetManager){
		DataHolderSingleton holderSingleton = DataHolderSingleton.getInstance();
		// Saved before binding, so the factory for this intent finds the portfolio by its id.
		holderSingleton.savePortfolio(portfolio);
		
		Intent intent = new Intent(context.getApplicationContext(), ListViewPortfolioWidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.putExtra("PORTFOLIO_ID_KEY", portfolio.id);
		// A distinct URI per widget and portfolio keeps the host from reusing a factory bound to
		// another widget's intent.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		views.setRemoteAdapter(R.id.portfolio_widget_list_view, intent);
		
		// Makes a factory that already exists call onDataSetChanged and reload the portfolio from
		// the holder.
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.portfolio_widget_list_view);
		appWidgetManager.updateAppWidget(appWidgetId, views);
		
	}
	
	private static void showProgress(final Context context) {
		// A partial update changes only these two visibilities on every widget of this provider,
		// leaving the rest of each layout as it was.
		final RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.portfolio_widget);
		mRemoteViews.setViewVisibility(R.id.tt_widget_iconRefresh, View.INVISIBLE);
    	mRemoteViews.setViewVisibility(R.id.tt_widget_progressBarContainer, View.VISIBLE);
		ComponentName thisAppWidget = new ComponentName(context, PortfolioWidgetProvider.class);
		final int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(thisAppWidget);
		// The refresh icon returns after 2000 ms whether or not the fetch has finished.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mRemoteViews.setViewVisibility(R.id.tt_widget_iconRefresh, View.VISIBLE);
		    	mRemoteViews.setViewVisibility(R.id.tt_widget_progressBarContainer, View.INVISIBLE);
				AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetIds, mRemoteViews);
			}
		}, 2000);
		// Sent now with the progress state; the delayed runnable later reuses the same RemoteViews
		// to switch back.
		AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetIds, mRemoteViews);
	}

}
