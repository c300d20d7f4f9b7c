package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;

public class PriceChange extends OneParamChartingIndicator {
	
	public PriceChange(int parameter) {
		this.parameter = parameter;
	}

	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type21") + getParameterDisplayNamePart();
	}

	public String getTemplateSentence() {
		return ";append:@newIndicatorArea(PC_" + parameter + ",_COLOR_HOLDER_);";
	}

	@Override
	protected String getParameterNameKey() {
		return ("indicator_settings_period");
	}
	
	public void processString(String indicatorsString) {
		int startIndex;
		// PCB contains PC, so the token is searched as "PC_", which a PriceChangeBand token does not
		// contain. For example, "PC_10," gives 10. The comma is searched from the token start.
		startIndex = indicatorsString.indexOf("PC_");
		
		if (startIndex != -1) {
			int leftSeparator = indicatorsString.indexOf("_", startIndex);
			int rightSeparator = indicatorsString.indexOf(",", startIndex);

			String parameterText = indicatorsString.substring(leftSeparator + 1, rightSeparator);

			this.parameter = Integer.valueOf(parameterText);
			
			this.setOnChartStatus(true);
			this.setTempOnChartStatus(true);
		}
	}

	public boolean needsNewArea() {
		return true;
	}
}
