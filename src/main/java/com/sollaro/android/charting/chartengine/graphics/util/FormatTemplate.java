package com.sollaro.android.charting.chartengine.graphics.util;

/**
 * One part of a conditional label format: "&lt;100:0.00" means pattern 0.00 for values below 100.
 * Operators: &lt;, &lt;=, &gt;, &gt;=, =. A part without condition holds for every value.
 */
public class FormatTemplate {

	private final String _operator;
	private final double _referentValue;
	private final String _format;

	public FormatTemplate(String operator, double referentValue, String format) {
		_operator = operator;
		_referentValue = referentValue;
		_format = format;
	}

	public boolean isConditionFulfilled(double value) {
		if (_operator == null) {
			return true;
		}
		if (_operator.equals("<")) return value < _referentValue;
		if (_operator.equals("<=")) return value <= _referentValue;
		if (_operator.equals(">")) return value > _referentValue;
		if (_operator.equals(">=")) return value >= _referentValue;
		if (_operator.equals("=")) return value == _referentValue;
		return false;
	}

	/**
	 * The limit of the condition (NaN without condition).
	 */
	public double getReferentValue() {
		return _referentValue;
	}

	public String getFormat() {
		return _format;
	}
}
