/*
 * Describes a fast stochastic study with a K period and a D period, drawn in its own indicator
 * area. getTemplateSentence writes both periods into an FSTO script sentence, and processString
 * reads them back from a script string, so both must keep the same underscore-and-comma layout. A
 * match in processString also sets the on-chart flag and the temporary on-chart flag to true.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class StochasticFast extends TwoParamsChartingIndicator {

	public StochasticFast(int parameter1, int parameter2) {
		super.parameter1 = parameter1;
		super.parameter2 = parameter2;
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
	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type8")+getParameterDisplayNamePart();
	}

	@Override
	public String getTemplateSentence() {
		// With K 5 and D 3 this gives ";append:@newIndicatorArea(FSTO_5_3,_COLOR_HOLDER_);", with
		// the _COLOR_HOLDER_ token left as written.
		return ";append:@newIndicatorArea(FSTO_" + parameter1 + "_" + parameter2 + ",_COLOR_HOLDER_);";
	}

	@Override
	public boolean needsNewArea() {
		return true;
	}
	
	@Override
	public void processString(String string) {
		
		int templatePosition = string.indexOf("STOFAST");
		
		if (templatePosition != -1) {
			
			// The K period is the text between the first two underscores after the marker, and the
			// D period runs from the second underscore up to the next comma; a non-numeric piece
			// makes Integer.valueOf throw NumberFormatException.
			int parameter1Position = string.indexOf("_", templatePosition);
			int parameter2Position = string.indexOf("_", parameter1Position + 1);
			int templateEnd = string.indexOf(",", parameter2Position + 1);

			String parameter1 = string.substring(parameter1Position + 1, parameter2Position);
			String parameter2 = string.substring(parameter2Position + 1, templateEnd);
			
			super.parameter1 = Integer.valueOf(parameter1);
			super.parameter2 = Integer.valueOf(parameter2);
				
			super.setOnChartStatus(true);
			super.setTempOnChartStatus(true);
		}
		
		// This check runs even after a STOFAST match, so if a string holds both markers the FSTO
		// values are the ones kept. Tracing "FSTO_5_3,": underscores at 4 and 6, comma at 8,
		// giving "5" and "3".
		templatePosition = string.indexOf("FSTO");
		
		if (templatePosition != -1) {
			
			int parameter1Position = string.indexOf("_", templatePosition);
			int parameter2Position = string.indexOf("_", parameter1Position + 1);
			int templateEnd = string.indexOf(",", parameter2Position + 1);

			String parameter1 = string.substring(parameter1Position + 1, parameter2Position);
			String parameter2 = string.substring(parameter2Position + 1, templateEnd);
			
			super.parameter1 = Integer.valueOf(parameter1);
			super.parameter2 = Integer.valueOf(parameter2);
				
			super.setOnChartStatus(true);
			super.setTempOnChartStatus(true);
		}
	}
	
}
