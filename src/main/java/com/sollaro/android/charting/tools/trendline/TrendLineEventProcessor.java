/*
 * Turns chart touch events into trend line actions through one shared instance. Every event
 * records its position. A press either arms drawing of a new line or hit-tests existing lines
 * through TrendLineDrawer and sets that drawer's mode. A release either treats the gesture as a
 * tap that toggles the chart toolbars or commits the line through
 * addCurrentDrawnTrendLineToVector. Positions and the selection flag hold between one press and
 * its release and are cleared afterwards.
 */
package com.sollaro.android.charting.tools.trendline;

import android.view.MotionEvent;
import android.view.View;

import com.sollaro.android.charting.InteractiveFinanceChartingView;
import com.sollaro.android.charting.chartengine.InteractiveChartEngine;
import com.sollaro.android.charting.interactivelandscapechart.IToolsHolder;
import com.sollaro.android.charting.interactivelandscapechart.TrendLineToolsHandler;

public class TrendLineEventProcessor
{
	public static int EDITING_LINES = 1,
	DRAWING_NEW_LINES = 0;
	
	//positions in pixels
	public float pressX = 0, pressY = 0, currentX = 0, currentY = 0;
	/**
	 * Starts as DRAWING_NEW_LINES; every release sets EDITING_LINES, and nothing in this class
	 * sets it back.
	 */
	public int mode = DRAWING_NEW_LINES;
	/**
	 * Set when a press hits a line, so that gesture's release is never read as a toolbar tap.
	 */
	boolean lineSelected = false;
	private TrendLineToolsHandler trendLineToolsHandler;


	private static TrendLineEventProcessor thisInstance = null;
	
	public static TrendLineEventProcessor getInstance()
	{
		if(thisInstance == null)
		{
			thisInstance = new TrendLineEventProcessor();
		}
		return thisInstance;
	}
	
	private TrendLineEventProcessor()
	{
		
	}
	
	/**
	 * Keeps the handler for setSelectedTrendLineToolsLayoutVisibility and returns true so the view
	 * consumes the gesture; move events only update the current position before the redraw.
	 */
	public boolean processTrendLineDrawEvent(MotionEvent event,
                                             InteractiveFinanceChartingView chartingView,
                                             IToolsHolder toolsHolder,
                                             InteractiveChartEngine chartEngine,
                                             TrendLineToolsHandler trendLineToolsHandler) 
	{
		
		this.trendLineToolsHandler = trendLineToolsHandler;
		currentX = event.getX(); 
    	currentY = event.getY();
    	
		

		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			processDown(event);
		}
		else if(event.getAction()==MotionEvent.ACTION_UP)
		{
			processUp(event,
                    toolsHolder, chartEngine,
                    trendLineToolsHandler);
		}

		
		chartingView.invalidate();
		return true;
	}

	private void processDown(MotionEvent event) 
	{
		TrendLineDrawer trendLineDrawer = TrendLineDrawer.getInstance();
		///find if line is selected
		if(mode == EDITING_LINES)
		{
			// Endpoints are tested first, then the half-line point, then the line body, so a press
			// that matches several picks the mode of the earliest check.
			if(trendLineDrawer.pressOnLineEnd(currentX, currentY))
			{
				trendLineToolsHandler.setSelectedTrendLineToolDialogVisibility(View.VISIBLE);
				trendLineToolsHandler.setIconsAsLinesProperties(TrendLineDrawer.getInstance().currentSelectedTrendLine);
				trendLineDrawer.mode = trendLineDrawer.LINE_EDITING_MODE;
				lineSelected = true;
			}
			else if(trendLineDrawer.pressOnHalfLine(currentX, currentY))
			{
				trendLineToolsHandler.setSelectedTrendLineToolDialogVisibility(View.VISIBLE);
				trendLineToolsHandler.setIconsAsLinesProperties(TrendLineDrawer.getInstance().currentSelectedTrendLine);
				trendLineDrawer.mode = trendLineDrawer.LINE_EDITING_PARALLEL_SPAN_MODE;
				lineSelected = true;
			}
			else if(trendLineDrawer.pressOnLine(currentX, currentY))
			{
				trendLineToolsHandler.setSelectedTrendLineToolDialogVisibility(View.VISIBLE);
				trendLineToolsHandler.setIconsAsLinesProperties(TrendLineDrawer.getInstance().currentSelectedTrendLine);
				trendLineDrawer.mode = trendLineDrawer.LINE_MOVING_MODE;
				lineSelected = true;
			}
			else
			{
				trendLineToolsHandler.setSelectedTrendLineToolDialogVisibility(View.INVISIBLE);
				trendLineDrawer.mode = trendLineDrawer.UNDEFINED_MODE;
			}
			
		}//close if(mode == EDITING_LINES)
		
		if(mode == DRAWING_NEW_LINES)
		{
			trendLineDrawer.mode = trendLineDrawer.LINE_DRAWING_MODE;
			trendLineToolsHandler.setDefaultIconsForNewLine();
		}
		
		pressX = event.getX();
		pressY =  event.getY();
		
	}

	public void setSelectedTrendLineToolsLayoutVisibility(int visibility)
	{
		trendLineToolsHandler.setSelectedTrendLineToolDialogVisibility(visibility);

		if(visibility == View.VISIBLE){
			trendLineToolsHandler.setIconsAsLinesProperties(TrendLineDrawer.getInstance().currentSelectedTrendLine);
		}
	}
	

    private void processUp(MotionEvent event,
                           IToolsHolder toolsHolder,
                           InteractiveChartEngine chartEngine,
                           TrendLineToolsHandler trendLineToolsHandler)
    {
    	// A quick or nearly still release with no line selected toggles the tools and puts the
    	// handler in edit mode; any other release commits the line through the drawer.
    	if(shouldSwitchDateRangeToolsVisibility(event) && !lineSelected) {    		
			toolsHolder.switchDateRangeToolsVisibility();
			toolsHolder.switchMovingToolsVisibility();
			toolsHolder.switchSettingsButtonVisibility();
			
			trendLineToolsHandler.setSelectedTrendLineToolDialogVisibility(View.INVISIBLE);
			trendLineToolsHandler.setTrendLineEditMode();    		    	
    	} else {
    		TrendLineDrawer.getInstance().addCurrentDrawnTrendLineToVector(chartEngine.getBarPointConverter(),  trendLineToolsHandler);	
		}
    	
    	pressX = 0;
    	pressY = 0;
    	currentX = 0;
    	currentY = 0;
    	mode = EDITING_LINES;
		lineSelected = false;
    }

	/**
	 * A release counts as a tap if the gesture was shorter than 100 ms, or if it ends under 10 px
	 * from the press on both axes. For example, a press at (100,200) and a release at (105,206)
	 * after 300 ms gives offsets of 5 and 6, which is a tap. currentX already holds the release
	 * point when this runs.
	 */
	private boolean shouldSwitchDateRangeToolsVisibility(MotionEvent event) {
		if (((event.getEventTime()-event.getDownTime()<100))) {
			return true;
		} else {
			return Math.abs(currentX - pressX)< 10 && Math.abs(currentY - pressY) < 10;
		}
	}
}
