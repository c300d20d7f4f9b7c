package com.sollaro.android.charting.chartengine.graphics.converters;

import com.sollaro.android.charting.chartengine.awtsurrogate.Dimension;
import com.sollaro.android.charting.chartengine.awtsurrogate.Point;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;

import java.util.Date;

/**
 * Component converting bar indexes and values into screen coordinates.
 * Does not modify the bars.
 * The upper-left point of a screen is defined as (0, 0).
 */
public class BarPointConverter {
	/**
	 * Horizontal and vertical mapping are delegated. This class only pairs them, clamps bar
	 * indexes and looks up bars by date.
	 */
	private final HorizontalMetrics _horizontalMetrics;
	private final VerticalMetrics _verticalMetrics;

	public BarPointConverter(HorizontalMetrics horizontalMetrics, VerticalMetrics verticalMetrics) {
		_horizontalMetrics = horizontalMetrics;
		_verticalMetrics = verticalMetrics;
	}

	/**
	 * Converts a bar and its value into coordinates of a screen point.
	 *
	 * @param dataSet the data set that contains the bars, must not be null
	 * @param visibleDimension the dimensions of the visible part of the chart, must not be null
	 * @param visibleBarIndex index of a bar in a visible part of the chart, should be non-negative
	 * @param valueIndex index of a value for a bar, should be non-negative
	 * @return screen point
	 */
	public Point convertBarIndexToPoint(VisibleDataSet dataSet, Dimension visibleDimension, int visibleBarIndex, int valueIndex) {
		int x = convertBarIndexToXCoord(
			dataSet,
			visibleDimension.width,
			visibleBarIndex);
		// The value is read from the same visible bar whose index gave the x coordinate; x uses
		// the width and y the height.
		double value = dataSet.getBarAtVisibleIndex(visibleBarIndex).getValue(valueIndex);
		int y = convertValueToYCoord(dataSet,
				visibleDimension.height,
				value);
		return new Point(x, y);
	}

    /**
     * Converts a screen coordinate to a value.
     * This coordinate is a part of Point(x, y).
     *
     * @param dataSet the data set that contains the bars, must not be null
     * @param visibleDataHeight height of the data area in pixels, should be positive
     * @param y the y-coordinate part of a point
     * @return the corresponding value
     */
    public double convertYCoordToValue(VisibleDataSet dataSet, int visibleDataHeight, int y) {
        return _verticalMetrics.convertYCoordToValue(dataSet, visibleDataHeight, y);
    }

	/**
	 * Converts index of visible bar into x coordinate.
	 * @param dataSet the data set that contains the bars, must not be null
	 * @param visibleDataWidth width of the data area in pixels, should be non-negative
	 * @param visibleBarIndex index of a bar, should be non-negative
	 * @return x coordinate
	 */
	public int convertBarIndexToXCoord(VisibleDataSet dataSet, int visibleDataWidth, int visibleBarIndex) {
		return _horizontalMetrics.convertBarIndexToXCoord(dataSet, visibleDataWidth, visibleBarIndex);
	}

	/**
	 * Converts x coordinate into index of nearest visible bar.
	 * @param dataSet the data set that contains the bars, must not be null
	 * @param visibleDataWidth width of the data area in pixels, should be non-negative
	 * @param coordinate x screen coordinate to be converted
	 * @return index of nearest visible bar in the data set, not less than -1
	 */
	public int convertXCoordToBarIndex(VisibleDataSet dataSet, int visibleDataWidth, int coordinate) {
		int index = _horizontalMetrics.convertXCoordToBarIndex(dataSet, visibleDataWidth, coordinate);
		// Every index below -1 becomes -1, so callers get a single marker for positions left of
		// the first bar.
		return Math.max(index, -1);
	}

	/**
	 * Converts a screen coordinate to a bar date.
	 * This coordinate is a part of Point(x, y).
	 *
	 * @param dataSet the data set that contains the bars, must not be null
	 * @param visibleDataWidth width of the data area in pixels, should be non-negative
	 * @param x the x-coordinate part of a point
	 * @return date of the nearest visible bar
	 */
	public Date convertXCoordToDate(VisibleDataSet dataSet, int visibleDataWidth, int x) {
		int barIndex = convertXCoordToBarIndex(dataSet, visibleDataWidth, x);
		return dataSet.getBarAtVisibleIndex(barIndex).getDate();
    }

    /**
     * Converts a chart value to Y screen coordinate.
     *
     * @param dataSet the data set that contains the bars, must not be null
     * @param visibleDataHeight height of the data area in pixels, should be non-negative
     * @param value value to convert
     * @return converted y coordinate
     */
    public int convertValueToYCoord(VisibleDataSet dataSet, int visibleDataHeight, double value) {
        return _verticalMetrics.convertValueToYCoord(dataSet, visibleDataHeight, value);
    }

	/**
	 * The length that a bar dash occupies on the X axis.
	 *
	 * @param dataSet the data set that contains the bar, must not be null
	 * @param visibleDataWidth width of the data area in pixels, should be non-negative
	 * @param includeBorders whether borders around a dash will be counted
	 * @return length of a dash in pixels
	 */
	public int getBarDashWidth(VisibleDataSet dataSet, int visibleDataWidth, boolean includeBorders) {
		return _horizontalMetrics.getBarDashWidth(dataSet, visibleDataWidth, includeBorders);
	}

	/**
	 * Represents the zero on an y-axis as a pixel coordinate.
	 * @return y coordinate
	 */
	public int getBarsZeroAxisCoord(VisibleDataSet dataSet, Dimension visibleDimension) {
		return _verticalMetrics.getBarsZeroAxisCoord(dataSet, visibleDimension.height);
	}

	/**
	 * Represents dates as the corresponding x coordinates.
	 * The bar whose date is nearest to the given one is used; the search
	 * stops as soon as the distance to the date starts growing.
	 * @param dataSet the data set that contains the bar that we convert to x coordinate, must not be null
	 * @param visibleDataWidth width of the data area in pixels, should be non-negative
	 * @param date the date to convert
	 * @return integer representing date in pixels. It may be outside the visible bounds.
	 */
	public int convertDateToXCoord(VisibleDataSet dataSet, int visibleDataWidth, Date date) {
		// diff is only compared from the second bar on (i > 0), so its initial 0 never stops the
		// search early.
		long diff = 0;
		int resultIndex = 0;

		for (int i = 0; i < dataSet.getTotalNrOfBars(); ++i) {
			Date temp = dataSet.getBarAtIndex(i).getDate();
			// The early stop relies on bars being in ascending date order. Example: bar times 10,
			// 20, 30 and date 22 give diffs 12, 2, -8; |-8| > |2|, so bar 1 is taken.
			long newDiff = date.getTime() - temp.getTime();
			if (newDiff == 0) {
				resultIndex = i;
				break;
			} else if (i > 0 && Math.abs(newDiff) > Math.abs(diff)) {
				//instead of computing the min of diff array, simply stop traversing
				//when the diff starts growing
				resultIndex = i - 1;
				break;
			} else {
				diff = newDiff;
				resultIndex = i;
			}
		}

		// resultIndex counts over all bars. Subtracting the visible start gives a visible index
		// that may be negative or past the visible bars, so the x may lie off screen.
		return convertBarIndexToXCoord(
				dataSet,
				visibleDataWidth,
				resultIndex - dataSet.getVisibleStartBarIndex());
	}
}
