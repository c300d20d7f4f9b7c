/*
 * Mutable integer width and height; toString gives e.g. "640x480".
 */
package com.sollaro.android.charting.chartengine.awtsurrogate;

public class Dimension {

	public int width;
	public int height;

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public String toString() {
		return width + "x" + height;
	}
}
