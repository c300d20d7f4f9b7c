/*
 * Stores one integer period and writes it as a new-area sentence tagged CHAIMF, while
 * processString accepts both an MFI tag and a CHAIMF tag. Each tag it finds sets the period and
 * marks the study as shown.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class MoneyFlowIndex extends OneParamChartingIndicator {
	
	public MoneyFlowIndex(int parameter) {
		this.parameter = parameter;
	}

	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type17") + getParameterDisplayNamePart();
	}

	public String getTemplateSentence() {
		return ";append:@newIndicatorArea(CHAIMF_" + parameter + ",_COLOR_HOLDER_);";
	}

	@Override
	protected String getParameterNameKey() {
		return ("indicator_settings_period");
	}
	
	public void processString(String indicatorsString) {
		int startIndex = indicatorsString.indexOf("MFI");
		
		if (startIndex != -1) {
			// From the tag start, the first underscore and the first comma bound the value, so
			// "MFI_14," gives 14.
			int leftSeparator = indicatorsString.indexOf("_", startIndex);
			int rightSeparator = indicatorsString.indexOf(",", startIndex);

			String parameterText = indicatorsString.substring(leftSeparator + 1, rightSeparator);

			this.parameter = Integer.valueOf(parameterText);
			
			this.setOnChartStatus(true);
			this.setTempOnChartStatus(true);
		}
		
		// This second search runs even after an MFI match, so when both tags occur the CHAIMF
		// value is the one kept.
		startIndex = indicatorsString.indexOf("CHAIMF");
		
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
