/*
 * Describes a three-parameter study (a period and two deviations) drawn in its own chart area. The
 * display name comes from a string resource, and each parameter's label comes from its own key.
 * The values are written into a BBW template sentence, parsed back from it, and pending values are
 * committed only through confirmTemporaryParams.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class BollingerBandWidth extends ThreeParamsChartingIndicator {

	public BollingerBandWidth(int period, int firstDeviation, int secondDeviation) {
		
		parameter1 = period;
		parameter2 = firstDeviation;
		parameter3 = secondDeviation;
		
	}
	
	@Override
	protected String getParameter1NameKey() {
		return "tt_indicator_settings_period"; 
	}

	@Override
	protected String getParameter2NameKey() {
		return "tt_indicator_settings_deviation1"; 
	}

	@Override
	protected String getParameter3NameKey() {
		return "tt_indicator_settings_deviation2"; 
	}
	
	@Override
	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type35") + getParameterDisplayNamePart(); 
	}

	@Override
	public String getTemplateSentence() {
		// With parameters 20, 2 and 3, this gives
		// ";append:@newIndicatorArea(BBW_20_2_3,_COLOR_HOLDER_);".
		return ";append:@newIndicatorArea"+
				"("+"BBW"+"_"+parameter1+"_"+parameter2+"_"+parameter3+","+"_COLOR_HOLDER_"+");";
	}
	
	@Override
	public void confirmTemporaryParams() {
		// Commits and saves all three pending values at once, and only when the sign check on all
		// three passes.
		if ((tempParameter1 > 0) && (tempParameter2 < 0) && (tempParameter3 < 0)) {
			parameter1 = tempParameter1;
			parameter2 = tempParameter2;
			parameter3 = tempParameter3;
			saveParameters();
		}
	}

	@Override
	public void processString(String sentence) {
		int idx = sentence.indexOf("BBW");
		if (idx != -1) { 
			// The on-chart flags are set before the numbers are parsed. They therefore remain true
			// even if a later Integer.valueOf or substring call throws.
			setOnChartStatus(true);
			setTempOnChartStatus(true);

			// The four delimiters are found in sequence, each search starting just past the
			// previous one. In "BBW_20_2_3,", this gives the fields 20, 2 and 3.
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
		}
	}
	
	@Override
	public boolean needsNewArea() {
		return true;
	}
}
