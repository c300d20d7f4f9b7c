/*
 * Parameters go to a private SharedPreferences file, reached through the context that
 * InteractiveChartingLayout keeps statically. Until that context is set, saves are dropped and
 * reads return the caller's default.
 */
package com.sollaro.android.charting.chartingstudies;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollaro.android.charting.interactivelandscapechart.InteractiveChartingLayout;

/**
 * Keeps the parameters the user gave the studies, keyed "ClassName.n" (e.g. "ParabolicSAR.1").
 */
public class IndicatorDefaultParametersUtil {

	/**
	 * The name of the preferences file shared by all studies.
	 */
	private static final String PREFERENCES = "charting_indicator_parameters";

	private static SharedPreferences getPreferences() {
		Context context = InteractiveChartingLayout.chartingLayoutContext;
		return context == null ? null : context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static void saveIndicatorFloatParameter(String key, float value) {
		SharedPreferences preferences = getPreferences();
		if (preferences != null) {
			// apply updates the in-memory preferences at once and writes to disk in the
			// background, so a read right after a save sees the new value.
			preferences.edit().putFloat(key, value).apply();
		}
	}

	public static void saveIndicatorIntParameter(String key, int value) {
		SharedPreferences preferences = getPreferences();
		if (preferences != null) {
			preferences.edit().putInt(key, value).apply();
		}
	}

	public static float getIndicatorFloatParameter(String key, float defaultValue) {
		SharedPreferences preferences = getPreferences();
		try {
			// SharedPreferences throws ClassCastException when the key holds another type, e.g. an
			// int saved under a key later read as float; the default is returned instead.
			return preferences == null ? defaultValue : preferences.getFloat(key, defaultValue);
		} catch (ClassCastException e) {
			return defaultValue;
		}
	}

	public static int getIndicatorIntParameter(String key, int defaultValue) {
		SharedPreferences preferences = getPreferences();
		try {
			return preferences == null ? defaultValue : preferences.getInt(key, defaultValue);
		} catch (ClassCastException e) {
			return defaultValue;
		}
	}
}
