/*
 * Stores one integer period and writes it into a new-area append sentence tagged MOM.
 * processString reads the period back from a string of such sentences and marks the study as shown
 * when the tag is found.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class Momentum extends OneParamChartingIndicator {
	
	public Momentum(int parameter) {
		this.parameter = parameter;
	}

	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type9") + getParameterDisplayNamePart();
	}

	public String getTemplateSentence() {
		return ";append:@newIndicatorArea(MOM_" + parameter + ",_COLOR_HOLDER_);";
	}

	@Override
	protected String getParameterNameKey() {
		return ("indicator_settings_period");
	}
	
	public void processString(String indicatorsString) {
		int startIndex = indicatorsString.indexOf("MOM");
		
		if (startIndex != -1) {
			// The value runs from the first underscore after the tag to the first comma after the
			// tag, so "MOM_10," gives 10.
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
