/*
 * Maps values to y on a log scale between the group minimum and maximum, inside the height less
 * the internal margins, and maps y back through exp. Grid values are 1, 2 and 5 times powers of
 * ten inside the shown range, thinned by pixel spacing, with a fall back to the linear grid when
 * fewer than two candidates exist. Values at or below zero go to the bottom edge, which is also
 * the bars' base.
 */
package com.sollaro.android.charting.chartengine.graphics.converters;

import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.graphics.DataSetsGroup;

import java.util.Vector;

/**
 * Logarithmic scale: equal ratios take equal heights. Needs a positive range minimum.
 */
public class LogarithmicVerticalMetrics extends RangedVerticalMetrics {

	/**
	 * Multipliers applied to each power of ten when grid candidates are built.
	 */
	private static final double[] STEPS = {1, 2, 5};

	public LogarithmicVerticalMetrics(DataSetsGroup valuesRange) {
		super(valuesRange);
	}

	private double getLogRange() {
		double range = Math.log(_valuesRange.getMax()) - Math.log(_valuesRange.getMin());
		// A degenerate range falls back to 1, so the increment stays finite. Max equal to min
		// gives 0, and a non-positive min gives NaN or infinity.
		if (Double.isNaN(range) || Double.isInfinite(range) || range <= 0) {
			return 1;
		}
		return range;
	}

	private double getLogIncrement(int height) {
		int pixels = height - _valuesRange.getInternalTopMargin() - _valuesRange.getInternalBottomMargin();
		// Pixels per unit of natural log. Height 300 with margins 10 and 10, min 10 and max 1000
		// give 280 / ln 100, about 60.8.
		return Math.max(1, pixels) / getLogRange();
	}

	@Override
	public int convertValueToYCoord(VisibleDataSet dataSet, int visibleDataHeight, double value) {
		if (value <= 0) {
			return visibleDataHeight;
		}
		// Measured upward from the minimum's y, so value equal to min lands exactly on
		// getMinValueYCoord.
		return (int) Math.round(getMinValueYCoord(visibleDataHeight) - getLogIncrement(visibleDataHeight) * (Math.log(value) - Math.log(_valuesRange.getMin())));
	}

	@Override
	public double convertYCoordToValue(VisibleDataSet dataSet, int visibleDataHeight, int y) {
		return Math.exp((getMinValueYCoord(visibleDataHeight) - y) / getLogIncrement(visibleDataHeight) + Math.log(_valuesRange.getMin()));
	}

	/**
	 * Values 1, 2, 5 times powers of ten inside the shown height, thinned out so that neighbouring
	 * grid lines are at least the minimal grid spacing apart.
	 */
	@Override
	public double[] getGridValues(int height) {
		// The bottom edge gives the lowest shown value and y 0 gives the highest, margins
		// included.
		double low = convertYCoordToValue(null, height, height);
		double high = convertYCoordToValue(null, height, 0);
		Vector<Double> values = new Vector<Double>();
		// Written with negations so that NaN bounds also return an empty grid.
		if (!(low > 0) || !(high > low)) {
			return new double[0];
		}
		// Starts one decade below low's decade. Low 37 gives step 1, and with high 800 the kept
		// candidates are 50, 100, 200 and 500.
		double step = Math.pow(10, Math.floor(Math.log10(low)) - 1);
		while (step < high) {
			for (int i = 0; i < STEPS.length; i++) {
				double candidate = STEPS[i] * step;
				if (candidate >= low && candidate <= high) {
					values.addElement(candidate);
				}
			}
			step *= 10;
		}
		if (values.size() < 2) {
			return new LinearVerticalMetrics(_valuesRange).getGridValues(height);
		}
		Vector<Double> kept = new Vector<Double>();
		int lastY = Integer.MIN_VALUE;
		for (int i = 0; i < values.size(); i++) {
			int y = convertValueToYCoord(null, height, values.elementAt(i));
			// y shrinks as values grow, so lastY - y is the upward gap. The first value is always
			// kept, and later ones only once they are _minGridSpacing pixels above the last kept
			// value.
			if (lastY == Integer.MIN_VALUE || lastY - y >= _minGridSpacing) {
				kept.addElement(values.elementAt(i));
				lastY = y;
			}
		}
		double[] result = new double[kept.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = kept.elementAt(i);
		}
		return result;
	}

	@Override
	public int[] getGridCoords(int height) {
		double[] values = getGridValues(height);
		int[] coords = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			coords[i] = convertValueToYCoord(null, height, values[i]);
		}
		return coords;
	}

	@Override
	public int getBarsZeroAxisCoord(VisibleDataSet dataSet, int visibleDataHeight) {
		return visibleDataHeight;
	}

	@Override
	public boolean scaleRangeContainsZero() {
		return false;
	}

	@Override
	public double getLabelForPosition(int visibleDataHeight, int y) {
		return convertYCoordToValue(null, visibleDataHeight, y);
	}
}
