/*
 * Describes the true range study, which has no parameters and gets its own indicator area;
 * processString only looks for the TRUER marker anywhere in the string and, if found, sets both
 * on-chart flags without reading any values.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class TrueRange extends NoParamsChartingIndicator {

	@Override
	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type33");
	}

	@Override
	public String getTemplateSentence() {
		return ";append:@newIndicatorArea(TRUER,_COLOR_HOLDER_);";
	}

	@Override
	public boolean needsNewArea() {
		return true;
	}
	
	@Override
	public void processString(String string) {
		int templatePosition = string.indexOf("TRUER");
		
		if (templatePosition != -1) {
			super.setOnChartStatus(true);
			super.setTempOnChartStatus(true);
		}
	}
	
}
