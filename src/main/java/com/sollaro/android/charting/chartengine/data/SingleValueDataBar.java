/*
 * Holds one date, one value and a movement string for a chart point. Every kind of value reads the
 * same number, and both scaling methods multiply it by the factor. The constructor refuses a
 * missing date and any value that is not finite.
 */
package com.sollaro.android.charting.chartengine.data;

import java.util.Date;

/**
 * One value per date (volume bars, reference lines, indicator points).
 */
public class SingleValueDataBar implements Chartable {

	private Date _date;
	/**
	 * Stays null until keepNotConvertedDate is called; calling that before setDate preserves the
	 * date as it was first given.
	 */
	private Date _notConvertedDate = null;
	private double _value;
	private String _movement;

	public SingleValueDataBar(Date date, double value, String movement) throws InvalidDataBarException {
		if (date == null) {
			throw new InvalidDataBarException("Bar without date", "");
		}
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			throw new InvalidDataBarException("Bar value is not a number", date + " " + value);
		}
		_date = date;
		_value = value;
		// A null movement is stored as EQUAL.
		_movement = movement == null ? DataBar.EQUAL : movement;
	}

	public double getValue(int kindOfValue) {
		return _value;
	}

	public double getValue() {
		return _value;
	}

	public void setValue(double value) {
		_value = value;
	}

	public Date getDate() {
		return _date;
	}

	public void setDate(Date date) {
		_date = date;
	}

	public String getMovement() {
		return _movement;
	}

	public void setMovement(String movement) {
		_movement = movement;
	}

	public void normalizeValues(double factor) {
		_value = _value * factor;
	}

	public String toShortDataString() {
		return "[" + debugFormater.format(_date) + " " + numberFormatter.format(_value) + "]";
	}

	/**
	 * indexOfValue is ignored because the bar holds only one value.
	 */
	public void calculateValue(double factor, int indexOfValue) {
		_value = _value * factor;
	}

	public Date getNotConvertedDate() {
		return _notConvertedDate;
	}

	public void keepNotConvertedDate() {
		_notConvertedDate = _date;
	}

	public boolean isFalling() {
		return DataBar.FALLING.equals(_movement);
	}

	public boolean isRising() {
		return DataBar.RISING.equals(_movement);
	}

	public boolean shouldBeDisplayed() {
		return true;
	}

	/**
	 * Object.clone copies the fields, so the clone shares its Date objects with this bar.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String toString() {
		return toShortDataString();
	}
}
