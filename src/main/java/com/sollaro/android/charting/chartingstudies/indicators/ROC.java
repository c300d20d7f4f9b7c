/*
 * Stores one integer period and writes it in a new-area sentence tagged PROC. processString reads
 * the period from either a ROC tag or a PROC tag.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class ROC extends OneParamChartingIndicator {
	
	public ROC(int parameter) {
		this.parameter = parameter;
	}

	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type23") + getParameterDisplayNamePart();
	}

	public String getTemplateSentence() {
		return ";append:@newIndicatorArea(PROC_" + parameter + ",_COLOR_HOLDER_);";
	}

	@Override
	protected String getParameterNameKey() {
		return ("indicator_settings_period");
	}
	
	public void processString(String indicatorsString) {
		// A PROC tag contains ROC, so for "PROC_12," this first search also matches one character
		// in and reads 12 using the same underscore and comma.
		int startIndex = indicatorsString.indexOf("ROC");
		
		if (startIndex != -1) {
			int leftSeparator = indicatorsString.indexOf("_", startIndex);
			int rightSeparator = indicatorsString.indexOf(",", startIndex);

			String parameterText = indicatorsString.substring(leftSeparator + 1, rightSeparator);

			this.parameter = Integer.valueOf(parameterText);
			
			this.setOnChartStatus(true);
			this.setTempOnChartStatus(true);
		}
		
		// When both tags occur, this later search sets the period last.
		startIndex = indicatorsString.indexOf("PROC");
		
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
