package com.sollaro.android.charting.chartengine.data;

import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

/**
 * The series of a symbol compared with the main one. It is shown on the relative scale unless its
 * group names another, each series against its own zero percent value.
 */
public class ComparisonDataSet extends VisibleDataSet {

	private final VisibleDataSet _mainDataSet;

	public ComparisonDataSet(Attributes attribs, DataSource dataSource, VisibleDataSet mainDataSet) {
		super(attribs, dataSource);
		_mainDataSet = mainDataSet;
		_dependsOn = mainDataSet;
		_scaleType = attribs.getKeyWordsCode("scaleType", SCALE_RELATIVE, SCALE_TYPES);
		_style = attribs.getKeyWordsCode("style", STYLE_LINE, CHART_TYPES);
		if (_style != STYLE_LINE && _style != STYLE_MOUNTAIN) {
			_style = STYLE_LINE;
		}
	}

	public VisibleDataSet getMainDataSet() {
		return _mainDataSet;
	}

	public boolean isComparisonDataSet() {
		return true;
	}

	public DateRange getRequestedDateRange() {
		return _mainDataSet.getRequestedDateRange();
	}
}
