package com.sollaro.android.charting.chartengine.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.sollaro.android.charting.chartengine.awtsurrogate.Color;

/**
 * The Android canvas the engine draws on (the chart bitmap's or the view's). Elements draw through
 * ElementGraphics objects made by it, each placed on the element's rectangle. The Context may be null.
 */
public class AndroidCanvasAdapter {

	private Canvas _canvas;
	private final Context _context;
	private boolean _antialiasing = false;

	public AndroidCanvasAdapter(Canvas canvas, Context context) {
		_canvas = canvas;
		_context = context;
	}

	public void setCanvas(Canvas canvas) {
		_canvas = canvas;
	}

	public Canvas getCanvas() {
		return _canvas;
	}

	public Context getContext() {
		return _context;
	}

	public int getWidth() {
		return _canvas.getWidth();
	}

	public int getHeight() {
		return _canvas.getHeight();
	}

	public void setAntialiasing(boolean antialiasing) {
		_antialiasing = antialiasing;
	}

	public boolean isAntialiasing() {
		return _antialiasing;
	}

	public void fillBackground(Color color) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color.toAndroidColor());
		_canvas.drawRect(0, 0, _canvas.getWidth(), _canvas.getHeight(), paint);
	}

	/**
	 * Drawing context whose (0, 0) is (x, y) of the canvas, clipped to width x height when clip is set.
	 */
	public ElementGraphics createGraphics(int x, int y, int width, int height, boolean clip) {
		return new ElementGraphics(this, x, y, width, height, clip);
	}
}
