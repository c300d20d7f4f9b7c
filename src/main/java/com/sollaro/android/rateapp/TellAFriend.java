/*
 * Decides, on each counting call, whether a tell-a-friend banner should be shown, and publishes
 * the decision in the static flag showTellAFriend. A persisted counter is incremented on every
 * call, and the flag becomes true on every 25th call unless the user has already shared or has
 * dismissed the banner five times. tellAFriend records the share and opens a share chooser, and
 * closeClicked counts dismissals and reports them to analytics.
 */
package com.sollaro.android.rateapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.datamining.MatomoAnalytics;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;

public class TellAFriend {

    /**
     * Set only by tellAFriendCounting and shared across the whole process; it stays false until
     * the first counting call.
     */
    public static boolean showTellAFriend;

    private static final int periodicity = 25;
    private static final String TOLD_A_FRIEND_KEY = "TOLD_A_FRIEND_KEY";
    private static final String TELL_A_FRIEND_COUNTER_KEY = "TELL_A_FRIEND_COUNTER_KEY";
    private static final String TELL_A_FRIEND_CLOSE_COUNTER_KEY = "TELL_A_FRIEND_CLOSE_COUNTER_KEY";
    private static final int closeAllowed = 5;

    public static void tellAFriendCounting(Context context) {
        int count = getCount(context);

        // Example: counts 25 and 50 set the flag from the TOLD key, while count 26 falls through
        // and clears it.
        if (count % periodicity == 0) {
            boolean toldAFriend = TTPreferenceManager.getPreferences(context).getBoolean(TOLD_A_FRIEND_KEY, false);
            showTellAFriend = !toldAFriend;
            return;
        }

        showTellAFriend = false;
    }

    /**
     * The share is recorded before launching, so the banner stops appearing even if the chooser
     * fails to open.
     */
    public static void tellAFriend(Activity activity) {
        TTPreferenceManager.getPreferences(activity).putBoolean(TOLD_A_FRIEND_KEY, true);
        TTPreferenceManager.getPreferences(activity).commit();
        Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
        mailIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mailIntent.setType("text/plain");
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        mailIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.recommend_to_friend_text));

        try {
            TTActivity.killTheApp = false;
            activity.startActivity(Intent.createChooser(mailIntent, activity.getString(R.string.tt_send_mail)));

        } catch (Exception e) {
            // If no app can open the chooser, the exception is logged and a short toast is shown
            // instead.
            TTHandledException.action("TellAFriend trTellAFriend.setOnClickListener", e);
            Toast.makeText(activity, activity.getString(R.string.tt_no_mail_clients), Toast.LENGTH_SHORT).show();
        }

        // Tracked whether or not the chooser opened.
        MatomoAnalytics.trackEvent(activity, "tell_friend_banner", "share", "share");
    }

    /**
     * Increments and persists the counter on every call and returns the new value, so the first
     * call returns 1.
     */
    private static int getCount(Context context) {
        int tellAFriendCounter = TTPreferenceManager.getPreferences(context).getInt(TELL_A_FRIEND_COUNTER_KEY, 0);
        tellAFriendCounter++;
        TTPreferenceManager.getPreferences(context).putInt(TELL_A_FRIEND_COUNTER_KEY, tellAFriendCounter);
        TTPreferenceManager.getPreferences(context).commit();
        return tellAFriendCounter;
    }

    public static void closeClicked(Activity activity) {
        int tellAFriendCloseCount = TTPreferenceManager.getPreferences(activity).getInt(TELL_A_FRIEND_CLOSE_COUNTER_KEY, 0);
        tellAFriendCloseCount++;
        TTPreferenceManager.getPreferences(activity).putInt(TELL_A_FRIEND_CLOSE_COUNTER_KEY, tellAFriendCloseCount);
        TTPreferenceManager.getPreferences(activity).commit();

        // Example: the fifth dismissal gives 5 >= 5, which sets the TOLD key and hides the banner
        // for good; dismissals 1 to 4 are tracked as not_now_1 to not_now_4.
        if (tellAFriendCloseCount >= closeAllowed) {
            TTPreferenceManager.getPreferences(activity).putBoolean(TOLD_A_FRIEND_KEY, true);
            TTPreferenceManager.getPreferences(activity).commit();
            MatomoAnalytics.trackEvent(activity, "tell_friend_banner", "never", "never");
        } else {
            MatomoAnalytics.trackEvent(activity, "tell_friend_banner", "not_now_" + tellAFriendCloseCount, "not_now_" + tellAFriendCloseCount);
        }
    }
}
