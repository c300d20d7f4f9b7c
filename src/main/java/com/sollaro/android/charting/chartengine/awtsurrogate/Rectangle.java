/*
 * Mutable integer rectangle with a top-left corner and a size, plus a point test.
 */
package com.sollaro.android.charting.chartengine.awtsurrogate;

public class Rectangle {

	public int x;
	public int y;
	public int width;
	public int height;

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public boolean contains(int px, int py) {
		// Left and top edges are inclusive, right and bottom exclusive: a 10x10 rectangle at 0,0
		// contains (9,9) but not (10,0).
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	public String toString() {
		return "[" + x + "," + y + " " + width + "x" + height + "]";
	}
}
