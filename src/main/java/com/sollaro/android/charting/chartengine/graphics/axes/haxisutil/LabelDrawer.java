package com.sollaro.android.charting.chartengine.graphics.axes.haxisutil;

import com.sollaro.android.charting.chartengine.awtsurrogate.Dimension;
import com.sollaro.android.charting.chartengine.graphics.ElementGraphics;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

/**
 * Places the labels of one row of the horizontal axis from left to right, so that none overlaps the
 * one before (at least minLabelSpacing pixels apart) and none leaves the area from x to the right
 * boundary. Subclasses differ in where the text stands relative to its x coordinate.
 */
public abstract class LabelDrawer {

	private static final int NO_LABEL = Integer.MIN_VALUE;

	protected final int _x;
	protected final int _y;
	protected final int _rightBoundary;
	protected final int _minLabelSpacing;
	protected final boolean _arabic;
	protected final Attributes _attribs;
	protected final Dimension _size;
	private int _previousRight = NO_LABEL;

	public LabelDrawer(int x, int y, int rightBoundary, int minLabelSpacing, boolean arabic, Attributes attribs, Dimension size) {
		_x = x;
		_y = y;
		_rightBoundary = rightBoundary;
		_minLabelSpacing = minLabelSpacing;
		_arabic = arabic;
		_attribs = attribs;
		_size = size;
	}

	/**
	 * Left edge of the text that belongs to x.
	 */
	protected abstract int getLabelX(ElementGraphics graphics, String text, int x);

	/**
	 * Left edge of the text at its best place; by default where it belongs.
	 */
	protected int getOptimalLabelX(ElementGraphics graphics, LabelInfo info) {
		return getLabelX(graphics, info.getString(), info.getXCoord());
	}

	private void drawAt(ElementGraphics graphics, String text, int labelX) {
		graphics.drawString(text, labelX, _y);
		_previousRight = labelX + graphics.stringWidth(text);
	}

	private boolean fitsAt(ElementGraphics graphics, String text, int labelX) {
		int right = labelX + graphics.stringWidth(text);
		if (labelX < _x || right > _rightBoundary) {
			return false;
		}
		return _previousRight == NO_LABEL || labelX >= _previousRight + _minLabelSpacing;
	}

	public void draw(ElementGraphics graphics, String text, int x) {
		drawAt(graphics, text, getLabelX(graphics, text, x));
	}

	/**
	 * Draws the label even when it overlaps; with force off it must stay inside the boundaries.
	 */
	public void draw(ElementGraphics graphics, String text, int x, boolean force) {
		int labelX = getLabelX(graphics, text, x);
		if (!force) {
			labelX = Math.max(_x, Math.min(labelX, _rightBoundary - graphics.stringWidth(text)));
		}
		drawAt(graphics, text, labelX);
	}

	public void drawDash(ElementGraphics graphics, int x) {
		graphics.drawLine(x, 0, x, _attribs.getInt("dashlength", 1));
	}

	public boolean stringFitsAfter(ElementGraphics graphics, String text, int x) {
		return fitsAt(graphics, text, getLabelX(graphics, text, x));
	}

	public boolean drawIfFitsAfter(ElementGraphics graphics, String text, int x) {
		int labelX = getLabelX(graphics, text, x);
		if (fitsAt(graphics, text, labelX)) {
			drawAt(graphics, text, labelX);
			return true;
		}
		return false;
	}

	public boolean drawIfFitsAfter(ElementGraphics graphics, LabelInfo info) {
		return drawIfFitsAfter(graphics, info.getString(), info.getXCoord());
	}

	/**
	 * Like drawIfFitsAfter, but only records the label's place.
	 */
	public boolean testDrawIfFitsAfter(ElementGraphics graphics, String text, int x) {
		int labelX = getLabelX(graphics, text, x);
		if (fitsAt(graphics, text, labelX)) {
			_previousRight = labelX + graphics.stringWidth(text);
			return true;
		}
		return false;
	}

	/**
	 * True when the text ends at least minLabelSpacing before the label of next begins.
	 */
	public boolean stringFitsBefore(ElementGraphics graphics, String text, int x, LabelInfo next) {
		int right = getLabelX(graphics, text, x) + graphics.stringWidth(text);
		return right + _minLabelSpacing <= getLabelX(graphics, next.getString(), next.getXCoord());
	}

	public boolean stringAtOptimalFitsBefore(ElementGraphics graphics, LabelInfo info, LabelInfo next) {
		int right = getOptimalLabelX(graphics, info) + graphics.stringWidth(info.getString());
		return right + _minLabelSpacing <= getOptimalLabelX(graphics, next);
	}

	public void drawOptimal(ElementGraphics graphics, LabelInfo info) {
		int labelX = getOptimalLabelX(graphics, info);
		if (fitsAt(graphics, info.getString(), labelX)) {
			drawAt(graphics, info.getString(), labelX);
		}
	}

	public boolean drawOptimalIfFitsBefore(ElementGraphics graphics, LabelInfo info, LabelInfo next) {
		int labelX = getOptimalLabelX(graphics, info);
		if (fitsAt(graphics, info.getString(), labelX) && stringAtOptimalFitsBefore(graphics, info, next)) {
			drawAt(graphics, info.getString(), labelX);
			return true;
		}
		return false;
	}

	public void resetPreviousXCoord() {
		_previousRight = NO_LABEL;
	}
}
