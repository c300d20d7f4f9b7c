package com.sollaro.android.calendar.notification;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.customcomponents.TTAsyncTask;

/**
 * Target of the calendar notification. It finishes in onCreate without showing anything.
 */
public class NotificationCalendarActivity extends FragmentActivity
{
	private boolean isBigScreen = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		finish();
	}


	/**
	 * Loads the configuration in the background
	 */
	class BackgroundTaskClass extends TTAsyncTask<Void, Void, Void>
	{
		@Override
		public Void doInBackground(Void... params)
		{
			TTConfig.getInstance(NotificationCalendarActivity.this);
			return null;
		}

	}

	/**
	 * "#" becomes an empty string, and any other value is returned unchanged. A null argument
	 * throws NullPointerException.
	 */
	private String giveMeResult(String stringToCompare)
	{
		return stringToCompare.equals("#") ? "" : stringToCompare;
	}
}
