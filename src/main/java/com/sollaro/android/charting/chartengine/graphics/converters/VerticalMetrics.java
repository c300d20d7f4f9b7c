package com.sollaro.android.charting.chartengine.graphics.converters;

import com.sollaro.android.charting.chartengine.awtsurrogate.Dimension;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;

/**
 * Maps values to y coordinates (growing downward) inside an element of the given height. The data
 * set lets relative scales convert each series against its own zero percent value.
 */
public interface VerticalMetrics {

	public int convertValueToYCoord(VisibleDataSet dataSet, int visibleDataHeight, double value);

	public double convertYCoordToValue(VisibleDataSet dataSet, int visibleDataHeight, int y);

	public int[] getGridCoords(int height);

	public double[] getGridValues(int height);

	public int getBarsZeroAxisCoord(VisibleDataSet dataSet, int visibleDataHeight);

	public boolean scaleRangeContainsZero();

	public double getLabelForPosition(int visibleDataHeight, int y);

	/**
	 * {max value below the top grid label, min value above the bottom grid label, top grid label at
	 * least minTop below the top, bottom grid label at least minBottom above the bottom, top grid label
	 * above the element}.
	 */
	public boolean[] checkIfChartIsInsideLabels(Dimension size, int minTop, int minBottom);
}
