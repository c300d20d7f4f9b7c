package com.sollaro.android.charting.chartengine.graphics.util;

/**
 * Value range and scale type that the vertical metrics are built on.
 */
public interface MinMaxProvider {
	public double getMin();

	public double getMax();

	public int getTypeOfVerticalScale();
}
