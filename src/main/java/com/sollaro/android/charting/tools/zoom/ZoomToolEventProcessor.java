/*
 * Reads one- and two-finger touches on the chart and turns them into scrolling, pinch zoom, a full
 * unzoom and toolbar toggles. processZoomMoveEvent sends releases to pointerUp, single-finger
 * presses and moves to pointerDown and onePointerMove, and every event with more pointers to
 * twoPointersMove. Flags set during a gesture decide what its release does. Scroll and zoom steps
 * share one counter, which is reset on release.
 */
package com.sollaro.android.charting.tools.zoom;

import android.view.MotionEvent;

import com.sollaro.android.charting.ChartingView;
import com.sollaro.android.charting.InteractiveFinanceChartingView;
import com.sollaro.android.charting.chartengine.InteractiveChartEngine;
import com.sollaro.android.charting.interactivelandscapechart.IToolsHolder;
import com.sollaro.android.charting.tools.trendline.TrendLineDrawer;

public class ZoomToolEventProcessor 
{
	private IToolsHolder toolsHolder;

	private InteractiveChartEngine chartEngine;
	private InteractiveFinanceChartingView chartingView;
	private float lastTouchX, firstTouchX, firstTouchY;
	/**
	 * Zero means no earlier press is waiting to pair into a double tap.
	 */
	private long firstTouchTime = 0, upTime, downTime;
	private boolean doTotalUnzoom = false, wasTwoPoints = false;
	private boolean doneOnce = false;
	/**
	 * Counts qualifying move or pinch events; an action fires only on even counts, so every second
	 * event acts.
	 */
	private int counter = 0;
	private boolean wasMove = false;
	private int MOVE_SENSITIVITY = 15;
	
	public boolean processZoomMoveEvent(MotionEvent event,
                                        InteractiveFinanceChartingView chartingView,
                                        IToolsHolder toolsHolder,
                                        InteractiveChartEngine chartEngine)
	{
		
		this.chartingView = chartingView;
		this.toolsHolder = toolsHolder;
		this.chartEngine = chartEngine;


		if(event.getAction()==MotionEvent.ACTION_UP)
		{
			pointerUp(event);
		}
		else
		{
			if(event.getPointerCount()==1)
			{
				if(event.getAction()==MotionEvent.ACTION_MOVE)
				{
					onePointerMove(event);
				}		 
				else if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					pointerDown(event);
				}
			}
			else
			{
				twoPointersMove(event);
			}
		}

		return true;
		
	}//processZoomMoveEvent
	
	
	private void resetFlags()
	{
		wasTwoPoints = false;
		wasMove = false;
	}
	
	private void pointerUp(MotionEvent event) 
	{
		doneOnce = false;
		counter = 0;
		// After a pinch the release does nothing, and its flags stay set until the next press.
		if(!wasTwoPoints)
		{
			if(doTotalUnzoom)
			{

				toolsHolder.setDateRangeToolsInvisible();
				toolsHolder.setMovingToolsInvisible();
				toolsHolder.setSettingsButtonInvisible();
				unzoomToAll();
				resetFlags();
				doTotalUnzoom = false;							
				return;
			}

			// wasMove tracks only sideways movement, so a vertical drag reaches here. Over 100 px
			// of vertical travel with under 50 px sideways refreshes: a press at (300,100) and a
			// release at (320,250) gives 150 and 20. Smaller offsets toggle the tools instead.
			if(!wasMove && !wasTwoPoints)
			{
				upTime=event.getEventTime();
				downTime = event.getDownTime();

				float currentX = event.getX();
				float currentY = event.getY();

				float YDiff = Math.abs(firstTouchY-currentY);
				float XDiff = Math.abs(firstTouchX-currentX);
				
				System.out.println(YDiff+" "+XDiff);
				
				if(YDiff>100 && XDiff<50)
				{
					toolsHolder.refresh();
				}
				else
				{				
					toolsHolder.switchDateRangeToolsVisibility();
					toolsHolder.switchMovingToolsVisibility();
					toolsHolder.switchSettingsButtonVisibility();
				}
			}	
			resetFlags();
		}	
	
	}//pointerUp

	private void pointerDown(MotionEvent event) 
	{
		lastTouchX = event.getX();
		firstTouchX = event.getX();
		firstTouchY = event.getY();
		long currentTime = event.getEventTime();
		long previousTouchTime = firstTouchTime;
		doTotalUnzoom = false;
		wasMove = false;
		
		// A press at 1000 ms stores 1000. A press at 1250 ms is under 300 ms later, so it sets
		// doTotalUnzoom and clears the stored time; one at 1400 ms would become the new first
		// press instead.
		if(previousTouchTime==0)
		{
			firstTouchTime = currentTime;
		}
		else
		{
			firstTouchTime = 0;
			if(currentTime-previousTouchTime < 300)
			{
				doTotalUnzoom = true;
			}
			else
			{
				firstTouchTime = currentTime;
			}
		}

		wasTwoPoints = false;
		
	}//pointerDown

	private void onePointerMove(MotionEvent event) 
	{
		// Skipped after a pinch, so a finger left on the screen does not scroll.
		if(!wasTwoPoints)
		{
			wasTwoPoints = false;
			float currentX = event.getX();
			float diff = currentX-lastTouchX;
			// Measured against the previous move event, since lastTouchX updates every time. For
			// example, 200 to 220 gives 20, counter 1 and no scroll; the next such step scrolls.
			// Moving right calls goLeft.
			if(Math.abs(diff) > MOVE_SENSITIVITY)
			{
				wasMove = true;
				
				if(diff>0)
				{
					if(!doneOnce)
					{
						counter++;
						if(counter/2*2 == counter) 
						{
							goLeft();
						}
					}
				}
				else if(diff<0)
				{
					if(!doneOnce)
					{
						counter++;
						if(counter/2*2 == counter) 
						{
							goRight();
						}
					}
				}
			}//close if(Math.abs(diff) > MOVE_SENSITIVITY)
			lastTouchX = currentX;
		}		
	}//onePointerMove

	private void twoPointersMove(MotionEvent event) 
	{
		wasTwoPoints = true;
		int historySize = event.getHistorySize();
		
		boolean zoom = false;
		boolean unzoom = false;
		
		if(historySize > 0)
		{	
			try
			{
				// Each pointer's x is compared with its newest historical sample. The leftmost
				// test makes spreading apart mean zoom whichever pointer is index 0. When neither
				// pointer moved, both tests pass and unzoom wins.
				if(event.getX(0) < event.getX(1))
				{
					if(event.getX(0) <= event.getHistoricalX(0,historySize-1) && event.getX(1) >= event.getHistoricalX(1, historySize-1))
					{
						zoom = true;
					}
					else 
					{
						zoom = false;
					}
					
					if(event.getX(0) >= event.getHistoricalX(0, historySize-1) && event.getX(1) <= event.getHistoricalX(1, historySize-1))
					{
						unzoom = true;
						zoom = false;
					}
					else
					{
						unzoom = false;
					}
				}
				else 
				{
					if(event.getX(0) >= event.getHistoricalX(0,historySize-1) && event.getX(1) <= event.getHistoricalX(1, historySize-1))
					{
						zoom = true;
					}
					else 
					{
						zoom = false;
					}
					
					if(event.getX(0) <= event.getHistoricalX(0, historySize-1) && event.getX(1) >= event.getHistoricalX(1, historySize-1))
					{
						unzoom = true;
						zoom = false;
					}
					else
					{
						unzoom = false;
					}
				}
			
			}
			catch(Exception excpt)
			{
				System.err.println("ZoomToolEventProcessor.twoPointersMove Exception:"+excpt.toString());
				unzoom = false;
			}
		}//close if(historySize > 0)
		
		// With no history both flags stay false and nothing happens.
		if(zoom | unzoom)
		{
			if(!doneOnce)
			{
				counter++;
				if(counter/2*2 == counter)
				{
					if(zoom)
					{
						zoom();
					}
					else
					{
						unzoom();
					}
				}
			}//close if(!doneOnce)
		}
		
	}//twoPointersMove

	
	private boolean goLeft()
	{
		try{
			// The trend line pixel space is reset before the touch tool check, so even a skipped
			// step resets it. The view redraws only when the engine returns true, and any
			// exception gives false.
			TrendLineDrawer.getInstance().resetTrendLinesPixelsSpace();
			if(chartingView.getTouchTool()==ChartingView.TOUCH_TOOL) 
			{
				return false;
			}

			boolean retValue = chartEngine.goLeft();

			if(retValue)
				chartingView.invalidate();

			return retValue;
		}
		catch(Exception e){}

		return false;
	}
	
	private boolean goRight()
	{
		try{
			TrendLineDrawer.getInstance().resetTrendLinesPixelsSpace();
			if(chartingView.getTouchTool()==ChartingView.TOUCH_TOOL) 
			{
				return false;
			}

			boolean retValue = chartEngine.goRight();

			if(retValue)
				chartingView.invalidate();

			return retValue;
		}
		catch(Exception e){}

		return false;
	}
	
	private void zoom(){

		try{
			TrendLineDrawer.getInstance().resetTrendLinesPixelsSpace();
			if(chartingView.getTouchTool()==ChartingView.TOUCH_TOOL) 
			{
				return;
			}

			boolean retValue = chartEngine.zoom();

			if(retValue)
				chartingView.invalidate();

			return;
		}
		catch(Exception e){}
	}

	private void unzoom(){

		try{
			TrendLineDrawer.getInstance().resetTrendLinesPixelsSpace();
			if(chartingView.getTouchTool()==ChartingView.TOUCH_TOOL) 
			{
				return;
			}

			boolean retValue = chartEngine.unzoom();

			if(retValue)
				chartingView.invalidate();

			return;
		}
		catch(Exception e){}
	}

	/**
	 * Same steps as zoom and unzoom, used by a double tap.
	 */
	private void unzoomToAll(){

		try{
			TrendLineDrawer.getInstance().resetTrendLinesPixelsSpace();
			if(chartingView.getTouchTool()==ChartingView.TOUCH_TOOL) 
			{
				return;
			}

			boolean retValue = chartEngine.unzoomToAll();

			if(retValue)
				chartingView.invalidate();

			return;
		}
		catch(Exception e){}

	}

}//closeClass ZoomToolEventProcessor
