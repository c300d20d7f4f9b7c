/*
 * Describes a volatility study with one period, drawn in its own indicator area;
 * getTemplateSentence writes the period into a VOLA sentence, and processString reads it back and
 * sets both on-chart flags.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class Volatility extends OneParamChartingIndicator {

	public Volatility(int parameter) {
		super.parameter = parameter;
	}

	@Override
	protected String getParameterNameKey() {
		return "indicator_settings_period";
	}

	@Override
	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type27")+getParameterDisplayNamePart();
	}

	@Override
	public String getTemplateSentence() {
		return ";append:@newIndicatorArea(VOLA_" + parameter + ",_COLOR_HOLDER_);";
	}

	@Override
	public boolean needsNewArea() {
		return true;
	}
	
	@Override
	public void processString(String string) {
		
		// "VOL" is also the start of "VOLA", so a string holding the sentence from
		// getTemplateSentence matches here. For "VOLA_20,", the first underscore after the marker
		// is at 4 and the comma at 7, giving 20, and the method then returns.
		int templatePosition = string.indexOf("VOL");
		
		if (templatePosition != -1) {
			
			int parameterPosition = string.indexOf("_", templatePosition);
			int templateEnd = string.indexOf(",", templatePosition);

			String parameter = string.substring(parameterPosition + 1, templateEnd);
			
			super.parameter = Integer.valueOf(parameter);
				
			super.setOnChartStatus(true);
			super.setTempOnChartStatus(true);
			return;
		} 
		
		templatePosition = string.indexOf("VOLA");
		
		if (templatePosition != -1) {
			
			int parameterPosition = string.indexOf("_", templatePosition);
			int templateEnd = string.indexOf(",", templatePosition);

			String parameter = string.substring(parameterPosition + 1, templateEnd);
			
			super.parameter = Integer.valueOf(parameter);
				
			super.setOnChartStatus(true);
			super.setTempOnChartStatus(true);
		}
	}
}
