package com.sollaro.android.charting.chartengine.graphics.util;

import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats of the horizontal axis. Besides SimpleDateFormat patterns the axis formats know '#'
 * and '`' for an apostrophe before a short year ("#yy MMM" gives "'24 Jan", "`yy" gives "'24").
 */
public class CustomDateFormatFactory {

	private static final String FALLBACK_PATTERN = "dd.MM.yy";

	public static SimpleDateFormat getDateFormat(String pattern, Locale locale, boolean useShortDateLabel, Attributes attribs) {
		String javaPattern = toJavaPattern(pattern == null ? FALLBACK_PATTERN : pattern);
		if (useShortDateLabel) {
			javaPattern = javaPattern.replace("MMMM", "MMM").replace("EEEE", "EEE");
		}
		Locale usedLocale = locale == null ? Locale.getDefault() : locale;
		try {
			return new SimpleDateFormat(javaPattern, usedLocale);
		} catch (IllegalArgumentException e) {
			return new SimpleDateFormat(FALLBACK_PATTERN, usedLocale);
		}
	}

	/**
	 * Replaces each '#' and '`' outside quoted text with a quoted apostrophe.
	 */
	static String toJavaPattern(String pattern) {
		StringBuilder sb = new StringBuilder();
		boolean inQuote = false;
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '\'') {
				inQuote = !inQuote;
				sb.append(c);
			} else if ((c == '#' || c == '`') && !inQuote) {
				sb.append("''");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Formats of the first and the last label: the year is added to both when they lie in different
	 * years, else only to the last. "FirstLabelFormat" / "LastLabelFormat" override them.
	 */
	public static SimpleDateFormat[] getFormatersForFirstAndLastLabel(Attributes attribs, Locale locale, Date[] dates) {
		boolean sameYear = isSameYear(dates[0], dates[dates.length - 1]);
		String first = attribs.getString("FirstLabelFormat", sameYear ? "dd MMM" : "dd MMM yy");
		String last = attribs.getString("LastLabelFormat", "dd MMM yy");
		return new SimpleDateFormat[]{getDateFormat(first, locale, false, attribs), getDateFormat(last, locale, false, attribs)};
	}

	public static SimpleDateFormat[] getFormatersForFirstMiddleAndLastLabel(Attributes attribs, Locale locale, Date[] dates) {
		SimpleDateFormat[] firstAndLast = getFormatersForFirstAndLastLabel(attribs, locale, new Date[]{dates[0], dates[dates.length - 1]});
		boolean sameYear = isSameYear(dates[0], dates[dates.length - 1]);
		String middle = attribs.getString("MiddleLabelFormat", sameYear ? "dd MMM" : "MMM yy");
		return new SimpleDateFormat[]{firstAndLast[0], getDateFormat(middle, locale, false, attribs), firstAndLast[1]};
	}

	private static boolean isSameYear(Date first, Date second) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(first);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(second);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
	}
}
