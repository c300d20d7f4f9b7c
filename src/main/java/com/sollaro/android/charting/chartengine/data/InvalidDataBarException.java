package com.sollaro.android.charting.chartengine.data;

/**
 * Thrown when the values of a bar cannot be used (not a number, high below low ...).
 */
public class InvalidDataBarException extends Exception {

	private final String _details;

	public InvalidDataBarException(String message, String details) {
		super(message);
		_details = details;
	}

	public String getDetails() {
		return _details;
	}
}
