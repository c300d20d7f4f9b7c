/*
 * Configuration screen for one widget, built on preferences: it toggles periodic updates, picks
 * the update interval and chooses which watchlist, or the market overview, the widget shows.
 * Update settings are written to shared preferences and announced to WidgetProvider by broadcast
 * actions; the watchlist choice is stored per widget id through WidgetConstants. On every resume a
 * progress dialog is shown and a watchlist summary task is started with this activity as its
 * IWatchlistHolderForWidget, and watchlistSummaryFetched rebuilds the watchlist category from the
 * result. Closing the screen broadcasts a refresh for this widget id.
 */
package com.sollaro.android.widget;

import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.sollaro.android.R;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.model.WatchList;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.watchlist.asynctasks.WatchListSummaryAsyncTask;

import java.util.ArrayList;

public class WidgetConfigurationActivity extends PreferenceActivity implements IWatchlistHolderForWidget
{
	private PreferenceCategory wlPrefCat;
	/**
	 * At most one dialog is kept: showProgressDialog dismisses any previous one before opening a
	 * new one.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Read from the launching intent in onCreate and used for every per-widget preference key and
	 * the refresh broadcast.
	 */
	private int widgetId = -1;
	private static final String MARKET_OVERVIEW_ID = "-1";

	/**
	 * 30 × 60 × 1000 = 1,800,000 ms, i.e. 30 minutes.
	 */
	public static final long UPDATE_INTERVAL_DEFAULT = 30 * 60 * 1000;
	/**
	 * Static and mutable; reset to the default whenever updates are switched on.
	 */
	public static long UPDATE_INTERVAL = UPDATE_INTERVAL_DEFAULT;

	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Reapplies the saved locale after a configuration change so resource strings keep the
		// chosen language.
		GlobalSettings.updateLocale(getApplicationContext(), GlobalSettings.getCurrentLocaleSettings(getApplicationContext()));
		GlobalSettings.setCurrentLocaleSettings(getApplicationContext(), GlobalSettings.getCurrentLocaleSettings(getApplicationContext()), true);
	}

	@Override
	protected void attachBaseContext(Context newBase)
	{
		// Wrapping the base context makes every resource lookup in this activity use the saved
		// locale from the start.
		super.attachBaseContext(GlobalSettings.updateLocale(newBase, GlobalSettings.getCurrentLocaleSettings(newBase)));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		
		widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		addPreferencesFromResource(R.xml.tt_widget_preferences);

		CheckBoxPreference performUpdates = (CheckBoxPreference) getPreferenceManager().findPreference(WidgetConstants.WIDGET_PERFORM_UPDATES);
		final ListPreference listPref = ((ListPreference) getPreferenceManager().findPreference(WidgetConstants.WIDGET_UPDATES_INTERVAL));

		TTPreferenceManager preferences = TTPreferenceManager.getPreferences(getApplicationContext());
		// The checkbox state is derived from whether an interval is stored, not from its own saved
		// value.
		performUpdates.setChecked(preferences.hasKey(WidgetConstants.WIDGET_UPDATES_INTERVAL));
		performUpdates.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference pref, Object newValue)
			{
				// Switching on stores the default interval, selects the first interval entry,
				// retitles it and tells WidgetProvider to start updates.
				if (newValue.toString().equals("true"))
				{
					UPDATE_INTERVAL = UPDATE_INTERVAL_DEFAULT;

					TTPreferenceManager tempPreferences = TTPreferenceManager.getPreferences(getApplicationContext());
					
					tempPreferences.putString(WidgetConstants.WIDGET_UPDATES_INTERVAL, Long.toString(UPDATE_INTERVAL_DEFAULT));
					tempPreferences.commit();
					
					listPref.setValueIndex(0);
					listPref.setTitle(getResources().getString(R.string.tt_widget_updates_interval_title) + getIntervalByValue(UPDATE_INTERVAL_DEFAULT));

					Intent intent = new Intent(getApplicationContext(), WidgetProvider.class);
					intent.setAction(WidgetConstants.ACTION_START_UPDATES);
					sendBroadcast(intent);
				}
				else
				{
					TTPreferenceManager tempPreferences = TTPreferenceManager.getPreferences(getApplicationContext());

					// Switching off deletes both update keys, so on the next onCreate the checkbox
					// reads as unchecked.
					tempPreferences.remove(WidgetConstants.WIDGET_PERFORM_UPDATES);
					tempPreferences.remove(WidgetConstants.WIDGET_UPDATES_INTERVAL);
					tempPreferences.commit();
					ListPreference listPreference = ((ListPreference) getPreferenceManager().findPreference(WidgetConstants.WIDGET_UPDATES_INTERVAL));
					listPreference.setSummary(R.string.tt_widget_updates_interval_summary);
					listPreference.setTitle(getResources().getString(R.string.tt_widget_updates_interval_title));

					Intent intent = new Intent(getApplicationContext(), WidgetProvider.class);
					intent.setAction(WidgetConstants.ACTION_STOP_UPDATES);
					sendBroadcast(intent);
				}

				return true;
			}
		});

		// A list preference with no value gets its first entry, so the interval list always has a
		// selection.
		if (listPref.getValue() == null)
		{
			listPref.setValueIndex(0);
		}

		if (preferences.hasKey(WidgetConstants.WIDGET_UPDATES_INTERVAL))
		{
			String updateValue = preferences.getString(WidgetConstants.WIDGET_UPDATES_INTERVAL, Long.toString(UPDATE_INTERVAL_DEFAULT));

			// The stored value is parsed as an int of milliseconds; for example "3600000" gives
			// the title suffix " (1 hour)".
			if (!updateValue.equals("0 sec"))
				listPref.setTitle(getResources().getString(R.string.tt_widget_updates_interval_title) + getIntervalByValue(Integer.parseInt(updateValue)));
			else
				listPref.setTitle(getResources().getString(R.string.tt_widget_updates_interval_title));
		}

		listPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// The new value is parsed and re-stored as a plain integer string, then
				// WidgetProvider is asked to start updates with it; returning true also lets the
				// list preference keep the value.
				listPref.setTitle(getResources().getString(R.string.tt_widget_updates_interval_title) + getIntervalByValue(Integer.parseInt(newValue.toString())));
				TTPreferenceManager preferences = TTPreferenceManager.getPreferences(getApplicationContext());
				preferences.putString(WidgetConstants.WIDGET_UPDATES_INTERVAL, String.valueOf(Integer.parseInt(newValue.toString())));
				preferences.commit();

				Intent intent = new Intent(getApplicationContext(), WidgetProvider.class);
				intent.setAction(WidgetConstants.ACTION_START_UPDATES);
				sendBroadcast(intent);

				return true;
			}
		});

		PreferenceScreen prefsScreen = getPreferenceScreen();
		// The category is added empty here; it is filled each time a watchlist summary arrives.
		this.wlPrefCat = new PreferenceCategory(this);
		this.wlPrefCat.setTitle(getResources().getString(R.string.tt_widget_watchlist_category));
		prefsScreen.addPreference(this.wlPrefCat);
	}

	private void removeProgressDialog()
	{
		if (this.progressDialog != null)
		{
			try
			{
				this.progressDialog.dismiss();
			}
			catch (Exception e)
			{
				TTHandledException.action(getClass().getName() + " removeProgressDialog", e);
			}
		}
	}

	private void showProgressDialog()
	{
		removeProgressDialog();
		// Indeterminate and cancelable, with an empty title.
		this.progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.tt_pleasewait), true, true);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Tells WidgetProvider to refresh this widget so it reflects whatever was chosen on this
		// screen.
		Intent intent = new Intent(this, WidgetProvider.class);
		intent.setAction(WidgetConstants.ACTION_WIDGET_UPDATE_FROM_WIDGET_REFRESH);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		sendBroadcast(intent);
	}

	@Override
	public void onResume()
	{
		try
		{
			super.onResume();

			Intent intent = getIntent();
			intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			showProgressDialog();
			// Runs on every resume, so the watchlist choice is rebuilt each time the screen comes
			// back to the front.
			new WatchListSummaryAsyncTask(getApplicationContext(), HttpsDataServer.REQUEST_TYPE__CACHE, this).execute();
		}
		catch (Exception e)
		{
			TTHandledException.action(getClass().getName() + " onResume ", e);
		}
	}

	public void watchListFetched(Context context, WatchList watchListDescription, String url)
	{
	}

	public void watchlistSummaryFetched(Context context, ArrayList<WatchList> watchlistVector, int currentWL, boolean wasCancelled, String url)
	{
		if (watchlistVector == null)
		{
			// A null result is treated as an empty list, so the selector still appears with just
			// the market overview entry.
			watchlistVector = new ArrayList<WatchList>();
		}

		this.setWatchlistPreferenceList(watchlistVector);
		removeProgressDialog();
	}

	public void removeWatchlistProgressBar()
	{
		removeProgressDialog();
	}

	/**
	 * Builds the watchlist selector: one entry per watchlist in list order, plus market overview
	 * as the last entry with value "-1". Example: watchlists with ids 5 and 9 and stored id "9"
	 * give values ["5", "9", "-1"] and a default of "9"; with no match the default is "-1".
	 */
	private void setWatchlistPreferenceList(final ArrayList<WatchList> watchlistVector)
	{
		// Clearing first keeps repeated summary results from stacking several selectors in the
		// category.
		this.wlPrefCat.removeAll();
		final ListPreference listPrefWL = new ListPreference(this);
		listPrefWL.setTitle(getResources().getString(R.string.tt_widget_select_watchlist_title));
		int idx = 0;
		String[] names = new String[watchlistVector.size() + 1];
		String[] values = new String[watchlistVector.size() + 1];
		// Starts at the market overview slot, which stays the default when no watchlist id matches
		// the stored one.
		int selectedIdx = watchlistVector.size();
		
		String selectedWatchlistId = WidgetConstants.getSelectedWatchlistIdString(getApplicationContext(), widgetId);

		for (WatchList watchlist : watchlistVector)
		{
			names[idx] = watchlist.name;
			values[idx] = Integer.toString(watchlist.id);
			if (values[idx].contentEquals(selectedWatchlistId))
				selectedIdx = idx;
			idx++;
		}

		// market overview is the last entry
		names[watchlistVector.size()] = getResources().getString(R.string.tt_marketoverview);
		values[watchlistVector.size()] = MARKET_OVERVIEW_ID;

		listPrefWL.setEntries(names);
		listPrefWL.setEntryValues(values);
		listPrefWL.setDialogTitle(getResources().getString(R.string.tt_widget_select_watchlist_title));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			listPrefWL.setSingleLineTitle(false);
		listPrefWL.setSummary(getResources().getString(R.string.tt_widget_select_watchlist_summary));

		// With an empty watchlist list the arrays hold just the market overview entry, and no
		// default value is set.
		if (values.length > 1)
			listPrefWL.setDefaultValue(values[selectedIdx]);

		TTPreferenceManager.getPreferences(getApplicationContext());

		listPrefWL.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				String newSelectedWatchlistID = (String) newValue;

				// The chosen string is stored as an int under this widget's key, then
				// WidgetProvider is told that widget settings changed.
				WidgetConstants.setSelectedWatchlistId(getApplicationContext(), Integer.valueOf(newSelectedWatchlistID), widgetId);

				Intent intent = new Intent(getApplicationContext(), WidgetProvider.class);
				intent.setAction(WidgetConstants.ACTION_WIDGET_UPDATE_FROM_WIDGET_SETTINGS);
				sendBroadcast(intent);

				setListName(listPrefWL, newSelectedWatchlistID, watchlistVector);

				return true;
			}
		});

		
		String selectedWatchlistIdString = WidgetConstants.getSelectedWatchlistIdString(getApplicationContext(), widgetId);
		setListName(listPrefWL, selectedWatchlistIdString, watchlistVector);
	
		this.wlPrefCat.addPreference(listPrefWL);
	}

	/**
	 * Appends the chosen list's name to the title, such as "(market overview name)" for "-1". If
	 * no watchlist has the id the title is left as it was; a non-numeric id throws, which resets
	 * the title to the plain text and logs the error.
	 */
	private void setListName(ListPreference listPrefWL, String wlId, final ArrayList<WatchList> watchlistVector)
	{
		try
		{
			if(wlId.equals(MARKET_OVERVIEW_ID))
			{
				listPrefWL.setTitle(getResources().getString(R.string.tt_widget_select_watchlist_title) + " (" + getResources().getString(R.string.tt_marketoverview) + ")" );
			}
			else
			{
				for (WatchList watchlist : watchlistVector)
				{
					if(watchlist.id == new Integer(wlId))
					{
						listPrefWL.setTitle(getResources().getString(R.string.tt_widget_select_watchlist_title) + " (" + watchlist.name + ")" );
					}
				}	
			}
		}
		catch (Exception e)
		{
			listPrefWL.setTitle(getResources().getString(R.string.tt_widget_select_watchlist_title));
			TTHandledException.action(getClass().getName() + " setListName ", e);
		}
	}
	

	/**
	 * Maps interval milliseconds to a title suffix, for example 7,200,000 (2 × 3,600,000) to " (2
	 * hours)"; any value not in the 30 min to 24 h set gives an empty string.
	 */
	private String getIntervalByValue(long value)
	{
		String hour = getResources().getString(R.string.tt_hour);
		String hours = getResources().getString(R.string.tt_hours);
		
		if (value == 30 * 60 * 1000)
			return " (30 min)";
		
		else if (value == (60 * 60 * 1000))
			return " (1 " + hour + ")";
			 
		else if (value == (60 * 60 * 1000) * 2)
			return " (2 " + hours + ")";
		
		 else if (value == (60 * 60 * 1000) * 4)
			return " (4 " + hours + ")";
			 
		else if (value == (60 * 60 * 1000) * 6)
			return " (6 " + hours + ")";
			 
		else if (value == (60 * 60 * 1000) * 12)
			 return " (12 " + hours + ")";
		
		else if (value == (60 * 60 * 1000) * 24)
			 return " (24 " + hours + ")";
		
		else 
			return "";
	}
}
