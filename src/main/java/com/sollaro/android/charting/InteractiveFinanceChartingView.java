/*
 * Draws an interactive finance chart through an InteractiveChartEngine that is built lazily in
 * drawChart and dropped when the view size changes or stopChartEngine runs; interactiveRedraw
 * builds a fresh one at once. Each draw pass lets the engine paint, hides the progress bar once
 * doOnDraw returns true, then overlays the active tool: ratio changer, crosshair, trend line in
 * progress, or existing trend lines alone for the default zoom tool. Touch events go to per-tool
 * processors that receive this view and the current engine. resetBounds, moveChartToTheEnd,
 * getChartBitmap and prepareBitmap dereference chartEngine directly, so a draw pass or
 * interactiveRedraw must have created it first.
 */
package com.sollaro.android.charting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sollaro.android.charting.chartengine.InteractiveChartEngine;
import com.sollaro.android.charting.chartengine.data.DataSource;
import com.sollaro.android.charting.interactivelandscapechart.TrendLineToolsHandler;
import com.sollaro.android.charting.tools.chartratio.ChartRatioChangeEventProcessor;
import com.sollaro.android.charting.tools.crosshair.CrosshairDrawer;
import com.sollaro.android.charting.tools.crosshair.CrosshairEventProcessor;
import com.sollaro.android.charting.tools.trendline.TrendLineDrawer;
import com.sollaro.android.charting.tools.trendline.TrendLineEventProcessor;
import com.sollaro.android.charting.tools.zoom.ZoomToolEventProcessor;

import java.util.Date;

public class InteractiveFinanceChartingView extends FinanceChartingView {
	
	/**
	 * Null until the first qualifying draw pass, and again after a size change or stopChartEngine;
	 * addNewBar and addNewTick check for null, most other callers do not.
	 */
	private InteractiveChartEngine chartEngine;

	public Context context; 
	
	public InteractiveFinanceChartingView(Context context) {
		super(context);
		this.context = context;
	}

	public InteractiveFinanceChartingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * Size seen on the last draw pass, compared on the next one to detect a resize.
	 */
	int previousWidth = 0;
	int previousHeight = 0;
	
	private ChartRatioChangeEventProcessor chartRatioChangeEventProcessor;
	private ZoomToolEventProcessor zoomToolEventProcessor;
	/**
	 * While true, drawChart paints the ratio changer instead of any touch tool overlay.
	 */
	private boolean ratioChangingMode = false;
	/**
	 * Created with the view, unlike the other processors, so setOHLCDataTextViews can hand it the
	 * text views before any touch arrives.
	 */
	private CrosshairEventProcessor crosshairEventProcessor = new CrosshairEventProcessor();
	private TrendLineToolsHandler trendLineToolsHandler;
	
	@Override
	protected void drawChart(Canvas canvas1) {
		int width = this.getWidth();
		int height = this.getHeight();
		
		// On a phone a portrait view returns before an engine is built, e.g. 480 wide by 800 high
		// draws nothing.
		if (!isTablet) {
			if (width < height) {
				// avoid drawing chart in portrait mode on smart devices
				return;
			}
		}
		
		// Dropping the engine makes the block below rebuild it at the new dimensions.
		if (width != previousWidth || height != previousHeight) {			
			// dimensions changed, invalidate the chart engine
			chartEngine = null;
		}
		
		previousWidth = getWidth(); // visible width
		previousHeight = getHeight(); // visible height
		
		// The view size stands as screen size unless the display lookup below succeeds; a failure
		// is logged and the view size kept.
		screenWidth  = width;
		screenHeight = height;
		try {
			Display display = ((WindowManager)context.getSystemService("window")).getDefaultDisplay();
			display.getMetrics(metrics);
		    screenWidth  = display.getWidth();
		    screenHeight = display.getHeight();
		} catch (Exception ex) {
			Log.e("ttd", "InteractiveFinanceChartingView,drawChart  " + ex.toString());
		}
		
		
		// Shown on every pass; each drawFor method hides it again once the engine reports a
		// finished draw.
		if (progressBarHolder != null) {
			progressBarHolder.setProgresBarVisibility(View.VISIBLE);
		}
		if (chartEngine == null) {
			this.myWidth = width;
			this.myHeight = height;
			// A zero size falls back to the screen-based values, e.g. screenHeight 800 gives a
			// height of 760.
			if (myWidth == 0) {
				//if for some reason, width and height are not yet set from controller,
				//try to correct them.
				myWidth = getCorrectedWidthForInteractiveChartEngine();
			}
			if (myHeight == 0 ) {
				myHeight = getCorrectedHeightForInteractiveChartEngine();
			}
			chartEngine = new InteractiveChartEngine(this, context, dataProvider, CE_TEMPLATE, 
										   commandLineComposer.getWorkingCommand(), myWidth, myHeight, useCachedData, bounds, symbolName);
			// Whenever a new engine is built here, trend lines are saved, cleared and read back,
			// in that order.
			TrendLineDrawer.getInstance().saveExistingTrendLines();
			TrendLineDrawer.getInstance().resetTrendLines();
			TrendLineDrawer.getInstance().readTrendLines();
		}
		// Ratio changing mode takes priority over whichever touch tool is selected.
		if (ratioChangingMode) {
			drawForChartRatioChanging(canvas1);
		} else {
			if (currentTouchTool == CROSSHAIR_TOOL) {
				drawForCrosshairTool(canvas1);
			} else if (currentTouchTool == TRENDLINE_DRAW_TOOL) {
				drawForTrendlineDrawTool(canvas1);
			} else {
				drawForDefaultZoomTool(canvas1);
			}
		}
	}
	
	@Override
	protected boolean processChartRatioChangeEvent(MotionEvent event) {
		// Created on the first ratio change event and reused afterwards.
		if (chartRatioChangeEventProcessor == null) {
			chartRatioChangeEventProcessor = new ChartRatioChangeEventProcessor();
		}
		return chartRatioChangeEventProcessor.processChartRatioChangeEvent(event, this, chartEngine, commandLineComposer);
	}
	
	/**
	 * Will make the chart redrawn in all touches, and draw then the ratio changer
	 * exclusively until it remain in ratio changing mode.
	 * @param mode ratio changing mode
	 */
	public void chartRatioChangedMode(boolean mode) {
		this.ratioChangingMode = mode;
	}
	
	private void drawForChartRatioChanging(Canvas chartCanvas) {
		if (chartEngine.doOnDraw(chartCanvas)) {
			if (progressBarHolder != null) {
				progressBarHolder.setProgresBarVisibility(View.INVISIBLE);
			}
		}
		chartRatioChangeEventProcessor.draw(chartCanvas);
	}
	
	private void drawForDefaultZoomTool(Canvas chartCanvas) {
		if (chartEngine.doOnDraw(chartCanvas)) {	
			// The drawing cache is enabled only after the engine reports a complete draw.
			this.setDrawingCacheEnabled(true);
			if (progressBarHolder != null) {
				progressBarHolder.setProgresBarVisibility(View.INVISIBLE);
			}
		}
		TrendLineDrawer.getInstance().drawExistingTrendLines(chartCanvas, chartEngine);
	}
	
	@Override
	protected boolean processZoomMoveEvent(MotionEvent event) {
		// Created on the first zoom move event and reused afterwards.
		if (zoomToolEventProcessor == null) {
			zoomToolEventProcessor = new ZoomToolEventProcessor();
		}
		return zoomToolEventProcessor.processZoomMoveEvent(event, this, toolsHolder, chartEngine);
	}
	
	public void setOHLCDataTextViews(View ohlcGroup, TextView cursorDateText, TextView ohlcDataGroup) {
		crosshairEventProcessor.setOHLCDataTextViews(ohlcGroup, cursorDateText, ohlcDataGroup);
	}
	
	private void drawForCrosshairTool(Canvas chartCanvas) {
		if (chartEngine.doOnDraw(chartCanvas)) {
			if (progressBarHolder != null) {
				progressBarHolder.setProgresBarVisibility(View.INVISIBLE);
			}
		}
		// Crosshair is drawn before the trend lines, so the lines are painted over it.
		CrosshairDrawer.drawCrosshair(locale, chartCanvas, toolsHolder, crosshairEventProcessor, chartEngine);
		TrendLineDrawer.getInstance().drawExistingTrendLines(chartCanvas, chartEngine);
	}
	
	@Override
	protected boolean processCrossEvent(MotionEvent event) {
		return crosshairEventProcessor.processCrossEvent(event, this, toolsHolder, chartEngine);
	}
	
	public void setTrendLineToolsHandler(TrendLineToolsHandler handler) {
		this.trendLineToolsHandler = handler;
	}
	
	private void drawForTrendlineDrawTool(Canvas chartCanvas) {
		if (chartEngine.doOnDraw(chartCanvas)) {
			if (progressBarHolder != null) {
				progressBarHolder.setProgresBarVisibility(View.INVISIBLE);
			}
		}
		
		// The line being drawn comes first, then the already saved lines on top.
		TrendLineDrawer.getInstance().drawCurrentTrendLine(chartCanvas, chartEngine, trendLineToolsHandler);
		TrendLineDrawer.getInstance().drawExistingTrendLines(chartCanvas, chartEngine);
	}
	
	@Override
	protected boolean processTrendLineDrawEvent(MotionEvent event) {
		return TrendLineEventProcessor.getInstance().processTrendLineDrawEvent(event, this, toolsHolder, chartEngine, trendLineToolsHandler);
	}
	
	@Override
	public void afterDataReceived(DataSource ds)
	{
	}
	
	@Override
	protected void stopChartEngine() {
		chartEngine = null;
	}
	
	public void resetBounds() {
		// The engine's bounds are reset and the view's copy cleared, so a later rebuild does not
		// restore the old bounds.
		chartEngine.resetBounds();
	    bounds = null;
	}
	
	public void moveChartToTheEnd() {
		chartEngine.moveChartToTheEnd();
	}

	/**
	 * Ignored while no engine exists; otherwise the bar goes to the engine and invalidate
	 * schedules a redraw.
	 */
	public void addNewBar(Date d,String open, String high, String low, String close, String vol)
	{
		if (chartEngine != null)
		{
			chartEngine.addNewBar(d, open, high, low, close, vol);
			this.invalidate();
		}
	} 
	
	public void addNewTick(Date d, String lst, String vol)
	{
		if (chartEngine != null)
		{
			chartEngine.addNewTick(d, lst, vol);
			this.invalidate();
		}
	} 
	
	public Bitmap getChartBitmap() {
		return chartEngine.getChartBitmap();
	}
	
	public InteractiveChartEngine getChartEngine() {
		return chartEngine;
	}
	
	private int getCorrectedWidthForInteractiveChartEngine() {
		return this.screenWidth;
	}
	
	/**
	 * Uses 95 percent of the screen height, e.g. 1280 becomes 1216.
	 */
	private int getCorrectedHeightForInteractiveChartEngine() {
		return (int)(0.95f * this.screenHeight);
	}
	
	@Override
	protected void afterDraw() {
		// Any exception, such as from a null engine or toolsHolder, is swallowed and leaves the
		// button as it was.
		try {
			if (chartEngine.isChartOnTheEnd()) {
				toolsHolder.setMoveToTheEndButtonVisibility(View.INVISIBLE);
			} else {
				toolsHolder.setMoveToTheEndButtonVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
		}
	}
	
	/**
	 * The parameter shadows the field of the same name, and it is the parameter that goes to the
	 * new engine.
	 */
	public void interactiveRedraw(boolean useCachedData) {

		// Bounds and size are carried over from the old engine when one exists, so the rebuilt
		// chart keeps its view range and dimensions.
		if (chartEngine != null) {
			if (chartEngine.boundsExists()) {
				bounds = chartEngine.getBounds();
			} else {
				bounds = null;
			}
		}
		if (chartEngine != null) {
			myWidth = chartEngine.getWidth();
		} else {
			myWidth = this.getWidth(); 
		}
		if (chartEngine != null) {
			myHeight = chartEngine.getHeight();
		} else {
			myHeight = this.getHeight();
		}
		if (myWidth == 0 ) {
			myWidth = getCorrectedWidthForInteractiveChartEngine();
		}
		if (myHeight == 0) {
			myHeight = getCorrectedHeightForInteractiveChartEngine();
		}
		
		// Built at once rather than on the next draw pass; trend line pixel positions are reset to
		// be recomputed against the new engine.
		chartEngine = new InteractiveChartEngine(this, context, dataProvider, CE_TEMPLATE, 
				   commandLineComposer.getWorkingCommand(), myWidth, myHeight, useCachedData, bounds, symbolName);
			TrendLineDrawer.getInstance().resetTrendLinesPixelsSpace();
			
			if (progressBarHolder != null) {
				progressBarHolder.setProgresBarVisibility(View.VISIBLE);
			}
		
	}	
	
	public void prepareBitmap()
	{
		this.chartEngine.prepareBitmap();
	}
	
	 /**
	  * Swaps so width is at least height, then widens to the larger of h and w and shrinks height
	  * by the same amount: myWidth 400, myHeight 800 become 800 by 400, then h 1024 and w 600 give
	  * 1024 by 176.
	  */
	 private void setDimensions(int h,int w)
	    {
	    	int widthTemp;
	    	if (this.myHeight > myWidth)
	    	{
	    		widthTemp = this.myHeight;
	    		myHeight = myWidth;
	    		myWidth = widthTemp;
	    	}
	    	int biggerSize = Math.max(h, w);
	    	if (biggerSize > myWidth)
	    	{
	    		int diff = biggerSize - myWidth;
	    		myWidth = biggerSize;
	    		myHeight = myHeight - diff;
	    	}
	    }
	 
}
