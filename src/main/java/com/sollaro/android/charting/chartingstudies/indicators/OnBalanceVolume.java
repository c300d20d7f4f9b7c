/*
 * A study with no settings, drawn in its own area. Its sentence is tagged OBV, and processString
 * marks the study as shown whenever that tag appears anywhere in the string.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class OnBalanceVolume extends NoParamsChartingIndicator {
	
	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type19");
	}

	public String getTemplateSentence() {
		return ";append:@newIndicatorArea(OBV,_COLOR_HOLDER_);";
	}
	
	public void processString(String indicatorsString) {
		int startIndex = indicatorsString.indexOf("OBV");
		
		if (startIndex != -1) {
			this.setOnChartStatus(true);
			this.setTempOnChartStatus(true);
		}		
	}

	public boolean needsNewArea() {
		return true;
	}
}
