/*
 * Schedules the broadcast to CalendarAlarmReceiver through AlarmManager. startAlarm chooses
 * between two schedules based on TTConfig.TEST. In test mode the alarm starts now and repeats
 * every minute. Otherwise it repeats daily at the hour and minute stored in preferences,
 * defaulting to 9:00. In production an alarm that is already scheduled is kept unless forceChange
 * is true, so a changed time only takes effect through a forced call.
 */
package com.sollaro.android.calendar.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.util.TTPreferenceManager;

import java.util.Calendar;

public class CalendarAlarmManager
{
	//default notifications hour
	public static final int DEFAULT_ALARM_HOUR = 9;
	//default notifications minute
	public static final int DEFAULT_ALARM_MINUTE = 0;

	/**
	 * Preference keys shared with CalendarAlarmReceiver, which reads the same time and the on/off
	 * flag when the broadcast arrives.
	 */
	public static final String CALENDAR_ALARM_HOUR_KEY = "CALENDAR_ALARM_HOUR_KEY";
	public static final String CALENDAR_ALARM_MINUTE_KEY = "CALENDAR_ALARM_MINUTE_KEY";
	public static final String CALENDAR_NOTIFICATION_KEY = "CALENDAR_NOTIFICATIONS";
	/**
	 * Starts alarm for sending calendar notifications
	 */
	public static void startAlarm(Context context)
	{
		// Delegates with forceChange false, so an alarm that is already scheduled is left
		// untouched.
		startAlarm(context, false);
	}

	/**
	 * Starts alarm for sending calendar notifications
	 * 
	 * @param forceChange If this is true, forcing alarm to go from new start
	 */
	public static void startAlarm(Context context, boolean forceChange)
	{
		if (TTConfig.TEST)
		{
			doTest(context);
		}
		else
		{
			doProduction(context, forceChange);
		}
	}

	private static void doProduction(Context context, boolean forceChange)
	{
		// Only hour and minute are replaced; the date, seconds and milliseconds stay from the
		// current moment. With the defaults at 14:05:30 the start becomes today 9:00:30, which is
		// already past, and AlarmManager fires a past trigger time right away.
		Calendar calendar = Calendar.getInstance();
		int hour = TTPreferenceManager.getPreferences(context)
		        .getInt(CALENDAR_ALARM_HOUR_KEY, DEFAULT_ALARM_HOUR);
		int minutes = TTPreferenceManager.getPreferences(context)
		        .getInt(CALENDAR_ALARM_MINUTE_KEY, DEFAULT_ALARM_MINUTE);

		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minutes);

		long calendarAlarmStartTimeMillis = calendar.getTimeInMillis();

		// Check for existing alarm
		boolean alarmUp = (PendingIntent.getBroadcast(context, 0, new Intent(context,
		        CalendarAlarmReceiver.class), PendingIntent.FLAG_NO_CREATE
		        | PendingIntent.FLAG_IMMUTABLE) != null);

		// Alarm has to be set if it isn't on
		if (forceChange || !alarmUp)
		{
			// Uses the same request code 0 and the same receiver Intent as the lookup above.
			// FLAG_UPDATE_CURRENT therefore reuses that PendingIntent, and setRepeating replaces
			// its earlier alarm instead of adding a second one.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context,
			        CalendarAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT
			        | PendingIntent.FLAG_IMMUTABLE);

			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendarAlarmStartTimeMillis,
			        AlarmManager.INTERVAL_DAY, pendingIntent);
		}
	}

	private static void doTest(Context context)
	{
		// Ignores the stored time and any existing alarm: it starts now and repeats every 60,000
		// ms.
		long calendarAlarmStartTimeMillis = System.currentTimeMillis();
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context,
		        CalendarAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT
		        | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendarAlarmStartTimeMillis, 60000l,
		        pendingIntent);
	}

}
