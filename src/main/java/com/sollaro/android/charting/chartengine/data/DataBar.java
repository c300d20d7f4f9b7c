/*
 * Holds one validated bar of open, high, low, close and volume with its date. The constructor
 * rejects a missing date, a NaN price or high below low. getMovement compares the close with the
 * previous close when one has been set, otherwise with the open, and isRising and isFalling derive
 * from it. normalizeValues scales prices and the previous close together so the movement stays the
 * same.
 */
package com.sollaro.android.charting.chartengine.data;

import java.util.Date;

/**
 * One OHLCV bar.
 */
public class DataBar implements Chartable {

	public static final String RISING = "Rising";
	public static final String FALLING = "Falling";
	public static final String EQUAL = "Equal";

	private Date _date;
	private Date _notConvertedDate = null;
	/**
	 * Indexed by the Chartable kinds, OPEN through VOLUME.
	 */
	private double[] _values;
	/**
	 * NaN means no previous close, so getMovement falls back to the open.
	 */
	private double _previousClose = Double.NaN;

	public DataBar(Date date, double open, double high, double low, double close, double volume) throws InvalidDataBarException {
		if (date == null) {
			throw new InvalidDataBarException("Bar without date", "");
		}
		// Volume is not part of this check; only a negative volume is replaced by zero below.
		if (Double.isNaN(open) || Double.isNaN(high) || Double.isNaN(low) || Double.isNaN(close)) {
			throw new InvalidDataBarException("Bar value is not a number", toString(date, open, high, low, close));
		}
		// High equal to low is allowed.
		if (high < low) {
			throw new InvalidDataBarException("High below low", toString(date, open, high, low, close));
		}
		_date = date;
		_values = new double[]{open, high, low, close, volume < 0 ? 0 : volume};
	}

	private static String toString(Date date, double open, double high, double low, double close) {
		return date + " " + open + " " + high + " " + low + " " + close;
	}

	public double getValue(int kindOfValue) {
		// An out-of-range kind falls back to close, so kind 7 returns the close.
		if (kindOfValue < 0 || kindOfValue >= _values.length) {
			return _values[CLOSE];
		}
		return _values[kindOfValue];
	}

	public double getValue() {
		return _values[CLOSE];
	}

	public void setValue(double value, int kindOfValue) {
		// No range check here, unlike getValue(int); an index outside 0 to 4 throws
		// ArrayIndexOutOfBoundsException.
		_values[kindOfValue] = value;
	}

	public Date getDate() {
		return _date;
	}

	public void setDate(Date date) {
		_date = date;
	}

	/**
	 * The close of the bar before; the movement is then measured against it instead of the open.
	 */
	public void setPreviousClose(double previousClose) {
		_previousClose = previousClose;
	}

	public double getPreviousClose() {
		return _previousClose;
	}

	public String getMovement() {
		// Open 10 and close 11 gives Rising, but with a previous close of 12 it gives Falling.
		double reference = Double.isNaN(_previousClose) ? _values[OPEN] : _previousClose;
		if (_values[CLOSE] > reference) {
			return RISING;
		}
		if (_values[CLOSE] < reference) {
			return FALLING;
		}
		return EQUAL;
	}

	public void normalizeValues(double factor) {
		// Only open through close are scaled; volume stays as it is. Scaling the previous close
		// too keeps the movement unchanged: prices 10 to 11 with factor 2 become 20 to 22.
		for (int i = OPEN; i <= CLOSE; i++) {
			_values[i] = _values[i] * factor;
		}
		if (!Double.isNaN(_previousClose)) {
			_previousClose = _previousClose * factor;
		}
	}

	public String toShortDataString() {
		return "[" + debugFormater.format(_date) + " " + numberFormatter.format(_values[OPEN]) + " " + numberFormatter.format(_values[HIGH]) + " "
				+ numberFormatter.format(_values[LOW]) + " " + numberFormatter.format(_values[CLOSE]) + " " + numberFormatter.format(_values[VOLUME]) + "]";
	}

	public void calculateValue(double factor, int indexOfValue) {
		_values[indexOfValue] = _values[indexOfValue] * factor;
	}

	public Date getNotConvertedDate() {
		return _notConvertedDate;
	}

	public void keepNotConvertedDate() {
		// Snapshots the current date so later setDate calls do not lose it.
		_notConvertedDate = _date;
	}

	public boolean isFalling() {
		return getMovement().equals(FALLING);
	}

	public boolean isRising() {
		return getMovement().equals(RISING);
	}

	public boolean shouldBeDisplayed() {
		return true;
	}

	public Object clone() throws CloneNotSupportedException {
		DataBar bar = (DataBar) super.clone();
		// The values array is copied so changes to the clone leave the original untouched; the
		// Date objects stay shared.
		bar._values = _values.clone();
		return bar;
	}

	public String toString() {
		return toShortDataString();
	}
}
