/*
 * Stores one integer period for an overlay study tagged PCB, which is added to the existing data
 * area, as needsNewArea returning false reflects. processString reads the period back when it
 * finds that tag.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class PriceChangeBand extends OneParamChartingIndicator {
	
	public PriceChangeBand(int parameter) {
		this.parameter = parameter;
	}

	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type22") + getParameterDisplayNamePart();
	}

	public String getTemplateSentence() {
		return ";data.append:@addIndicator(PCB_" + parameter + ",_COLOR_HOLDER_);";
	}

	@Override
	protected String getParameterNameKey() {
		return ("indicator_settings_period");
	}
	
	public void processString(String indicatorsString) {
		int startIndex = indicatorsString.indexOf("PCB");
		
		if (startIndex != -1) {
			// Both the underscore and the comma are searched from the tag start, so "PCB_20,"
			// gives 20.
			int leftSeparator = indicatorsString.indexOf("_", startIndex);
			int rightSeparator = indicatorsString.indexOf(",", startIndex);

			String parameterText = indicatorsString.substring(leftSeparator + 1, rightSeparator);

			this.parameter = Integer.valueOf(parameterText);
			
			this.setOnChartStatus(true);
			this.setTempOnChartStatus(true);
		}
	}

	public boolean needsNewArea() {
		return false;
	}
}
