/*
 * Describes a Williams %R study with a period, an upper level and a lower level, drawn in its own
 * indicator area. getTemplateSentence writes the three values into a WILL sentence, and
 * processString reads them back from a WPERCR or a WILL marker and sets both on-chart flags.
 * Edited values are copied into the live parameters only when confirmTemporaryParams finds a
 * positive period and two negative levels.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class WilliamsPercentR extends ThreeParamsChartingIndicator {
	
	public WilliamsPercentR(int parameter1, int parameter2, int parameter3) {
		super.parameter1 = parameter1;
		super.parameter2 = parameter2;
		super.parameter3 = parameter3;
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
	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type6")+getParameterDisplayNamePart();
	}

	@Override
	public String getTemplateSentence() {
		return ";append:@newIndicatorArea(WILL_" + parameter1 + "_" + parameter2 + "_" + parameter3 + ",_COLOR_HOLDER_);";
	}

	@Override
	public boolean needsNewArea() {
		return true;
	}
	
	@Override
	public void confirmTemporaryParams() {
		
		// The edited values are committed and saveParameters is called only when all three sign
		// rules hold. Temporary values of 14, -20 and -80 are accepted; 14, 20 and -80 are
		// rejected, and then the live parameters stay as they were.
		if (tempParameter1 > 0 && tempParameter2 < 0 && tempParameter3 < 0) {
			parameter1 = tempParameter1;
			parameter2 = tempParameter2;
			parameter3 = tempParameter3;
			saveParameters();
		}
	}
	
	@Override
	public void processString(String string) {
		
		int templatePosition = string.indexOf("WPERCR");
		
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
		// This check runs even after a WPERCR match, so if both markers appear the WILL values are
		// the ones kept. Tracing "WILL_14_-20_-80,": underscores at 4, 7 and 11, comma at 15. The
		// minus signs are not separators, so Integer.valueOf yields 14, -20 and -80.
		templatePosition = string.indexOf("WILL");
		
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
