/*
 * Puts each label's left edge exactly on its x, so the text runs to the right of the point.
 */
package com.sollaro.android.charting.chartengine.graphics.axes.haxisutil;

import com.sollaro.android.charting.chartengine.awtsurrogate.Dimension;
import com.sollaro.android.charting.chartengine.graphics.ElementGraphics;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

/**
 * The text starts at its x coordinate.
 */
public class LeftAlignedLabelDrawer extends LabelDrawer {

	public LeftAlignedLabelDrawer(int x, int y, int rightBoundary, int minLabelSpacing, boolean arabic, Attributes attribs, Dimension size) {
		super(x, y, rightBoundary, minLabelSpacing, arabic, attribs, size);
	}

	@Override
	protected int getLabelX(ElementGraphics graphics, String text, int x) {
		// Neither the text nor the graphics are used, since no width needs measuring.
		return x;
	}
}
