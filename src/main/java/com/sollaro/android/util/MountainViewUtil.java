package com.sollaro.android.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Shows a coin's crypto rating (a number from 0 to 5) as five mountains in a row: whole points
 * fill a mountain, half points fill half of one, the rest stay grey.
 */
public class MountainViewUtil {

	public static final int MAX_RATING = 5;
	private static final String MOUNTAINS_TAG = "coinRatingMountains";
	private static final int FILLED_COLOR = Color.parseColor("#1E5BD8");
	private static final int EMPTY_COLOR = Color.parseColor("#C8C8C8");

	/**
	 * Replaces the mountains an earlier call put into the container, so recycled rows can call it
	 * again. A rating that is no number shows no mountains.
	 */
	public static void setCoinRatings(View container, String rating, Context context, int widthDp, int heightDp) {
		if (!(container instanceof ViewGroup) || context == null) {
			return;
		}
		ViewGroup group = (ViewGroup) container;
		View old = group.findViewWithTag(MOUNTAINS_TAG);
		if (old != null) {
			group.removeView(old);
		}

		float value;
		try {
			value = Float.parseFloat(rating);
		} catch (Exception e) {
			return;
		}
		value = Math.max(0, Math.min(MAX_RATING, value));

		int width = dpToPx(context, widthDp);
		int height = dpToPx(context, heightDp);
		LinearLayout mountains = new LinearLayout(context);
		mountains.setOrientation(LinearLayout.HORIZONTAL);
		mountains.setTag(MOUNTAINS_TAG);
		for (int i = 0; i < MAX_RATING; i++) {
			ImageView mountain = new ImageView(context);
			mountain.setImageDrawable(createMountain(getFill(value, i), width, height));
			mountains.addView(mountain, new LinearLayout.LayoutParams(width, height));
		}
		group.addView(mountains, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * How much of mountain `index` (0-based) a rating fills, in halves: 3.5 gives 1, 1, 1, 0.5, 0.
	 */
	private static float getFill(float rating, int index) {
		float fill = Math.max(0, Math.min(1, rating - index));
		return Math.round(fill * 2) / 2f;
	}

	private static Drawable createMountain(float fill, int width, int height) {
		ClipDrawable filled = new ClipDrawable(createShape(FILLED_COLOR, width, height), Gravity.LEFT, ClipDrawable.HORIZONTAL);
		LayerDrawable mountain = new LayerDrawable(new Drawable[]{createShape(EMPTY_COLOR, width, height), filled});
		mountain.setLevel((int) (fill * 10000));
		return mountain;
	}

	private static ShapeDrawable createShape(int color, int width, int height) {
		Path path = new Path();
		path.moveTo(0, 1);
		path.lineTo(0.35f, 0.2f);
		path.lineTo(0.55f, 0.55f);
		path.lineTo(0.7f, 0.35f);
		path.lineTo(1, 1);
		path.close();
		ShapeDrawable shape = new ShapeDrawable(new PathShape(path, 1, 1));
		shape.getPaint().setColor(color);
		shape.setIntrinsicWidth(width);
		shape.setIntrinsicHeight(height);
		return shape;
	}

	private static int dpToPx(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
