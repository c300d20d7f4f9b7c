/*
 * Stores one integer period and writes it in a new-area sentence tagged RSL. processString reads
 * the period back when that tag appears and marks the study as shown.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class RSL extends OneParamChartingIndicator {
	
	public RSL(int parameter) {
		this.parameter = parameter;
	}

	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type34") + getParameterDisplayNamePart();
	}

	public String getTemplateSentence() {
		return ";append:@newIndicatorArea(RSL_" + parameter + ",_COLOR_HOLDER_);";
	}

	@Override
	protected String getParameterNameKey() {
		return ("indicator_settings_period");
	}
	
	public void processString(String indicatorsString) {
		int startIndex = indicatorsString.indexOf("RSL");
		
		if (startIndex != -1) {
			// The first underscore and the first comma after the tag bound the value, so "RSL_10,"
			// gives 10.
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
