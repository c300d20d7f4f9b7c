/*
 * Holds two parameters and their pending edits from the studies dialog. The rule is that the first
 * must be positive and the second may be zero. collectParams parses both fields,
 * confirmTemporaryParams copies them across and saves them only when that rule holds, and
 * resetTemporaryParams clears the edit.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import android.view.View;
import android.widget.EditText;

import com.sollaro.android.charting.chartingstudies.IndicatorDefaultParametersUtil;

/**
 * A study with two parameters.
 */
public abstract class TwoParamsChartingIndicator extends ChartingIndicator {

	protected int parameter1;
	protected int parameter2;
	protected int tempParameter1 = -1;
	protected int tempParameter2 = -1;
	protected EditText editText1;
	protected EditText editText2;

	public TwoParamsChartingIndicator() {
	}

	protected abstract String getParameter1NameKey();

	protected abstract String getParameter2NameKey();

	private boolean areTempParametersValid() {
		// A second value of zero is allowed, which matches defaults such as SimpleAverage (20, 0).
		return tempParameter1 > 0 && tempParameter2 >= 0;
	}

	@Override
	protected String getParameterDisplayNamePart() {
		if (areTempParametersValid()) {
			return " (" + tempParameter1 + "," + tempParameter2 + ")";
		}
		return " (" + parameter1 + "," + parameter2 + ")";
	}

	/**
	 * The fields show the values the parameters print with, so float parameters of subclasses
	 * appear as they are.
	 */
	@Override
	public View getEditingView() {
		EditText[] fields = new EditText[2];
		// The fields are filled from the text of the display name. For example, " (20,0)" is
		// trimmed to "(20,0)", its brackets are cut off to give "20,0", and the split gives "20"
		// and "0". A valid pending edit therefore pre-fills the fields instead of the confirmed
		// values.
		String part = getParameterDisplayNamePart().trim();
		String[] values = part.substring(1, part.length() - 1).split(",");
		View view = inflateEditingView("tt_two_params_indicator_edit", new String[]{getParameter1NameKey(), getParameter2NameKey()}, values, fields);
		editText1 = fields[0];
		editText2 = fields[1];
		return view;
	}

	@Override
	public void collectParams() {
		try {
			// If the second field fails to parse, both values go back to -1, so no half edit is
			// ever confirmed.
			tempParameter1 = Integer.parseInt(editText1.getText().toString().trim());
			tempParameter2 = Integer.parseInt(editText2.getText().toString().trim());
		} catch (Exception e) {
			tempParameter1 = -1;
			tempParameter2 = -1;
		}
	}

	@Override
	public void confirmTemporaryParams() {
		if (areTempParametersValid()) {
			parameter1 = tempParameter1;
			parameter2 = tempParameter2;
			saveParameters();
		}
	}

	@Override
	protected void resetTemporaryParams() {
		tempParameter1 = -1;
		tempParameter2 = -1;
	}

	@Override
	protected void saveParameters() {
		// The keys match the ones IndicatorUtil.saved reads for this class.
		IndicatorDefaultParametersUtil.saveIndicatorIntParameter(getClass().getSimpleName() + ".1", parameter1);
		IndicatorDefaultParametersUtil.saveIndicatorIntParameter(getClass().getSimpleName() + ".2", parameter2);
	}
}
