/*
 * Counts app starts in a persisted int preference: startActivityStarted reads the count (0 if
 * unset), adds one and writes it back, and getStartCount reads it.
 */
package com.sollaro.android.util;

import android.content.Context;

public class StartCounter {

    private static String START_COUNT_KEY = "start_count";

    public static void activityRestarted(Object object) {
    }

    public static void startActivityStarted(Context context) {
        int count = TTPreferenceManager.getPreferences(context).getInt(START_COUNT_KEY, 0) + 1;
        TTPreferenceManager prefs = TTPreferenceManager.getPreferences(context);
        prefs.remove(START_COUNT_KEY);
        prefs.putInt(START_COUNT_KEY, count);
        prefs.commit();
    }

    public static int getStartCount(Context context) {
        return TTPreferenceManager.getPreferences(context).getInt(START_COUNT_KEY, 0);
    }

}
