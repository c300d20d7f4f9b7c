package com.sollaro.android.charting.chartingstudies.indicators;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
	}

	/**
	 * Cancel in the studies dialog.
	 */
	public void resetTemporaryValues() {
		tempOnChart = onChart;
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
	 * A form with one labelled number field per parameter key; the fields are returned in order.
	 */
	protected static LinearLayout createParameterForm(String[] nameKeys, String[] values, EditText[] fields) {
		Context context = getContext();
		LinearLayout form = new LinearLayout(context);
		form.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < nameKeys.length; i++) {
			TextView label = new TextView(context);
			label.setText(ChartingUtil.getStringResourceByName(nameKeys[i]));
			form.addView(label);
			EditText field = new EditText(context);
			field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
			field.setText(values[i]);
			form.addView(field);
			fields[i] = field;
		}
		return form;
	}
}
