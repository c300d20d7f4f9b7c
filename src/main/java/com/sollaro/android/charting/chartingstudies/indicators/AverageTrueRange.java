/*
 * Describes a one-period study that is drawn in a separate chart area. It names itself from a
 * string resource, writes an ATR template sentence, and restores its period from such a sentence.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class AverageTrueRange extends OneParamChartingIndicator {

	public AverageTrueRange(int parameter) {
		this.parameter = parameter;
	}
	
	@Override
	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type10") + getParameterDisplayNamePart(); 
	}

	@Override
	protected String getParameterNameKey() {
		return "indicator_settings_period"; 
	}

	@Override
	public String getTemplateSentence() {
		return ";append:@newIndicatorArea"+"("+"ATR"+"_"+parameter+","+"_COLOR_HOLDER_"+");";
	}
	
	@Override
	public void processString(String sentence) {
		// Parses the number between the underscore after ATR and the next comma, so "ATR_20," sets
		// the period to 20. Both on-chart flags are then turned on.
		int idx = sentence.indexOf("ATR");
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
		return true;		
	}

}
