/*
 * Supplies the horizontal axis base class with grid x coordinates and dates. The grid falls on bar
 * 0 of the reference series (the one with the most shown bars) and on every later bar whose
 * label-period start differs from the bar before it. Those bar indexes are computed once and
 * cached, and drawElement clears the cache before each draw. The first, last and middle values
 * come straight from bar positions, not from the grid.
 */
package com.sollaro.android.charting.chartengine.graphics.axes;

import com.sollaro.android.charting.chartengine.awtsurrogate.Dimension;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.engine.Engine;
import com.sollaro.android.charting.chartengine.graphics.DataSetsGroup;
import com.sollaro.android.charting.chartengine.graphics.ElementGraphics;
import com.sollaro.android.charting.chartengine.treebuilder.node.AttributeException;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * Time axis whose grid lies at the first shown bar and at the first bar of every label period after
 * it (every month for a monthly label period ...).
 */
public class HorizontalAxis extends DAbstractHorizontalAxis {

	/**
	 * Null means the indexes still have to be computed for the current draw.
	 */
	private Vector<Integer> _gridBarIndexes = null;

	public HorizontalAxis(Engine engine, Dimension size, Attributes attribs, DataSetsGroup dataGroup, Locale locale) throws AttributeException {
		super(engine, size, attribs, dataGroup, locale);
	}

	@Override
	public void drawElement(ElementGraphics graphics) throws AttributeException {
		// Cleared before the base class draws, so indexes found for an earlier window are not
		// reused after zoom or pan.
		_gridBarIndexes = null;
		super.drawElement(graphics);
	}

	private VisibleDataSet getReferenceDataSet() {
		VisibleDataSet[] dataSets = _dataGroup.getVisibleDataSets();
		VisibleDataSet reference = dataSets[0];
		for (int i = 1; i < dataSets.length; i++) {
			// Same rule as the vertical grid: the most shown bars wins, and the earlier series
			// wins ties.
			if (dataSets[i].getNrOfVisibleBars() > reference.getNrOfVisibleBars()) {
				reference = dataSets[i];
			}
		}
		return reference;
	}

	/**
	 * Window positions of the bars that start a label period.
	 */
	private Vector<Integer> getGridBarIndexes() {
		if (_gridBarIndexes != null) {
			return _gridBarIndexes;
		}
		_gridBarIndexes = new Vector<Integer>();
		VisibleDataSet dataSet = getReferenceDataSet();
		int n = dataSet.getNrOfVisibleBars();
		long previousPeriodStart = Long.MIN_VALUE;
		Calendar cal = Calendar.getInstance();
		for (int i = 0; i < n; i++) {
			cal.setTime(dataSet.getBarAtVisibleIndex(i).getDate());
			_axisLabelPeriod.resetCalendarToPeriodBoundary(cal);
			long periodStart = cal.getTimeInMillis();
			// Starting from Long.MIN_VALUE makes index 0 always count. With a monthly label period
			// and bars dated Mar 30, Mar 31 and Apr 1, the indexes are 0 and 2.
			if (periodStart != previousPeriodStart) {
				_gridBarIndexes.addElement(i);
				previousPeriodStart = periodStart;
			}
		}
		return _gridBarIndexes;
	}

	private int getXOfBar(int visibleIndex) {
		// The metrics map into the width right of _startXCoord and the result is shifted back.
		// With _startXCoord 40 and width 500, the bars span 460 pixels starting at x 40.
		return _startXCoord + _metrics.convertBarIndexToXCoord(getReferenceDataSet(), _size.width - _startXCoord, visibleIndex);
	}

	@Override
	protected int[] calculateGridCoords() {
		Vector<Integer> indexes = getGridBarIndexes();
		int[] coords = new int[indexes.size()];
		for (int i = 0; i < coords.length; i++) {
			coords[i] = getXOfBar(indexes.elementAt(i));
		}
		return coords;
	}

	@Override
	protected Date[] calculateGridDates() {
		Vector<Integer> indexes = getGridBarIndexes();
		VisibleDataSet dataSet = getReferenceDataSet();
		Date[] dates = new Date[indexes.size()];
		for (int i = 0; i < dates.length; i++) {
			dates[i] = dataSet.getBarAtVisibleIndex(indexes.elementAt(i)).getDate();
		}
		return dates;
	}

	@Override
	protected int[] calculateFirstAndLastGridCoords() {
		// Math.max turns an empty window's -1 into 0.
		int last = Math.max(0, getReferenceDataSet().getNrOfVisibleBars() - 1);
		return new int[]{getXOfBar(0), getXOfBar(last)};
	}

	@Override
	protected Date[] calculateFirstAndLastGridDates() {
		VisibleDataSet dataSet = getReferenceDataSet();
		int last = Math.max(0, dataSet.getNrOfVisibleBars() - 1);
		return new Date[]{dataSet.getBarAtVisibleIndex(0).getDate(), dataSet.getBarAtVisibleIndex(last).getDate()};
	}

	@Override
	protected int calculateMiddleGridCoord() {
		// Integer halving of the last index: 10 bars give index 4, and 11 bars give index 5.
		return getXOfBar(Math.max(0, getReferenceDataSet().getNrOfVisibleBars() - 1) / 2);
	}

	@Override
	protected Date calculateMiddleGridDate() {
		VisibleDataSet dataSet = getReferenceDataSet();
		return dataSet.getBarAtVisibleIndex(Math.max(0, dataSet.getNrOfVisibleBars() - 1) / 2).getDate();
	}
}
