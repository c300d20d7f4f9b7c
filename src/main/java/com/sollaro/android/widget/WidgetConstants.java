/*
 * Holds the preference keys and broadcast action names shared by the widget classes, plus helpers
 * that read and write the watchlist chosen for each widget. The choice is stored as a string under
 * a key made of a fixed prefix and the widget id, and "-1", which is also the value returned when
 * nothing is stored, stands for the market overview.
 */
package com.sollaro.android.widget;

import android.content.Context;

import com.sollaro.android.util.TTPreferenceManager;

public class WidgetConstants
{
	/**
	 * Preference key for the saved widget symbol list; it is not combined with a widget id.
	 */
	public static final String WIDGET_DATA = "WIDGET_DATA";
	private static final String SELECTED_WATCHLIST_KEY = "widget_selectedWL";
	public static final String ACTION_WIDGET_UPDATE_FROM_WIDGET_SETTINGS = "ACTION_WIDGET_UPDATE_FROM_WIDGET_SETTINGS";
	public static final String ACTION_WIDGET_UPDATE_FROM_WIDGET_REFRESH = "ACTION_WIDGET_UPDATE_FROM_WIDGET_REFRESH";
	public static final String ACTION_WIDGET_UPDATE_FROM_ACTIVITY = "ACTION_WIDGET_UPDATE_FROM_ACTIVITY";
	public static final String ACTION_START_UPDATES = "ACTION_START_UPDATES";
	public static final String ACTION_STOP_UPDATES = "ACTION_STOP_UPDATES";
	public static final String WIDGET_PERFORM_UPDATES = "widget_perform_updates";
	public static final String WIDGET_UPDATES_INTERVAL = "widget_updates_interval";

	public static final String ACTION_OPEN_NEWS_DETAILS = "ACTION_OPEN_NEWS_DETAILS";	
	public static final String ACTION_REFRESH_NEWS_WIDGET = "action refresh news widget";
	
	public static int getSelectedWatchlistIdInt(Context context, int widgetId)
	{
		// Throws NumberFormatException if the stored value is not an integer.
		return Integer.valueOf(getSelectedWatchlistIdString(context, widgetId));
	}

	public static String getSelectedWatchlistIdString(Context context, int widgetId)
	{
	 	TTPreferenceManager preferences = TTPreferenceManager.getPreferences(context);
	 	// Example: widget 42 reads key "widget_selectedWL42" and returns "-1" when it is unset.
	 	return preferences.getString(SELECTED_WATCHLIST_KEY + String.valueOf(widgetId), "-1");	 
	}

	public static void setSelectedWatchlistId(Context context, int watchlistId, int widgetId)
	{
		TTPreferenceManager preferences = TTPreferenceManager.getPreferences(context);
		// Stored as a string and committed at once, so the getters, which parse it back, see the
		// change immediately.
		preferences.putString(SELECTED_WATCHLIST_KEY + String.valueOf(widgetId), String.valueOf(watchlistId));
		preferences.commit();
	}
}
