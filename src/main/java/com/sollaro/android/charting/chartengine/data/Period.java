package com.sollaro.android.charting.chartengine.data;

import java.util.Calendar;

/**
 * Compression of the bars. Types: 0 yearly, 1 monthly, 2 weekly, 3 daily, 4 intraday of one hour or
 * more, 5 intraday of minutes, 6 quarterly. Intraday periods also carry their length in minutes.
 */
public class Period {

	public static final int YEARLY = 0;
	public static final int MONTHLY = 1;
	public static final int WEEKLY = 2;
	public static final int DAILY = 3;
	public static final int INTRADAY_HOURS = 4;
	public static final int INTRADAY_MINUTES = 5;
	public static final int QUARTERLY = 6;

	private final int _type;
	private final int _minutes;

	public Period(int type) {
		this(type, type == INTRADAY_HOURS ? 60 : (type == INTRADAY_MINUTES ? 5 : 0));
	}

	public Period(int type, int minutes) {
		_type = type;
		_minutes = minutes;
	}

	/**
	 * Reads the period names of the templates and commands: intraday5, intraday10, intraday60,
	 * intraday120 (any number of minutes), daily, weekly, monthly, quarterly, yearly. Returns null for
	 * an unknown name.
	 */
	public static Period parse(String name) {
		if (name == null) {
			return null;
		}
		String value = name.trim().toLowerCase();
		if (value.startsWith("intraday")) {
			try {
				int minutes = Integer.parseInt(value.substring("intraday".length()));
				if (minutes <= 0) {
					return null;
				}
				return new Period(minutes >= 60 ? INTRADAY_HOURS : INTRADAY_MINUTES, minutes);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		if (value.equals("daily")) return new Period(DAILY);
		if (value.equals("weekly")) return new Period(WEEKLY);
		if (value.equals("monthly")) return new Period(MONTHLY);
		if (value.equals("quarterly")) return new Period(QUARTERLY);
		if (value.equals("yearly")) return new Period(YEARLY);
		return null;
	}

	public int getType() {
		return _type;
	}

	public int getMinutes() {
		return _minutes;
	}

	public boolean isIntraday() {
		return _type == INTRADAY_HOURS || _type == INTRADAY_MINUTES;
	}

	/**
	 * The period name as the history answer and request carry it: INTRADAY10, DAILY, WEEKLY ...
	 */
	public String getName() {
		switch (_type) {
			case YEARLY: return "YEARLY";
			case MONTHLY: return "MONTHLY";
			case WEEKLY: return "WEEKLY";
			case DAILY: return "DAILY";
			case QUARTERLY: return "QUARTERLY";
			default: return "INTRADAY" + _minutes;
		}
	}

	/**
	 * Default period of the axis labels: minutes give hours, hours give days, days and weeks give
	 * months, months and quarters give years.
	 */
	public Period getNextLargerPeriod() {
		switch (_type) {
			case INTRADAY_MINUTES: return new Period(INTRADAY_HOURS, 60);
			case INTRADAY_HOURS: return new Period(DAILY);
			case DAILY:
			case WEEKLY: return new Period(MONTHLY);
			default: return new Period(YEARLY);
		}
	}

	/**
	 * Calendar unit of one period.
	 */
	public int getCalendarField() {
		switch (_type) {
			case YEARLY: return Calendar.YEAR;
			case MONTHLY:
			case QUARTERLY: return Calendar.MONTH;
			case WEEKLY: return Calendar.WEEK_OF_YEAR;
			case DAILY: return Calendar.DAY_OF_MONTH;
			case INTRADAY_HOURS: return Calendar.HOUR_OF_DAY;
			default: return Calendar.MINUTE;
		}
	}

	/**
	 * Approximate length of one period in milliseconds.
	 */
	public long getLengthInMillis() {
		switch (_type) {
			case YEARLY: return 365L * 24 * 3600 * 1000;
			case QUARTERLY: return 91L * 24 * 3600 * 1000;
			case MONTHLY: return 30L * 24 * 3600 * 1000;
			case WEEKLY: return 7L * 24 * 3600 * 1000;
			case DAILY: return 24L * 3600 * 1000;
			default: return _minutes * 60L * 1000;
		}
	}

	/**
	 * Truncates the calendar to the start of the period that contains it.
	 */
	public void resetCalendarToPeriodBoundary(Calendar cal) {
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		if (_type == INTRADAY_MINUTES) {
			int minutes = Math.max(1, _minutes);
			cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) / minutes * minutes);
			return;
		}
		cal.set(Calendar.MINUTE, 0);
		if (_type == INTRADAY_HOURS) {
			int hours = Math.max(1, _minutes / 60);
			cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) / hours * hours);
			return;
		}
		cal.set(Calendar.HOUR_OF_DAY, 0);
		if (_type == DAILY) {
			return;
		}
		if (_type == WEEKLY) {
			cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
			return;
		}
		cal.set(Calendar.DAY_OF_MONTH, 1);
		if (_type == QUARTERLY) {
			cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) / 3 * 3);
		} else if (_type == YEARLY) {
			cal.set(Calendar.MONTH, Calendar.JANUARY);
		}
	}

	/**
	 * True when both dates lie in the same period.
	 */
	public boolean isSamePeriod(java.util.Date first, java.util.Date second) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(first);
		resetCalendarToPeriodBoundary(c1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(second);
		resetCalendarToPeriodBoundary(c2);
		return c1.getTimeInMillis() == c2.getTimeInMillis();
	}

	public boolean equals(Object o) {
		if (!(o instanceof Period)) {
			return false;
		}
		Period other = (Period) o;
		return _type == other._type && _minutes == other._minutes;
	}

	public int hashCode() {
		return _type * 10000 + _minutes;
	}

	public String toString() {
		return getName();
	}
}
