/*
 * Builds and refreshes a home-screen news list widget. updateAppWidget binds the list view to
 * NewsWidgetService, wires the refresh button and the empty view to a broadcast back to this
 * provider, and sets a click template that opens news in an activity. When that broadcast arrives,
 * onReceive shows a spinner for two seconds and asks the widget manager to reload the list data,
 * or shows a toast when offline.
 */
package com.sollaro.android.newswidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.view.View
import android.widget.RemoteViews
import android.widget.Toast
import com.sollaro.android.R
import com.sollaro.android.SollaRoStartActivity
import com.sollaro.android.news.NewsActivity
import com.sollaro.android.util.NetworkConnectionUtil

/**
 * Implementation of App Widget functionality.
 */
class NewsWidgetProvider : AppWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
    ) {
        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        if (intent == null) return
        // Falls back to INVALID_APPWIDGET_ID when the extra is absent, as in broadcasts that
        // setRefresh did not build; those have other actions and skip the when.
        val widgetId = intent.getIntExtra("widgetID", AppWidgetManager.INVALID_APPWIDGET_ID)
        when (intent.action) {
            "action refresh news widget" -> {
                if (NetworkConnectionUtil.isOnline(context)) {
                    showProgressBar(context, widgetId)
                    // This makes the list's RemoteViewsFactory run onDataSetChanged, which fetches
                    // the news again.
                    AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(
                        widgetId,
                        R.id.news_widget_list_view
                    )
                } else {
                    Toast.makeText(context, R.string.tt_network_not_available, Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
    }

    internal fun updateAppWidget(
        context: Context, appWidgetManager: AppWidgetManager,
        appWidgetId: Int
    ) {
        // Construct the RemoteViews object
        val views = RemoteViews(context.packageName, R.layout.news_widget)
        val intent = Intent(context, NewsWidgetService::class.java)
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        // Extras are ignored when intents are compared, so the intent is encoded into its own data
        // URI; this keeps adapter intents for different widget ids distinct.
        intent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))
        views.setRemoteAdapter(R.id.news_widget_list_view, intent)
        views.setEmptyView(R.id.news_widget_list_view, R.id.news_widget_empty_view)
        // The refresh button and the empty view send the same refresh broadcast, so an empty list
        // can be retried by tapping it.
        setRefresh(R.id.news_widget_refresh, context, views, appWidgetId)
        setRefresh(R.id.news_widget_empty_view, context, views, appWidgetId)
        setNewsDetailsPendingIntent(context, views)

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(
            appWidgetId,
            views
        )
        // Requests a data reload right after the adapter is attached, so every onUpdate also
        // fetches news again.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.news_widget_list_view)
    }

    private fun setRefresh(targetViewId: Int, context: Context, views: RemoteViews, appWidgetId: Int) {
        val refreshIntent = Intent(context, NewsWidgetProvider::class.java)
        refreshIntent.action = "action refresh news widget"
        refreshIntent.putExtra("widgetID", appWidgetId)
        // Request code per widget, so each widget keeps its own widgetID extra
        val pendingRefreshIntent = PendingIntent.getBroadcast(
            context, appWidgetId, refreshIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        views.setOnClickPendingIntent(targetViewId, pendingRefreshIntent)
    }

    private fun setNewsDetailsPendingIntent(context: Context, views: RemoteViews) {
        // On 10-inch tablets a row click opens SollaRoStartActivity instead of NewsActivity; both
        // receive the same action, flags and data.
        val intentClass = if (SollaRoStartActivity.is10inchTablet) {
            SollaRoStartActivity::class.java
        } else {
            NewsActivity::class.java
        }
        val newsLanchInten = Intent(context, intentClass).apply {
            action = "ACTION_OPEN_NEWS_DETAILS"
            flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            data = Uri.parse("tt_widget://newsWidget/")
        }

        // From Android 12 the template must be mutable so each row's fill-in intent, carrying
        // WIDGET_NEWS_ID, can be merged into it; older versions use FLAG_UPDATE_CURRENT.
        val mutableFlag =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE
            else PendingIntent.FLAG_UPDATE_CURRENT
        val pendingIntent =
            PendingIntent.getActivity(context, 0, newsLanchInten, mutableFlag)

        // Rows only supply fill-in extras; this template gives the target, action and flags for
        // every row click.
        views.setPendingIntentTemplate(R.id.news_widget_list_view, pendingIntent)
    }

    private fun showProgressBar(context: Context?, widgetId: Int) {
        context?.let {
            val views = RemoteViews(context.packageName, R.layout.news_widget)
            views.setViewVisibility(R.id.news_widget_refresh, View.INVISIBLE)
            views.setViewVisibility(R.id.news_widget_progressBar, View.VISIBLE)
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, views)
            // The same RemoteViews is reused after the delay to swap the visibilities back, so the
            // spinner hides after a fixed two seconds, not when loading ends.
            Handler().postDelayed({
                views.setViewVisibility(R.id.news_widget_refresh, View.VISIBLE)
                views.setViewVisibility(R.id.news_widget_progressBar, View.INVISIBLE)
                AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, views)
            }, 2000)
        }
    }

    override fun onDisabled(context: Context) {
    }

    override fun onEnabled(context: Context) {
    }
}
