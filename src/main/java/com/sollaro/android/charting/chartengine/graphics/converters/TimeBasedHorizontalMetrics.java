/*
 * Places bars by date rather than by index: the constructor fixes the group's start, span and
 * largest visible bar count, and the conversions map dates linearly onto the width and x back to
 * the nearest bar.
 */
package com.sollaro.android.charting.chartengine.graphics.converters;

import com.sollaro.android.charting.chartengine.data.DateRange;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.graphics.DataSetsGroup;

import java.util.Date;

/**
 * x proportional to the date inside the span of the group.
 */
public class TimeBasedHorizontalMetrics implements HorizontalMetrics {

	private final long _start;
	private final long _length;
	private final int _maxBars;

	public TimeBasedHorizontalMetrics(DataSetsGroup group) {
		DateRange range = group.getDateRange();
		if (range == null) {
			range = DateRange.UNKNOWN;
		}
		_start = range.getStartDate().getTime();
		// At least 1 so the divisions below never divide by zero.
		_length = Math.max(1, range.getLength());
		int maxBars = 1;
		VisibleDataSet[] dataSets = group.getVisibleDataSets();
		for (int i = 0; i < dataSets.length; i++) {
			maxBars = Math.max(maxBars, dataSets[i].getNrOfVisibleBars());
		}
		_maxBars = maxBars;
	}

	private int getXOfDate(Date date, int width) {
		// Start maps to 0 and start plus length to width - 1; a date halfway through a 101 pixel
		// width lands at 50.
		return (int) ((date.getTime() - _start) * (double) (width - 1) / _length);
	}

	@Override
	public int convertBarIndexToXCoord(VisibleDataSet dataSet, int visibleDataWidth, int visibleBarIndex) {
		if (dataSet.getNrOfVisibleBars() == 0) {
			return 0;
		}
		return getXOfDate(dataSet.getBarAtVisibleIndex(visibleBarIndex).getDate(), visibleDataWidth);
	}

	@Override
	public int convertXCoordToBarIndex(VisibleDataSet dataSet, int visibleDataWidth, int xCoord) {
		long time = _start + (long) (xCoord * (double) _length / Math.max(1, visibleDataWidth - 1));
		return BarBasedHorizontalMetrics.getNearestVisibleIndex(dataSet, new Date(time));
	}

	@Override
	public int getBarDashWidth(VisibleDataSet dataSet, int visibleDataWidth, boolean includeBorders) {
		// Slots come from the largest bar count of all series: 300 pixels over 60 bars gives 5,
		// and 3 without borders.
		double slotWidth = visibleDataWidth / (double) _maxBars;
		return Math.max(1, (int) (includeBorders ? slotWidth : slotWidth * 0.7));
	}
}
