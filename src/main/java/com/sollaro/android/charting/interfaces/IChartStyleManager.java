package com.sollaro.android.charting.interfaces;

/**
 * Keeps the chart style the user chose (Constants.CHART_STYLE_*).
 */
public interface IChartStyleManager {
	/**
	 * Switches to the next style and returns it.
	 */
	public String changeChartStyle();

	public void saveChartStyle(String style);
}
