package com.sollaro.android.charting.chartengine.graphics.converters;

import com.sollaro.android.charting.chartengine.awtsurrogate.Dimension;
import com.sollaro.android.charting.chartengine.graphics.DataSetsGroup;

/**
 * Vertical metrics over the value range of a data sets group, leaving its internal margins free.
 */
public abstract class RangedVerticalMetrics implements VerticalMetrics {

	protected DataSetsGroup _valuesRange;
	protected int _minGridSpacing;

	public RangedVerticalMetrics(DataSetsGroup valuesRange) {
		_valuesRange = valuesRange;
		_minGridSpacing = valuesRange.getMinGridSpacing();
	}

	/**
	 * y of the range minimum: the height less the internal bottom margin.
	 */
	public int getMinValueYCoord(int height) {
		return height - _valuesRange.getInternalBottomMargin();
	}

	/**
	 * Pixels per value unit. An empty or flat range counts as one unit.
	 */
	public double getYIncrement(int height) {
		int pixels = height - _valuesRange.getInternalTopMargin() - _valuesRange.getInternalBottomMargin();
		double range = getRange();
		return Math.max(1, pixels) / range;
	}

	protected double getRange() {
		double range = _valuesRange.getMax() - _valuesRange.getMin();
		if (Double.isNaN(range) || Double.isInfinite(range) || range <= 0) {
			return 1;
		}
		return range;
	}

	public boolean[] checkIfChartIsInsideLabels(Dimension size, int minTop, int minBottom) {
		double[] grids = getGridValues(size.height);
		boolean[] result = new boolean[5];
		if (grids.length == 0) {
			result[0] = result[1] = result[2] = result[3] = true;
			return result;
		}
		double topGrid = grids[grids.length - 1];
		double bottomGrid = grids[0];
		int topY = convertValueToYCoord(null, size.height, topGrid);
		int bottomY = convertValueToYCoord(null, size.height, bottomGrid);
		result[0] = topGrid >= _valuesRange.getMax();
		result[1] = bottomGrid <= _valuesRange.getMin();
		result[2] = topY >= minTop;
		result[3] = size.height - bottomY >= minBottom;
		result[4] = topY < 0;
		return result;
	}
}
