/*
 * Centres each label in the interval from its x to the first grid coordinate greater than x, or to
 * the right boundary when there is none.
 */
package com.sollaro.android.charting.chartengine.graphics.axes.haxisutil;

import com.sollaro.android.charting.chartengine.awtsurrogate.Dimension;
import com.sollaro.android.charting.chartengine.graphics.ElementGraphics;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

/**
 * The text is centred between its grid line and the next one (or the right boundary).
 */
public class CenteredBetweenGridsLabelDrawer extends LabelDrawer {

	private final int[] _gridCoords;

	public CenteredBetweenGridsLabelDrawer(int x, int y, int rightBoundary, int minLabelSpacing, boolean arabic, Attributes attribs, Dimension size, int[] gridCoords) {
		super(x, y, rightBoundary, minLabelSpacing, arabic, attribs, size);
		// A null array becomes empty, so every label then centres toward the right boundary.
		_gridCoords = gridCoords == null ? new int[0] : gridCoords;
	}

	@Override
	protected int getLabelX(ElementGraphics graphics, String text, int x) {
		int next = _rightBoundary;
		for (int i = 0; i < _gridCoords.length; i++) {
			if (_gridCoords[i] > x) {
				next = _gridCoords[i];
				break;
			}
		}
		// With x 100, grids 50, 100 and 180, and text 20 wide, next is 180 and the label starts at
		// 140 - 10 = 130.
		return (x + next) / 2 - graphics.stringWidth(text) / 2;
	}
}
