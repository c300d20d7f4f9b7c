package com.sollaro.android.charting.chartengine.analysis.indicators;

/**
 * Thrown when the parameters of an indicator are invalid or its calculation fails.
 */
public class IndicatorException extends Exception {

	public IndicatorException(String message) {
		super(message);
	}
}
