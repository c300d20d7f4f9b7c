/*
 * Series for one indicator output that hangs off a source series. It takes the caller's colour
 * when one is given, allows only line, histogram, mountain or points as its style, and always uses
 * a linear scale. Its zero percent value and requested date range come from the source when there
 * is one.
 */
package com.sollaro.android.charting.chartengine.data;

import com.sollaro.android.charting.chartengine.awtsurrogate.Color;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

/**
 * One output line of an indicator.
 */
public class IndicatorDataSet extends VisibleDataSet {

	private final String _indicatorName;
	private final String _description;

	public IndicatorDataSet(Attributes attribs, DataSource dataSource, VisibleDataSet sourceDataSet, String indicatorName, String description, Color color) {
		super(attribs, dataSource);
		// Set after the base constructor so that getZeroPercentValue and getRequestedDateRange can
		// defer to the source.
		_dependsOn = sourceDataSet;
		_indicatorName = indicatorName;
		_description = description;
		if (color != null) {
			_color = color;
		}
		_style = attribs.getKeyWordsCode("style", STYLE_LINE, CHART_TYPES);
		// A candle, OHLC or HLC style from the attribute falls back to line.
		if (_style != STYLE_HISTOGRAM && _style != STYLE_MOUNTAIN && _style != STYLE_POINTS) {
			_style = STYLE_LINE;
		}
		_scaleType = SCALE_LINEAR;
	}

	public String getIndicatorName() {
		return _indicatorName;
	}

	public String getOnChartDescriptionString() {
		return _description;
	}

	/**
	 * Next to its source on a relative scale, the indicator is measured against the source's zero.
	 */
	public double getZeroPercentValue() {
		return _dependsOn != null ? _dependsOn.getZeroPercentValue() : super.getZeroPercentValue();
	}

	public boolean shouldDrawLastValueCallOut() {
		return _attribs.getBoolean("DrawLastValueCallout", false);
	}

	public DateRange getRequestedDateRange() {
		return _dependsOn != null ? _dependsOn.getRequestedDateRange() : null;
	}
}
