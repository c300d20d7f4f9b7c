/*
 * Rebuilds CalendarEvent objects from the notification's "calendar_data" extra and lists them.
 * onCreate sets up the layout and the back button, then starts BackgroundTaskClass. Its
 * doInBackground loads TTConfig and its onPostExecute calls showEvents, so the list is filled only
 * after the configuration call returns.
 */
package com.sollaro.android.calendar.notification;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sollaro.android.R;
import com.sollaro.android.calendar.CalendarActivity;
import com.sollaro.android.calendar.CalendarListAdapter;
import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.model.CalendarEvent;

/**
 * Target of the calendar notification: lists the day's events the notification carries in its
 * "calendar_data" extra (CalendarEvent.toDataString of each, joined with "|"), once the
 * configuration (and with it the flags) is loaded.
 */
public class NotificationCalendarActivity extends FragmentActivity
{
	private boolean isBigScreen = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tt_calendar_notification);
		((TextView) findViewById(R.id.headlineText)).setText(R.string.daily_events);
		findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				finish();
			}
		});
		new BackgroundTaskClass().execute();
	}

	private void showEvents()
	{
		CalendarListAdapter adapter = new CalendarListAdapter(this, CalendarActivity.FROM_NOTIFICATION);
		String data = getIntent().getStringExtra("calendar_data");
		// Without the extra, the list still gets an empty adapter.
		if (data != null)
		{
			// split takes a regular expression in which a bare "|" means alternation, hence the
			// escape.
			for (String eventData : data.split("\\|"))
			{
				// the ten fields of CalendarEvent.toDataString, "#" for an empty one
				String[] fields = eventData.split(";", -1);
				// Reading indices 0 to 9 requires each event string to have at least ten
				// ';'-separated parts. The -1 limit keeps trailing empty parts, so an event whose
				// last fields are empty still yields ten.
				CalendarEvent event = new CalendarEvent();
				event.timeString = giveMeResult(fields[0]);
				event.dateString = giveMeResult(fields[1]);
				event.countryId = giveMeResult(fields[2]);
				event.name = giveMeResult(fields[3]);
				event.volatility = giveMeResult(fields[4]);
				event.description = giveMeResult(fields[5]);
				event.setPreviousValue(giveMeResult(fields[6]));
				event.setConsensusValue(giveMeResult(fields[7]));
				event.setActualValue(giveMeResult(fields[8]));
				event.unit = giveMeResult(fields[9]);
				adapter.add(event);
			}
		}
		((ListView) findViewById(R.id.event_list)).setAdapter(adapter);
	}


	/**
	 * Loads the configuration in the background
	 */
	class BackgroundTaskClass extends TTAsyncTask<Void, Void, Void>
	{
		@Override
		public Void doInBackground(Void... params)
		{
			// The returned instance is discarded; the call is made only for its loading effect.
			TTConfig.getInstance(NotificationCalendarActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			showEvents();
		}

	}

	private String giveMeResult(String stringToCompare)
	{
		// "#" becomes "" and any other text passes through unchanged, so "1.5" stays "1.5".
		return stringToCompare.equals("#") ? "" : stringToCompare;
	}
}
