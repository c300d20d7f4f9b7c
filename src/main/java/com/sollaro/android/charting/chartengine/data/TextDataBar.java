package com.sollaro.android.charting.chartengine.data;

import java.util.Date;

/**
 * A value with a text label, for charts whose x axis shows categories instead of dates.
 */
public class TextDataBar extends SingleValueDataBar {

	private final String _label;

	public TextDataBar(Date date, double value, String label) throws InvalidDataBarException {
		super(date, value, DataBar.EQUAL);
		_label = label == null ? "" : label;
	}

	public String getLabel() {
		return _label;
	}
}
