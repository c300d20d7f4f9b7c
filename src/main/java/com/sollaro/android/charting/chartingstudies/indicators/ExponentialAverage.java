/*
 * Describes a period-and-shift study overlaid on the data area. It is written as an EMA template
 * sentence. It can be restored from either an EMA tag or a MOVE tag, and either tag may carry only
 * a period.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class ExponentialAverage extends TwoParamsChartingIndicator {

	public ExponentialAverage(int parameter1, int parameter2) {
		this.parameter1 = parameter1;
		this.parameter2 = parameter2;
	}
	
	@Override
	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type1") + getParameterDisplayNamePart(); 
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
	public String getTemplateSentence() {
		// With period 20 and shift 3, this gives
		// ";data.append:@addIndicator(EMA_20_3,_COLOR_HOLDER_);".
		return ";data.append:@addIndicator"
			+"("+"EMA"+"_"+parameter1+"_"+parameter2+","+"_COLOR_HOLDER_"+");";
	}
	
	@Override
	public void processString(String sentence) {
		int moveIdx = sentence.indexOf("MOVE");
		if (moveIdx != -1) { // if move
			int a = sentence.indexOf("_", moveIdx);
			int b = sentence.indexOf("_", a+1);
			int c = sentence.indexOf(",", a+1);
			// A second underscore counts as part of this tag only if it comes before the first
			// comma. The colour placeholder after the comma also contains underscores. In
			// "MOVE_20,_COLOR_HOLDER_", b falls after c, so only the period 20 is read and the
			// shift becomes 0.
			if (b > -1 && (c == -1 || b < c))//means there is a shift param
			{
				// For "MOVE_20_3,", the period is 20 and the shift is 3, read up to the comma that
				// follows b.
				String period = sentence.substring(a+1, b);
				String shift = sentence.substring(b+1, sentence.indexOf(",", b+1));
				parameter1 = Integer.valueOf(period);
				parameter2 = Integer.valueOf(shift);
			}
			else //means move have just period param
			{
				parameter1 = Integer.valueOf(sentence.substring(sentence.indexOf("_", moveIdx) + 1, sentence.indexOf(",", moveIdx)));
				parameter2 = 0;
			}
			setOnChartStatus(true);
			setTempOnChartStatus(true);
		}
		// This block runs after the MOVE block. If a sentence holds both tags, the EMA values are
		// the ones kept.
		int emaIdx = sentence.indexOf("EMA");
		if (emaIdx != -1) { // if ema
			int a = sentence.indexOf("_", emaIdx);
			int b = sentence.indexOf("_", a+1);
			int c = sentence.indexOf(",", a+1);
			// The same rule applies here: the shift exists only if the second underscore comes
			// before the first comma. "EMA_20_3," gives 20 and 3, while "EMA_20," gives 20 and 0.
			if (b > -1 && (c == -1 || b < c))//means there is a shift param
			{
				String p = sentence.substring(a+1, b);
				String s = sentence.substring(b+1, sentence.indexOf(",", b+1));
				parameter1 = Integer.valueOf(p);
				parameter2 = Integer.valueOf(s);
			}
			else //means ema has just period param
			{
				parameter1 = Integer.valueOf(sentence.substring(sentence.indexOf("_", emaIdx) + 1, sentence.indexOf(",", emaIdx)));
				parameter2 = 0;
			}
			setOnChartStatus(true);
			setTempOnChartStatus(true);
		}

	}
	
	@Override
	public boolean needsNewArea() {
		return false;		
	}
}
