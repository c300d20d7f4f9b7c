/*
 * Stores a period and a shift for an overlay study tagged MOVR, which is added to the existing
 * data area. processString accepts a tag with both values, or with only the period, in which case
 * the shift becomes 0.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class RollingAverage extends TwoParamsChartingIndicator {
	
	public RollingAverage(int parameter1, int parameter2) {
		this.parameter1 = parameter1;
		this.parameter2 = parameter2;
	}

	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type24") + getParameterDisplayNamePart();
	}

	public String getTemplateSentence() {
		// For example, period 20 and shift 0 give
		// ";data.append:@addIndicator(MOVR_20_0,_COLOR_HOLDER_);", which processString reads back
		// on its two-value path.
		return ";data.append:@addIndicator(MOVR_" + parameter1 + "_" 
				+ parameter2 + ",_COLOR_HOLDER_);";
	}

	@Override
	protected String getParameter1NameKey() {
		return ("indicator_settings_period");
	}

	@Override
	protected String getParameter2NameKey() {
		return ("indicator_settings_shift");
	}

	public void processString(String indicatorsString) {
		int startIndex = indicatorsString.indexOf("MOVR");
		
		if (startIndex != -1) {
			int leftSeparator1 = indicatorsString.indexOf("_", startIndex);
			// Both searches start after the first underscore, so separator is the second
			// underscore and comma is the first comma after the first underscore.
			int separator = indicatorsString.indexOf("_", leftSeparator1 + 1);
			int comma = indicatorsString.indexOf(",", leftSeparator1 + 1);
			
			// -1, or an underscore past the comma, means there is no shift value. The period is then read up to the comma and the
			// shift is set to 0.
			if (separator > -1 && separator < comma) {
				// For example, "MOVR_20_5," gives period 20 and shift 5.
				int rightSeparator = indicatorsString.indexOf(",", separator + 1);

				String parameter1Text = indicatorsString.substring(leftSeparator1 + 1, separator);
				String parameter2Text = indicatorsString.substring(separator + 1, rightSeparator);
	
				this.parameter1 = Integer.valueOf(parameter1Text);
				this.parameter2 = Integer.valueOf(parameter2Text);
			}
			else {
				// For "MOVR_20,", the first comma after the tag ends the period, which gives 20
				// with shift 0.
				int rightSeparator = indicatorsString.indexOf(",", startIndex);
				
				String parameter1Text = indicatorsString.substring(leftSeparator1 + 1, rightSeparator);
				
				this.parameter1 = Integer.valueOf(parameter1Text);
				this.parameter2 = 0;
			}
			
			this.setOnChartStatus(true);
			this.setTempOnChartStatus(true);
		}
	}
	
	public boolean needsNewArea() {
		return false;
	}
}
