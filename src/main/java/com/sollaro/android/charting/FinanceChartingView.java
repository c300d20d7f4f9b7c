/*
 * Abstract chart view that gathers its configuration through setOption and routes touch input by
 * the current tool. Most options either fill a collaborator field or are written into the
 * CommandLineComposer, which accumulates the chart-engine command. Subclasses supply drawing,
 * stopping the engine and per-tool touch handling through the abstract hooks. onDraw always runs
 * drawChart and then afterDraw. Unless the tool is NO_TOOL, onTouchEvent offers each event to the
 * ratio-change hook before the tool-specific one.
 */
package com.sollaro.android.charting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.TextView;

import com.sollaro.android.charting.chartengine.CommandLineComposer;
import com.sollaro.android.charting.chartengine.data.DataSource;
import com.sollaro.android.charting.chartengine.enginetemplates.TemplateFactory;
import com.sollaro.android.charting.interactivelandscapechart.IToolsHolder;
import com.sollaro.android.charting.interfaces.IChartStyleManager;
import com.sollaro.android.charting.interfaces.IDataProvider;
import com.sollaro.android.charting.interfaces.IDataUser;
import com.sollaro.android.charting.interfaces.IProgressBarHolder;

import java.util.Hashtable;

public abstract class FinanceChartingView extends ChartingView {

	/**
	 * Collaborators are assigned only through setOption; until then they are null, except
	 * toolsHolder.
	 */
	protected IDataProvider dataProvider;
	protected IProgressBarHolder progressBarHolder;
	/**
	 * Starts as a no-op holder, so calls on toolsHolder made before TOOLS_HOLDER is set do not hit
	 * null.
	 */
	protected IToolsHolder toolsHolder = new FakeToolsHolder();
	protected IChartStyleManager chartStyleManager;
	protected IDataUser dataUser;
	
	
	/**
	 * Template selectors; the constructors request template 0 from TemplateFactory, which is the
	 * CHART_TEMPLATE value.
	 */
	public static final int CHART_TEMPLATE = 0;
	public static final int PIE_CHART_TEMPLATE = 1;
	public String CE_TEMPLATE = "";
	public String data = "";
	
	/**
	 * Pixel sizes used until CHART_WIDTH or CHART_HEIGHT overrides them.
	 */
	public int myWidth = 400;
	public int myHeight = 200;

	/**
	 * CHART_RATIO writes ratio; nothing in this class changes ratioSet.
	 */
	protected float ratio = 0;
	protected boolean ratioSet = false;
	
	
	public String symbolName = "";
	
	/**
	 * Written by USE_CACHED_DATA; this class only stores it.
	 */
	protected boolean useCachedData = false;
	protected int[] bounds = null;

	/**
	 * Subclass hooks. onDraw calls drawChart and then afterDraw, setOption calls stopChartEngine
	 * after a DATE_RANGE change, and onTouchEvent calls the four process methods;
	 * afterDataReceived is not called in this class.
	 */
	protected abstract void stopChartEngine();
	protected abstract void drawChart(Canvas canvas);
	protected abstract void afterDraw();
	public abstract void afterDataReceived(DataSource dataSource);
	protected abstract boolean processChartRatioChangeEvent(MotionEvent event);
	protected abstract boolean processZoomMoveEvent(MotionEvent event);
	protected abstract boolean processTrendLineDrawEvent(MotionEvent event);
	protected abstract boolean processCrossEvent(MotionEvent event);
	
	
	
	/**
	 * Assigned only by the constructor that takes an AttributeSet; the SMALL_FONTS and
	 * WIDE_VERTICAL_AXIS branches build a TextView from it.
	 */
	protected Context context;
	
	

	public FinanceChartingView(Context context) {
		super(context);
		CE_TEMPLATE = new TemplateFactory().getTemplate(0);
		// Each view gets its own composer, so options set on one view never reach another view's
		// command.
		commandLineComposer = new CommandLineComposer();
	}

	public FinanceChartingView(Context _context, AttributeSet attrs) {
		super(_context, attrs);
		context = _context;
		CE_TEMPLATE = new TemplateFactory().getTemplate(0);
		commandLineComposer = new CommandLineComposer();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawChart(canvas);
		afterDraw();
	}
	

	public IDataProvider getDataProvider()
	{
		return dataProvider;
	}
	
	

	public DisplayMetrics metrics = new DisplayMetrics();

	
	
	
	/**
	 * Used to set all necessary data and options which was not send to constructor, like data providers  
	 * @param optionName - string name of option, use static options defined in ChartOptions class 
	 * @param optionValue - object, which is, for example, Locale, integer or string value, object of some managers or providers etc. 
	 * Please read documentation in ChartOptions class, to know what is expected in every case, and remember that every option is checked if enabled and added,
	 * so just set those options which are needed and which you want to have enabled, no need to call setOption(SMALL_FONTS, false) for example 
	 */
	@Override
	public void setOption(String optionName, Object optionValue)
	{
		// The parent handles LOCALE, CHART_TOOL and IS_TABLET. Those names match no branch below,
		// so each option is applied by exactly one of the two methods.
		super.setOption(optionName, optionValue);
		
	// A value of the wrong type fails in its cast, before any field or composer call, so the
	// option is only logged and not applied. A null value for a Boolean, Integer or Float option
	// fails on unboxing with a NullPointerException, which this block does not catch.
	try{
		
		if (optionName.equals(ChartOptions.DATA_PROVIDER)) {
			dataProvider = (IDataProvider) optionValue;
		} else if (optionName.equals(ChartOptions.PROGRESS_BAR_HOLDER)) {
			progressBarHolder = (IProgressBarHolder) optionValue;
		} else if (optionName.equals(ChartOptions.TOOLS_HOLDER)) {
			toolsHolder = (IToolsHolder) optionValue;
		} else if (optionName.equals(ChartOptions.CHART_STYLE_MANAGER)) {
			chartStyleManager = (IChartStyleManager) optionValue; 
		}
		
		else if (optionName.equals(ChartOptions.DATA_USER)) {
			dataUser = (IDataUser) optionValue;
		
		//remember symbol and symbol name
		} else if (optionName.equals(ChartOptions.SYMBOL)) {
			// The symbol goes into the composer, while SYMBOL_NAME below is only kept in a field.
			commandLineComposer.setSymbolName((String) optionValue);

		} else if (optionName.equals(ChartOptions.SYMBOL_NAME)) {
			symbolName = (String) optionValue;

		} else if (optionName.equals(ChartOptions.SYMBOL_SHARPE_RATIO)) {
			commandLineComposer.setSharpeRatio((Hashtable)optionValue);

		//chart up range "1d/1m/1y" etc
		} else if (optionName.equals(ChartOptions.DATE_RANGE)) {
			// The new range is stored before the engine-stop hook runs, so the hook already sees
			// it.
			commandLineComposer.setMainDateRange((String) optionValue);
			stopChartEngine();
		//cached data flag
		} else if (optionName.equals(ChartOptions.USE_CACHED_DATA)) {
			useCachedData = (Boolean) optionValue;
		//locked range period
		} else if (optionName.equals(ChartOptions.LOCKED_PERIOD)) {
			commandLineComposer.setLockedPeriod((String) optionValue);
		//ratio 
		} else if (optionName.equals(ChartOptions.CHART_RATIO)) {
			ratio = (Float) optionValue;
		//size
		} else if (optionName.equals(ChartOptions.CHART_WIDTH)) {
			// Besides storing the size, setWidth and setHeight fix the TextView's own dimensions
			// in pixels.
			myWidth = (Integer) optionValue;
			setWidth(myWidth);
		} else if (optionName.equals(ChartOptions.CHART_HEIGHT)) {
			myHeight = (Integer) optionValue;
			setHeight(myHeight);
		//adding colors
		} else if (optionName.equals(ChartOptions.BACK_COLOR)) {
			commandLineComposer.addChartBackColor((String) optionValue);
			
		} else if (optionName.equals(ChartOptions.LINE_COLOR)) {
			// Colors are appended verbatim after a key, so "ff0000" gives ";lineColor:ff0000".
			// Each call appends again, so repeating an option adds another entry; BACK_COLOR goes
			// through addChartBackColor instead.
			commandLineComposer.appendCustom(";lineColor:" + optionValue);
		} else if (optionName.equals(ChartOptions.FALLING_COLOR)) {
			commandLineComposer.appendCustom(";main.fallingColor:" + optionValue);
		} else if (optionName.equals(ChartOptions.RISING_COLOR)) {
			commandLineComposer.appendCustom(";main.risingColor:" + optionValue);  
		} else if (optionName.equals(ChartOptions.EQUAL_COLOR)) {
			commandLineComposer.appendCustom(";main.equalColor:" + optionValue);  
		} else if (optionName.equals(ChartOptions.LABELS_COLOR)) {
			commandLineComposer.appendCustom(";labelsColor:" + optionValue);  
		} else if (optionName.equals(ChartOptions.AXIS_COLOR)) {
			commandLineComposer.appendCustom(";allAxisColor:" + optionValue);  
		} else if (optionName.equals(ChartOptions.MOUNTAIN_BOTTOM_COLOR)) {
			commandLineComposer.appendCustom(";mountainBottomColor:" + optionValue);  
		} else if (optionName.equals(ChartOptions.MOUNTAIN_TOP_COLOR)) {
			commandLineComposer.appendCustom(";mountainTopColor:" + optionValue);  
		//options for small screens
		} else if (optionName.equals(ChartOptions.FONT_SIZE)) {
			commandLineComposer.setFontSize((Float) optionValue);
		} else if (optionName.equals(ChartOptions.SMALL_FONTS)) {
			// Only true has an effect. If fontSet is false, the default TextView text size is
			// supplied first as the base for the small-font setting; if fontSet is already true,
			// the earlier size is kept.
			if ((Boolean) optionValue)
			{
				if (!commandLineComposer.fontSet)
				{
					commandLineComposer.setFontSize(new TextView(context).getTextSize());
				}
				commandLineComposer.setSmallFonts();  
			}
		} else if (optionName.equals(ChartOptions.CHART_STYLE)) {
			commandLineComposer.setChartStyle((String) optionValue);
		} else if (optionName.equals(ChartOptions.X_AXIS_VISIBLE)) {
			// Only false has an effect: it adds an initial command keyed "horizontalAxis".
			if ((Boolean) optionValue == false) 
				commandLineComposer.addToInitialCommand("horizontalAxis", "horizontalAxis.show:false");  
		} else if (optionName.equals(ChartOptions.WIDE_VERTICAL_AXIS)) {
			// Uses the same font-base rule as SMALL_FONTS before widening the axis.
			if ((Boolean) optionValue)
			{
				if (!commandLineComposer.fontSet)
				{
					commandLineComposer.setFontSize(new TextView(context).getTextSize());
				}
				commandLineComposer.setWideVerticalAxis();
			}
		}
		
		//global visibility options
		else if (optionName.equals(ChartOptions.SHOW_VERTICAL_GRID)) {
			// The value is rendered as text, so true appends ";showVerticalGrid:true" and false
			// appends ";showVerticalGrid:false".
			commandLineComposer.appendCustom(";" +"showVerticalGrid:" + optionValue);
		} 
		else if (optionName.equals(ChartOptions.SHOW_HORIZONTAL_GRID)) {
			commandLineComposer.appendCustom(";" +"showHorizontalGrid:" + optionValue);
		}
		else if (optionName.equals(ChartOptions.SHOW_VERTICAL_AXIS)) {
			// Only false has an effect, appending both a line-off setting and a zero line length.
			if ((Boolean) optionValue == false)
			{
				commandLineComposer.appendCustom(";" +"vertical-axis.DrawLine:false;vertical-axis.LineLength:0;");
			}
		} 
		else if (optionName.equals(ChartOptions.SHOW_GRID)) {
			// SHOW_GRID and SHOW_VOLUME pass true and false alike to the composer, unlike the
			// flags that act only on true.
			boolean newValue = (Boolean)optionValue;
			commandLineComposer.showGrid(newValue);
		}
		else if (optionName.equals(ChartOptions.SHOW_VOLUME)) {
			boolean newValue = (Boolean)optionValue;
			commandLineComposer.showVolume(newValue);
		}
		else if (optionName.equals(ChartOptions.RELATIVE_SCALE)) {
			// Each scale flag acts only on true, and false does not undo an earlier call. When
			// several scales are set, their calls happen in the order the options arrive.
			if ((Boolean) optionValue)
				commandLineComposer.setRelativeScale();
		} else if (optionName.equals(ChartOptions.LINEAR_SCALE)) {
			if ((Boolean) optionValue)
				commandLineComposer.setLinearScale();
		} else if (optionName.equals(ChartOptions.LOG_SCALE)) {
			if ((Boolean) optionValue)
				commandLineComposer.setLogScale();
		}


		//any additional custom command
		else if (optionName.equals(ChartOptions.CUSTOM)) 
			{
			// String.valueOf turns any object into text, "null" for null. It is appended verbatim,
			// so the caller supplies any leading ";".
			commandLineComposer.appendCustom(String.valueOf(optionValue));
			}
		
		
	} catch (java.lang.ClassCastException ex)
	{
		 System.err.println("FinanceChartingView.setOption Wrong value type for option name " + optionName + " " +ex.toString());
	}

	}
	
	public CommandLineComposer getCommandLineComposer()
	{
		return commandLineComposer;
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// With NO_TOOL every event is consumed and nothing happens, so no clicks are produced.
		if (currentTouchTool == NO_TOOL)
			return true;
		// When the ratio hook returns true, the event goes no further, whichever tool is active.
		if (processChartRatioChangeEvent(event))
			return true;
		if (currentTouchTool == TOUCH_TOOL)
			return processSimpleListenerEvent(event);

		if (currentTouchTool == ZOOM_TOOL)
			return processZoomMoveEvent(event);

		if (currentTouchTool == TRENDLINE_DRAW_TOOL)
			return processTrendLineDrawEvent(event);
		
		if (currentTouchTool == CROSSHAIR_TOOL)
			return processCrossEvent(event);
		
		// Tool values other than the listed constants are consumed without any action.
		return true;
	}




	private boolean processSimpleListenerEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			// A finished tap fires the view's click listeners.
			performClick();
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// Moves return false, leaving them unhandled by this view.
			return false;
		}
		// Other actions such as ACTION_DOWN are consumed only with a single pointer. A one-finger
		// DOWN returns true, so the view keeps receiving that gesture up to its ACTION_UP.
		return event.getPointerCount() <= 1;
		
	}

	
	/**
	 * Tools holder that does nothing, used until a real one is set
	 */
	private class FakeToolsHolder implements IToolsHolder
	{
		@Override
		public void emptyCrosshairValues() {}

		/**
		 * The getters return null, so callers must allow for a missing bitmap or text view until a
		 * real holder is set.
		 */
		@Override
		public Bitmap getChartBitmap()
		{
			return null;
		}

		@Override
		public TextView getCrosshairValueFirstRow()
		{
			return null;
		}

		@Override
		public TextView getCrosshairValueSecondRow()
		{
			return null;
		}

		@Override
		public void highlightDateRangeButton(String dateRange) {}

		@Override
		public void lockDateRangeToolsInvisible() {}

		@Override
		public void refresh() {}

		@Override
		public void setCommonToolsInvisible() {}

		@Override
		public void setCommonToolsVisible() {}

		@Override
		public void setDateRangeToolsInvisible() {}

		@Override
		public void setDateRangeToolsVisible() {}

		@Override
		public void setMoveToTheEndButtonVisibility(int visibility) {}

		@Override
		public void setMovingToolsInvisible() {}

		@Override
		public void setMovingToolsVisible() {}

		@Override
		public void setSettingsButtonInvisible() {}

		@Override
		public void setSettingsButtonVisible() {}

		@Override
		public void setTrendlineToolsButtonInvisible() {}

		@Override
		public void setTrendlineToolsButtonVisible() {}

		@Override
		public void shareChart() {}

		@Override
		public boolean switchCommonToolsVisibility()
		{
			// Returns false on every call, as it has no tools to switch.
			return false;
		}

		@Override
		public void switchDateRangeToolsVisibility() {}

		@Override
		public void switchMovingToolsVisibility() {}

		@Override
		public void switchSettingsButtonVisibility() {}

		@Override
		public void unlockDateRangeTools() {}
	}
	
}
