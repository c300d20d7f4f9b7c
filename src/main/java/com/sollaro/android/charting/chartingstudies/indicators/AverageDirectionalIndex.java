/*
 * Describes a one-period study that is drawn in its own chart area. The display name is a string
 * resource followed by the base class's parameter text. The study writes itself as a template
 * sentence and reads its period back from one.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class AverageDirectionalIndex extends OneParamChartingIndicator {

	public AverageDirectionalIndex(int parameter) {
		this.parameter = parameter;
	}
	
	@Override
	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type32") + getParameterDisplayNamePart(); 
	}

	@Override
	protected String getParameterNameKey() {
		return "indicator_settings_period"; 
	}

	@Override
	public String getTemplateSentence() {
		// With a period of 14, this gives ";append:@newIndicatorArea(ADX_14,_COLOR_HOLDER_);".
		return ";append:@newIndicatorArea"+
				"("+"ADX"+"_"+parameter+","+"_COLOR_HOLDER_"+");";
	}

	@Override
	protected boolean evaluateTempParams() {
		// Rejects only a pending period of exactly 1; every other value passes this check.
		return !(tempParameter == 1);
	}
	
	@Override
	public void processString(String sentence) {
		// Reads the text between the first underscore after ADX and the first comma after ADX. For
		// example, "ADX_14," yields 14. Integer.valueOf throws NumberFormatException if that text
		// is not an integer.
		int idx = sentence.indexOf("ADX");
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
