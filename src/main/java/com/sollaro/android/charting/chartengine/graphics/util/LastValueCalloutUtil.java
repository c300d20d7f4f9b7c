package com.sollaro.android.charting.chartengine.graphics.util;

import com.sollaro.android.charting.chartengine.awtsurrogate.Point;
import com.sollaro.android.charting.chartengine.awtsurrogate.Polygon;
import com.sollaro.android.charting.chartengine.awtsurrogate.Rectangle;

import java.util.Vector;

/**
 * Outline of a callout box with its pointer.
 */
public class LastValueCalloutUtil {

	public LastValueCalloutUtil() {
	}

	/**
	 * The closed outline of the box (corners clockwise from the top left) with the pointer triangle
	 * (base, tip, base) spliced into the edge its base lies on. The first point is repeated at the end.
	 */
	public Point[] getPolygonPoints(Polygon pointer, Rectangle box) {
		Point[] corners = {
				new Point(box.x, box.y),
				new Point(box.x + box.width, box.y),
				new Point(box.x + box.width, box.y + box.height),
				new Point(box.x, box.y + box.height)};
		Vector<Point> outline = new Vector<Point>();
		boolean spliced = pointer.npoints < 3;
		for (int i = 0; i < corners.length; i++) {
			Point from = corners[i];
			Point to = corners[(i + 1) % corners.length];
			outline.addElement(from);
			if (!spliced && onEdge(from, to, pointer.xpoints[0], pointer.ypoints[0]) && onEdge(from, to, pointer.xpoints[2], pointer.ypoints[2])) {
				Point base1 = new Point(pointer.xpoints[0], pointer.ypoints[0]);
				Point base2 = new Point(pointer.xpoints[2], pointer.ypoints[2]);
				if (distance(from, base2) < distance(from, base1)) {
					Point swap = base1;
					base1 = base2;
					base2 = swap;
				}
				outline.addElement(base1);
				outline.addElement(new Point(pointer.xpoints[1], pointer.ypoints[1]));
				outline.addElement(base2);
				spliced = true;
			}
		}
		outline.addElement(corners[0]);
		Point[] points = new Point[outline.size()];
		outline.copyInto(points);
		return points;
	}

	private static boolean onEdge(Point from, Point to, int x, int y) {
		if (from.x == to.x) {
			return x == from.x && y >= Math.min(from.y, to.y) && y <= Math.max(from.y, to.y);
		}
		return y == from.y && x >= Math.min(from.x, to.x) && x <= Math.max(from.x, to.x);
	}

	private static long distance(Point a, Point b) {
		long dx = a.x - b.x;
		long dy = a.y - b.y;
		return dx * dx + dy * dy;
	}
}
