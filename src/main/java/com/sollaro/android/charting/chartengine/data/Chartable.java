/*
 * Contract of one chart point: values by kind, date, movement, scaling and cloning, plus shared
 * formatters and the value-kind indices.
 */
package com.sollaro.android.charting.chartengine.data;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One point of a series. Value kinds: 0 open, 1 high, 2 low, 3 close, 4 volume.
 */
public interface Chartable extends Cloneable {

	/**
	 * Date format of the bars of the history answer.
	 */
	public static final SimpleDateFormat initialDateFormatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.US);
	/**
	 * SimpleDateFormat and DecimalFormat are not synchronized, so using these shared static
	 * instances from several threads needs outside locking.
	 */
	public static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
	public static final SimpleDateFormat debugFormater = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.US);
	/**
	 * Up to four decimals with trailing zeros dropped: 1.50000 prints as "1.5".
	 */
	public static final DecimalFormat numberFormatter = new DecimalFormat("0.####");

	/**
	 * Indices passed to getValue(int) and to the value-array methods.
	 */
	public static final int OPEN = 0;
	public static final int HIGH = 1;
	public static final int LOW = 2;
	public static final int CLOSE = 3;
	public static final int VOLUME = 4;

	public double getValue(int kindOfValue);

	/**
	 * The point's single value; DataBar returns its close.
	 */
	public double getValue();

	public Date getDate();

	public void setDate(Date date);

	/**
	 * "Rising", "Falling" or "Equal".
	 */
	public String getMovement();

	public void normalizeValues(double factor);

	public String toShortDataString();

	public void calculateValue(double factor, int indexOfValue);

	public Date getNotConvertedDate();

	public void keepNotConvertedDate();

	public boolean isFalling();

	public boolean isRising();

	public boolean shouldBeDisplayed();

	public Object clone() throws CloneNotSupportedException;
}
