/*
 * Describes a one-period study shown in its own chart area. It writes a DMIIND template sentence
 * and can read its period from either a DMI_ tag or a DMIIND tag.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class DMI extends OneParamChartingIndicator {

	public DMI(int parameter) {
		this.parameter = parameter;
	}
	
	@Override
	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type11") + getParameterDisplayNamePart(); 
	}

	@Override
	protected String getParameterNameKey() {
		return "indicator_settings_period"; 
	}

	@Override
	public String getTemplateSentence() {
		// With a period of 14, this gives ";append:@newIndicatorArea(DMIIND_14,_COLOR_HOLDER_);".
		return ";append:@newIndicatorArea"+"("+
				"DMIIND"+"_"+parameter+","+"_COLOR_HOLDER_"+");";
	}

	@Override
	protected boolean evaluateTempParams() {
		// Rejects only a pending period of exactly 1.
		return !(tempParameter == 1);
	}
	
	@Override
	public void processString(String sentence) {
		// this is DMIIND strategy with 1 param
		int idx = sentence.indexOf("DMI_");
		// Only a bare DMI tag matches "DMI_" here; other DMI-prefixed tags are skipped.
		if (idx != -1) {
			// For "DMI_14,", this takes the text between the underscore and the comma, which is
			// 14.
			int a = sentence.indexOf("_", idx);
			parameter = Integer.valueOf(sentence.substring(a+1,
					sentence.indexOf(",", idx)));
			setOnChartStatus(true);
			setTempOnChartStatus(true);
		}
		// This block runs after the DMI_ block. If a sentence holds both tags, the DMIIND value is
		// the one that remains.
		int idx2 = sentence.indexOf("DMIIND");
		if (idx2 != -1) {
			int a = sentence.indexOf("_", idx2);
			parameter = Integer.valueOf(sentence.substring(a+1,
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
