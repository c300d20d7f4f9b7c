/*
 * Holds two float settings for an overlay study tagged PSAR, which is added to the existing data
 * area rather than a new one. collectParams copies edited values from the edit fields into the
 * temp fields. The display name shows these temp values while both are positive.
 * confirmTemporaryParams replaces the stored values and saves them as defaults only when both
 * temps are positive.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;
import com.sollaro.android.charting.chartingstudies.IndicatorDefaultParametersUtil;

public class ParabolicSAR extends TwoParamsChartingIndicator {
	
	/**
	 * -1 marks that no edit is pending; any value above 0 counts as a valid pending edit.
	 */
	protected float tempParameter1 = -1;
	protected float tempParameter2 = -1;
	/**
	 * These float fields are the ones this class's methods read and write, including the template
	 * sentence and the saved defaults.
	 */
	protected float parameter1;
	protected float parameter2;
	
	public ParabolicSAR(float parameter1, float parameter2) {
		this.parameter1 = parameter1;
		this.parameter2 = parameter2;
	}

	public String getDisplayName() {
		return ChartingUtil.getStringResourceByName("indicator_type31") + getParameterDisplayNamePart();
	}

	public String getTemplateSentence() {
		return ";data.append:@addIndicator(PSAR_" + parameter1 + "_" 
				+ parameter2 + ",_COLOR_HOLDER_);";
	}

	@Override
	protected String getParameter1NameKey() {
		return ("tt_acceleration_factor");
	}

	@Override
	protected String getParameter2NameKey() {
		return ("acceleration");
	}

	@Override
	protected void saveParameters() {
		IndicatorDefaultParametersUtil.saveIndicatorFloatParameter("ParabolicSAR.1", this.parameter1);
		IndicatorDefaultParametersUtil.saveIndicatorFloatParameter("ParabolicSAR.2", this.parameter2);
	}
	
	public void processString(String indicatorsString) {
		int startIndex = indicatorsString.indexOf("PSAR");
		
		if (startIndex != -1) {
			// For example, "PSAR_0.02_0.2," gives 0.02 and 0.2, since Float.valueOf accepts the
			// decimal point.
			int leftSeparator1 = indicatorsString.indexOf("_", startIndex);
			int leftSeparator2 = indicatorsString.indexOf("_", leftSeparator1 + 1);
			int rightSeparator = indicatorsString.indexOf(",", leftSeparator2 + 1);
			
			String parameter1Text = indicatorsString.substring(leftSeparator1 + 1, leftSeparator2);
			String parameter2Text = indicatorsString.substring(leftSeparator2 + 1, rightSeparator);

			this.parameter1 = Float.valueOf(parameter1Text);
			this.parameter2 = Float.valueOf(parameter2Text);
			
			this.setOnChartStatus(true);
			this.setTempOnChartStatus(true);
		}
	}
	
	public boolean needsNewArea() {
		return false;
	}

	public void collectParams() {
		try {
			tempParameter1 = new Float(editText1.getText().toString());
			tempParameter2 = new Float(editText2.getText().toString());
		}
		catch (Exception ex) {
			tempParameter1 = -1;
			tempParameter2 = -1;
		}
	}

	public void confirmTemporaryParams() {
		if (tempParameter1 > 0 && tempParameter2 > 0) {
			this.parameter1 = tempParameter1;
			this.parameter2 = tempParameter2;
			
			saveParameters();
		}
	}
	
	@Override
	protected void resetTemporaryParams() {
		tempParameter1 = -1;
		tempParameter2 = -1;
	}

	@Override
	protected String getParameterDisplayNamePart() {
		if (tempParameter1 > 0 && tempParameter2 > 0) {
			return " (" + tempParameter1 + "," + tempParameter2 + ")";
		}		
		else {
			return " (" + parameter1 + "," + parameter2 + ")";
		}
	}
}
