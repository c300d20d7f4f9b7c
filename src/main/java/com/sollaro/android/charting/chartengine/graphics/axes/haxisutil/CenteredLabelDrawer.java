/*
 * Centres each label on its x by shifting it left by half its measured width.
 */
package com.sollaro.android.charting.chartengine.graphics.axes.haxisutil;

import com.sollaro.android.charting.chartengine.awtsurrogate.Dimension;
import com.sollaro.android.charting.chartengine.graphics.ElementGraphics;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

/**
 * The text is centred on its x coordinate.
 */
public class CenteredLabelDrawer extends LabelDrawer {

	public CenteredLabelDrawer(int x, int y, int rightBoundary, int minLabelSpacing, boolean arabic, Attributes attribs, Dimension size) {
		super(x, y, rightBoundary, minLabelSpacing, arabic, attribs, size);
	}

	@Override
	protected int getLabelX(ElementGraphics graphics, String text, int x) {
		// Integer halving: text 31 pixels wide at x 100 gives 15, so the label starts at 85.
		return x - graphics.stringWidth(text) / 2;
	}
}
