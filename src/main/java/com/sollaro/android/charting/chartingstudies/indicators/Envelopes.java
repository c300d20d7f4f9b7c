/*
 * Describes a three-parameter study that is overlaid on the existing data area instead of opening
 * a new one. Its values are written into an ENV template sentence as period, shift and deviation,
 * in that order, and are parsed back in that same order. Pending values replace the stored ones
 * only when confirmTemporaryParams accepts them and saves.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class Envelopes extends ThreeParamsChartingIndicator {

	public Envelopes(int parameter1, int parameter2, int parameter3) {
		
		this.parameter1 = parameter1;
		this.parameter2 = parameter2;
		this.parameter3 = parameter3;
		
	}
	
	@Override
	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type13") + getParameterDisplayNamePart(); 
	}

	@Override
	protected String getParameter1NameKey() {
		return "indicator_settings_period"; 
	}

	@Override
	protected String getParameter2NameKey() {
		return "indicator_settings_shift"; 
	}

	@Override
	protected String getParameter3NameKey() {
		return "indicator_settings_shift"; 
	}

	@Override
	public String getTemplateSentence() {
		// With parameters 20, 1 and 2, this gives
		// ";data.append:@addIndicator(ENV_20_1_2,_COLOR_HOLDER_);".
		return ";data.append:@addIndicator"+"("+
				"ENV"+"_"+parameter1+"_"+parameter2+"_"+parameter3+","+"_COLOR_HOLDER_"+");";
	}
	
	@Override
	public void confirmTemporaryParams() {
		// All three pending values are committed and saved together, and only if the sign checks
		// on all three pass.
		if ((tempParameter1 > 0) && (tempParameter2 < 0) && (tempParameter3 < 0)) {
			parameter1 = tempParameter1;
			parameter2 = tempParameter2;
			parameter3 = tempParameter3;
			saveParameters();
		}
	}

	@Override
	public void processString(String sentence) {
		int idx = sentence.indexOf("ENV");
		if (idx != -1) { 
			// Three successive underscores and then a comma delimit the fields. In "ENV_20_1_2,",
			// these give 20, 1 and 2. If a delimiter is missing, substring throws.
			int a = sentence.indexOf("_", idx);
			int b = sentence.indexOf("_", a+1);
			int c = sentence.indexOf("_", b+1);
			int d = sentence.indexOf(",", c+1);
			
			String period = sentence.substring(a+1, b);
			String shift = sentence.substring(b+1, c);
			String deviation = sentence.substring(c+1, d);

			parameter1 = Integer.valueOf(period);
			parameter2 = Integer.valueOf(shift);
			parameter3 = Integer.valueOf(deviation);

			setOnChartStatus(true);
			setTempOnChartStatus(true);
		}
	}
	
	@Override
	public boolean needsNewArea() {
		return false;
	}
}
