/*
 * Decides, each time an instance is built, whether to ask the user to turn on news notifications,
 * using two persisted values: the time of the last reset or prompt, and how many prompts have been
 * shown since the last reset. A first run, or notifications already being enabled, resets both
 * values and shows nothing. Otherwise the first four prompts (counts 0 to 3) each wait more than
 * eight days since the stored time, and later prompts wait more than thirty days. Each prompt
 * increments the count, restamps the time and shows a dialog whose positive button opens the news
 * notification settings.
 */
package com.sollaro.android.rateapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sollaro.android.R;
import com.sollaro.android.settings.StockMarketsSettingsFragment;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTPreferenceManager;

import java.util.Date;

public class EnableNewsNotificationTask  {

    /**
     * TimePassKey holds the epoch milliseconds of the last reset or prompt; TimesShownKey holds
     * the prompts counted since the last reset.
     */
    private final static String TimePassKey = "EnableNewsNotificationTimePassKey";
    private final static String TimesShownKey = "EnableNewsNotificationPeriodicityKey";
    /**
     * Counts up to and including 3 use smallerPeriod; a count of 4 or more switches to
     * biggerPeriod.
     */
    private final static int biggerPeriodThreshold = 3;
    private final static long oneMinute = 60000L;
    private final static long twoMinutes = 120000L;
    private final static long threeMinutes = 180000L;
    private final static long fiveMinutes = 300000L;
    private final static long eightDays = 691200000L;
    /**
     * 30 days * 86,400,000 ms = 2,592,000,000, which is above Integer.MAX_VALUE, so the L suffix
     * is required here.
     */
    private final static long thirtyDays = 2592000000L;

    private final static long smallerPeriod = eightDays;
    private final static long biggerPeriod = thirtyDays;
    /**
     * Kept in a field so the button listeners created in showDialog can dismiss this same dialog.
     */
    private AlertDialog enableNotificationsDialog = null;



    /**
     * Restamps the time and zeroes the count in one commit, so the next prompt needs a full
     * smallerPeriod measured from now.
     */
    private void reset(Activity activity){
        TTPreferenceManager.getPreferences(activity).putLong(TimePassKey, new Date().getTime());
        TTPreferenceManager.getPreferences(activity).putInt(TimesShownKey, 0);
        TTPreferenceManager.getPreferences(activity).commit();
    }

    private void resetTimePass(Activity activity){
        TTPreferenceManager.getPreferences(activity).putLong(TimePassKey, new Date().getTime());
        TTPreferenceManager.getPreferences(activity).commit();
    }

    private void incrementTimesShown(Activity activity){
        int timesShownCount = TTPreferenceManager.getPreferences(activity).getInt(TimesShownKey, 0);
        TTPreferenceManager.getPreferences(activity).putInt(TimesShownKey, timesShownCount + 1);
        TTPreferenceManager.getPreferences(activity).commit();
    }

    /**
     * All of the decision runs inside the constructor; at most one dialog is shown per
     * construction.
     */
    public EnableNewsNotificationTask(Activity activity) {
        // A missing timestamp means this is the first run, so the state is initialised instead of
        // prompting.
        boolean isNoData = !TTPreferenceManager.getPreferences(activity).hasKey(TimePassKey);
        if (isNoData) {
            reset(activity);
            return;
        }
        // While notifications are on, the state is kept reset, so if they are turned off later the
        // eight-day wait starts fresh with a count of 0.
        if (GlobalSettings.newsNotificationEnabled) {
            reset(activity);
            return;
        }
        long timePass = TTPreferenceManager.getPreferences(activity).getLong(TimePassKey, 0);
        // Example: a timestamp from ten days ago gives 864,000,000 ms, which is above
        // smallerPeriod (691,200,000), so the first branch fires if the count is 3 or less.
        long dateDiff = new Date().getTime() - timePass;
        int timesShown = TTPreferenceManager.getPreferences(activity).getInt(TimesShownKey, 0);
        // Example: count 3 and nine days elapsed shows a prompt and stores a count of 4, so the
        // next prompt then needs more than thirty days; if neither branch matches, nothing is
        // written.
        if (timesShown <= biggerPeriodThreshold && dateDiff > smallerPeriod) {
            incrementTimesShown(activity);
            resetTimePass(activity);
            showDialog(activity);
            return;
        }
        if (timesShown > biggerPeriodThreshold && dateDiff > biggerPeriod) {
            incrementTimesShown(activity);
            resetTimePass(activity);
            showDialog(activity);
            return;
        }
    }

    private void showDialog(final Activity activity) {
        enableNotificationsDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.turn_on_notifications_dialog_title)
                .setMessage(R.string.turn_on_notifications_dialog_message)
                .setIcon(R.drawable.bell_notification)
                .setPositiveButton(R.string.turn_on_notifications_dialog_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses the dialog before opening the settings screen for the given
                        // activity.
                        enableNotificationsDialog.dismiss();
                        StockMarketsSettingsFragment.openNewsNotificationsSettings(activity);

                    }
                })
                .setNegativeButton(R.string.turn_on_notifications_dialog_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        enableNotificationsDialog.dismiss();
                    }

                })
                .create();


        enableNotificationsDialog.show();
    }

}
