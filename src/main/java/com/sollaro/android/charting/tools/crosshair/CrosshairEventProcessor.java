/*
 * Turns touch events on the chart into the crosshair point and active flag that CrosshairDrawer
 * reads. A press shows the optional value layout and prepares the view's bitmap, then falls
 * through with every other non-release event to store the touch point and redraw. A release clears
 * the point to (0,0), hides and empties the rows, and toggles the tool buttons when the touch
 * lasted under 200 ms.
 */
package com.sollaro.android.charting.tools.crosshair;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sollaro.android.charting.InteractiveFinanceChartingView;
import com.sollaro.android.charting.chartengine.InteractiveChartEngine;
import com.sollaro.android.charting.interactivelandscapechart.IToolsHolder;

public class CrosshairEventProcessor {

	public float crossX;
	public float crossY = 0;
	public boolean crossToolActive = false;
	public View layout;
	public TextView firstRow;
	public TextView secondRow;
	private long downTime;
	private long upTime;
	
	public boolean processCrossEvent(MotionEvent event, InteractiveFinanceChartingView view, IToolsHolder toolsHolder, InteractiveChartEngine ce){
		if(event.getAction() == MotionEvent.ACTION_DOWN){	
			if(layout!=null){
				layout.setVisibility(View.VISIBLE);
			}
			crossToolActive = true;
			view.prepareBitmap();
		}
		if(event.getAction() == MotionEvent.ACTION_UP){
			upTime = event.getEventTime();
			downTime = event.getDownTime();
			long delta = upTime - downTime;
			// A press at 1000 ms released at 1150 ms gives 150, which counts as a tap.
			if(delta < 200){
				toolsHolder.switchDateRangeToolsVisibility();
				toolsHolder.switchMovingToolsVisibility();
				toolsHolder.switchSettingsButtonVisibility();
			}
			crossX = 0;
			crossY = 0;	
			crossToolActive = false;
			toolsHolder.emptyCrosshairValues();
			if(layout!=null){
				layout.setVisibility(View.INVISIBLE);
				try{
					firstRow.setText("");
					secondRow.setText("");
				}catch(Exception ex){}
				
			}
			view.invalidate();
			// Every path returns true, so the view consumes all touch events while this processor
			// handles them.
			return true;
		}
		crossX = event.getX();
		crossY = event.getY();
		view.invalidate();
		return true;
	}
	
	/**
	 * Once a layout is set, CrosshairDrawer writes into these rows instead of the tools holder's.
	 */
	public void setOHLCDataTextViews(View layout, TextView firstRow, TextView secondRow){
		this.layout = layout;
		this.firstRow = firstRow;
		this.secondRow = secondRow;
	}
}
