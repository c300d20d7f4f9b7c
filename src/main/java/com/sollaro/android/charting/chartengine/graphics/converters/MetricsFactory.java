package com.sollaro.android.charting.chartengine.graphics.converters;

import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.graphics.DataSetsGroup;

/**
 * Chooses the metrics of a data sets group. Called repeatedly while the group fits its margins, so
 * construction has no side effects.
 */
public class MetricsFactory {

	/**
	 * Scale types 2, 3 and 6 are logarithmic (while the range is positive), 1 and 5 relative, the
	 * others linear.
	 */
	public static VerticalMetrics createVerticalMetrics(DataSetsGroup group) {
		int type = group.getTypeOfVerticalScale();
		if ((type == VisibleDataSet.SCALE_LOGARITHMIC || type == VisibleDataSet.SCALE_LOGARITHMIC_PERCENT || type == VisibleDataSet.SCALE_LOGARITHMIC_ABSOLUTE) && group.getMin() > 0 && group.getMax() > group.getMin()) {
			return new LogarithmicVerticalMetrics(group);
		}
		if (type == VisibleDataSet.SCALE_RELATIVE || type == VisibleDataSet.SCALE_RELATIVE_ABSOLUTE) {
			return new RelativeVerticalMetrics(group);
		}
		return new LinearVerticalMetrics(group);
	}

	public static HorizontalMetrics createHorizontalMetrics(DataSetsGroup group) {
		if (group.barBasedXAxis()) {
			return new BarBasedHorizontalMetrics(group);
		}
		return new TimeBasedHorizontalMetrics(group);
	}
}
