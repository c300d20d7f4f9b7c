/*
 * Holds the preference keys for the rating state. When constructed on an activity, it runs the
 * first-install rating check unless rating is already done, and it sets up a
 * NewVersionNotification whose dialogs can be dismissed through this object. The static helpers
 * mark rating as done and open the store page.
 */
package com.sollaro.android.rateapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sollaro.android.TTActivity;
import com.sollaro.android.newversionnotification.NewVersionNotification;
import com.sollaro.android.util.TTPreferenceManager;

public class RateApp {

    public static String LATER_KEY = "rating_later";
    public static String VERSION_KEY = "version";
    public static String RATING_DONE_KEY = "rating_done";

    private NewVersionNotification newVersionNotification;

    public RateApp(TTActivity activity) {
        boolean ratingDone = TTPreferenceManager.getPreferences(activity).getBoolean(RateApp.RATING_DONE_KEY, false);
        if (!ratingDone) {
            new FirstInstalationRating(activity);
        }
        newVersionNotification = new NewVersionNotification(activity);
    }

    public void dismissTheUpadatingDialogs(){
        newVersionNotification.dismissTheUpadatingDialogs();
    }

    /**
     * Once this flag is true, both this constructor and FirstInstalationRating skip the rating
     * prompt.
     */
    public static void ratingDone(Context context) {
        TTPreferenceManager preferences = TTPreferenceManager.getPreferences(context);
        preferences.remove(RateApp.RATING_DONE_KEY);
        preferences.putBoolean(RateApp.RATING_DONE_KEY, true);
        preferences.commit();
    }

    /**
     * Marks rating done before the launch, so the user is not prompted again even when no app can
     * open the link.
     */
    public static void callRating(Context context) {
        ratingDone(context);
        String packageName = context.getPackageName();
        String appName = context.getString(context.getResources().getIdentifier("tt_app_name", "string", packageName));
        Uri uri = Uri.parse("market://details?id=" + appName);
        TTActivity.killTheApp = false;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception unused) {
            // no app can handle the market link; ignored
        }
    }
}
