/*
 * Shifts wall-clock times between UTC and the device's current default time zone using Joda-Time.
 * convertTimeZone reads a formatted UTC string and rewrites it in local time, and
 * convertDateTimeToGMT goes the other way on a Date. Both return their input unchanged when
 * conversion fails.
 */
package com.sollaro.android.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

public class TimeZoneConverter
{
	/**
	 * Shared by all callers of the one-argument convertTimeZone; parse and format lock the class
	 * around it because SimpleDateFormat is not thread-safe.
	 */
	private static SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private static DateTimeZone sourceTimeZone = DateTimeZone.UTC;
	
	public static String convertTimeZone(String aDateTimeString)
	{
		return  convertTimeZone(aDateTimeString, isoFormat);
	}
	
	public static String convertTimeZone(String aDateTimeString, SimpleDateFormat aDateTimeFormat)
	{
		// Placeholder values pass through untouched; null is not checked and throws before the
		// try.
		if (aDateTimeString.equals("")) return aDateTimeString;

		if (aDateTimeString.equals("-")) return aDateTimeString;

		if (aDateTimeString.equals(" ")) return aDateTimeString;

		try {
			DateTimeZone destinationTimeZone = DateTimeZone.forID(java.util.Calendar.getInstance().getTimeZone().getID());
			Date dateTime=parse(aDateTimeString, aDateTimeFormat);
			// The parsed wall-clock fields are taken as UTC and moved to the device zone, so
			// 12:00:00 read on a UTC+2 device comes out as 14:00:00.
			DateTime parsedDate = new LocalDateTime(dateTime.getTime()).toDateTime(sourceTimeZone).withZone(destinationTimeZone);
			return format(parsedDate.toLocalDateTime().toDateTime().toDate(), aDateTimeFormat);

		} catch (Exception e) {
			TTHandledException.action("TimeZoneConverter.convertTimeZone for datetime string " + aDateTimeString, e);

			return aDateTimeString;

		}
	}

	private static synchronized Date parse(String datetime, SimpleDateFormat DateTimeFormat) throws Exception {
		return DateTimeFormat.parse(datetime);
	}

	private static synchronized String format(Date date, SimpleDateFormat DateTimeFormat) throws Exception {
			return DateTimeFormat.format(date);
	}

	public static Date convertDateTimeToGMT(Date dt)
	{
		Date result=dt;
		try {
			DateTimeZone sourceTimeZone = DateTimeZone.forID(java.util.Calendar.getInstance().getTimeZone().getID());
			DateTimeZone destinationTimeZone = DateTimeZone.UTC;

			// Reverse of convertTimeZone: the fields are read as device time and moved to UTC, so
			// 14:00 on a UTC+2 device yields a Date showing 12:00.
			DateTime parsedDate = new LocalDateTime(dt.getTime()).toDateTime(sourceTimeZone).withZone(destinationTimeZone);
			LocalDateTime wrk=parsedDate.toLocalDateTime();

			result=wrk.toDateTime().toDate();
		}
		catch (Exception e) {
			TTLog.e("Exception", "TimeZoneConverter.convertTimeZoneDate "+e.toString());
		}

		return result;
	}
}
