/*
 * Holds the one parameter of a study together with a pending edit from the studies dialog.
 * collectParams reads the field into tempParameter, confirmTemporaryParams copies it across and
 * saves it only when it is valid, and resetTemporaryParams drops it. Values that are not positive,
 * such as "0", or text that does not parse leave the confirmed parameter unchanged.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import android.view.View;
import android.widget.EditText;

import com.sollaro.android.charting.chartingstudies.IndicatorDefaultParametersUtil;

/**
 * A study with one parameter (usually its period).
 */
public abstract class OneParamChartingIndicator extends ChartingIndicator {

	protected int parameter;
	/**
	 * -1 while no edit is pending (or the field did not parse).
	 */
	protected int tempParameter = -1;
	protected EditText editText1;

	public OneParamChartingIndicator() {
	}

	protected abstract String getParameterNameKey();

	/**
	 * Hook for subclasses with a stricter rule. Because isTempParameterValid also checks for a
	 * positive value, a subclass can narrow the rule but cannot widen it.
	 */
	protected boolean evaluateTempParams() {
		return tempParameter > 0;
	}

	private boolean isTempParameterValid() {
		return tempParameter > 0 && evaluateTempParams();
	}

	@Override
	protected String getParameterDisplayNamePart() {
		// While a valid edit is pending, the name already shows the new value.
		return " (" + (isTempParameterValid() ? tempParameter : parameter) + ")";
	}

	@Override
	public View getEditingView() {
		EditText[] fields = new EditText[1];
		View view = inflateEditingView("tt_one_params_indicator_edit", new String[]{getParameterNameKey()}, new String[]{String.valueOf(parameter)}, fields);
		editText1 = fields[0];
		return view;
	}

	@Override
	public void collectParams() {
		try {
			tempParameter = Integer.parseInt(editText1.getText().toString().trim());
		} catch (Exception e) {
			tempParameter = -1;
		}
	}

	@Override
	public void confirmTemporaryParams() {
		if (isTempParameterValid()) {
			parameter = tempParameter;
			saveParameters();
		}
	}

	@Override
	protected void resetTemporaryParams() {
		tempParameter = -1;
	}

	@Override
	protected void saveParameters() {
		// The key matches the one IndicatorUtil.saved reads for the first parameter.
		IndicatorDefaultParametersUtil.saveIndicatorIntParameter(getClass().getSimpleName() + ".1", parameter);
	}
}
