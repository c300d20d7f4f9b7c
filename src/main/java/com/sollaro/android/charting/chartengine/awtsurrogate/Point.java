/*
 * Mutable integer coordinates; toString gives e.g. "(3,4)".
 */
package com.sollaro.android.charting.chartengine.awtsurrogate;

public class Point {

	public int x;
	public int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public String toString() {
		return "(" + x + "," + y + ")";
	}
}
