package com.sollaro.android.charting;

/**
 * Keys for setOption. Keys are compared with equals, so the exact string and case matter, and some
 * differ from the constant name. LOCALE must be a Locale, CHART_TOOL an Integer, CHART_RATIO and
 * FONT_SIZE Float, CHART_WIDTH and CHART_HEIGHT Integer, SYMBOL_SHARPE_RATIO a Hashtable, and the
 * flags Boolean. A wrong type for LOCALE, CHART_TOOL or IS_TABLET throws ClassCastException to the
 * caller; for the other keys it is caught and logged. A null flag or number throws
 * NullPointerException on unboxing. SMALL_FONTS, WIDE_VERTICAL_AXIS and the scale flags act only
 * on true; X_AXIS_VISIBLE and SHOW_VERTICAL_AXIS act only on false.
 */
public class ChartOptions {
/**
* boolean value, true if the chart is laid out for a tablet
*/
public static final String IS_TABLET	="is_tablet";	

/**
* locale used for number formatting
*/
public static final String LOCALE	="locale";	

/**
* tool code to set at start, for example ChartingView.ZOOM_TOOL
*/
public static final String CHART_TOOL	="chart_tool";	

/**
* data provider object if using direct data feed
*/
public static final String DATA_PROVIDER ="data_provider";	

/**
* data user object
*/
public static final String DATA_USER	="data_user";	

/**
* object for displaying dialogs with spinning wheel if using direct data feed, must be instance of IProgressBarHolder
*/
public static final String PROGRESS_BAR_HOLDER	="progress_bar_holder";	

/**
* shows or hides chart tools, must be instance of IToolsHolder
*/
public static final String TOOLS_HOLDER	="TOOLS_HOLDER";	

/**
* Set instance of IChartStyleManager capable to hold all chart-up options
*/
public static final String CHART_STYLE_MANAGER	="chart_style_manager";	

/**
* string symbol, for example "@GC" for gold
*/
public static final String SYMBOL	="symbol";	

/**
* full symbol name string, for example "Gold (U0901)"
*/
public static final String SYMBOL_NAME	="symbol_name";	

/**
* Hashtable with sharpe ratio values, used by Sharpe study
*/
public static final String SYMBOL_SHARPE_RATIO	="symbol_sharpe_ratio";	

/**
* string of date range, for example "1d"/"1w"/"1m"
*/
public static final String DATE_RANGE	="date_range";	

/**
* boolean value of using cached chart after stopping and starting again, false is default
*/
public static final String USE_CACHED_DATA	="use_cached_data";
	
/**
* String value of locked period.
*/
public static final String LOCKED_PERIOD  ="locked_period";

/**
* chart ratio, float variable
*/
public static final String CHART_RATIO  ="CHART_RATIO";	

/**
* chart width, integer variable
*/
public static final String CHART_WIDTH 	="CHART_WIDTH";	

/**
* chart height, integer variable
*/
public static final String CHART_HEIGHT 	="CHART_HEIGHT";	

/**
* String variable representing style of chart
*/
public static final String CHART_STYLE	="chart_style";

/**
* True or false value of showing volume
*/
public static final String SHOW_VOLUME	="SHOW_VOLUME";

/**
* True or false value of showing whole grid, which consists of horizontal and vertical lines inner chart
*/
public static final String SHOW_GRID	="SHOW_GRID";	

/**
* True or false value of showing horizontal grid
*/
public static final String SHOW_HORIZONTAL_GRID	="SHOW_HORIZONTAL_GRID";	

/**
* True or false value of showing vertical grid
*/
public static final String SHOW_VERTICAL_GRID	="SHOW_VERTICAL_GRID";	

/**
* True or false value of showing vertical axis
*/
public static final String SHOW_VERTICAL_AXIS	="SHOW_VERTICAL_AXIS";	

/**
* True or false value of using relative scale
*/
public static final String RELATIVE_SCALE	="RELATIVE_SCALE";	

/**
* True or false value of using linear scale
*/
public static final String LINEAR_SCALE	="LINEAR_SCALE";	

/**
* True or false value of using logarithmic scale
*/
public static final String LOG_SCALE	="LOG_SCALE";	

/**
* transparent or packed hex color representing color of background, used at initialization
*/
public static final String BACK_COLOR	="back_color";	

/**
* transparent or packed hex color representing color of line for 1 value chart, used at initialization
*/
public static final String LINE_COLOR	="LINE_COLOR";	

/**
* transparent hex color representing color of bottom of mountain for 1 value chart, used at initialization
*/
public static final String MOUNTAIN_BOTTOM_COLOR	="MOUNTAIN_BOTTOM_COLOR";	

/**
* transparent hex color color of top of mountain for 1 value chart, used at initialization
*/
public static final String MOUNTAIN_TOP_COLOR	="MOUNTAIN_TOP_COLOR";	

/**
* packed hex color representing color of bars which are falling, used at initialization
*/
public static final String FALLING_COLOR	="FALLING_COLOR";	

/**
* packed hex color representing color of bars which are rising, used at initialization
*/
public static final String RISING_COLOR	="RISING_COLOR";	

/**
* packed hex color representing color of bars which are equal to previous bar, used at initialization
*/
public static final String EQUAL_COLOR	="EQUAL_COLOR";	

/**
* packed hex color representing color of all labels and text, used at initialization
*/
public static final String LABELS_COLOR	="LABELS_COLOR";	

/**
* packed hex color representing color of all axis, used at initialization
*/
public static final String AXIS_COLOR	="AXIS_COLOR";	

/**
* float representing font size of all labels and axis, used at initialization
*/
public static final String FONT_SIZE	="font_size";	

/**
* True or false value of using small fonts for axis, labels, etc, using for small screen devices
*/
public static final String SMALL_FONTS	="small_fonts";	

/**
* True or false value of using wide vertical axis for small devices, where left y axis is not possible to use
*/
public static final String WIDE_VERTICAL_AXIS	="wide_vertical_axis";	

/**
* True or false value of showing horizontal axis (x axis)
*/
public static final String X_AXIS_VISIBLE	="x_axis_visible";	

/**
* True or false value of hiding data compression choice (block/tick etc)
*/
public static final String HIDE_DATA_COMPRESSION_CHOICE = "HIDE_DATA_COMPRESSION_CHOICE";

/**
* True or false value of disabling "1d" period
*/
public static final String DISABLE_1_DAY_PERIOD = "DISABLE_1_DAY_PERIOD";

/**
* String of any additional command, appended to the chart-up command
*/
public static final String CUSTOM = "custom";

}
