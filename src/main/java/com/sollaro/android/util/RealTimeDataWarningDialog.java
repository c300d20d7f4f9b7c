/*
 * Shows a real-time status dialog whose message contains a tappable phrase, unless the user
 * earlier chose "do not show again". The stored boolean flag is the only thing that suppresses it;
 * OK or the phrase leave it unset, so the dialog appears again on the next call. The dialog is
 * kept in a field because both click handlers dismiss it after it has been built.
 */
package com.sollaro.android.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;

public class RealTimeDataWarningDialog {
    public static final String ALREADY_SHOWN_MESSAGE_ABOUT_RT = "ALREADY_SHOWN_MESSAGE_ABOUT_RT";

    private AlertDialog alertD;

    public void showRealTimeDataWarningDialog(TTActivity activity) {
        boolean alreadyShownMessage = TTPreferenceManager.getPreferences().getBoolean(ALREADY_SHOWN_MESSAGE_ABOUT_RT, false);

        if (alreadyShownMessage) {
            return;
        }

        String message = activity.getString(R.string.tt_already_logged_in);
        String phrase = activity.getString(R.string.tt_already_logged_in_key);


        // The span covers the first occurrence of the key phrase in the message; e.g. a phrase
        // found at index 10 with length 6 gives the range 10 to 16, end exclusive.
        int spanStart = message.indexOf(phrase);

        int spanEnd = spanStart + phrase.length();

        SpannableString spannable = new SpannableString(message);

        ClickableSpan mClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Tapping the phrase passes id 15 to the activity, then closes the dialog.
                activity.decideOnId(15);
                alertD.dismiss();

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(ContextCompat.getColor(activity, R.color.clicable_color));
            }
        };


        spannable.setSpan(mClickableSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        alertD = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.real_time_status))
                .setMessage(spannable)
                .setPositiveButton(activity.getString(R.string.button_ok), null)
                .setNegativeButton(activity.getString(R.string.do_not_show_again), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Only this button writes the flag, and commit() persists it so the early
                        // return at the top fires on later calls.
                        TTPreferenceManager.getPreferences().putBoolean(ALREADY_SHOWN_MESSAGE_ABOUT_RT, true);
                        TTPreferenceManager.getPreferences().commit();

                    }
                })
                .create();
        // Outside taps and Back cannot close it, so the user has to pick a button or tap the
        // message.
        alertD.setCanceledOnTouchOutside(false);
        alertD.setCancelable(false);

        alertD.show();

        // The message view exists only after show(), so this lookup must follow it; without
        // LinkMovementMethod the span would not receive clicks.
        TextView tv = (TextView)alertD.findViewById(android.R.id.message);
        if (tv!= null)
            tv.setMovementMethod(LinkMovementMethod.getInstance());

        if (tv !=null)
            tv.setOnClickListener(view -> {
                activity.decideOnId(15);
                alertD.dismiss();
            });

    }
}
