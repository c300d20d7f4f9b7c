/*
 * Describes a weighted moving average with a period and a shift that is added to an existing area,
 * so needsNewArea is false and the sentence uses data.append:@addIndicator. processString accepts
 * a MOVW or a WMA marker, and the shift may be absent from the string. Each match sets the
 * on-chart flag and the temporary on-chart flag to true.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class WeightedAverage extends TwoParamsChartingIndicator {

	public WeightedAverage(int parameter1, int parameter2) {
		super.parameter1 = parameter1;
		super.parameter2 = parameter2;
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
	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type28")+getParameterDisplayNamePart();
	}

	@Override
	public String getTemplateSentence() {
		return ";data.append:@addIndicator(WMA_"+parameter1+"_"+parameter2+",_COLOR_HOLDER_);";
	}

	@Override
	public boolean needsNewArea() {
		return false;
	}
	
	@Override
	public void processString(String string) {
		
		int templatePosition = string.indexOf("MOVW");
		
		if (templatePosition != -1) {
			
			int parameter1Position = string.indexOf("_", templatePosition);
			int parameter2Position = string.indexOf("_", parameter1Position + 1);
			// The comma found here bounds this template, so a second underscore only counts as a
			// shift separator when it comes before that comma.
			int templateEnd = string.indexOf(",", templatePosition);
			
			// The else branch runs when no underscore follows the first one before the comma. In
			// that case only the period is read and the shift is set to 0. "WMA_10,"
			// gives 10 and 0.
			if (parameter2Position > -1 && parameter2Position < templateEnd) {

				String parameter1 = string.substring(parameter1Position + 1, parameter2Position);
				// Here the comma after the second underscore is the same one found from the
				// marker, so the shift is the text between them.
				String parameter2 = string.substring(parameter2Position + 1, string.indexOf(",", parameter2Position + 1));
				
				super.parameter1 = Integer.valueOf(parameter1);
				super.parameter2 = Integer.valueOf(parameter2);
			
			} else {
				
				String parameter1 = string.substring(parameter1Position + 1, templateEnd);
				
				super.parameter1 = Integer.valueOf(parameter1);
				super.parameter2 = 0;
					
			}
			
			super.setOnChartStatus(true);
			super.setTempOnChartStatus(true);
		}

		// This check runs even after a MOVW match, so if both markers appear the WMA values are
		// the ones kept.
		templatePosition = string.indexOf("WMA");
		
		if (templatePosition != -1) {
			
			int parameter1Position = string.indexOf("_", templatePosition);
			int parameter2Position = string.indexOf("_", parameter1Position + 1);
			int templateEnd = string.indexOf(",", templatePosition);

			// For the sentence from getTemplateSentence, "WMA_10_2,_COLOR_HOLDER_" gives 10 and 2,
			// while in "WMA_10,_COLOR_HOLDER_" the next underscore lies after the comma, so the
			// else branch is taken.
			if (parameter2Position > -1 && parameter2Position < templateEnd) {

				String parameter1 = string.substring(parameter1Position + 1, parameter2Position);
				String parameter2 = string.substring(parameter2Position + 1, templateEnd);
				
				super.parameter1 = Integer.valueOf(parameter1);
				super.parameter2 = Integer.valueOf(parameter2);
			
			} else {
				
				String parameter1 = string.substring(parameter1Position + 1, templateEnd);
				
				super.parameter1 = Integer.valueOf(parameter1);
				super.parameter2 = 0;
					
			}
			
			super.setOnChartStatus(true);
			super.setTempOnChartStatus(true);
		}
	}
}
