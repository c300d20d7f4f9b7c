/*
 * Describes a study drawn in its own area with a period and two levels as parameters. Each
 * parameter is labelled from its own settings key. The three values go into a CCI template
 * sentence and are parsed back from it in the same order. The sign-checked confirmTemporaryParams
 * is the only path by which pending values replace the stored ones.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class CommodityChannelIndex extends ThreeParamsChartingIndicator {

	public CommodityChannelIndex(int parameter1, int parameter2, int parameter3) {
		
		this.parameter1 = parameter1;
		this.parameter2 = parameter2;
		this.parameter3 = parameter3;
		
	}
	
	@Override
	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type4") + getParameterDisplayNamePart(); 
	}

	@Override
	protected String getParameter1NameKey() {
		return "indicator_settings_period"; 
	}

	@Override
	protected String getParameter2NameKey() {
		return "indicator_settings_upper_level"; 
	}

	@Override
	protected String getParameter3NameKey() {
		return "indicator_settings_lower_level"; 
	}

	@Override
	public String getTemplateSentence() {
		// With parameters 14, 100 and 50, this gives
		// ";append:@newIndicatorArea(CCI_14_100_50,_COLOR_HOLDER_);".
		return ";append:@newIndicatorArea"+"("+
				"CCI"+"_"+parameter1+"_"+parameter2+"_"+parameter3+","+"_COLOR_HOLDER_"+");";
	}
	
	@Override
	public void confirmTemporaryParams() {
		// Pending values are copied and saved as a group, and only when all three sign conditions
		// hold.
		if ((tempParameter1 > 0) && (tempParameter2 < 0) && (tempParameter3 < 0)) {
			parameter1 = tempParameter1;
			parameter2 = tempParameter2;
			parameter3 = tempParameter3;
			saveParameters();
		}
	}

	@Override
	public void processString(String sentence) {
		int idx = sentence.indexOf("CCI");
		if (idx != -1) { 
			// Finds three successive underscores and then the next comma. In "CCI_14_100_50,",
			// this yields 14, 100 and 50. A missing delimiter makes substring throw.
			int a = sentence.indexOf("_", idx);
			int b = sentence.indexOf("_", a+1);
			int c = sentence.indexOf("_", b+1);
			int d = sentence.indexOf(",", c+1);
			
			String period = sentence.substring(a+1, b);
			String width1 = sentence.substring(b+1, c);
			String width2 = sentence.substring(c+1, d);

			parameter1 = Integer.valueOf(period);
			parameter2 = Integer.valueOf(width1);
			parameter3 = Integer.valueOf(width2);
			setOnChartStatus(true);
			setTempOnChartStatus(true);
		}
	}
	
	@Override
	public boolean needsNewArea() {
		return true;
	}
}
