package com.sollaro.android.charting.chartengine.graphics.util;

/**
 * Number format of axis labels: a DecimalFormat pattern (ending in '#' when the decimals are chosen
 * from the values) and the suffixes of values scaled to millions and thousands ("" = not scaled).
 */
public class LabelFormat {

	public static final String DEFAULT_FORMAT = "0.##";

	protected String _format;
	protected String _millionFormat;
	protected String _thousandFormat;

	public LabelFormat(String format, String millionFormat, String thousandFormat) {
		_format = format == null ? DEFAULT_FORMAT : format;
		_millionFormat = millionFormat == null ? "" : millionFormat;
		_thousandFormat = thousandFormat == null ? "" : thousandFormat;
	}

	public String getFormat() {
		return _format;
	}

	public String getMillionFormat() {
		return _millionFormat;
	}

	public String getThousandFormat() {
		return _thousandFormat;
	}
}
