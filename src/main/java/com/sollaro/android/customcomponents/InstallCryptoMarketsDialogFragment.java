/*
 * Offers to install another app: a dark dialog with a custom title, a message, and Download and
 * Later buttons. Download opens the store page via a market: URI for that package. Later does
 * nothing beyond the default dismissal of an AlertDialog button.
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

public class InstallCryptoMarketsDialogFragment extends DialogFragment {
	private TextView cryptoMarketsDialogText;

	/**
	 * Creates the fragment with an empty argument Bundle; the title, text and package id come from
	 * resources and the click handler.
	 */
	public static InstallCryptoMarketsDialogFragment newInstance() {
		InstallCryptoMarketsDialogFragment frag = new InstallCryptoMarketsDialogFragment();
		Bundle args = new Bundle(0);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The message view is found in the inflated container and filled before setView. The title
		// is supplied as a separate inflated view.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
		View container = getActivity().getLayoutInflater().inflate(R.layout.tt_app_dialog,
				null);

		cryptoMarketsDialogText = (TextView) container
				.findViewById(R.id.sollaro_app);
		cryptoMarketsDialogText.setText(R.string.download_cryptoMarkets_app);

		ChooseActionClickHandler clickHandler = new ChooseActionClickHandler();
		View title = getActivity().getLayoutInflater().inflate(R.layout.tt_app_crypto_markets_dialog_title,
				null);
		builder.setCustomTitle(title);
		builder.setPositiveButton(getString(R.string.download), clickHandler);
		builder.setNegativeButton(getString(R.string.later), clickHandler);
		builder.setView(container);

		return builder.create();
	}

	private class ChooseActionClickHandler implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			// Checks which button was pressed, since the same handler is registered for both; the
			// negative button falls through with no action.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				Uri uri = Uri.parse("market://details?id=com.sollaro.android.crypto");
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					getActivity().startActivity(marketIntent);
				} catch (ActivityNotFoundException e) {
					// No installed app handles the market: link, so there is nothing to open.
				}
			}

		}

	}
}
