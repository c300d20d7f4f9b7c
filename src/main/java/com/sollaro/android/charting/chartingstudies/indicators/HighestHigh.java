/*
 * Describes a one-period study added to the existing data area. It is named from a string
 * resource, written as an HH template sentence, and read back from one.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class HighestHigh extends OneParamChartingIndicator {

	public HighestHigh(int parameter) {
		this.parameter = parameter;
	}
	
	@Override
	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type14") + getParameterDisplayNamePart(); 
	}

	@Override
	protected String getParameterNameKey() {
		return "indicator_settings_period"; 
	}

	@Override
	public String getTemplateSentence() {
		return ";data.append:@addIndicator"
				+"("+"HH"+"_"+parameter+","+"_COLOR_HOLDER_"+");";
	}
	
	@Override
	public void processString(String sentence) {
		// Matches the first "HH" anywhere in the sentence. The period is the text from the next
		// underscore to the first comma after it, so "HH_20," gives 20.
		int idx = sentence.indexOf("HH");
		if (idx != -1) {
			int a = sentence.indexOf("_", idx);
			parameter = Integer.valueOf(sentence.substring(a+1,
					sentence.indexOf(",", idx)));
			setOnChartStatus(true);
			setTempOnChartStatus(true);
		}
	}
	
	@Override
	public boolean needsNewArea() {
		return false;
	}
}
