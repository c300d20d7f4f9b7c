/*
 * Describes a stochastic RSI study with one period, drawn in its own indicator area;
 * getTemplateSentence writes the period into an STRSI sentence, and processString reads it back
 * and sets both on-chart flags.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class StochasticRSI extends OneParamChartingIndicator {

	public StochasticRSI(int parameter) {
		super.parameter = parameter;
	}

	@Override
	protected String getParameterNameKey() {
		return "indicator_settings_period";
	}

	@Override
	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type38")+getParameterDisplayNamePart();
	}

	@Override
	public String getTemplateSentence() {
		return ";append:@newIndicatorArea(STRSI_" + parameter + ",_COLOR_HOLDER_);";
	}

	@Override
	public boolean needsNewArea() {
		return true;
	}
	
	@Override
	public void processString(String string) {
		
		int templatePosition = string.indexOf("STRSI");
		
		if (templatePosition != -1) {
			
			int parameterPosition = string.indexOf("_", templatePosition);
			// The comma is searched from the marker, so the period is the text from the first
			// underscore to the first comma, e.g. "STRSI_14," gives 14.
			int templateEnd = string.indexOf(",", templatePosition);

			String parameter = string.substring(parameterPosition + 1, templateEnd);
			
			super.parameter = Integer.valueOf(parameter);
				
			super.setOnChartStatus(true);
			super.setTempOnChartStatus(true);
		}
	}
	
}
