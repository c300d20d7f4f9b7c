/*
 * Computes the standard indicators on plain double arrays, where each result has the input's
 * length and stays aligned by bar index, with NaN until a value is defined. The functions build on
 * one another: stdev uses sma, rsi uses rma, directionalMovement uses trueRange and rma, and
 * stochastic uses highest and lowest. Most of them start at the first defined value, so the result
 * of one function can feed another. withoutLeadingGaps drops the leading NaNs into a Vector, which
 * fits Curve.convertToVisibleDataSet because it lines values up with the last bars.
 */
package com.sollaro.android.charting.chartengine.analysis.indicators;

import java.util.Arrays;
import java.util.Vector;

/**
 * Arithmetic of the standard indicators on arrays that have one value per bar; NaN where a value
 * is not defined (yet).
 */
class Series {

	private static double[] empty(int n) {
		double[] result = new double[n];
		Arrays.fill(result, Double.NaN);
		return result;
	}

	/**
	 * Returns values.length when every value is NaN, so the loops of the callers do not run.
	 */
	private static int firstDefined(double[] values) {
		int i = 0;
		while (i < values.length && Double.isNaN(values[i])) {
			i++;
		}
		return i;
	}

	/**
	 * Starting at the first defined value lets it average another function's output. Example:
	 * period 2 over [NaN, 1, 2, 3, 4] gives [NaN, NaN, 1.5, 2.5, 3.5].
	 */
	static double[] sma(double[] values, int period) {
		double[] result = empty(values.length);
		int start = firstDefined(values);
		double sum = 0;
		for (int i = start; i < values.length; i++) {
			sum += values[i];
			if (i - start >= period) {
				sum -= values[i - period];
			}
			if (i - start >= period - 1) {
				result[i] = sum / period;
			}
		}
		return result;
	}

	/**
	 * Starts with the simple average, then weights each value with 2 / (n + 1).
	 */
	static double[] ema(double[] values, int period) {
		return smoothed(values, period, 2.0 / (period + 1));
	}

	/**
	 * Wilder's smoothing: weight 1 / n.
	 */
	static double[] rma(double[] values, int period) {
		return smoothed(values, period, 1.0 / period);
	}

	private static double[] smoothed(double[] values, int period, double factor) {
		double[] result = empty(values.length);
		int start = firstDefined(values);
		// With fewer defined values than the period, everything stays NaN.
		if (values.length - start < period) {
			return result;
		}
		double average = 0;
		for (int i = start; i < start + period; i++) {
			average += values[i];
		}
		average /= period;
		// The first result is the plain average of the first period values. Example: ema of period
		// 3 over [1, 2, 3, 4] uses factor 0.5, giving 2 at index 2 and 2 + 0.5 * (4 - 2) = 3 at
		// index 3.
		result[start + period - 1] = average;
		for (int i = start + period; i < values.length; i++) {
			average += factor * (values[i] - average);
			result[i] = average;
		}
		return result;
	}

	static double[] wma(double[] values, int period) {
		double[] result = empty(values.length);
		int start = firstDefined(values);
		// Weights 1 to n sum to n(n+1)/2. Example: period 3 over [1, 2, 3] gives (1 + 4 + 9) / 6 ≈
		// 2.33.
		double divisor = period * (period + 1) / 2.0;
		for (int i = start + period - 1; i < values.length; i++) {
			double sum = 0;
			for (int j = 0; j < period; j++) {
				sum += values[i - period + 1 + j] * (j + 1);
			}
			result[i] = sum / divisor;
		}
		return result;
	}

	/**
	 * The values moved forward by shift bars (what lies beyond the last bar is dropped).
	 */
	static double[] shift(double[] values, int shift) {
		if (shift <= 0) {
			// The same array object is returned, not a copy. Example: shift 2 turns [a, b, c, d]
			// into [NaN, NaN, a, b].
			return values;
		}
		double[] result = empty(values.length);
		for (int i = 0; i + shift < values.length; i++) {
			result[i + shift] = values[i];
		}
		return result;
	}

	static double[] stdev(double[] values, int period) {
		double[] result = empty(values.length);
		// Divides by period, not period - 1, and is defined wherever the sma is. Example: period 2
		// over [2, 4] has mean 3 and result 1.
		double[] mean = sma(values, period);
		for (int i = 0; i < values.length; i++) {
			if (Double.isNaN(mean[i])) {
				continue;
			}
			double squares = 0;
			for (int j = i - period + 1; j <= i; j++) {
				squares += (values[j] - mean[i]) * (values[j] - mean[i]);
			}
			result[i] = Math.sqrt(squares / period);
		}
		return result;
	}

	/**
	 * base + factor * deviation.
	 */
	static double[] combine(double[] base, double[] deviation, double factor) {
		double[] result = new double[base.length];
		for (int i = 0; i < base.length; i++) {
			// A NaN in either input stays NaN in the result.
			result[i] = base[i] + factor * deviation[i];
		}
		return result;
	}

	static double[] scale(double[] values, double factor) {
		double[] result = new double[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i] * factor;
		}
		return result;
	}

	static double[] highest(double[] values, int period) {
		return extreme(values, period, true);
	}

	static double[] lowest(double[] values, int period) {
		return extreme(values, period, false);
	}

	private static double[] extreme(double[] values, int period, boolean highest) {
		double[] result = empty(values.length);
		int start = firstDefined(values);
		// The window includes bar i, so period 1 returns the values themselves.
		for (int i = start + period - 1; i < values.length; i++) {
			double extreme = values[i];
			for (int j = i - period + 1; j < i; j++) {
				extreme = highest ? Math.max(extreme, values[j]) : Math.min(extreme, values[j]);
			}
			result[i] = extreme;
		}
		return result;
	}

	/**
	 * Change against period bars before: the difference, or with percent the change in percent.
	 */
	static double[] momentum(double[] values, int period, boolean percent) {
		double[] result = empty(values.length);
		for (int i = period; i < values.length; i++) {
			// Starts at index period, not at the first defined value, so NaN inputs give NaN.
			// Example: period 1 with percent over [100, 110] gives 10.
			result[i] = percent ? (values[i] / values[i - period] - 1) * 100 : values[i] - values[i - period];
		}
		return result;
	}

	/**
	 * Wilder's relative strength index.
	 */
	static double[] rsi(double[] close, int period) {
		int n = close.length;
		double[] gains = empty(n);
		double[] losses = empty(n);
		for (int i = 1; i < n; i++) {
			double change = close[i] - close[i - 1];
			// Index 0 stays NaN, so both rma calls start at index 1 and the first RSI falls on
			// index period. Example: period 2 over closes [10, 11, 10.5] gives an average gain of
			// 0.5, an average loss of 0.25, and an RSI of 100 - 100/3 ≈ 66.67.
			gains[i] = Math.max(0, change);
			losses[i] = Math.max(0, -change);
		}
		double[] averageGain = rma(gains, period);
		double[] averageLoss = rma(losses, period);
		double[] result = empty(n);
		for (int i = 0; i < n; i++) {
			if (!Double.isNaN(averageGain[i])) {
				// A zero average loss gives 100, even when the average gain is zero too.
				result[i] = averageLoss[i] == 0 ? 100 : 100 - 100 / (1 + averageGain[i] / averageLoss[i]);
			}
		}
		return result;
	}

	/**
	 * Yearly volatility in percent: deviation of the daily log returns times the root of 252.
	 */
	static double[] volatility(double[] close, int period) {
		double[] returns = empty(close.length);
		for (int i = 1; i < close.length; i++) {
			returns[i] = Math.log(close[i] / close[i - 1]);
		}
		// returns[0] is NaN, so stdev starts at index 1. Example: a deviation of 0.01 scales to
		// about 15.87 percent.
		return scale(stdev(returns, period), Math.sqrt(252) * 100);
	}

	static double[] moneyFlowIndex(double[] high, double[] low, double[] close, double[] volume, int period) {
		int n = close.length;
		double[] result = empty(n);
		double[] typical = new double[n];
		for (int i = 0; i < n; i++) {
			typical[i] = (high[i] + low[i] + close[i]) / 3;
		}
		// Starting at period keeps j - 1 at 0 or above. A bar whose typical price equals the
		// previous one counts in neither sum, and a zero negative flow gives 100.
		for (int i = period; i < n; i++) {
			double positive = 0;
			double negative = 0;
			for (int j = i - period + 1; j <= i; j++) {
				double flow = typical[j] * volume[j];
				if (typical[j] > typical[j - 1]) positive += flow;
				else if (typical[j] < typical[j - 1]) negative += flow;
			}
			result[i] = negative == 0 ? 100 : 100 - 100 / (1 + positive / negative);
		}
		return result;
	}

	/**
	 * OBV (volume added on rising, taken on falling closes), NVI and PVI (1000 changed with the close
	 * on days of falling or rising volume) and WAD (Williams' accumulation/distribution).
	 */
	static double[] cumulative(String code, double[] high, double[] low, double[] close, double[] volume) {
		int n = close.length;
		double[] result = empty(n);
		if (n == 0) {
			return result;
		}
		// Any code other than OBV, NVI and PVI takes the WAD branch.
		double value = code.equals("NVI") || code.equals("PVI") ? 1000 : 0;
		result[0] = value;
		for (int i = 1; i < n; i++) {
			if (code.equals("OBV")) {
				// Example: closes [10, 11, 11] with volumes [5, 7, 9] give OBV [0, 7, 7].
				value += close[i] > close[i - 1] ? volume[i] : close[i] < close[i - 1] ? -volume[i] : 0;
			} else if (code.equals("NVI")) {
				if (volume[i] < volume[i - 1]) value *= close[i] / close[i - 1];
			} else if (code.equals("PVI")) {
				if (volume[i] > volume[i - 1]) value *= close[i] / close[i - 1];
			} else {
				if (close[i] > close[i - 1]) value += close[i] - Math.min(low[i], close[i - 1]);
				else if (close[i] < close[i - 1]) value += close[i] - Math.max(high[i], close[i - 1]);
			}
			result[i] = value;
		}
		return result;
	}

	static double[] trueRange(double[] high, double[] low, double[] close) {
		double[] result = empty(close.length);
		for (int i = 1; i < close.length; i++) {
			// Index 0 stays NaN because it has no previous close. Example: high 12, low 9,
			// previous close 13 gives 13 - 9 = 4.
			result[i] = Math.max(high[i], close[i - 1]) - Math.min(low[i], close[i - 1]);
		}
		return result;
	}

	static double[] cci(double[] high, double[] low, double[] close, int period) {
		int n = close.length;
		double[] typical = new double[n];
		for (int i = 0; i < n; i++) {
			typical[i] = (high[i] + low[i] + close[i]) / 3;
		}
		double[] average = sma(typical, period);
		double[] result = empty(n);
		for (int i = period - 1; i < n; i++) {
			double deviation = 0;
			for (int j = i - period + 1; j <= i; j++) {
				deviation += Math.abs(typical[j] - average[i]);
			}
			deviation /= period;
			// Divides by 0.015 times the mean absolute deviation. A zero deviation gives 0 instead
			// of a division by zero.
			result[i] = deviation == 0 ? 0 : (typical[i] - average[i]) / (0.015 * deviation);
		}
		return result;
	}

	/**
	 * %K: where the close lies between the lowest low and the highest high of period bars, 0 to 100.
	 */
	static double[] stochastic(double[] high, double[] low, double[] close, int period) {
		double[] highest = highest(high, period);
		double[] lowest = lowest(low, period);
		double[] result = empty(close.length);
		for (int i = 0; i < close.length; i++) {
			if (!Double.isNaN(highest[i]) && !Double.isNaN(lowest[i])) {
				double range = highest[i] - lowest[i];
				// A zero range gives 50. Example: lowest low 8, highest high 12 and close 11 give
				// 75.
				result[i] = range == 0 ? 50 : (close[i] - lowest[i]) / range * 100;
			}
		}
		return result;
	}

	static double[] ultimateOscillator(double[] high, double[] low, double[] close, int first, int second, int third) {
		int n = close.length;
		double[] pressure = new double[n];
		double[] range = new double[n];
		for (int i = 1; i < n; i++) {
			pressure[i] = close[i] - Math.min(low[i], close[i - 1]);
			range[i] = Math.max(high[i], close[i - 1]) - Math.min(low[i], close[i - 1]);
		}
		int longest = Math.max(first, Math.max(second, third));
		double[] result = empty(n);
		// Starting at the longest period keeps every window from index 1 on, where pressure and
		// range are set. The first period is weighted 4, the second 2, and the third 1.
		for (int i = longest; i < n; i++) {
			double a = ratio(pressure, range, i, first);
			double b = ratio(pressure, range, i, second);
			double c = ratio(pressure, range, i, third);
			result[i] = 100 * (4 * a + 2 * b + c) / 7;
		}
		return result;
	}

	private static double ratio(double[] pressure, double[] range, int end, int period) {
		double p = 0;
		double r = 0;
		for (int j = end - period + 1; j <= end; j++) {
			p += pressure[j];
			r += range[j];
		}
		// A window with no range counts as 0.
		return r == 0 ? 0 : p / r;
	}

	/**
	 * Wilder's directional movement: {+DI, -DI, ADX}.
	 */
	static double[][] directionalMovement(double[] high, double[] low, double[] close, int period) {
		int n = close.length;
		double[] plus = empty(n);
		double[] minus = empty(n);
		for (int i = 1; i < n; i++) {
			double up = high[i] - high[i - 1];
			double down = low[i - 1] - low[i];
			// On a tie, or when neither move is positive, both entries are 0.
			plus[i] = up > down && up > 0 ? up : 0;
			minus[i] = down > up && down > 0 ? down : 0;
		}
		// True range and both movements start at index 1, so +DI and -DI are defined from index
		// period. The ADX, which smooths dx once more, is defined from index 2 * period - 1 (27
		// for period 14).
		double[] range = rma(trueRange(high, low, close), period);
		double[] plusAverage = rma(plus, period);
		double[] minusAverage = rma(minus, period);
		double[] plusIndex = empty(n);
		double[] minusIndex = empty(n);
		double[] dx = empty(n);
		for (int i = 0; i < n; i++) {
			// Where the smoothed range is 0, the indices stay NaN.
			if (!Double.isNaN(range[i]) && range[i] != 0) {
				plusIndex[i] = 100 * plusAverage[i] / range[i];
				minusIndex[i] = 100 * minusAverage[i] / range[i];
				double sum = plusIndex[i] + minusIndex[i];
				dx[i] = sum == 0 ? 0 : 100 * Math.abs(plusIndex[i] - minusIndex[i]) / sum;
			}
		}
		return new double[][]{plusIndex, minusIndex, rma(dx, period)};
	}

	/**
	 * Wilder's parabolic stop and reverse.
	 */
	static double[] parabolicSar(double[] high, double[] low, double step, double maximum) {
		int n = high.length;
		double[] result = empty(n);
		if (n < 2) {
			return result;
		}
		// The first trend rises when the second high is at least the first one. Index 0 of the
		// result stays NaN.
		boolean rising = high[1] >= high[0];
		double sar = rising ? low[0] : high[0];
		double extreme = rising ? high[1] : low[1];
		double factor = step;
		for (int i = 1; i < n; i++) {
			sar = sar + factor * (extreme - sar);
			if (rising) {
				// A rising SAR may not go above the lows of the two previous bars; at i = 1 only
				// low[0] is available.
				sar = Math.min(sar, Math.min(low[i - 1], i > 1 ? low[i - 2] : low[i - 1]));
				if (low[i] < sar) {
					rising = false;
					sar = extreme;
					extreme = low[i];
					factor = step;
				} else if (high[i] > extreme) {
					extreme = high[i];
					// Each new extreme raises the factor by step, capped at maximum. With 0.02 and
					// 0.2, the cap is reached after nine new extremes, and a reversal resets the
					// factor to step.
					factor = Math.min(maximum, factor + step);
				}
			} else {
				sar = Math.max(sar, Math.max(high[i - 1], i > 1 ? high[i - 2] : high[i - 1]));
				if (high[i] > sar) {
					rising = true;
					sar = extreme;
					extreme = high[i];
					factor = step;
				} else if (low[i] < extreme) {
					extreme = low[i];
					factor = Math.min(maximum, factor + step);
				}
			}
			result[i] = sar;
		}
		return result;
	}

	/**
	 * The values from the first defined one on, as Doubles.
	 */
	static Vector withoutLeadingGaps(double[] values) {
		Vector result = new Vector();
		// An all-NaN input gives an empty Vector; a NaN after the first defined value is kept.
		for (int i = firstDefined(values); i < values.length; i++) {
			result.addElement(Double.valueOf(values[i]));
		}
		return result;
	}
}
