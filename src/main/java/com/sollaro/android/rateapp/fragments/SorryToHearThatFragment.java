/*
 * Shows a feedback dialog of the rating flow: an EditText inside an alert. Send starts
 * UserFeedbackBAT with the typed text and this fragment as the caller. The task then reports back
 * through IUserFeedbackCaller: feedbackSent moves the flow on to the thank-you dialog, and
 * feedbackError shows a connection error alert. setFirstInstalationRating must be called before a
 * send succeeds.
 */
package com.sollaro.android.rateapp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.sollaro.android.R;
import com.sollaro.android.model.User;
import com.sollaro.android.rateapp.FirstInstalationRating;
import com.sollaro.android.rateapp.IUserFeedbackCaller;
import com.sollaro.android.rateapp.UserFeedbackBAT;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTAlert;

/**
 * The user does not like the app: the feedback form, sent to the server; a sent feedback is thanked for.
 */
public class SorryToHearThatFragment extends DialogFragment implements IUserFeedbackCaller {

    private FirstInstalationRating firstInstalationRating;
    /**
     * Kept from onCreateDialog so the feedback callbacks, which arrive after the dialog has
     * closed, still have a Context for the error alert.
     */
    private Context context;

    public static SorryToHearThatFragment newInstance() {
        return new SorryToHearThatFragment();
    }

    public void setFirstInstalationRating(FirstInstalationRating firstInstalationRating) {
        this.firstInstalationRating = firstInstalationRating;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = requireActivity();
        // The input is built in code rather than from a layout, at least three lines tall.
        final EditText feedbackText = new EditText(context);
        feedbackText.setHint(R.string.tt_rate_feedback_hint);
        feedbackText.setMinLines(3);
        return new AlertDialog.Builder(context)
                .setTitle(R.string.tt_rate_sorry_title)
                .setView(feedbackText)
                .setPositiveButton(R.string.tt_rate_send_feedback, (dialog, which) -> {
                    // Without a signed-in user the feedback goes out with an empty name and
                    // anonymity flag "1". Otherwise it carries the user's name and "0".
                    User user = GlobalSettings.getCurrentUser();
                    boolean anonymous = user == null;
                    // Passing this as the caller makes the task report to feedbackSent or
                    // feedbackError.
                    new UserFeedbackBAT(context, anonymous ? "" : user.userName, feedbackText.getText().toString(),
                            anonymous ? "1" : "0", this).executeParallel();
                })
                .setNegativeButton(R.string.tt_cancel, null)
                .create();
    }

    @Override
    public void feedbackSent() {
        firstInstalationRating.showThankYouDialog();
    }

    @Override
    public void feedbackError() {
        TTAlert.show(context, context.getString(R.string.tt_internet_communication_error));
    }
}
