/*
 * Holds three parameters and their pending edits from the studies dialog. collectParams parses all
 * three fields as one step, and confirmTemporaryParams copies and saves them only when all three
 * are positive. resetTemporaryParams clears the pending state after every confirm or cancel.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import android.view.View;
import android.widget.EditText;

import com.sollaro.android.charting.chartingstudies.IndicatorDefaultParametersUtil;

/**
 * A study with three parameters.
 */
public abstract class ThreeParamsChartingIndicator extends ChartingIndicator {

	protected int parameter1;
	protected int parameter2;
	protected int parameter3;
	protected int tempParameter1 = -1;
	protected int tempParameter2 = -1;
	protected int tempParameter3 = -1;
	protected EditText editText1;
	protected EditText editText2;
	protected EditText editText3;
	/**
	 * Set only when all three fields parsed. The sentinel -1 alone cannot mark a pending edit
	 * here, because the display shows parsed values even when they are zero or negative.
	 */
	private boolean tempPending = false;

	public ThreeParamsChartingIndicator() {
	}

	protected abstract String getParameter1NameKey();

	protected abstract String getParameter2NameKey();

	protected abstract String getParameter3NameKey();

	@Override
	protected String getParameterDisplayNamePart() {
		// Shows whatever was parsed, even values that confirm will reject. For example, "20,2,-2"
		// appears in the name but keeps the old parameters.
		if (tempPending) {
			return " (" + tempParameter1 + "," + tempParameter2 + "," + tempParameter3 + ")";
		}
		return " (" + parameter1 + "," + parameter2 + "," + parameter3 + ")";
	}

	@Override
	public View getEditingView() {
		EditText[] fields = new EditText[3];
		View view = inflateEditingView("tt_three_params_indicator_edit", new String[]{getParameter1NameKey(), getParameter2NameKey(), getParameter3NameKey()},
				new String[]{String.valueOf(parameter1), String.valueOf(parameter2), String.valueOf(parameter3)}, fields);
		editText1 = fields[0];
		editText2 = fields[1];
		editText3 = fields[2];
		return view;
	}

	@Override
	public void collectParams() {
		try {
			// All or nothing: if the third field fails to parse, the first two are reset to -1 as
			// well.
			tempParameter1 = Integer.parseInt(editText1.getText().toString().trim());
			tempParameter2 = Integer.parseInt(editText2.getText().toString().trim());
			tempParameter3 = Integer.parseInt(editText3.getText().toString().trim());
			tempPending = true;
		} catch (Exception e) {
			tempParameter1 = -1;
			tempParameter2 = -1;
			tempParameter3 = -1;
			tempPending = false;
		}
	}

	/**
	 * All three parameters must be positive; studies with other rules override this.
	 */
	@Override
	public void confirmTemporaryParams() {
		// Checking tempPending keeps an unparsed edit from being confirmed.
		if (tempPending && tempParameter1 > 0 && tempParameter2 > 0 && tempParameter3 > 0) {
			parameter1 = tempParameter1;
			parameter2 = tempParameter2;
			parameter3 = tempParameter3;
			saveParameters();
		}
	}

	@Override
	protected void resetTemporaryParams() {
		tempParameter1 = -1;
		tempParameter2 = -1;
		tempParameter3 = -1;
		tempPending = false;
	}

	@Override
	protected void saveParameters() {
		// The keys ".1" to ".3" match the ones IndicatorUtil.saved reads.
		IndicatorDefaultParametersUtil.saveIndicatorIntParameter(getClass().getSimpleName() + ".1", parameter1);
		IndicatorDefaultParametersUtil.saveIndicatorIntParameter(getClass().getSimpleName() + ".2", parameter2);
		IndicatorDefaultParametersUtil.saveIndicatorIntParameter(getClass().getSimpleName() + ".3", parameter3);
	}
}
