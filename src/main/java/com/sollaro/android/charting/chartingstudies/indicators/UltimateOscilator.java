/*
 * Describes an ultimate oscillator with three periods, drawn in its own indicator area.
 * getTemplateSentence writes the three periods into a ULOSCI sentence, and processString reads
 * them back in the same order and sets both on-chart flags.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class UltimateOscilator extends ThreeParamsChartingIndicator {

	public UltimateOscilator(int parameter1, int parameter2, int parameter3) {
		super.parameter1 = parameter1;
		super.parameter2 = parameter2;
		super.parameter3 = parameter3;
	}

	@Override
	protected String getParameter1NameKey() {
		// All three getters return the same resource key, so the three parameter labels built from
		// them share one text.
		return "tt_indicator_settings_period";
	}

	@Override
	protected String getParameter2NameKey() {
		return "tt_indicator_settings_period";
	}

	@Override
	protected String getParameter3NameKey() {
		return "tt_indicator_settings_period";
	}

	@Override
	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type39")+getParameterDisplayNamePart();
	}

	@Override
	public String getTemplateSentence() {
		return ";append:@newIndicatorArea(ULOSCI_" + parameter1 + "_" + parameter2 + "_" + parameter3 + ",_COLOR_HOLDER_);";
	}

	@Override
	public boolean needsNewArea() {
		return true;
	}
	
	@Override
	public void processString(String string) {
		
		int templatePosition = string.indexOf("ULOSCI");
		
		if (templatePosition != -1) {
			
			int parameter1Position = string.indexOf("_", templatePosition);
			int parameter2Position = string.indexOf("_", parameter1Position + 1);
			int parameter3Position = string.indexOf("_", parameter2Position + 1);
			// Tracing "ULOSCI_7_14_28,": underscores at 6, 8 and 11, comma at 14, giving 7, 14 and
			// 28; a non-numeric piece makes Integer.valueOf throw NumberFormatException.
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
