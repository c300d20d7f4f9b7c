/*
 * Describes the Williams accumulation/distribution study, which has no parameters and gets its own
 * indicator area; processString only looks for the WAD marker anywhere in the string and, if
 * found, sets both on-chart flags.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class WilliamsAccDist extends NoParamsChartingIndicator {

	@Override
	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type29");
	}

	@Override
	public String getTemplateSentence() {
		return ";append:@newIndicatorArea(WAD,_COLOR_HOLDER_);";
	}

	@Override
	public boolean needsNewArea() {
		return true;
	}
	
	@Override
	public void processString(String string) {
		int templatePosition = string.indexOf("WAD");
		
		if (templatePosition != -1) {
			super.setOnChartStatus(true);
			super.setTempOnChartStatus(true);
		}
	}
}
