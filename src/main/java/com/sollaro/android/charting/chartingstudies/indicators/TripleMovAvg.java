/*
 * Describes a triple moving average with three periods that is added to an existing area rather
 * than a new one, so needsNewArea is false and the sentence uses data.append:@addIndicator instead
 * of newIndicatorArea. processString accepts a MOV3 or a TMA marker, reads three
 * underscore-separated periods up to the next comma, and sets the on-chart flag and the temporary
 * on-chart flag to true.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class TripleMovAvg extends ThreeParamsChartingIndicator {

	public TripleMovAvg(int parameter1, int parameter2, int parameter3) {
		super.parameter1 = parameter1;
		super.parameter2 = parameter2;
		super.parameter3 = parameter3;
	}
	
	@Override
	protected String getParameter1NameKey() {
		return "indicator_settings_mov1";
	}

	@Override
	protected String getParameter2NameKey() {
		return "indicator_settings_mov2";
	}

	@Override
	protected String getParameter3NameKey() {
		return "indicator_settings_mov3";
	}

	@Override
	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type26")+getParameterDisplayNamePart();
	}

	@Override
	public String getTemplateSentence() {
		// With 5, 10 and 20 this gives ";data.append:@addIndicator(TMA_5_10_20,_COLOR_HOLDER_);".
		return ";data.append:@addIndicator(TMA_"+parameter1+"_"+parameter2+"_"+parameter3+",_COLOR_HOLDER_);";
	}

	@Override
	public boolean needsNewArea() {
		return false;
	}
	
	@Override
	public void processString(String string) {
		
		int templatePosition = string.indexOf("MOV3");
		
		if (templatePosition != -1) {
			
			int parameter1Position = string.indexOf("_", templatePosition);
			int parameter2Position = string.indexOf("_", parameter1Position + 1);
			int parameter3Position = string.indexOf("_", parameter2Position + 1);
			// The comma search starts at the third underscore itself; since that character is an
			// underscore, the result is the same as starting one further on.
			int templateEnd = string.indexOf(",", parameter3Position);

			String parameter1 = string.substring(parameter1Position + 1, parameter2Position);
			String parameter2 = string.substring(parameter2Position + 1, parameter3Position);
			String parameter3 = string.substring(parameter3Position + 1, templateEnd);
			
			super.parameter1 = Integer.valueOf(parameter1);
			super.parameter2 = Integer.valueOf(parameter2);
			super.parameter3 = Integer.valueOf(parameter3);
				
			super.setOnChartStatus(true);
			super.setTempOnChartStatus(true);
		}
		
		// This check runs even after a MOV3 match, so if both markers appear the TMA values are
		// the ones kept. Tracing "TMA_5_10_20,": underscores at 3, 5 and 8, comma at 11, giving 5,
		// 10 and 20.
		templatePosition = string.indexOf("TMA");
		
		if (templatePosition != -1) {
			
			int parameter1Position = string.indexOf("_", templatePosition);
			int parameter2Position = string.indexOf("_", parameter1Position + 1);
			int parameter3Position = string.indexOf("_", parameter2Position + 1);
			int templateEnd = string.indexOf(",", parameter3Position);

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
