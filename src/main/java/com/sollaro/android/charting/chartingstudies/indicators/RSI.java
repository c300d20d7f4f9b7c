/*
 * Holds three integer settings, labelled period, upper level and lower level, for a study drawn in
 * its own area. getTemplateSentence writes them into a sentence tagged RSI, and processString
 * parses that tag back and marks the study as shown.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class RSI extends ThreeParamsChartingIndicator {
	
	public RSI(int parameter1, int parameter2, int parameter3) {
		this.parameter1 = parameter1;
		this.parameter2 = parameter2;
		this.parameter3 = parameter3;
	}

	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type5") + getParameterDisplayNamePart();
	}

	public String getTemplateSentence() {
		// For example, 14, 70 and 30 give
		// ";append:@newIndicatorArea(RSI_14_70_30,_COLOR_HOLDER_);".
		return ";append:@newIndicatorArea(RSI_" + parameter1 + "_" 
		+ parameter2 + "_" + parameter3 + ",_COLOR_HOLDER_);";
	}

	@Override
	protected String getParameter1NameKey() {
		return ("indicator_settings_period");
	}

	@Override
	protected String getParameter2NameKey() {
		return ("indicator_settings_upper_level");
	}
	
	@Override
	protected String getParameter3NameKey() {
		return ("indicator_settings_lower_level");
	}
	
	public void processString(String indicatorsString) {
		int startIndex = indicatorsString.indexOf("RSI");
		
		if (startIndex != -1) {
			// Three underscores after the tag split the values, and the comma after the third
			// underscore ends the last value, so "RSI_14_70_30," gives 14, 70 and 30.
			int leftSeparator1 = indicatorsString.indexOf("_", startIndex);
			int leftSeparator2 = indicatorsString.indexOf("_", leftSeparator1 + 1);
			int leftSeparator3 = indicatorsString.indexOf("_", leftSeparator2 + 1);
			int rightSeparator = indicatorsString.indexOf(",", leftSeparator3 + 1);
			
			String parameter1Text = indicatorsString.substring(leftSeparator1 + 1, leftSeparator2);
			String parameter2Text = indicatorsString.substring(leftSeparator2 + 1, leftSeparator3);
			String parameter3Text = indicatorsString.substring(leftSeparator3 + 1, rightSeparator);

			// A non-integer piece makes Integer.valueOf throw NumberFormatException before the
			// status flags are set.
			this.parameter1 = Integer.valueOf(parameter1Text);
			this.parameter2 = Integer.valueOf(parameter2Text);
			this.parameter3 = Integer.valueOf(parameter3Text);
			
			this.setOnChartStatus(true);
			this.setTempOnChartStatus(true);
		}
		
	}
	
	public boolean needsNewArea() {
		return true;
	}
}
