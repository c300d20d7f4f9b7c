/*
 * Describes a one-period study shown in a separate chart area. It writes a DMSYS template sentence
 * and reads its period from any tag that begins with DMS.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class DMSystem extends OneParamChartingIndicator {

	public DMSystem(int parameter) {
		this.parameter = parameter;
	}
	
	@Override
	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type12") + getParameterDisplayNamePart(); 
	}

	@Override
	protected String getParameterNameKey() {
		return "indicator_settings_period"; 
	}

	@Override
	public String getTemplateSentence() {
		return ";append:@newIndicatorArea"+"("+"DMSYS"+"_"+parameter+","+"_COLOR_HOLDER_"+");";
	}
	
	@Override
	public void processString(String sentence) {
		// "DMS" also matches the start of "DMSYS". For a DMSYS tag, both blocks therefore run and
		// read the same number, and the second assignment is the one that remains.
		int idx = sentence.indexOf("DMS");
		if (idx != -1) {
			int a = sentence.indexOf("_", idx);
			// "DMSYS_14," gives the text between the underscore and the comma, which is 14.
			parameter = Integer.valueOf(sentence.substring(a + 1,
					sentence.indexOf(",", idx)));
			setOnChartStatus(true);
			setTempOnChartStatus(true);
		}
		int idx2 = sentence.indexOf("DMSYS");
		if (idx2 != -1) {
			int a = sentence.indexOf("_", idx2);
			parameter = Integer.valueOf(sentence.substring(a + 1,
					sentence.indexOf(",", idx2)));
			setOnChartStatus(true);
			setTempOnChartStatus(true);
		}
	}
	
	@Override
	public boolean needsNewArea() {
		return true;
	}
}
