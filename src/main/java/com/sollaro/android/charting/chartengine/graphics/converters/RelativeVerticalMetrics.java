package com.sollaro.android.charting.chartengine.graphics.converters;

import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.graphics.DataSetsGroup;

/**
 * Relative scale: the group's range holds fractions (0.05 = +5%), and every series is converted
 * against its own zero percent value, so series of different price levels can be compared.
 */
public class RelativeVerticalMetrics extends LinearVerticalMetrics {

	public RelativeVerticalMetrics(DataSetsGroup dataSet) {
		super(dataSet);
	}

	@Override
	public int convertValueToYCoord(VisibleDataSet dataSet, int visibleDataHeight, double value) {
		double fraction = dataSet == null ? value : dataSet.getRelativeChange(value);
		return convertValueToYCoord(visibleDataHeight, fraction);
	}

	@Override
	public double convertYCoordToValue(VisibleDataSet dataSet, int visibleDataHeight, int y) {
		double fraction = super.convertYCoordToValue(dataSet, visibleDataHeight, y);
		return dataSet == null ? fraction : dataSet.getValueForRelativeChange(fraction);
	}

	@Override
	public int getBarsZeroAxisCoord(VisibleDataSet dataSet, int visibleDataHeight) {
		return convertValueToYCoord(visibleDataHeight, 0);
	}
}
