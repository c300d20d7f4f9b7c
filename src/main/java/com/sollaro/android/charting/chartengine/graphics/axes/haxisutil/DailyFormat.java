/*
 * Supplies date pattern strings for a daily horizontal axis: the upper, lower and starting-lower
 * patterns are read from the attributes under Daily keys with built-in fallbacks, while the
 * referent pattern is fixed.
 */
package com.sollaro.android.charting.chartengine.graphics.axes.haxisutil;

import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

public class DailyFormat extends HorizontalAxisFormat {
	public DailyFormat(boolean isOneLabelScale, Attributes attribs) {
		super(isOneLabelScale, attribs);
	}

	@Override
	public String getUpperFormat() {
		return _attribs.getString("DefaultDailyUpperFormat", "dd");
	}

	@Override
	public String getLowerFormat() {
		return _attribs.getString("DefaultDailyLowerFormat", "MMM");
	}

	@Override
	public String getReferentFormat() {
		return "MM";
	}

	/**
	 * The default pattern appends a two-digit year in quoted parentheses.
	 */
	@Override
	public String getStartingLowerFormat() {
		return _attribs.getString("DefaultDailyStartingLowerFormat", "MMM'('yy')'");
	}
}
