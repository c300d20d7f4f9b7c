package com.sollaro.android.charting.tools.trendline;

import android.graphics.Color;

import java.util.Date;

/**
 * A line the user drew on the chart, kept in data space (date and value of both ends) so that it can
 * be placed again after zoom and pan. A parallel line has a second line shifted by an offset value.
 */
public class TrendLine {

	public static final int REGULAR = 0;
	public static final int HORIZONTAL = 1;
	public static final int PARALLEL = 2;

	private static final String SEPARATOR = ";";

	private final int type;
	Date date1;
	double value1;
	Date date2;
	double value2;
	double parallelOffset = 0;
	int color = Color.rgb(255, 204, 0);
	private int lineWeight = 2;
	public boolean extendLeft = false;
	public boolean extendRight = false;
	public boolean dashed = false;

	// pixels of the last draw, valid while pixelsValid
	float x1, y1, x2, y2, parallelY1, parallelY2;
	boolean pixelsValid = false;

	public TrendLine(int type, Date date1, double value1, Date date2, double value2) {
		this.type = type;
		this.date1 = date1;
		this.value1 = value1;
		this.date2 = date2;
		this.value2 = type == HORIZONTAL ? value1 : value2;
	}

	public int getType() {
		return type;
	}

	public int getLineWeight() {
		return lineWeight;
	}

	public void setLineWeight(int lineWeight) {
		this.lineWeight = lineWeight;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * "type;date1;value1;date2;value2;offset;extendLeft;extendRight;dashed;weight;color".
	 */
	public String encode() {
		return type + SEPARATOR + date1.getTime() + SEPARATOR + value1 + SEPARATOR + date2.getTime() + SEPARATOR + value2
				+ SEPARATOR + parallelOffset + SEPARATOR + extendLeft + SEPARATOR + extendRight + SEPARATOR + dashed
				+ SEPARATOR + lineWeight + SEPARATOR + color;
	}

	/**
	 * The line of an encoded text, or null.
	 */
	public static TrendLine decode(String text) {
		try {
			String[] parts = text.split(SEPARATOR);
			TrendLine line = new TrendLine(Integer.parseInt(parts[0]), new Date(Long.parseLong(parts[1])), Double.parseDouble(parts[2]),
					new Date(Long.parseLong(parts[3])), Double.parseDouble(parts[4]));
			line.parallelOffset = Double.parseDouble(parts[5]);
			line.extendLeft = Boolean.parseBoolean(parts[6]);
			line.extendRight = Boolean.parseBoolean(parts[7]);
			line.dashed = Boolean.parseBoolean(parts[8]);
			line.lineWeight = Integer.parseInt(parts[9]);
			line.color = Integer.parseInt(parts[10]);
			return line;
		} catch (Exception e) {
			return null;
		}
	}
}
