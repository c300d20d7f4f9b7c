/*
 * Describes a slow stochastic study with a K period, a D period and a K slowing period, drawn in
 * its own indicator area. getTemplateSentence writes the three values into an SSTO sentence in
 * that order, and processString reads them back in the same order from either a STOSLOW or an SSTO
 * marker. Each match also sets the on-chart flag and the temporary on-chart flag to true.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class StochasticSlow extends ThreeParamsChartingIndicator {

	public StochasticSlow(int parameter1, int parameter2, int parameter3) {
		super.parameter1 = parameter1;
		super.parameter2 = parameter2;
		super.parameter3 = parameter3;
	}

	@Override
	protected String getParameter1NameKey() {
		return "indicator_settings_k_period";
	}

	@Override
	protected String getParameter2NameKey() {
		return "indicator_settings_d_period";
	}

	@Override
	protected String getParameter3NameKey() {
		return "indicator_settings_k_slowing_period";
	}

	@Override
	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type7")+getParameterDisplayNamePart();
	}

	@Override
	public String getTemplateSentence() {
		// With 5, 3 and 3 this gives ";append:@newIndicatorArea(SSTO_5_3_3,_COLOR_HOLDER_);",
		// which processString turns back into the same three values.
		return ";append:@newIndicatorArea(SSTO_" + parameter1 + "_" + parameter2 + "_" + parameter3 + ",_COLOR_HOLDER_);";
	}

	@Override
	public boolean needsNewArea() {
		return true;
	}
	
	@Override
	public void processString(String string) {
		
		int templatePosition = string.indexOf("STOSLOW");
		
		if (templatePosition != -1) {
			
			// Each underscore search starts one past the previous underscore, so the three values
			// are the pieces between successive underscores, the last ending at the next comma; a
			// non-numeric piece makes Integer.valueOf throw NumberFormatException.
			int parameter1Position = string.indexOf("_", templatePosition);
			int parameter2Position = string.indexOf("_", parameter1Position + 1);
			int parameter3Position = string.indexOf("_", parameter2Position + 1);
			int templateEnd = string.indexOf(",", parameter3Position + 1);

			String parameter1 = string.substring(parameter1Position + 1, parameter2Position);
			String parameter2 = string.substring(parameter2Position + 1, parameter3Position);
			String parameter3 = string.substring(parameter3Position + 1, templateEnd);
			
			super.parameter1 = Integer.valueOf(parameter1);
			super.parameter2 = Integer.valueOf(parameter2);
			super.parameter3 = Integer.valueOf(parameter3);
				
			super.setOnChartStatus(true);
			super.setTempOnChartStatus(true);
		}

		// This check runs even after a STOSLOW match, so if both markers appear the SSTO values
		// are the ones kept. Tracing "SSTO_5_3_3,": underscores at 4, 6 and 8, comma at 10, giving
		// 5, 3 and 3.
		templatePosition = string.indexOf("SSTO");
		
		if (templatePosition != -1) {
			
			int parameter1Position = string.indexOf("_", templatePosition);
			int parameter2Position = string.indexOf("_", parameter1Position + 1);
			int parameter3Position = string.indexOf("_", parameter2Position + 1);
			int templateEnd = string.indexOf(",", parameter3Position + 1);

			String parameter1 = string.substring(parameter1Position + 1, parameter2Position);
			String parameter2 = string.substring(parameter2Position + 1, parameter3Position);
			String parameter3 = string.substring(parameter3Position + 1, templateEnd);
			
			super.parameter1 = Integer.valueOf(parameter1);
			super.parameter2 = Integer.valueOf(parameter2);
			super.parameter3 = Integer.valueOf(parameter3);
				
			super.setOnChartStatus(true);
			super.setTempOnChartStatus(true);
		}
	}
	
}
