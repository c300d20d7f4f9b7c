/*
 * Supplies date pattern strings for an intraday horizontal axis, where the lower and
 * starting-lower patterns also depend on the one-label-scale flag given to the constructor.
 */
package com.sollaro.android.charting.chartengine.graphics.axes.haxisutil;

import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

public class IntradayFormat extends HorizontalAxisFormat {
	public IntradayFormat(boolean isOneLabelScale, Attributes attribs) {
		super(isOneLabelScale, attribs);
	}

	@Override
	public String getUpperFormat() {
		return _attribs.getString("DefaultIntradayUpperFormat", "HH:mm");
	}

	/**
	 * A configured attribute always wins; without one, a one-label scale shows only the weekday
	 * name instead of day and month.
	 */
	@Override
	public String getLowerFormat() {
		return _attribs.containsKey("DefaultIntradayLowerFormat") ?
			_attribs.getString("DefaultIntradayLowerFormat", "dd MMM") :
			_isOneLabelScale ? "EEE" : "dd MMM";
	}

	@Override
	public String getReferentFormat() {
		return "ddMMyyyy";
	}

	@Override
	public String getStartingLowerFormat() {
		return _attribs.containsKey("DefaultIntradayStartingLowerFormat") ?
			_attribs.getString("DefaultIntradayStartingLowerFormat", "dd MMM'('yy')'") :
			_isOneLabelScale ? "EEE" : "dd MMM'('yy')'";
	}
}
