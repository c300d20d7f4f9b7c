/*
 * Stores one integer period and writes it in a new-area sentence tagged STDEV. processString reads
 * the period from either an SD tag or a STDEV tag.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class StandardDeviation extends OneParamChartingIndicator {
	
	public StandardDeviation(int parameter) {
		this.parameter = parameter;
	}

	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type25") + getParameterDisplayNamePart();
	}

	public String getTemplateSentence() {
		return ";append:@newIndicatorArea(STDEV_" + parameter + ",_COLOR_HOLDER_);";
	}

	@Override
	protected String getParameterNameKey() {
		return ("indicator_settings_period");
	}
	
	public void processString(String indicatorsString) {
		// The search matches the first SD pair of letters anywhere in the string, and the value
		// runs from the next underscore to the first comma after that point, so "SD_20," gives 20.
		int startIndex = indicatorsString.indexOf("SD");
		
		if (startIndex != -1) {
			int leftSeparator = indicatorsString.indexOf("_", startIndex);
			int rightSeparator = indicatorsString.indexOf(",", startIndex);

			String parameterText = indicatorsString.substring(leftSeparator + 1, rightSeparator);

			this.parameter = Integer.valueOf(parameterText);
			
			this.setOnChartStatus(true);
			this.setTempOnChartStatus(true);
		}
		
		// This later search overwrites any value from the SD branch when both tags occur.
		startIndex = indicatorsString.indexOf("STDEV");
		
		if (startIndex != -1) {
			int leftSeparator = indicatorsString.indexOf("_", startIndex);
			int rightSeparator = indicatorsString.indexOf(",", startIndex);

			String parameterText = indicatorsString.substring(leftSeparator + 1, rightSeparator);

			this.parameter = Integer.valueOf(parameterText);
			
			this.setOnChartStatus(true);
			this.setTempOnChartStatus(true);
		}
	}

	public boolean needsNewArea() {
		return true;
	}
}
