package com.sollaro.android.charting.chartengine.graphics.axes.haxisutil;

import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

/**
 * Default date patterns of the horizontal axis labels for one kind of period.
 */
public abstract class HorizontalAxisFormat {

	protected boolean _isOneLabelScale;
	protected Attributes _attribs;

	public HorizontalAxisFormat(boolean isOneLabelScale, Attributes attribs) {
		_isOneLabelScale = isOneLabelScale;
		_attribs = attribs;
	}

	public abstract String getUpperFormat();

	public abstract String getLowerFormat();

	public abstract String getReferentFormat();

	public abstract String getStartingLowerFormat();
}
