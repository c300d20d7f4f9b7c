/*
 * Background job that refreshes one widget's portfolio data. doWork reads the widget id and
 * portfolio id from its input data and starts a portfolio page task with a PortfolioDataCallBack
 * bound to that widget. When the portfolio arrives, the callback clears the provider's in-progress
 * flag, redraws the widget and records the fetch for that portfolio and widget.
 */
package com.sollaro.android.portfoliowidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.sollaro.android.model.Portfolio;
import com.sollaro.android.portfolio.asynctasks.BackgroundPortfolioPageAsyncTask;

public class PortfolioWidgetUpdateWorker extends Worker {

    public PortfolioWidgetUpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        int widgetId = getInputData().getInt(PortfolioWidgetUtil.WIDGET_ID_KEY,-1);
        String portfolioId = getInputData().getString(PortfolioWidgetUtil.PORTFOLIO_ID_KEY);
        // With either input missing (-1 or null), nothing is fetched, yet the job still returns
        // success, so WorkManager does not retry it.
        if (widgetId != -1 && portfolioId != null) {
            BackgroundPortfolioPageAsyncTask portfolioTask = new BackgroundPortfolioPageAsyncTask(getApplicationContext(), portfolioId, new PortfolioDataCallBack(widgetId));
            portfolioTask.executeParallel();
        }
        return Result.success();
    }

    /**
     * An inner, non-static class, so it can use the enclosing worker's application context.
     */
    public class PortfolioDataCallBack {
        private int widgetId;

        public PortfolioDataCallBack(int _widgetId) {
            widgetId = _widgetId;
        }

        public void onPortfolioFetched(Portfolio portfolio) {
            Context context = getApplicationContext();

            PortfolioWidgetProvider.portfolioFetchingInProgress = false;

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            Log.d("ttd", "PortfolioWidgetUpdateWorker onPortfolioFetched bice pozvan PortfolioWidgetProvider.updateAppWidge");

            PortfolioWidgetProvider.updateAppWidget(context, appWidgetManager, widgetId, portfolio);
            PortfolioWidgetUtil.setPortfolioDataFetched(context, portfolio.id, widgetId, true);

        }
    }
}
