/*
 * Splits a format attribute into FormatTemplate objects in the order written; null gives an empty
 * vector.
 */
package com.sollaro.android.charting.chartengine.graphics.util;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads a label format attribute: parts separated by '|', each "condition:pattern" or a plain
 * pattern, e.g. "&lt;1:0.0000|&lt;100:0.00|0.##".
 */
public class FormatParser {

	public FormatParser() {
	}

	public Vector getFormats(String globalFormat) {
		Vector formats = new Vector();
		if (globalFormat == null) {
			return formats;
		}
		StringTokenizer tokenizer = new StringTokenizer(globalFormat, "|");
		while (tokenizer.hasMoreTokens()) {
			String part = tokenizer.nextToken().trim();
			// Parts of only spaces are dropped; StringTokenizer already skips those between
			// adjacent '|'.
			if (part.length() == 0) {
				continue;
			}
			int colon = part.indexOf(':');
			// Only a part starting with an operator and holding a colon gets a condition; other
			// parts, colons and all, stay plain patterns.
			if (colon > 0 && (part.charAt(0) == '<' || part.charAt(0) == '>' || part.charAt(0) == '=')) {
				String condition = part.substring(0, colon).trim();
				String pattern = part.substring(colon + 1).trim();
				String operator = condition.startsWith("<=") || condition.startsWith(">=") ? condition.substring(0, 2) : condition.substring(0, 1);
				try {
					double value = Double.parseDouble(condition.substring(operator.length()).trim());
					formats.addElement(new FormatTemplate(operator, value, pattern));
				} catch (NumberFormatException e) {
					// An unreadable limit drops the condition, so the pattern holds for every
					// value.
					formats.addElement(new FormatTemplate(null, Double.NaN, pattern));
				}
			} else {
				formats.addElement(new FormatTemplate(null, Double.NaN, part));
			}
		}
		return formats;
	}
}
