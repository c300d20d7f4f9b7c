package com.sollaro.android.charting.chartengine.graphics.converters;

import com.sollaro.android.charting.chartengine.data.VisibleDataSet;

/**
 * Maps the shown bars of a series to x coordinates inside an element of the given width.
 */
public interface HorizontalMetrics {

	public int convertBarIndexToXCoord(VisibleDataSet dataSet, int visibleDataWidth, int visibleBarIndex);

	/**
	 * Window position of the bar at x; may lie outside the window.
	 */
	public int convertXCoordToBarIndex(VisibleDataSet dataSet, int visibleDataWidth, int xCoord);

	/**
	 * Pixel width of one bar, with the gaps beside it when includeBorders is set.
	 */
	public int getBarDashWidth(VisibleDataSet dataSet, int visibleDataWidth, boolean includeBorders);
}
