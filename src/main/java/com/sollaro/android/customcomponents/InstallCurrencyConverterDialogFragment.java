/*
 * Builds a dark-themed alert dialog that shows a custom title and a text view, with a download
 * button and a later button. Both buttons share one click handler. Only the download button acts,
 * by asking the system to open a market listing; the later button just lets the dialog close.
 */
package com.sollaro.android.customcomponents;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sollaro.android.R;

/**
 * Dialog offering to download the currency converter app.
 */
public class InstallCurrencyConverterDialogFragment extends DialogFragment {
    /**
     * Set in onCreateDialog from the inflated layout; holds the prompt text shown in the dialog
     * body.
     */
    private TextView dialogText;

    /**
     * Create a new instance of InstallCurrencyConverterDialogFragment.
     */
    public static InstallCurrencyConverterDialogFragment newInstance() {
        InstallCurrencyConverterDialogFragment f = new InstallCurrencyConverterDialogFragment();

        // The fragment takes no arguments, so an empty bundle is attached; create instances
        // through this method rather than the constructor.
        Bundle args = new Bundle(0);
        f.setArguments(args);

        return f;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * androidx.fragment.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
        View view = getActivity().getLayoutInflater().inflate(R.layout.tt_app_dialog, null);
        // One handler instance serves both buttons and tells them apart by the which code passed
        // to onClick.
        ChooseActionClickHandler buttonsClickHandler = new ChooseActionClickHandler();
        dialogText = (TextView) view.findViewById(R.id.sollaro_app);
        dialogText.setText(R.string.download_currency_converter_app);
        builder.setCustomTitle(getActivity().getLayoutInflater().inflate(R.layout.tt_app_currency_converter_dialog_title, null));
        builder.setPositiveButton(getString(R.string.download), buttonsClickHandler);
        builder.setNegativeButton(getString(R.string.later), buttonsClickHandler);
        builder.setView(view);
        return builder.create();
    }

    private class ChooseActionClickHandler implements DialogInterface.OnClickListener {
        /*
         * (non-Javadoc)
         * 
         * @see
         * android.content.DialogInterface.OnClickListener#onClick(android
         * .content.DialogInterface, int)
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A negative button press falls through with no action; the alert dialog closes itself
            // after either button.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Download Currency converter from here:
                Uri uri = Uri.parse("market://details?id=com.sollaro.android.currencyconverter");
                try {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    // No app on this device handles the market: scheme; the dialog just closes.
                }
            }
        };
    }
}
