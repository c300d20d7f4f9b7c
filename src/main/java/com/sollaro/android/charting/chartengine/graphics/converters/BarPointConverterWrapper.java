package com.sollaro.android.charting.chartengine.graphics.converters;

import com.sollaro.android.charting.chartengine.awtsurrogate.Rectangle;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;

import java.util.Date;

/**
 * Converts between canvas pixels and (date, value) of the main chart, so that drawings on the chart
 * can be kept in data space and placed again after zoom and pan.
 */
public class BarPointConverterWrapper {

	private final BarPointConverter _converter;
	private final VisibleDataSet _dataSet;
	private final Rectangle _chartRectangle;

	public BarPointConverterWrapper(BarPointConverter converter, VisibleDataSet dataSet, Rectangle chartRectangle) {
		_converter = converter;
		_dataSet = dataSet;
		_chartRectangle = chartRectangle;
	}

	public Rectangle getChartRectangle() {
		return _chartRectangle;
	}

	public VisibleDataSet getDataSet() {
		return _dataSet;
	}

	public Date xToDate(int x) {
		return _converter.convertXCoordToDate(_dataSet, _chartRectangle.width, x - _chartRectangle.x);
	}

	public int dateToX(Date date) {
		return _chartRectangle.x + _converter.convertDateToXCoord(_dataSet, _chartRectangle.width, date);
	}

	public double yToValue(int y) {
		return _converter.convertYCoordToValue(_dataSet, _chartRectangle.height, y - _chartRectangle.y);
	}

	public int valueToY(double value) {
		return _chartRectangle.y + _converter.convertValueToYCoord(_dataSet, _chartRectangle.height, value);
	}
}
