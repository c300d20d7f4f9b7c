package com.sollaro.android.charting;

/**
 * Chart styles and scale types as they are written into the chart command
 * (";main.style:<style>;", ";main.ScaleType:<type>").
 */
public class Constants {

	public static final String CHART_STYLE_LINE = "line";
	public static final String CHART_STYLE_MOUNTAIN = "mountain";
	public static final String CHART_STYLE_CANDLE = "candle";
	public static final String CHART_STYLE_OHLC_BAR = "ohlc";

	public static final String SCALE_TYPE_LINEAR = "linear";
	public static final String SCALE_TYPE_LOG = "logarithmic";
	public static final String SCALE_TYPE_RELATIVE = "relative";
}
