/*
 * Supplies date pattern strings for a yearly horizontal axis, with the same defaults and fallback
 * rules as the monthly format but read from Yearly attribute keys.
 */
package com.sollaro.android.charting.chartengine.graphics.axes.haxisutil;

import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

public class YearlyFormat extends HorizontalAxisFormat {
	public YearlyFormat(boolean isOneLabelScale, Attributes attribs) {
		super(isOneLabelScale, attribs);
	}

	@Override
	public String getUpperFormat() {
		return _attribs.getString("DefaultYearlyUpperFormat", "MMM");
	}

	@Override
	public String getLowerFormat() {
		return _attribs.containsKey("DefaultYearlyLowerFormat") ?
			_attribs.getString("DefaultYearlyLowerFormat", "yyyy") :
			_isOneLabelScale ? "MMM'('yy')'" : "yyyy";
	}

	@Override
	public String getReferentFormat() {
		return "yyyy";
	}

	/**
	 * Falling back to getLowerFormat inherits the attribute or one-label-scale choice made there.
	 */
	@Override
	public String getStartingLowerFormat() {
		return _attribs.getString("DefaultYearlyStartingLowerFormat", getLowerFormat());
	}
}
