/*
 * Robolectric tests that drive the economic calendar through AppHost. Each test opens the calendar
 * from the drawer, or builds the notification screen from an intent, then waits until the event
 * list has rows and reads the adapter's CalendarEvent items. The tests check the date window, the
 * volatility and country filters, the details dialog and the daily alarm with its notification.
 * After each click the helpers idle the main looper, so posted work runs before the next
 * assertion. Tests that need saved preferences call freshProcess, write and commit them, and only
 * then open a screen or call the receiver.
 */
package com.sollaro.android.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.broadcastgcm.news.NotificationChannel;
import com.sollaro.android.calendar.notification.CalendarAlarmManager;
import com.sollaro.android.calendar.notification.CalendarAlarmReceiver;
import com.sollaro.android.calendar.notification.NotificationCalendarActivity;
import com.sollaro.android.model.CalendarEvent;
import com.sollaro.android.util.TTPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    @Before
    public void backend() throws Exception {
        // Runs before each test, ahead of any screen being opened or any preference being written.
        AppHost.backend();
    }

    private static void frame() {
        // Advances the shadowed main-looper clock by 20 ms and runs the tasks due by then, so a
        // click's posted work and the layout finish before the next read.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    private static ListView eventsOf(Activity screen) {
        ListView list = screen.findViewById(R.id.event_list);
        // Fails the test unless, within the limit of 20000, the list has an adapter holding at
        // least one row; one more frame then lays the rows out.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000));
        frame();
        return list;
    }

    private static List<CalendarEvent> shown(ListView list) {
        // Reads items from the adapter rather than from the child views, so every row that passes
        // the filters is returned, including rows scrolled out of view; each item is cast, so a
        // non-event item throws ClassCastException.
        List<CalendarEvent> events = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            events.add((CalendarEvent) list.getAdapter().getItem(i));
        }
        return events;
    }

    private static LocalDate day(CalendarEvent event) {
        // Converts to a calendar day in the JVM default zone, the zone LocalDate.now() also uses,
        // so window checks compare whole days regardless of time of day.
        return event.getDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Ticks one country in the country choice and confirms it. */
    private static void chooseCountry(Activity calendar, String country) {
        calendar.findViewById(R.id.buttonSelectCountry).performClick();
        // Takes the most recent AlertDialog the shadow recorded, which is the one the button click
        // just opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView countries = dialog.findViewById(R.id.mainList);
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            // Each row view is built fresh from the adapter instead of read from the dialog's
            // children, so rows outside the visible area are reached too; every row whose text
            // equals the name is ticked, and a name that matches no row ticks nothing.
            View row = countries.getAdapter().getView(i, null, countries);
            if (((TextView) row.findViewById(R.id.text)).getText().toString().equals(country)) {
                row.findViewById(R.id.check_box).performClick();
            }
        }
        // Confirms with the positive button, then idles so the event list has applied the new
        // choice before the caller reads it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frame();
    }

    /**
     * The drawer's calendar lists the events from ten days back to thirty ahead; a volatility button hides
     * and shows its level, the country choice keeps one country's events.
     */
    @Test
    public void eventsAroundTodayFilteredByVolatilityAndCountry() {
        Activity calendar = AppHost.openFromDrawer(R.id.tt_calendar);
        ListView list = eventsOf(calendar);
        List<CalendarEvent> all = shown(list);
        LocalDate today = LocalDate.now();
        Set<String> levels = new HashSet<>();
        for (CalendarEvent event : all) {
            // Every event lies within the window, both ends inclusive: no earlier than ten days
            // back and no later than thirty days ahead.
            assertFalse(day(event).isBefore(today.minusDays(10)) || day(event).isAfter(today.plusDays(30)));
            levels.add(event.volatility);
        }
        // The first row falls on or before today minus 9 and the last on or after today plus 29,
        // so the list reaches each end of the window to within one day.
        assertFalse(day(all.get(0)).isAfter(today.minusDays(9)));
        assertFalse(day(all.get(all.size() - 1)).isBefore(today.plusDays(29)));
        // All four levels "0" to "3" must occur, so hiding level "3" removes some rows but leaves
        // others.
        assertEquals(Set.of("0", "1", "2", "3"), levels);

        // The button toggles: the first click hides exactly the level "3" events counted in the
        // full list, and the second click brings back the full count.
        calendar.findViewById(R.id.highSelectButton).performClick();
        int high = 0;
        for (CalendarEvent event : all) {
            high += event.volatility.equals("3") ? 1 : 0;
        }
        assertEquals(all.size() - high, shown(list).size());
        for (CalendarEvent event : shown(list)) {
            assertFalse(event.volatility.equals("3"));
        }
        calendar.findViewById(R.id.highSelectButton).performClick();
        assertEquals(all.size(), shown(list).size());

        // After choosing Germany the button shows that name and only rows with country id "deu"
        // remain; choosing the all-countries string restores the full count.
        chooseCountry(calendar, "Germany");
        assertEquals("Germany", ((Button) calendar.findViewById(R.id.buttonSelectCountry)).getText().toString());
        assertTrue(shown(list).size() > 0);
        for (CalendarEvent event : shown(list)) {
            assertEquals("deu", event.countryId);
        }
        chooseCountry(calendar, calendar.getString(R.string.all_countries));
        assertEquals(all.size(), shown(list).size());
    }

    /** The country choice saved when more countries had events: its flags follow today's country list, not the saved one. */
    @Test
    public void countryChosenWhenMoreCountriesHadEventsKeptOnOk() {
        // Starts a fresh process before writing, so the calendar opened below starts from these
        // values alone.
        AppHost.freshProcess();
        TTPreferenceManager preferences = TTPreferenceManager.getPreferences(RuntimeEnvironment.getApplication());
        // as the country choice saved China, then the last of eleven countries after "All countries"
        preferences.putString("selected_country", "China");
        // The id string, the saved size and the twelve flags are written together; only flag 11 is
        // true.
        preferences.putString("selected_countries_string", "_chn_");
        preferences.putInt("selectedCountries_size", 12);
        for (int i = 0; i < 12; i++) {
            preferences.putBoolean("selectedCountries_" + i, i == 11);
        }
        // Commits everything before the calendar is opened.
        preferences.commit();
        Activity calendar = AppHost.openFromDrawer(R.id.tt_calendar);
        ListView list = eventsOf(calendar);

        calendar.findViewById(R.id.buttonSelectCountry).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frame();
        assertEquals("China", ((Button) calendar.findViewById(R.id.buttonSelectCountry)).getText().toString());
        assertTrue(shown(list).size() > 0);
        for (CalendarEvent event : shown(list)) {
            assertEquals("chn", event.countryId);
        }
    }

    /** An event opens its details; "add to calendar" hands its name and time to the device's calendar. */
    @Test
    public void eventDetailsAddedToDeviceCalendar() {
        CalendarActivity calendar = (CalendarActivity) AppHost.openFromDrawer(R.id.tt_calendar);
        ListView list = eventsOf(calendar);
        // Reads the event at the first visible position before clicking the first child view, so
        // both refer to the same row.
        CalendarEvent event = (CalendarEvent) list.getItemAtPosition(list.getFirstVisiblePosition());
        list.getChildAt(0).performClick();
        frame();
        // The details dialog is found under the tag "tag"; after Back the same lookup must return
        // null, showing that the fragment was removed.
        DialogFragment details = (DialogFragment) calendar.getSupportFragmentManager().findFragmentByTag("tag");
        View view = details.getView();
        assertEquals(event.name, ((TextView) view.findViewById(R.id.name)).getText().toString());
        assertEquals(event.getConsensusValue(), ((TextView) view.findViewById(R.id.consensus_value)).getText().toString());

        view.findViewById(R.id.addToCalendar).performClick();
        Intent intent = shadowOf(calendar).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals(event.name, intent.getStringExtra(CalendarContract.Events.TITLE));
        // The begin time must equal the event date in epoch milliseconds; a missing extra reads as
        // 0.
        assertEquals(event.getDate().getTime(), intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        view.findViewById(R.id.buttonBack).performClick();
        frame();
        assertNull(calendar.getSupportFragmentManager().findFragmentByTag("tag"));
    }

    private static void notificationTime(boolean on, Calendar time) {
        // Resets the process so values from earlier tests are gone; only the hour and minute are
        // stored, and the seconds of the given time are dropped.
        AppHost.freshProcess();
        TTPreferenceManager preferences = TTPreferenceManager.getPreferences(RuntimeEnvironment.getApplication());
        preferences.putBoolean(CalendarAlarmManager.CALENDAR_NOTIFICATION_KEY, on);
        preferences.putInt(CalendarAlarmManager.CALENDAR_ALARM_HOUR_KEY, time.get(Calendar.HOUR_OF_DAY));
        preferences.putInt(CalendarAlarmManager.CALENDAR_ALARM_MINUTE_KEY, time.get(Calendar.MINUTE));
        preferences.commit();
    }

    /** The app starts the daily alarm; at its time it posts today's events, and the notification lists them. */
    @Test
    public void dailyNotificationListsTodaysEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the alarm time to now, so a broadcast sent in this test arrives at the chosen hour
        // and minute.
        notificationTime(true, Calendar.getInstance());
        AppHost.openFromDrawer(R.id.tt_calendar);
        // Opening the calendar must have scheduled an alarm that repeats every
        // AlarmManager.INTERVAL_DAY.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // Sending the PendingIntent delivers the broadcast; the test then polls until exactly one
        // notification has been posted.
        alarm.operation.send();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertTrue(AppHost.idleUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1, 20000));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.tt_economic_calendar_header), shadowOf(notification).getContentTitle().toString());
        assertEquals(NotificationChannel.CHANNEL_ID, notification.getChannelId());

        // Builds NotificationCalendarActivity from the intent saved in the notification's content
        // intent.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        Activity today = Robolectric.buildActivity(NotificationCalendarActivity.class, open).setup().get();
        List<CalendarEvent> events = shown(eventsOf(today));
        Set<String> names = new HashSet<>();
        for (CalendarEvent event : events) {
            // Every listed event shares the first event's date string, so the screen shows a
            // single day; the named event must be in the data and also drawn as visible text.
            assertEquals(events.get(0).dateString, event.dateString);
            names.add(event.name);
        }
        assertTrue(names.contains("Treasury Daily Statement"));
        assertTrue(AppHost.visibleTexts(today.getWindow().getDecorView()).contains("Treasury Daily Statement"));
    }

    /** The alarm's broadcast posts nothing when notifications are off, or when it comes away from the chosen time. */
    @Test
    public void alarmOffOrAwayFromItsTimePostsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        Calendar later = Calendar.getInstance();
        // Three hours ahead puts the saved hour three away from now, or twenty-one away when the
        // addition crosses midnight.
        later.add(Calendar.HOUR_OF_DAY, 3);
        notificationTime(true, later);
        // Calls onReceive directly, first with notifications on at the wrong time and then with
        // them off at the current time.
        new CalendarAlarmReceiver().onReceive(app, new Intent(app, CalendarAlarmReceiver.class));
        notificationTime(false, Calendar.getInstance());
        new CalendarAlarmReceiver().onReceive(app, new Intent(app, CalendarAlarmReceiver.class));
        // The condition is never true, so this only lets pending work run for the whole limit; the
        // false result is ignored.
        AppHost.idleUntil(() -> false, 2000);
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }
}
