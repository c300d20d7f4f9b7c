package com.sollaro.android.charting;

import android.content.Context;

public class Util {

	/**
	 * Same rounding as com.sollaro.android.util.Util.dpToPx: density 2.625 and 10 dp give 26.
	 */
	public static int dpToPx(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
