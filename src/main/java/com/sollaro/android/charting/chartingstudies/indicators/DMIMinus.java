/*
 * Describes a one-period study drawn in a separate chart area. It is labelled from a string
 * resource, written as a DMIMINUS template sentence, and restored from one.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class DMIMinus extends OneParamChartingIndicator {

	public DMIMinus(int parameter) {
		this.parameter = parameter;
	}
	
	@Override
	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type37") + getParameterDisplayNamePart(); 
	}

	@Override
	protected String getParameterNameKey() {
		return "indicator_settings_period"; 
	}

	@Override
	public String getTemplateSentence() {
		return ";append:@newIndicatorArea"+"("+"DMIMINUS"+"_"+parameter+","+"_COLOR_HOLDER_"+");";
	}

	@Override
	protected boolean evaluateTempParams() {
		// Only a pending period of exactly 1 fails this check.
		return !(tempParameter == 1);
	}
	
	@Override
	public void processString(String sentence) {
		int idx = sentence.indexOf("DMIMINUS");
		if (idx != -1) {
			// In "DMIMINUS_14,", the period is the text between the first underscore and the first
			// comma, which is 14. Integer.valueOf throws on text that is not an integer.
			int a = sentence.indexOf("_", idx);
			parameter = Integer.valueOf(sentence.substring(a+1,
					sentence.indexOf(",", idx)));
			setOnChartStatus(true);
			setTempOnChartStatus(true);
		}
	}
	
	@Override
	public boolean needsNewArea() {
		return true;
	}
}
