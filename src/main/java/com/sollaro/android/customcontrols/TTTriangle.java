/*
 * View that fills a triangle pointing north, south, west or east, sized from its own width, in a
 * colour taken from a resource unless setColor replaces it. The direction comes from the first
 * styled attribute or from setDirection. Each draw rebuilds the path from the current width and
 * direction.
 */
package com.sollaro.android.customcontrols;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.sollaro.android.R;

public class TTTriangle extends View {
	
	/**
	 * Rebuilt on every draw, so it only holds the last drawn shape.
	 */
	Path mPath;
	Paint mPaint;
	/**
	 * Matched by exact, case-sensitive comparison against the four lowercase names.
	 */
	String direction;
	private Context context;

	public TTTriangle(Context context) {
		super(context);
		this.context=context;
		init();
	}

	public TTTriangle(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.com_sollaro_android_onboarding_TTTriangle);
		String direction = typedArray.getString(0);
		if (direction != null) {
			this.direction = direction.toString();
		}
		typedArray.recycle();
		init();
	}

	/**
	 * Takes effect on the next draw.
	 */
	public void setDirection(String direction) {
		this.direction = direction;
	}
	
	public String getDirection() {
		return direction;
	}
	
	/**
	 * Called by both constructors after the context field is set, because the colour lookup reads
	 * resources through it.
	 */
	private void init() {
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		int bgColor=context.getResources().getColor(R.color.tt_dialog_background);
		mPaint.setColor(bgColor);
	}
	
	/**
	 * Invalidates so the new colour shows without waiting for another redraw cause.
	 */
	public void setColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPath = calculate();
		canvas.drawPath(mPath, mPaint);
	}
	
	/**
	 * Every triangle has a base and a height equal to the width, so the view needs a height of at
	 * least its width to show it whole. Example: width 40 pointing north gives base (0,40)-(40,40)
	 * and tip (20,0); pointing east it gives edge (0,0)-(0,40) and tip (40,20).
	 */
	private Path calculate() {
		Point point1_draw = new Point();
		Point point2_draw;
		Point point3_draw;

		point1_draw.x = 0;
		point1_draw.y = 0;

		int width=getWidth();
		if (direction.equals("north")) {
			point1_draw.y = width;
			point2_draw = new Point(point1_draw.x + width, point1_draw.y);
			point3_draw = new Point(point1_draw.x + width/2, point1_draw.y - width);
		} else if (direction.equals("south")) {
			point2_draw = new Point(point1_draw.x + width, point1_draw.y);
			point3_draw = new Point(point1_draw.x + width/2, point1_draw.y + width);
		} else if (direction.equals("west")) {
			point1_draw.x = width;
			point2_draw = new Point(point1_draw.x, point1_draw.y + width);
			point3_draw = new Point(point1_draw.x - width, point1_draw.y + width/2);
		} else if (direction.equals("east")) {
			point2_draw = new Point(point1_draw.x, point1_draw.y + width);
			point3_draw = new Point(point1_draw.x + width, point1_draw.y + width/2);
		} else {
			point2_draw = null;
			point3_draw = null;
		}
		// The path stays open, and the fill style closes it implicitly when drawing.
		Path path = new Path();
		path.moveTo(point1_draw.x, point1_draw.y);
		path.lineTo(point2_draw.x, point2_draw.y);
		path.lineTo(point3_draw.x, point3_draw.y);
		return path;
	}
}
