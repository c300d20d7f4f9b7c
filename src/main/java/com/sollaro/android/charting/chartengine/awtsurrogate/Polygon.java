/*
 * Collects integer vertices in parallel x and y arrays, of which only the first npoints entries
 * are valid.
 */
package com.sollaro.android.charting.chartengine.awtsurrogate;

public class Polygon {

	public int npoints = 0;
	public int[] xpoints = new int[4];
	public int[] ypoints = new int[4];

	public Polygon() {
	}

	public void addPoint(int x, int y) {
		// When full, both arrays double (4, 8, 16, and so on), keeping the existing points.
		if (npoints == xpoints.length) {
			int[] newX = new int[npoints * 2];
			int[] newY = new int[npoints * 2];
			System.arraycopy(xpoints, 0, newX, 0, npoints);
			System.arraycopy(ypoints, 0, newY, 0, npoints);
			xpoints = newX;
			ypoints = newY;
		}
		xpoints[npoints] = x;
		ypoints[npoints] = y;
		npoints++;
	}
}
