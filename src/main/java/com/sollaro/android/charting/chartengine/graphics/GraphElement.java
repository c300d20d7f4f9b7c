package com.sollaro.android.charting.chartengine.graphics;

import com.sollaro.android.charting.chartengine.awtsurrogate.Dimension;
import com.sollaro.android.charting.chartengine.awtsurrogate.Point;
import com.sollaro.android.charting.chartengine.awtsurrogate.Rectangle;
import com.sollaro.android.charting.chartengine.treebuilder.node.AttributeException;

/**
 * A part of the chart with a rectangle on the canvas, given by the engine's layout.
 */
public abstract class GraphElement {

	protected Dimension _size;
	protected Point _position = new Point(0, 0);

	protected GraphElement(Dimension size) {
		_size = size != null ? size : new Dimension(0, 0);
	}

	/**
	 * Top left corner on the canvas.
	 */
	public Point getPosition() {
		return _position;
	}

	public Dimension getSize() {
		return _size;
	}

	public Rectangle getRectangle() {
		return new Rectangle(_position.x, _position.y, _size.width, _size.height);
	}

	/**
	 * Places the element; the size object is changed in place, so everything holding it sees the new
	 * size.
	 */
	public void setBounds(int x, int y, int width, int height) {
		_position.x = x;
		_position.y = y;
		_size.width = Math.max(0, width);
		_size.height = Math.max(0, height);
	}

	public abstract void drawElement(ElementGraphics graphics) throws AttributeException;
}
