/*
 * Parses a semicolon-separated quote line into thirteen named fields, stored under lowercased
 * keys, and returns them as text by name. The constructor rejects a null line, a line with fewer
 * than thirteen fields, and a last price that is not a number.
 */
package com.sollaro.android.charting.chartengine.data;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Quote snapshot of the answer to GETFULLQUOTE:
 * symbol;open;high;low;historicClose;last;bid;ask;tradeVolume;change;changePercent;date;time;
 */
public class FullQuote {

	private static final String[] FIELDS = {"symbol", "open", "high", "low", "historicClose", "last", "bid", "ask",
			"tradeVolume", "change", "changePercent", "date", "time"};

	private final Hashtable<String, String> _fields = new Hashtable<String, String>();

	public FullQuote(String quoteString) throws Exception {
		if (quoteString == null) {
			throw new Exception("No quote");
		}
		// Separators are returned as tokens so that empty fields can be seen: in "A;;7" the second
		// ';' follows a separator and stores "" for open, then 7 goes to high. Fields past the
		// thirteenth are ignored.
		StringTokenizer tokenizer = new StringTokenizer(quoteString.trim(), ";", true);
		int field = 0;
		boolean lastWasSeparator = true;
		while (tokenizer.hasMoreTokens() && field < FIELDS.length) {
			String token = tokenizer.nextToken();
			if (token.equals(";")) {
				if (lastWasSeparator) {
					_fields.put(FIELDS[field].toLowerCase(), "");
					field++;
				}
				lastWasSeparator = true;
			} else {
				_fields.put(FIELDS[field].toLowerCase(), token.trim());
				field++;
				lastWasSeparator = false;
			}
		}
		if (field < FIELDS.length) {
			throw new Exception("Incomplete quote: " + quoteString);
		}
		// Only validates: a last value that is not numeric throws NumberFormatException, and the
		// parsed number is not kept.
		Double.parseDouble(_fields.get("last"));
	}

	/**
	 * The named field as text; "prevClose" is the historic close and "volume" the trade volume.
	 * Unknown names give "".
	 */
	public String toString(String field) {
		// Keys were stored lowercased, so field names match in any case.
		String key = field == null ? "" : field.toLowerCase();
		if (key.equals("prevclose") || key.equals("close")) {
			key = "historicclose";
		} else if (key.equals("volume")) {
			key = "tradevolume";
		}
		String value = _fields.get(key);
		return value == null ? "" : value;
	}

	public String toString() {
		return toString("symbol") + " " + toString("last");
	}
}
