/*
 * Shows the last dialog of the rating flow, reached after feedback was sent. It only confirms with
 * an OK button that closes it.
 */
package com.sollaro.android.rateapp.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.sollaro.android.R;
import com.sollaro.android.rateapp.FirstInstalationRating;
import com.sollaro.android.rateapp.RateApp;

/**
 * Thanks for the feedback; the rating flow is done.
 */
public class ThankYouFragment extends DialogFragment {

    private FirstInstalationRating firstInstalationRating;

    public static ThankYouFragment newInstance() {
        return new ThankYouFragment();
    }

    public void setFirstInstalationRating(FirstInstalationRating firstInstalationRating) {
        this.firstInstalationRating = firstInstalationRating;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rating is recorded as done while the dialog is built, not when OK is tapped. This runs
        // again whenever onCreateDialog does.
        RateApp.ratingDone(requireActivity());
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.tt_rate_thank_you_title)
                .setMessage(R.string.tt_rate_thank_you_message)
                .setPositiveButton(R.string.tt_ok, null)
                .create();
    }
}
