/*
 * Stores a period and a shift for an overlay study written with the SMA tag and added to the
 * existing data area. processString reads both MOV_ tags and SMA tags, each with an optional shift
 * that defaults to 0. A later SMA match overwrites a MOV_ match, and any MOV3 in the string makes
 * processString change nothing.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class SimpleAverage extends TwoParamsChartingIndicator {
	
	public SimpleAverage(int parameter1, int parameter2) {
		this.parameter1 = parameter1;
		this.parameter2 = parameter2;
	}

	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type0") + getParameterDisplayNamePart();
	}

	public String getTemplateSentence() {
		// For example, 20 and 5 give ";data.append:@addIndicator(SMA_20_5,_COLOR_HOLDER_);", which
		// the SMA branch reads back.
		return ";data.append:@addIndicator(SMA_" + parameter1 + "_" 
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
		int startIndex;
		// MOV3 anywhere in the whole string stops processing before either tag is read, so neither
		// the values nor the status flags change.
		if (indicatorsString.indexOf("MOV3") != -1)
			return;
		// Searched as "MOV_", so MOVR, MOVW and MOVE tokens of other studies are not read here.
		startIndex = indicatorsString.indexOf("MOV_");
		
		if (startIndex != -1) {
			int leftSeparator1 = indicatorsString.indexOf("_", startIndex);
			int separator = indicatorsString.indexOf("_", leftSeparator1 + 1);
			
			// For example, "MOV_20_5," gives 20 and 5. Without a second underscore before the comma,
			// "MOV_20," gives 20 and shift 0.
			if (separator > -1 && separator < indicatorsString.indexOf(",", startIndex)) {
				int rightSeparator = indicatorsString.indexOf(",", separator + 1);

				String parameter1Text = indicatorsString.substring(leftSeparator1 + 1, separator);
				String parameter2Text = indicatorsString.substring(separator + 1, rightSeparator);
	
				this.parameter1 = Integer.valueOf(parameter1Text);
				this.parameter2 = Integer.valueOf(parameter2Text);
			}
			else {
				int rightSeparator = indicatorsString.indexOf(",", startIndex);
				
				String parameter1Text = indicatorsString.substring(leftSeparator1 + 1, rightSeparator);
				
				this.parameter1 = Integer.valueOf(parameter1Text);
				this.parameter2 = 0;
			}
			
			this.setOnChartStatus(true);
			this.setTempOnChartStatus(true);
		}
		
		// This search runs after the MOV_ branch, so when both tags occur the SMA values are the
		// ones kept.
		startIndex = indicatorsString.indexOf("SMA");
		
		if (startIndex != -1) {
			// The same rule as in the MOV_ branch applies: a second underscore before the first
			// comma after the tag means a shift is present, so "SMA_20_5," gives 20 and 5, and
			// "SMA_20," gives 20 and 0.
			int leftSeparator1 = indicatorsString.indexOf("_", startIndex);
			int separator = indicatorsString.indexOf("_", leftSeparator1 + 1);

			if (separator > -1 && separator < indicatorsString.indexOf(",", startIndex)) {
				// Here the comma is searched from the tag start, but because the separator already
				// lies before that comma, it is the same comma that a search starting after the
				// separator would find.
				int rightSeparator = indicatorsString.indexOf(",", startIndex);
	
				String parameter1Text = indicatorsString.substring(leftSeparator1 + 1, separator);
				String parameter2Text = indicatorsString.substring(separator + 1, rightSeparator);
	
				this.parameter1 = Integer.valueOf(parameter1Text);
				this.parameter2 = Integer.valueOf(parameter2Text);
			}
			else {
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
