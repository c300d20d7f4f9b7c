/*
 * Shows a dark dialog suggesting that the user install another app from the app store, with a
 * custom title, a message, and Download and Later buttons. Download opens the store listing
 * through a market: URI. Later only closes the dialog, since AlertDialog buttons dismiss it by
 * default.
 */
package com.sollaro.android.customcomponents;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sollaro.android.R;

public class InstallBTNewsDialogFragment extends DialogFragment {
	private TextView cryptoMarketsDialogText;

	/**
	 * Sets an empty argument Bundle; the dialog's title and text come from resources, not from
	 * arguments.
	 */
	public static InstallBTNewsDialogFragment newInstance() {
		InstallBTNewsDialogFragment frag = new InstallBTNewsDialogFragment();
		Bundle args = new Bundle(0);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getActivity() is called without a null check, so this relies on the fragment being
		// attached, as it is when the framework builds the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
		View container = getActivity().getLayoutInflater().inflate(R.layout.tt_app_dialog,
				null);

		cryptoMarketsDialogText = (TextView) container
				.findViewById(R.id.sollaro_app);
		cryptoMarketsDialogText.setText(R.string.download_btNews_app);

		ChooseActionClickHandler clickHandler = new ChooseActionClickHandler();
		// The title is a separately inflated view passed to setCustomTitle, so it replaces the
		// builder's plain title.
		View title = getActivity().getLayoutInflater().inflate(R.layout.tt_app_bt_news_dialog_title,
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
			// One handler instance serves both buttons, so the button id decides; only the
			// positive button does anything here.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				Uri uri = Uri.parse("market://details?id=com.sollaro.android.rnews");
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					getActivity().startActivity(marketIntent);
				} catch (ActivityNotFoundException e) {
					// No app store is installed to open the listing.
				}
			}

		}

	}
}
