package com.sollaro.android.charting.chartengine.util;

import java.math.BigDecimal;

/**
 * Helpers for the decimal places of axis labels.
 */
public class DecimalUtil {

	/**
	 * Decimal places the value needs, e.g. 12.5 gives 1, 0.25 gives 2 and 100 gives 0. The value is
	 * first rounded to 10 places so that binary noise (0.30000000000000004) does not count.
	 */
	public static int getNumberOfDecimalPlaces(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return 0;
		}
		BigDecimal decimal = new BigDecimal(value).setScale(10, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
		return Math.max(0, decimal.scale());
	}

	/**
	 * DecimalFormat pattern with that many fixed decimals: 0 gives "0", 2 gives "0.00".
	 */
	public static String getFormatString(int numberOfDecimalPlaces) {
		StringBuilder sb = new StringBuilder("0");
		if (numberOfDecimalPlaces > 0) {
			sb.append('.');
			for (int i = 0; i < numberOfDecimalPlaces; i++) {
				sb.append('0');
			}
		}
		return sb.toString();
	}

	/**
	 * "-0" and "-0.00" become "0" and "0.00"; other strings are returned unchanged.
	 */
	public static String removeLeadingMinusFromZero(String value) {
		if (value == null || !value.startsWith("-")) {
			return value;
		}
		String rest = value.substring(1);
		for (int i = 0; i < rest.length(); i++) {
			char c = rest.charAt(i);
			if (Character.isDigit(c) && c != '0') {
				return value;
			}
		}
		return rest;
	}
}
