package com.sollaro.android.util;

/**
 * Colours for the master data pie chart slices. Each call returns the next colour of a fixed
 * palette as "#RRGGBB" and starts over after the last one, so neighbouring slices differ.
 */
public class MasterDataPieChartColorsUtil {

	private static final String[] COLORS = {"#1E5BD8", "#2E9E4F", "#F57C00", "#7B3FBF", "#D32F2F",
			"#F2C200", "#00897B", "#E85A9B", "#6D4C41", "#9E9E9E"};
	private static int next = 0;

	public static synchronized String getColorString() {
		String color = COLORS[next];
		next = (next + 1) % COLORS.length;
		return color;
	}
}
