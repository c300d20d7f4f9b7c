/*
 * Handles the alarm broadcast. It proceeds only when notifications are enabled and the broadcast
 * arrives within two minutes of the stored time; it then starts CalendarDataFetcherAsyncTask with
 * itself as the requester, and getDateFrom and getDateTo bound the request to the current day. The
 * fetcher answers through calendarDataFetched. The events are joined into one string and posted as
 * a notification; tapping it opens NotificationCalendarActivity with that string in the
 * "calendar_data" extra.
 */
package com.sollaro.android.calendar.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.sollaro.android.R;
import com.sollaro.android.broadcastgcm.news.NotificationChannel;
import com.sollaro.android.calendar.CalendarDataFetcherAsyncTask;
import com.sollaro.android.calendar.CalendarDataRequester;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.model.CalendarEvent;
import com.sollaro.android.util.TTPreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class CalendarAlarmReceiver  extends BroadcastReceiver implements CalendarDataRequester
{
	// Period of event volatility for which data is needed from server
	private final int VOLATILITY_TO_FETCH = -1;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		getData(context);
	}

	private void getData(Context context)
	{
		TTPreferenceManager preferences = TTPreferenceManager.getPreferences(context);
		boolean isNotificationEnabled = preferences.getBoolean(CalendarAlarmManager.CALENDAR_NOTIFICATION_KEY, false);
		int hour = preferences.getInt(CalendarAlarmManager.CALENDAR_ALARM_HOUR_KEY, -1);
		int minute = preferences.getInt(CalendarAlarmManager.CALENDAR_ALARM_MINUTE_KEY, -1);
		if (!isNotificationEnabled)
			return;
		Date now = new Date();
		// Builds today at the stored hour and minute; the seconds and milliseconds come from the
		// current moment, so the comparison below is effectively to the minute.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		Date preferredInterval = calendar.getTime();

		// The absolute difference treats early and late deliveries alike.
		long timeBetweenBroadcast = Math.abs(now.getTime() - preferredInterval.getTime());

		int twoMinutesInMillis = 2 * 60 * 1000;
		// Drops broadcasts outside the window, such as the immediate one AlarmManager delivers
		// when the daily start time has already passed. Example: with 9:00 stored, a delivery at
		// 9:01:30 gives 90,000 ms, which is at most 120,000, so it fetches. A delivery at 14:00
		// gives about 18,000,000 ms and returns.
		if (timeBetweenBroadcast > twoMinutesInMillis)
			return;
		
		// Requests cached data; the result arrives through calendarDataFetched, not as a return
		// value.
		CalendarDataFetcherAsyncTask fetcher = new CalendarDataFetcherAsyncTask(this, context,
		        HttpsDataServer.REQUEST_TYPE__CACHE);
		fetcher.execute();
	}

    @Override
	public String getDateFrom()
	{
	    // Device-local date in yyyy-MM-dd form followed by the start of the day. A new formatter
	    // is made on each call, so no formatter state is shared.
	    return new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "T00:00:00";
	}

	@Override
	public String getDateTo()
	{
	    // The same date with the last second of the day, so together with getDateFrom the range
	    // covers the whole calendar day.
	    return new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "T23:59:59";
	}

	/**
	 * Shows data in notification
	 * @param events data to show in notification
	 */
	private void showData(Vector<CalendarEvent> events, Context context) 
	{
		int eventsSize = events.size();
		// An empty result posts no notification at all.
		if (eventsSize == 0)
		    return;
		
		StringBuilder events_strings_sb = new StringBuilder();
		for (int i = 0; i < events.size(); i++)
		{
			CalendarEvent ev = events.elementAt(i);
			// "|" separates events and NotificationCalendarActivity splits on it, so a
			// toDataString result must not itself contain "|".
			if (i > 0)
				events_strings_sb.append("|");
			events_strings_sb.append(ev.toDataString());
		}
		
		CharSequence statusBarText = context.getString(R.string.daily_events);
		CharSequence contextTitleText = context.getString(R.string.tt_economic_calendar_header);
		
		sendNotification(NotificationCalendarActivity.class, contextTitleText, statusBarText, context, events_strings_sb.toString());
	}

	public static void sendNotification(Class<?> activityToStart, CharSequence contentTitle,
	        CharSequence statusBarText, Context context, String dataToPass)
	{
		// The millisecond clock truncated to int serves as both the notification id and the
		// PendingIntent request code. Calls made at different milliseconds therefore neither
		// replace each other's notification nor overwrite each other's "calendar_data" extra
		// through FLAG_UPDATE_CURRENT.
		final int notificationId = (int) System.currentTimeMillis();
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

		int icon = R.drawable.tt_launch_icon;
		long when = System.currentTimeMillis();

		// From Android 8 a notification needs a channel: the app's one channel (Once creates it).
		NotificationCompat.Builder notBuild = new NotificationCompat.Builder(context, NotificationChannel.CHANNEL_ID);
		
		// The target class is a parameter, so this static helper can open any activity with the
		// given string in "calendar_data".
		Intent notificationIntent = new Intent(context, activityToStart);
		notificationIntent.putExtra("calendar_data", dataToPass);

		// started from outside an activity, so a new task is needed
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// The status bar text is used only as the ticker and no content text is set. Auto-cancel
		// removes the notification once it is tapped.
		Notification notification = notBuild
		        .setContentIntent(contentIntent).setSmallIcon(icon).setTicker(statusBarText)
		        .setContentTitle(contentTitle).setWhen(when).setAutoCancel(true)
		        .build();
		mNotificationManager.notify(notificationId, notification);
	}

	/**
	 * Returns the fixed value of VOLATILITY_TO_FETCH unchanged.
	 */
	public int getNeededVolatility()
	{
	    return VOLATILITY_TO_FETCH;
	}

	/**
	 * Fetcher callback that forwards the events to showData, which posts nothing for an empty
	 * vector.
	 */
	@Override
	public void calendarDataFetched(Vector<CalendarEvent> events, Context context, String displayTimeZone)
	{
	    showData(events, context);
	}

}
