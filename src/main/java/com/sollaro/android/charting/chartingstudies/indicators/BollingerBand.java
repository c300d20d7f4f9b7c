/*
 * Describes a study with three parameters (a period and two deviations) that is added to the
 * existing data area rather than a new one. Each parameter has its own settings-name key. The
 * three values are written into a BOLL template sentence and read back in the same order. Pending
 * values from the settings reach the stored parameters only through confirmTemporaryParams, which
 * saves them.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class BollingerBand extends ThreeParamsChartingIndicator {

	public BollingerBand(int period, int firstDeviation, int secondDeviation) {
		
		parameter1 = period;
		parameter2 = firstDeviation;
		parameter3 = secondDeviation;
		
	}
	
	@Override
	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type2") + getParameterDisplayNamePart(); 
	}
	
	@Override
	protected String getParameter1NameKey() {
		return "indicator_settings_period"; 
	}

	@Override
	protected String getParameter2NameKey() {
		return "indicator_settings_deviation1"; 
	}

	@Override
	protected String getParameter3NameKey() {
		return "indicator_settings_deviation2"; 
	}

	@Override
	public String getTemplateSentence() {
		// With parameters 20, 2 and 3, this gives
		// ";data.append:@addIndicator(BOLL_20_2_3,_COLOR_HOLDER_);".
		return ";data.append:@addIndicator"+"("+"BOLL"+"_"+parameter1+"_"+parameter2+"_"+parameter3+","+"_COLOR_HOLDER_"+");";
	}
	
	@Override
	public void confirmTemporaryParams() {
		// All three pending values are copied and saved together only when the sign check passes.
		// Otherwise none of them change.
		if ((tempParameter1 > 0) && (tempParameter2 > 0) && (tempParameter3 < 0)) {
			parameter1 = tempParameter1;
			parameter2 = tempParameter2;
			parameter3 = tempParameter3;
			saveParameters();
		}
	}

	@Override
	public void processString(String sentence) {
		int idx = sentence.indexOf("BOLL");
		if (idx != -1) { 
			// Uses the three underscores after BOLL and the comma after the last one to cut out
			// the three numbers. In "BOLL_20_2_3,", a, b and c mark the underscores and d marks
			// the comma, which gives 20, 2 and 3.
			int a = sentence.indexOf("_", idx);
			int b = sentence.indexOf("_", a+1);
			int c = sentence.indexOf("_", b+1);
			int d = sentence.indexOf(",", c+1);
			
			String period = sentence.substring(a+1, b);
			String frontier1 = sentence.substring(b+1, c);
			String frontier2 = sentence.substring(c+1, d);

			parameter1 = Integer.valueOf(period);
			parameter2 = Integer.valueOf(frontier1);
			parameter3 = Integer.valueOf(frontier2);
			setOnChartStatus(true);
			setTempOnChartStatus(true);
		}
	}
	
	@Override
	public boolean needsNewArea() {
		return false;		
	}
}
