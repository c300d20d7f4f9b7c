package com.sollaro.android.charting;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import com.sollaro.android.charting.chartengine.CommandLineComposer;
import com.sollaro.android.charting.template.TemplateUtil;
import com.sollaro.android.charting.tools.trendline.TrendLineDrawer;

import java.util.Locale;

public abstract class ChartingView extends TextView {

/**
 * Order matters: isInteractive treats every code above TOUCH_TOOL as interactive.
 */
public static final Integer NO_TOOL = 0;
public static final Integer TOUCH_TOOL = 1;
public static final Integer ZOOM_TOOL = 2;
public static final Integer TRENDLINE_DRAW_TOOL = 3;
public static final Integer CROSSHAIR_TOOL = 4;

/**
 * Locale for number formatting, default is getDefault() 
 */
protected Locale locale = Locale.getDefault(); 
protected boolean isTablet = false;
/**
 * Static, so every view shares these values, and each construction overwrites them with the
 * current display metrics.
 */
public static float density;
public static int densityDPI;
public static int screenWidth;
public static int screenHeight;
protected CommandLineComposer commandLineComposer;

protected Integer currentTouchTool = NO_TOOL;


public ChartingView(Context context)
{
	super(context);
	findScreenAttributes(context);
}

public ChartingView(Context context, AttributeSet attrs) 
{
	super(context, attrs);
	findScreenAttributes(context);
}

/**
 *  Could be NO_TOOL, TOUCH_TOOL, ZOOM_TOOL, TRENDLINE_DRAW_TOOL or CROSSHAIR_TOOL
 */
public int getTouchTool()
{
	// Unboxes the Integer, so a CHART_TOOL option set to null makes this throw
	// NullPointerException.
	return currentTouchTool;
}

public boolean isInteractive()
{
	// NO_TOOL (0) and TOUCH_TOOL (1) give false; ZOOM_TOOL, TRENDLINE_DRAW_TOOL and CROSSHAIR_TOOL
	// give true.
	return !(currentTouchTool <= TOUCH_TOOL);
}


private void findScreenAttributes(Context context) {
	WindowManager wm = (WindowManager) context
			.getSystemService(Context.WINDOW_SERVICE);
	DisplayMetrics metrics = new DisplayMetrics();
	wm.getDefaultDisplay().getMetrics(metrics);
	densityDPI = metrics.densityDpi;
	density = metrics.density;
	screenWidth = metrics.widthPixels;
	screenHeight = metrics.heightPixels;
}

/* 
 * this should be in interface
 */
public static void resetUserSettings(Context context) {
	TrendLineDrawer.getInstance().deleteSavedTrendLines(context);
	TemplateUtil.getInstance().deleteAllTemplates(context);
}

/**
 * Used to set all necessary data and options which was not send to constructor, like data providers  
 * @param optionName - string name of option, use static options defined in ChartOptions class 
 * @param optionValue - object, which is, for example, Locale, integer or string value, object of some managers or providers etc. 
 * Please read documentation in ChartOptions class, to know what is expected in every case, and remember that every option is checked if enabled and added,
 * so just set those options which are needed and which you want to have enabled, no need to call setOption(SMALL_FONTS, false) for example 
 */

public void setOption(String optionName, Object optionValue)
{

	//remember locale
	if (optionName.equals(ChartOptions.LOCALE)) {
		// These casts run outside any try block, so a wrong value type throws ClassCastException
		// to the caller.
		this.locale = (Locale) optionValue;
	} 
	else if	(optionName.equals(ChartOptions.CHART_TOOL)) {
		currentTouchTool = (Integer) optionValue;
	}
	//remember tablet option
	else if	(optionName.equals(ChartOptions.IS_TABLET)) {
		isTablet = (Boolean) optionValue;
	}

}


}
