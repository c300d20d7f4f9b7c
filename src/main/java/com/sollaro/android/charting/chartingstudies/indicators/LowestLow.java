/*
 * Describes a one-period study overlaid on the data area. It is named from a string resource and
 * saved as an LL template sentence. Its period is restored by a search that includes the opening
 * bracket.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class LowestLow extends OneParamChartingIndicator {

	public LowestLow(int parameter) {
		this.parameter = parameter;
	}
	
	@Override
	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type16") + getParameterDisplayNamePart(); 
	}

	@Override
	protected String getParameterNameKey() {
		return "indicator_settings_period"; 
	}

	@Override
	public String getTemplateSentence() {
		// With a period of 10, this gives ";data.append:@addIndicator(LL_10,_COLOR_HOLDER_);". The
		// "(LL_" searched for below relies on this bracket coming directly before the tag.
		return ";data.append:@addIndicator"+"("+
				"LL_"+parameter+","+"_COLOR_HOLDER_"+");";
	}
	
	@Override
	public void processString(String sentence) {
		// Searched with its opening bracket, because "LL" also occurs inside the BOLL and WILL
		// tags of other studies.
		int idx = sentence.indexOf("(LL_");
		if (idx != -1) {
			// In "(LL_10,", the period is the text between the underscore and the comma, which is
			// 10.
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
