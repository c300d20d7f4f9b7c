package com.sollaro.android.charting.tools.crosshair;

import com.sollaro.android.charting.chartengine.data.Chartable;

/**
 * What the crosshair shows of one series at its position: the bar (null for straight lines and
 * volume), the series' name and its colour ("#rrggbb").
 */
public class ShowValueElement {

	public Chartable chartable;
	public String name;
	public String color;

	public ShowValueElement() {
	}
}
