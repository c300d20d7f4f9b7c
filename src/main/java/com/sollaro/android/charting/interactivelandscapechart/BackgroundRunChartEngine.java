/*
 * Defers a chart redraw. The background step does no work, so the task's only effect is
 * onPostExecute, which runs on the UI thread once the task finishes and optionally resets the
 * view's bounds, then redraws and invalidates it.
 */
package com.sollaro.android.charting.interactivelandscapechart;

import android.os.AsyncTask;

import com.sollaro.android.charting.InteractiveFinanceChartingView;

/**
 * The BackgroundRunChartEngine redraws the chart view once the task has run,
 * optionally resetting its bounds first.
 */
public class BackgroundRunChartEngine extends AsyncTask <Void, Void, Void> {

	/**
	 * Passed unchanged to interactiveRedraw.
	 */
	boolean isCacheOK;
	boolean resetBounds = false;
	private final InteractiveFinanceChartingView chartingView;
	
	BackgroundRunChartEngine(boolean cacheOk, InteractiveFinanceChartingView chartingView){
		this.isCacheOK = cacheOk;
		this.chartingView = chartingView;
	}

	BackgroundRunChartEngine(boolean cacheOk, boolean resetBounds, InteractiveFinanceChartingView chartingView){
		this.isCacheOK = cacheOk;
		this.resetBounds = resetBounds;
		this.chartingView = chartingView;
	}
	
	
	@Override
	protected void onPostExecute(Void result) {
		// Bounds are reset before the redraw so that the redraw uses them; invalidate then
		// schedules the repaint.
		if (resetBounds)
			chartingView.resetBounds();
		chartingView.interactiveRedraw(isCacheOK);
		chartingView.invalidate();
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}

}
