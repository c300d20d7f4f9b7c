package com.sollaro.android.charting.chartengine.graphics.util;

/**
 * Labels of prices and indicators: no million or thousand scaling.
 */
public class ChartLabelFormat extends LabelFormat {

	public ChartLabelFormat(String localFormat) {
		super(localFormat, "", "");
	}
}
