package com.sollaro.android.charting.chartengine.analysis.indicators;

import java.util.Vector;

/**
 * Arithmetic of the engine indicators on Vectors of Double. The averages of period n over v have
 * v.size() - n + 1 values; value 0 belongs to input index n - 1.
 */
public class IndicatorUtil {

	public static double getValueAt(Vector values, int index) {
		return ((Double) values.elementAt(index)).doubleValue();
	}

	public static Vector calculateSimpleAverage(Vector values, int period) {
		Vector result = new Vector();
		if (period <= 0 || values.size() < period) {
			return result;
		}
		double sum = 0;
		for (int i = 0; i < values.size(); i++) {
			sum += getValueAt(values, i);
			if (i >= period) {
				sum -= getValueAt(values, i - period);
			}
			if (i >= period - 1) {
				result.addElement(new Double(sum / period));
			}
		}
		return result;
	}

	/**
	 * Starts with the simple average of the first n values, then weights each value with 2 / (n + 1).
	 */
	public static Vector calculateExponentialAverage(Vector values, int period) {
		Vector result = new Vector();
		if (period <= 0 || values.size() < period) {
			return result;
		}
		double sum = 0;
		for (int i = 0; i < period; i++) {
			sum += getValueAt(values, i);
		}
		double average = sum / period;
		result.addElement(new Double(average));
		double factor = 2.0 / (period + 1);
		for (int i = period; i < values.size(); i++) {
			average = average + factor * (getValueAt(values, i) - average);
			result.addElement(new Double(average));
		}
		return result;
	}

	/**
	 * Weights the newest value of each window with n, the oldest with 1.
	 */
	public static Vector calculateWeightedAverage(Vector values, int period) {
		Vector result = new Vector();
		if (period <= 0 || values.size() < period) {
			return result;
		}
		double divisor = period * (period + 1) / 2.0;
		for (int i = period - 1; i < values.size(); i++) {
			double sum = 0;
			for (int j = 0; j < period; j++) {
				sum += getValueAt(values, i - period + 1 + j) * (j + 1);
			}
			result.addElement(new Double(sum / divisor));
		}
		return result;
	}

	/**
	 * Standard deviation of each window of n values.
	 */
	public static Vector calculateStandardDeviation(Vector values, int period) {
		Vector result = new Vector();
		if (period <= 0 || values.size() < period) {
			return result;
		}
		for (int i = period - 1; i < values.size(); i++) {
			double sum = 0;
			for (int j = i - period + 1; j <= i; j++) {
				sum += getValueAt(values, j);
			}
			double mean = sum / period;
			double squares = 0;
			for (int j = i - period + 1; j <= i; j++) {
				double d = getValueAt(values, j) - mean;
				squares += d * d;
			}
			result.addElement(new Double(Math.sqrt(squares / period)));
		}
		return result;
	}

	/**
	 * Highest (or lowest) value of each window of n values.
	 */
	public static Vector calculateExtreme(Vector values, int period, boolean highest) {
		Vector result = new Vector();
		if (period <= 0 || values.size() < period) {
			return result;
		}
		for (int i = period - 1; i < values.size(); i++) {
			double extreme = getValueAt(values, i - period + 1);
			for (int j = i - period + 2; j <= i; j++) {
				double value = getValueAt(values, j);
				extreme = highest ? Math.max(extreme, value) : Math.min(extreme, value);
			}
			result.addElement(new Double(extreme));
		}
		return result;
	}

	/**
	 * The last count values.
	 */
	public static Vector tail(Vector values, int count) {
		Vector result = new Vector();
		for (int i = Math.max(0, values.size() - count); i < values.size(); i++) {
			result.addElement(values.elementAt(i));
		}
		return result;
	}
}
