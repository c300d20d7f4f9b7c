/*
 * Shows the first dialog of the rating flow as an alert with three buttons, each of which hands
 * control to the injected FirstInstalationRating. Yes moves on to spread-the-word, no opens the
 * feedback form, and later marks the flow as postponed. setFirstInstalationRating must be called
 * before the user can tap, because every button dereferences it.
 */
package com.sollaro.android.rateapp.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.sollaro.android.R;
import com.sollaro.android.rateapp.FirstInstalationRating;

/**
 * First step of the rating flow: yes leads to spreading the word, no to the feedback form, later postpones.
 */
public class DoYouLikeStockMarketsFragment extends DialogFragment {

    /**
     * This is set through setFirstInstalationRating, not by newInstance.
     */
    private FirstInstalationRating firstInstalationRating;

    public static DoYouLikeStockMarketsFragment newInstance() {
        return new DoYouLikeStockMarketsFragment();
    }

    public void setFirstInstalationRating(FirstInstalationRating firstInstalationRating) {
        this.firstInstalationRating = firstInstalationRating;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.tt_rate_do_you_like_title)
                .setMessage(R.string.tt_rate_do_you_like_message)
                .setPositiveButton(R.string.tt_yes, (dialog, which) -> firstInstalationRating.showSpreadTheWordDialog())
                .setNegativeButton(R.string.tt_no, (dialog, which) -> firstInstalationRating.showSorryToHearThatDialog())
                .setNeutralButton(R.string.tt_later, (dialog, which) -> firstInstalationRating.setWasLater(true))
                .create();
    }
}
