package com.sollaro.android.charting.chartengine.graphics.util;

/**
 * Labels of volumes: large values are scaled and get the million or thousand suffix.
 */
public class VolumeLabelFormat extends LabelFormat {

	public VolumeLabelFormat(String localFormat, String millionFormat, String thousandFormat) {
		super(localFormat, millionFormat, thousandFormat);
	}
}
