/*
 * Wraps an Android Canvas with an AWT-style drawing API for one element. The constructor saves the
 * canvas, moves the origin to the element's corner and can clip to its size; dispose restores to
 * that save, so it must end every drawing and also undoes any clip pushed later. One shared Paint
 * carries colour, font, cap and join between calls, while each draw switches it to stroke or fill
 * and clears shader and path effect, so a gradient or dash from one call never reaches the next.
 */
package com.sollaro.android.charting.chartengine.graphics;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.sollaro.android.charting.chartengine.awtsurrogate.Color;
import com.sollaro.android.charting.chartengine.awtsurrogate.Font;
import com.sollaro.android.charting.chartengine.awtsurrogate.Point;
import com.sollaro.android.charting.chartengine.awtsurrogate.Polygon;

/**
 * AWT-Graphics-like drawing context of one element: coordinates are relative to the element's top
 * left corner. Angles of arcs are in degrees counter-clockwise from three o'clock, as in AWT.
 */
public class ElementGraphics {

	private static final Font DEFAULT_FONT = new Font("Arial", Font.PLAIN, 12);

	private final AndroidCanvasAdapter _adapter;
	private final Canvas _canvas;
	private final int _restoreCount;
	private final Paint _paint;
	private Color _color = Color.WHITE;
	private Font _font = DEFAULT_FONT;
	private float _strokeWidth = 1;
	private boolean _clipSaved;

	ElementGraphics(AndroidCanvasAdapter adapter, int x, int y, int width, int height, boolean clip) {
		_adapter = adapter;
		_canvas = adapter.getCanvas();
		// Recorded before translating, so one restoreToCount undoes the translation and every clip
		// save made afterwards.
		_restoreCount = _canvas.save();
		_canvas.translate(x, y);
		_paint = new Paint();
		_paint.setAntiAlias(adapter.isAntialiasing());
		_paint.setColor(_color.toAndroidColor());
		applyFont(_font);
		if (clip) {
			// A second save keeps the clip apart from the translation, so setClip can pop just the
			// clip.
			_canvas.save();
			_canvas.clipRect(0, 0, width, height);
			_clipSaved = true;
		}
	}

	/**
	 * Ends the drawing of the element (restores the canvas).
	 */
	public void dispose() {
		_canvas.restoreToCount(_restoreCount);
	}

	public Canvas getCanvas() {
		return _canvas;
	}

	public void setAntialiasing(boolean antialiasing) {
		_paint.setAntiAlias(antialiasing);
	}

	//------------------------------------------------------------ state

	public Color getColor() {
		return _color;
	}

	public void setColor(Color color) {
		if (color != null) {
			_color = color;
			_paint.setColor(color.toAndroidColor());
		}
	}

	public Font getFont() {
		return _font;
	}

	public void setFont(Font font) {
		if (font != null) {
			_font = font;
			applyFont(font);
		}
	}

	private void applyFont(Font font) {
		_paint.setTypeface(font.getTypeface());
		_paint.setTextSize(font.size);
	}

	/**
	 * Line width; cap 0 butt, 1 round, 2 square; join 0 miter, 1 round, 2 bevel (AWT codes).
	 */
	public void setStroke(float width, int cap, int join) {
		// The width is kept and handed to strokePaint on each draw; cap and join go straight to
		// the paint. Unknown codes fall back, e.g. cap 5 gives BUTT.
		_strokeWidth = width;
		_paint.setStrokeCap(cap == 1 ? Paint.Cap.ROUND : cap == 2 ? Paint.Cap.SQUARE : Paint.Cap.BUTT);
		_paint.setStrokeJoin(join == 1 ? Paint.Join.ROUND : join == 2 ? Paint.Join.BEVEL : Paint.Join.MITER);
	}

	public void setStroke(int width) {
		_strokeWidth = width;
	}

	/**
	 * Replaces the clip of the element; it may reach beyond the element.
	 */
	public void setClip(int x, int y, int width, int height) {
		// Pops only the clip pushed by the constructor or an earlier setClip; the translation
		// beneath stays, so the new rectangle is in element coordinates.
		if (_clipSaved) {
			_canvas.restore();
		}
		_canvas.save();
		_canvas.clipRect(x, y, x + width, y + height);
		_clipSaved = true;
	}

	//------------------------------------------------------------ lines

	private Paint strokePaint(float width) {
		_paint.setStyle(Paint.Style.STROKE);
		_paint.setStrokeWidth(width);
		_paint.setShader(null);
		_paint.setPathEffect(null);
		return _paint;
	}

	private Paint fillPaint() {
		_paint.setStyle(Paint.Style.FILL);
		_paint.setShader(null);
		_paint.setPathEffect(null);
		return _paint;
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		drawLine(x1, y1, x2, y2, _strokeWidth);
	}

	public void drawLine(int x1, int y1, int x2, int y2, float width) {
		_canvas.drawLine(x1, y1, x2, y2, strokePaint(width));
	}

	public void drawDashedLine(int x1, int y1, int x2, int y2, float dash, float gap) {
		Paint paint = strokePaint(_strokeWidth);
		// Dash and gap below 1 are raised to 1, e.g. dash 0 and gap 3 draw 1-pixel dashes with
		// 3-pixel gaps.
		paint.setPathEffect(new DashPathEffect(new float[]{Math.max(1, dash), Math.max(1, gap)}, 0));
		_canvas.drawLine(x1, y1, x2, y2, paint);
		paint.setPathEffect(null);
	}

	/**
	 * The thickness applies to this call only, because drawSegments passes it to strokePaint.
	 */
	public void drawPolyLine(Point[] points, int thickness) {
		if (points == null || points.length < 2) {
			return;
		}
		int[] xs = new int[points.length];
		int[] ys = new int[points.length];
		for (int i = 0; i < points.length; i++) {
			xs[i] = points[i].x;
			ys[i] = points[i].y;
		}
		drawSegments(xs, ys, points.length, thickness);
	}

	public void drawPolyLine(int[] xs, int[] ys, int n) {
		drawSegments(xs, ys, n, _strokeWidth);
	}

	/**
	 * The joined segments of the points, drawn with one drawLines call.
	 */
	private void drawSegments(int[] xs, int[] ys, int n, float width) {
		if (n < 2) {
			return;
		}
		// Each segment takes four floats, so inner points appear twice: for n = 3 the array holds
		// 8 values, (x0,y0,x1,y1) then (x1,y1,x2,y2).
		float[] points = new float[(n - 1) * 4];
		for (int i = 0; i < n - 1; i++) {
			points[4 * i] = xs[i];
			points[4 * i + 1] = ys[i];
			points[4 * i + 2] = xs[i + 1];
			points[4 * i + 3] = ys[i + 1];
		}
		Paint paint = strokePaint(width);
		Paint.Cap cap = paint.getStrokeCap();
		// drawLines draws separate segments with no joins, so round caps fill the corners; the
		// earlier cap is put back afterwards.
		paint.setStrokeCap(Paint.Cap.ROUND);
		_canvas.drawLines(points, paint);
		paint.setStrokeCap(cap);
	}

	public void drawRect(int x, int y, int width, int height) {
		_canvas.drawRect(x, y, x + width, y + height, strokePaint(_strokeWidth));
	}

	//------------------------------------------------------------ areas

	public void fillRect(int x, int y, int width, int height) {
		_canvas.drawRect(x, y, x + width, y + height, fillPaint());
	}

	public void fillPolygon(Polygon polygon) {
		fillPolygon(polygon.xpoints, polygon.ypoints, polygon.npoints);
	}

	public void fillPolygon(int[] xs, int[] ys, int n) {
		if (n < 3) {
			return;
		}
		_canvas.drawPath(toPath(xs, ys, n), fillPaint());
	}

	/**
	 * Fills the polygon with a vertical gradient from topColor at topY to bottomColor at bottomY.
	 */
	public void fillPolygonWithGradient(int[] xs, int[] ys, int n, Color topColor, int topY, Color bottomColor, int bottomY) {
		if (n < 3) {
			return;
		}
		Paint paint = fillPaint();
		// The gradient varies along y only, in element coordinates; beyond topY and bottomY CLAMP
		// repeats the end colours.
		paint.setShader(new LinearGradient(0, topY, 0, bottomY, topColor.toAndroidColor(), bottomColor.toAndroidColor(), Shader.TileMode.CLAMP));
		_canvas.drawPath(toPath(xs, ys, n), paint);
		paint.setShader(null);
	}

	private static Path toPath(int[] xs, int[] ys, int n) {
		Path path = new Path();
		// Both arrays need at least n entries; close() adds the edge from the last point back to
		// the first.
		path.moveTo(xs[0], ys[0]);
		for (int i = 1; i < n; i++) {
			path.lineTo(xs[i], ys[i]);
		}
		path.close();
		return path;
	}

	public void fillArc(int x, int y, int width, int height, float startAngle, float arcAngle) {
		// AWT angles run counter-clockwise, Canvas angles clockwise with y pointing down, so both
		// are negated: start 0, arc 90 sweeps from three o'clock up to twelve. useCenter true
		// draws a wedge; drawArc passes false for the bare curve.
		_canvas.drawArc(new RectF(x, y, x + width, y + height), -startAngle, -arcAngle, true, fillPaint());
	}

	public void drawArc(int x, int y, int width, int height, float startAngle, float arcAngle) {
		_canvas.drawArc(new RectF(x, y, x + width, y + height), -startAngle, -arcAngle, false, strokePaint(_strokeWidth));
	}

	public void fillOval(int x, int y, int width, int height) {
		_canvas.drawOval(new RectF(x, y, x + width, y + height), fillPaint());
	}

	//------------------------------------------------------------ text

	/**
	 * Draws the string with its baseline at y.
	 */
	public void drawString(String text, int x, int y) {
		if (text == null) {
			return;
		}
		Paint paint = fillPaint();
		boolean antialias = paint.isAntiAlias();
		// Text is anti-aliased whatever the element's setting; the earlier flag is restored
		// afterwards.
		paint.setAntiAlias(true);
		_canvas.drawText(text, x, y, paint);
		paint.setAntiAlias(antialias);
	}

	public int stringWidth(String text) {
		if (text == null) {
			return 0;
		}
		// Rounded up, so a measured 10.2 pixels counts as 11.
		return (int) Math.ceil(_paint.measureText(text));
	}

	public int stringWidth(String text, Font font) {
		// A separate paint measures in the given font without changing the element's current font.
		Paint paint = paintFor(font);
		return (int) Math.ceil(paint.measureText(text));
	}

	private Paint paintFor(Font font) {
		Paint paint = new Paint();
		paint.setTypeface(font.getTypeface());
		paint.setTextSize(font.size);
		return paint;
	}

	private static int ascentOf(Paint paint, int size) {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		int ascent = (int) Math.ceil(-metrics.ascent);
		// Falls back to 80 percent of the size when the metrics give no positive ascent, e.g. size
		// 12 gives 10.
		return ascent > 0 ? ascent : Math.round(size * 0.8f);
	}

	private static int maxAscentOf(Paint paint, int size) {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// FontMetrics holds heights above the baseline as negatives, hence the sign; top can reach
		// above ascent, so the larger one is taken.
		int ascent = (int) Math.ceil(Math.max(-metrics.top, -metrics.ascent));
		return ascent > 0 ? ascent : Math.round(size * 0.8f);
	}

	private static int maxDescentOf(Paint paint, int size) {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		int descent = (int) Math.ceil(Math.max(metrics.bottom, metrics.descent));
		return descent > 0 ? descent : Math.round(size * 0.2f);
	}

	public int getAscent(Font font) {
		return ascentOf(paintFor(font), font.size);
	}

	public int getLeading(Font font) {
		Paint.FontMetrics metrics = paintFor(font).getFontMetrics();
		return Math.max(0, (int) Math.ceil(metrics.leading));
	}

	public int getMaxAscent(Font font) {
		return maxAscentOf(paintFor(font), font.size);
	}

	public int getMaxAscent() {
		return maxAscentOf(_paint, _font.size);
	}

	public int getMaxDescent() {
		return maxDescentOf(_paint, _font.size);
	}

	public int getFontAscent() {
		return ascentOf(_paint, _font.size);
	}
}
