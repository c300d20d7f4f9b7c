/*
 * A single lazily created table maps upper-case colour names to colours. getColor upper-cases the
 * asked name, so lookups ignore case, and it returns white for a null or unknown name.
 */
package com.sollaro.android.charting.chartengine.util;

import com.sollaro.android.charting.chartengine.awtsurrogate.Color;

import java.util.Hashtable;

/**
 * Colours used when a template gives none, by name.
 */
public class DefaultColors {

	/**
	 * Created on the first getInstance call. Because getInstance is synchronized, concurrent first
	 * calls still create only one table.
	 */
	private static DefaultColors instance = null;
	private final Hashtable<String, Color> _colors = new Hashtable<String, Color>();
	/**
	 * Returned for unknown names. It is the same white that most entries below hold, so a
	 * misspelled name is easy to miss.
	 */
	private final Color _defaultColor = new Color(255, 255, 255);

	private DefaultColors() {
		// Keys must stay upper case: getColor upper-cases before the lookup, so a key with a
		// lower-case letter could never be found.
		_colors.put("Y_AXIS_COLOR", new Color(255, 255, 255));
		_colors.put("Y_SCALE_VALUES_COLOR", new Color(255, 255, 255));
		_colors.put("X_AXIS_COLOR", new Color(255, 255, 255));
		_colors.put("UPPER_X_SCALE_VALUES_COLOR", new Color(255, 255, 255));
		_colors.put("LOWER_X_SCALE_VALUES_COLOR", new Color(255, 255, 255));
		_colors.put("GRID_COLOR", new Color(102, 102, 102));
		_colors.put("CHART_COLOR", new Color(255, 255, 255));
		_colors.put("TITLE_COLOR", new Color(255, 255, 255));
		_colors.put("BACKGROUND_COLOR", new Color(0, 0, 0));
		_colors.put("ERROR_TEXT_COLOR", new Color(173, 173, 173));
		_colors.put("CALLOUT_BACKGROUND", new Color(87, 169, 213));
		_colors.put("CALLOUT_FOREGROUND", new Color(255, 255, 255));
		_colors.put("EQUAL_CLOSE_CANDLE_COLOR", new Color(153, 187, 255));
		_colors.put("FALLING_CLOSE_CANDLE_COLOR", new Color(221, 0, 0));
		_colors.put("RISING_CLOSE_CANDLE_COLOR", new Color(34, 255, 34));
		_colors.put("MACD_FIRST_COLOR", new Color(0, 153, 255));
		_colors.put("MACD_SECOND_COLOR", new Color(255, 153, 0));
		_colors.put("MACD_HISTOGRAM_COLOR", new Color(153, 153, 153));
		_colors.put("MOV3_1", new Color(0, 153, 255));
		_colors.put("MOV3_2", new Color(255, 153, 0));
		_colors.put("MOV3_3", new Color(204, 0, 204));
		_colors.put("INDICATOR_COLOR", new Color(255, 204, 0));
		_colors.put("INDICATOR_SECOND_COLOR", new Color(0, 204, 255));
		_colors.put("INDICATOR_THIRD_COLOR", new Color(255, 102, 204));
	}

	public static synchronized DefaultColors getInstance() {
		if (instance == null) {
			instance = new DefaultColors();
		}
		return instance;
	}

	/**
	 * An unknown name gives white.
	 */
	public Color getColor(String name) {
		// For example "grid_color" becomes "GRID_COLOR" and gives 102, 102, 102, while "gridcolor"
		// gives white.
		Color color = name == null ? null : _colors.get(name.toUpperCase());
		return color != null ? color : _defaultColor;
	}
}
