/*
 * A subclass of android.graphics.Canvas that records each line, polyline, rect, path, arc and text
 * call as an Op, then passes the call on to the real canvas. It keeps its own translation (dx, dy)
 * in step with translate, save, restore and restoreToCount, and adds it to every recorded point,
 * so ops hold bitmap coordinates rather than translated ones. Only translation is tracked; scale,
 * rotation and clipping do not change the recorded points. The ops list is public and is never
 * cleared here.
 */
package com.sollaro.android.charting.chartengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Canvas that keeps what is drawn on it, in canvas coordinates, so tests can read the chart back.
 */
public class RecordingCanvas extends Canvas {

	/** One drawing call: kind, points (x1, y1, x2, y2 ...), colour, text, style flags. */
	public static class Op {
		public final String kind;
		public final float[] points;
		public final int color;
		public final String text;
		public final boolean fill;
		public final boolean dashed;
		public final boolean gradient;

		Op(String kind, float[] points, Paint paint, String text) {
			this.kind = kind;
			this.points = points;
			this.color = paint.getColor();
			this.text = text;
			// Any style other than STROKE, that is FILL or FILL_AND_STROKE, counts as filled.
			this.fill = paint.getStyle() != Paint.Style.STROKE;
			// Any path effect sets the dashed flag, not only a dash effect.
			this.dashed = paint.getPathEffect() != null;
			// Only a LinearGradient shader sets the flag; other shaders leave it false.
			this.gradient = paint.getShader() instanceof LinearGradient;
		}

		public float minY() {
			float min = Float.MAX_VALUE;
			// The y values sit at the odd indices; an empty array, as for paths, gives
			// Float.MAX_VALUE here and -Float.MAX_VALUE from maxY.
			for (int i = 1; i < points.length; i += 2) min = Math.min(min, points[i]);
			return min;
		}

		public float maxY() {
			float max = -Float.MAX_VALUE;
			for (int i = 1; i < points.length; i += 2) max = Math.max(max, points[i]);
			return max;
		}
	}

	public final List<Op> ops = new ArrayList<Op>();
	/**
	 * Holds one saved offset per save, mirroring the canvas's own save stack.
	 */
	private final Stack<float[]> saved = new Stack<float[]>();
	private float dx = 0;
	private float dy = 0;

	public RecordingCanvas(Bitmap bitmap) {
		super(bitmap);
	}

	private float[] shift(float... points) {
		// Shifts a copy, so the caller's array (such as the pts given to drawLines) is left
		// unchanged; an odd trailing value is copied unshifted.
		float[] result = points.clone();
		for (int i = 0; i + 1 < result.length; i += 2) {
			result[i] += dx;
			result[i + 1] += dy;
		}
		return result;
	}

	@Override
	public int save() {
		saved.push(new float[]{dx, dy});
		return super.save();
	}

	@Override
	public void restore() {
		float[] offset = saved.pop();
		dx = offset[0];
		dy = offset[1];
		super.restore();
	}

	@Override
	public void restoreToCount(int saveCount) {
		// save returns the count before it pushes, so after a first save that returned 1 the stack
		// holds one entry; restoreToCount(1) pops while the size is at least 1, which restores the
		// offset from before that save.
		while (saved.size() >= saveCount && !saved.isEmpty()) {
			float[] offset = saved.pop();
			dx = offset[0];
			dy = offset[1];
		}
		super.restoreToCount(saveCount);
	}

	@Override
	public void translate(float x, float y) {
		// Offsets add up, which gives true positions only while no scale or rotation is in effect.
		dx += x;
		dy += y;
		super.translate(x, y);
	}

	@Override
	public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
		ops.add(new Op("line", shift(startX, startY, stopX, stopY), paint, null));
		super.drawLine(startX, startY, stopX, stopY, paint);
	}

	@Override
	public void drawLines(float[] pts, Paint paint) {
		ops.add(new Op("polyline", shift(pts), paint, null));
		super.drawLines(pts, paint);
	}

	@Override
	public void drawRect(float left, float top, float right, float bottom, Paint paint) {
		ops.add(new Op("rect", shift(left, top, right, bottom), paint, null));
		super.drawRect(left, top, right, bottom, paint);
	}

	@Override
	public void drawPath(Path path, Paint paint) {
		// A path's geometry is not extracted, so path ops record only colour and style.
		ops.add(new Op("path", new float[0], paint, null));
		super.drawPath(path, paint);
	}

	@Override
	public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
		// Records the oval's bounds, not the swept part of the arc.
		ops.add(new Op("arc", shift(oval.left, oval.top, oval.right, oval.bottom), paint, null));
		super.drawArc(oval, startAngle, sweepAngle, useCenter, paint);
	}

	@Override
	public void drawText(String text, float x, float y, Paint paint) {
		ops.add(new Op("text", shift(x, y), paint, text));
		super.drawText(text, x, y, paint);
	}

	public List<Op> ops(String kind) {
		// Keeps drawing order, so index 0 is the first op of that kind drawn.
		List<Op> result = new ArrayList<Op>();
		for (Op op : ops) {
			if (op.kind.equals(kind)) result.add(op);
		}
		return result;
	}

	public List<String> texts() {
		List<String> result = new ArrayList<String>();
		for (Op op : ops("text")) result.add(op.text);
		return result;
	}
}
