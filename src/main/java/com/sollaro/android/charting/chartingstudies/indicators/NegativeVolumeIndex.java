/*
 * A study with no settings, drawn in its own area. Its sentence is tagged NVI, and processString
 * only checks whether that tag appears anywhere in the string before marking the study as shown.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class NegativeVolumeIndex extends NoParamsChartingIndicator {
	
	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type18");
	}

	public String getTemplateSentence() {
		return ";append:@newIndicatorArea(NVI,_COLOR_HOLDER_);";
	}
	
	public void processString(String indicatorsString) {
		int startIndex = indicatorsString.indexOf("NVI");
		
		if (startIndex != -1) {
			this.setOnChartStatus(true);
			this.setTempOnChartStatus(true);
		}
	}

	public boolean needsNewArea() {
		return true;
	}
}
