package com.sollaro.android.charting.chartingstudies.indicators;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;
import com.sollaro.android.charting.interactivelandscapechart.InteractiveChartingLayout;

/**
 * A study the user can put on the chart. It writes its part of the chart command
 * (getTemplateSentence, with _COLOR_HOLDER_ for its colour) and reads it back (processString). The
 * check box of the studies dialog and the parameter fields change temporary values, which OK
 * confirms and Cancel resets.
 */
public abstract class ChartingIndicator {

	protected boolean onChart = false;
	protected boolean tempOnChart = false;

	public ChartingIndicator() {
	}

	public abstract String getDisplayName();

	public abstract String getTemplateSentence();

	public abstract boolean needsNewArea();

	public abstract void processString(String indicatorsString);

	protected abstract String getParameterDisplayNamePart();

	public abstract View getEditingView();

	public abstract void collectParams();

	public abstract void confirmTemporaryParams();

	public void setOnChartStatus(boolean onChart) {
		this.onChart = onChart;
	}

	public void setTempOnChartStatus(boolean tempOnChart) {
		this.tempOnChart = tempOnChart;
	}

	public boolean isOnChart() {
		return onChart;
	}

	public boolean isTempOnChart() {
		return tempOnChart;
	}

	/**
	 * OK in the studies dialog.
	 */
	public void confirmTemporaryValues() {
		onChart = tempOnChart;
		confirmTemporaryParams();
		resetTemporaryParams();
	}

	/**
	 * Cancel in the studies dialog.
	 */
	public void resetTemporaryValues() {
		tempOnChart = onChart;
		resetTemporaryParams();
	}

	/**
	 * Drops parameters entered but not confirmed.
	 */
	protected void resetTemporaryParams() {
	}

	/**
	 * Keeps the confirmed parameters as the user's defaults.
	 */
	protected void saveParameters() {
	}

	protected static Context getContext() {
		return InteractiveChartingLayout.chartingLayoutContext;
	}

	/**
	 * The editing layout of the study (tt_one/two/three_params_indicator_edit): label tt_textViewN and field
	 * tt_editTextN per parameter key; the fields are returned in order.
	 */
	protected static View inflateEditingView(String layoutName, String[] nameKeys, String[] values, EditText[] fields) {
		Context context = getContext();
		String packageName = context.getPackageName();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(context.getResources().getIdentifier(layoutName, "layout", packageName), null);
		for (int i = 0; i < nameKeys.length; i++) {
			TextView label = (TextView) view.findViewById(context.getResources().getIdentifier("tt_textView" + (i + 1), "id", packageName));
			label.setText(ChartingUtil.getStringResourceByName(nameKeys[i]));
			fields[i] = (EditText) view.findViewById(context.getResources().getIdentifier("tt_editText" + (i + 1), "id", packageName));
			fields[i].setText(values[i]);
		}
		return view;
	}
}
