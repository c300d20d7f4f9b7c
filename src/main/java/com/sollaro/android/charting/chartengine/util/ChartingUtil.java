package com.sollaro.android.charting.chartengine.util;

import android.content.Context;

import com.sollaro.android.charting.interactivelandscapechart.InteractiveChartingLayout;

/**
 * Resource and compression helpers of the interactive chart. They have no Context parameter and use
 * the one the InteractiveChartingLayout keeps.
 */
public class ChartingUtil {

	private static final String[] PERIODS_1D = {"intraday5", "intraday10", "intraday60"};
	private static final String[] PERIODS_1W = {"intraday10", "intraday60", "daily"};
	private static final String[] PERIODS_1M = {"intraday60", "daily", "weekly"};
	private static final String[] PERIODS_MONTHS = {"daily", "weekly", "monthly"};
	private static final String[] PERIODS_YEARS = {"daily", "weekly", "monthly", "yearly"};
	private static final String[] PERIODS_LONG = {"weekly", "monthly", "yearly"};

	/**
	 * The string resource of that name, or the name itself when there is no such resource (or no
	 * context yet).
	 */
	public static String getStringResourceByName(String name) {
		Context context = InteractiveChartingLayout.chartingLayoutContext;
		if (context == null || name == null) {
			return name;
		}
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		if (id == 0) {
			return name;
		}
		return context.getResources().getString(id);
	}

	/**
	 * Labels of the periods that can be chosen for the date range.
	 */
	public static String[] getCompressionItems(String dateRange) {
		String[] periods = getPeriodsForDateRange(dateRange);
		String[] items = new String[periods.length];
		for (int i = 0; i < periods.length; i++) {
			items[i] = getStringResourceByName("period_" + periods[i]);
		}
		return items;
	}

	/**
	 * The period code of the item at index, as CommandLineComposer.setPeriod takes it.
	 */
	public static String getCompressionItemForDateRange(int index, String dateRange) {
		String[] periods = getPeriodsForDateRange(dateRange);
		if (index < 0 || index >= periods.length) {
			return periods[0];
		}
		return periods[index];
	}

	private static String[] getPeriodsForDateRange(String dateRange) {
		String range = dateRange == null ? "" : dateRange.toLowerCase();
		if (range.equals("1d")) {
			return PERIODS_1D;
		} else if (range.equals("1w")) {
			return PERIODS_1W;
		} else if (range.equals("1m")) {
			return PERIODS_1M;
		} else if (range.equals("3m") || range.equals("6m") || range.equals("ytd")) {
			return PERIODS_MONTHS;
		} else if (range.equals("1y") || range.equals("3y")) {
			return PERIODS_YEARS;
		} else if (range.endsWith("y") || range.equals("max")) {
			return PERIODS_LONG;
		}
		return PERIODS_1D;
	}
}
