/*
 * Describes a time span by its start and end dates plus an optional request code such as 1y or
 * ytd. fromCode turns a code into dates by stepping a Calendar back from an end date, and
 * getDateRange applies that to a group's attribute with now as the end. Ranges can be joined,
 * compared by length and tested for a date; equality goes by code when both sides carry one,
 * otherwise by the two dates.
 */
package com.sollaro.android.charting.chartengine.data;

import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

import java.util.Calendar;
import java.util.Date;

/**
 * A time span, either requested by a code (1d, 1w, 1m, 3m, 6m, ytd, 1y, 3y, 5y, 10y, 20y, 30y,
 * 2000y = all, max) or spanned by bars.
 */
public class DateRange {

	public static final DateRange UNKNOWN = new DateRange("", new Date(0), new Date(0));

	private final String _code;
	private final Date _startDate;
	private final Date _endDate;

	public DateRange(String code, Date startDate, Date endDate) {
		_code = code;
		_startDate = startDate;
		_endDate = endDate;
	}

	public DateRange(Date startDate, Date endDate) {
		this(null, startDate, endDate);
	}

	/**
	 * The range of the group's "daterange" attribute, ending now; the default when there is none or
	 * it cannot be read.
	 */
	public static DateRange getDateRange(Attributes attribs, DateRange defaultRange) {
		// An absent attribute returns the default without any parsing.
		String code = attribs.getString("daterange", null);
		if (code == null) {
			return defaultRange;
		}
		DateRange range = fromCode(code, new Date());
		return range == null ? defaultRange : range;
	}

	/**
	 * The range of a code, ending at end; null for an unknown code.
	 */
	public static DateRange fromCode(String code, Date end) {
		// Matching is on the trimmed, lowercased code, so " 3M " works; the stored code keeps its
		// case but is trimmed.
		String value = code.trim().toLowerCase();
		Calendar cal = Calendar.getInstance();
		cal.setTime(end);
		try {
			if (value.equals("ytd")) {
				// ytd moves back to midnight on the first day of the end date's year, in the
				// default time zone.
				cal.set(Calendar.DAY_OF_YEAR, 1);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
			} else if (value.equals("max")) {
				cal.add(Calendar.YEAR, -2000);
			} else if (value.length() >= 2) {
				// Example "10d": amount 10, unit 'd', ten days back. "m" alone is too short and
				// gives null; "xm" throws NumberFormatException and gives null.
				int amount = Integer.parseInt(value.substring(0, value.length() - 1));
				char unit = value.charAt(value.length() - 1);
				if (unit == 'd') {
					cal.add(Calendar.DAY_OF_MONTH, -amount);
				} else if (unit == 'w') {
					cal.add(Calendar.DAY_OF_MONTH, -7 * amount);
				} else if (unit == 'm') {
					cal.add(Calendar.MONTH, -amount);
				} else if (unit == 'y') {
					cal.add(Calendar.YEAR, -amount);
				} else {
					return null;
				}
			} else {
				return null;
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return new DateRange(code.trim(), cal.getTime(), end);
	}

	public Date getStartDate() {
		return _startDate;
	}

	public Date getEndDate() {
		return _endDate;
	}

	public String getDateRangeString() {
		return _code;
	}

	public long getLength() {
		return _endDate.getTime() - _startDate.getTime();
	}

	public DateRange getJoinedDateRange(DateRange other) {
		if (other == null) {
			return this;
		}
		// The join takes the earlier start and the later end, and keeps this range's code.
		Date start = _startDate.before(other._startDate) ? _startDate : other._startDate;
		Date end = _endDate.after(other._endDate) ? _endDate : other._endDate;
		return new DateRange(_code, start, end);
	}

	public boolean isWiderThan(DateRange other) {
		// A null range counts as narrower than any range.
		return other == null || getLength() > other.getLength();
	}

	public boolean contains(Date date) {
		// Both ends are inclusive.
		return !date.before(_startDate) && !date.after(_endDate);
	}

	public boolean equals(Object o) {
		if (!(o instanceof DateRange)) {
			return false;
		}
		DateRange other = (DateRange) o;
		// Codes compare case-insensitively, so "1Y" equals "1y" whatever the dates; hashCode
		// lowercases the code to match.
		if (_code != null && other._code != null) {
			return _code.equalsIgnoreCase(other._code);
		}
		return _startDate.equals(other._startDate) && _endDate.equals(other._endDate);
	}

	public int hashCode() {
		return _code != null ? _code.toLowerCase().hashCode() : _startDate.hashCode();
	}

	public String toString() {
		return (_code == null ? "" : _code + " ") + _startDate + " - " + _endDate;
	}
}
