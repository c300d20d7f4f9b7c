/*
 * Shows the dialog for users who like the app. Rate opens store rating through RateApp, the
 * neutral button starts tell-a-friend, and Later flags postponement on the injected
 * FirstInstalationRating. Only Later reads that field, so setFirstInstalationRating must be called
 * before that button is tapped.
 */
package com.sollaro.android.rateapp.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.sollaro.android.R;
import com.sollaro.android.rateapp.FirstInstalationRating;
import com.sollaro.android.rateapp.RateApp;
import com.sollaro.android.rateapp.TellAFriend;

/**
 * The user likes the app: rate it in the store or tell a friend.
 */
public class SpreadTheWordFragment extends DialogFragment {

    private FirstInstalationRating firstInstalationRating;

    public static SpreadTheWordFragment newInstance() {
        return new SpreadTheWordFragment();
    }

    public void setFirstInstalationRating(FirstInstalationRating firstInstalationRating) {
        this.firstInstalationRating = firstInstalationRating;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each click handler calls requireActivity at tap time instead of capturing the activity
        // when the dialog is built.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.tt_rate_spread_the_word_title)
                .setMessage(R.string.tt_please_rate)
                .setPositiveButton(R.string.tt_rate, (dialog, which) -> RateApp.callRating(requireActivity()))
                .setNeutralButton(R.string.recommend_to_friend_text, (dialog, which) -> TellAFriend.tellAFriend(requireActivity()))
                .setNegativeButton(R.string.tt_later, (dialog, which) -> firstInstalationRating.setWasLater(true))
                .create();
    }
}
