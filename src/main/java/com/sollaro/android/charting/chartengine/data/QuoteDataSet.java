/*
 * Draws one quote value as a straight line across the main series. It follows that series for its
 * zero percent value and, unless its own attributes set scaleType, for its scale type too.
 */
package com.sollaro.android.charting.chartengine.data;

import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

/**
 * A horizontal line at one quote value (by default the previous close) across the main series.
 */
public class QuoteDataSet extends VisibleDataSet {

	private final VisibleDataSet _mainDataSet;
	private final FullQuote _quote;

	public QuoteDataSet(VisibleDataSet mainDataSet, Attributes attribs, DataSource dataSource, FullQuote quote) {
		super(attribs, dataSource);
		_mainDataSet = mainDataSet;
		_quote = quote;
		_dependsOn = mainDataSet;
		isStraigntLine = true;
		_style = STYLE_LINE;
	}

	public FullQuote getQuote() {
		return _quote;
	}

	public VisibleDataSet getDataSetThisOneDependsOn() {
		return _mainDataSet;
	}

	public double getZeroPercentValue() {
		return _mainDataSet.getZeroPercentValue();
	}

	public int getTypeOfVerticalScale() {
		// The key check is needed because _scaleType always holds a value: the base constructor
		// sets it to linear when the attribute is absent.
		return _attribs.containsKey("scaleType") ? _scaleType : _mainDataSet.getTypeOfVerticalScale();
	}

	public boolean shouldDrawLastValueCallOut() {
		return _attribs.getBoolean("DrawLastValueCallout", false);
	}
}
