/*
 * Supplies date pattern strings for a monthly horizontal axis; the starting-lower pattern falls
 * back to whatever the lower pattern resolves to.
 */
package com.sollaro.android.charting.chartengine.graphics.axes.haxisutil;

import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

public class MonthlyFormat extends HorizontalAxisFormat {
	public MonthlyFormat(boolean isOneLabelScale, Attributes attribs) {
		super(isOneLabelScale, attribs);
	}

	@Override
	public String getUpperFormat() {
		return _attribs.getString("DefaultMonthlyUpperFormat", "MMM");
	}

	/**
	 * Without the attribute, a one-label scale shows the month with a two-digit year instead of
	 * the year alone.
	 */
	@Override
	public String getLowerFormat() {
		return _attribs.containsKey("DefaultMonthlyLowerFormat") ?
			_attribs.getString("DefaultMonthlyLowerFormat", "yyyy") :
			_isOneLabelScale ? "MMM'('yy')'" : "yyyy";
	}

	@Override
	public String getReferentFormat() {
		return "yyyy";
	}

	@Override
	public String getStartingLowerFormat() {
		return _attribs.getString("DefaultMonthlyStartingLowerFormat", getLowerFormat());
	}
}
