/*
 * Shows a dialog fragment where the user enters a username to request a password reset. It is
 * full-screen on most devices and part-screen on 10-inch tablets. Tapping OK shows a spinner and
 * starts ResetUserPasswordBAT with the entered text. The task reports back through showResult with
 * a server code, which is mapped to a message in an alert. For codes "0" and "1", OK on that alert
 * also closes this fragment; for other codes only the alert closes.
 */
package com.sollaro.android.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTFragment;

public class ForgetPasswordDialogFragment extends TTFragment implements IResetPasswordRequester {

	ProgressDialog progress;
	private Activity mActivity;

	public static ForgetPasswordDialogFragment newInstance() {
		return new ForgetPasswordDialogFragment();
	}


	@Override
	public void onAttach(final Activity pActivity) {
		super.onAttach(pActivity);

		// Kept so showResult can load strings and build its alert from the attached activity.
		mActivity = pActivity;
	}


	@Override
	public void goingOnLine() {}

	@Override
	public void goingOffLine() {}


	@Override
	public void onCreate(final Bundle pSavedInstanceState) {

		super.onCreate(pSavedInstanceState);

		// The 10-inch tablet flag selects a part-screen dialog style; other devices get a
		// full-screen, title-less theme.
		setStyle(STYLE_NO_FRAME,
				TTActivity.is10inchTablet ? R.style.Part_Screen_Dialog : android.R.style.Theme_Black_NoTitleBar);
	}


	@Override
	protected void startPopupMenu(final View pView) {};


	@Override
	public View onCreateView(final LayoutInflater pInflater, final ViewGroup pContainer, final Bundle pSavedInstanceState) {


		// Inflated straight into the container, and the same root is returned from this method.
		mainFragmentLayout = pInflater.inflate(R.layout.tt_login_forgot_password, pContainer, true);

		findFooterAndHeaderNavigationCommands();

		// Menu, back, options and edit controls are hidden so the close button is the only header
		// action.
		mainMenuButton.setVisibility(View.INVISIBLE);

		backButton.setVisibility(View.INVISIBLE);
		mainFragmentLayout.findViewById(R.id.mainMenuImageView).setVisibility(View.INVISIBLE);
		mainFragmentLayout.findViewById(R.id.buttonBack).setVisibility(View.INVISIBLE);

		mainFragmentLayout.findViewById(R.id.tt_options_menu_button).setVisibility(View.GONE);
		mainFragmentLayout.findViewById(R.id.tt_editImageView).setVisibility(View.GONE);

		mainFragmentLayout.findViewById(R.id.buttonClose).setVisibility(View.VISIBLE);

		((TextView) mainFragmentLayout.findViewById(R.id.tt_headerTextView)).setText(R.string.forgot_password);

		final ImageView close = (ImageView) mainFragmentLayout.findViewById(R.id.buttonClose);
		close.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(final View pV) {
				dismiss();
			}

		});

		final Button okbutton = (Button) mainFragmentLayout.findViewById(R.id.forgot_pass_ok_button);
		final EditText username = (EditText) mainFragmentLayout.findViewById(R.id.username);

		okbutton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(final View pV) {
				showProgressDialog();
				// Each tap starts a new task and a new progress dialog; the progress field keeps
				// only the latest one.
				ResetUserPasswordBAT resetUserPasswordBAT = new ResetUserPasswordBAT(getActivity(), ForgetPasswordDialogFragment.this);
				resetUserPasswordBAT.executeParallel(username.getText().toString());
				// The keyboard is hidden after the task is launched, not before.
				hideSoftKeyboard(username);
			}
		});

		return mainFragmentLayout;
	}

	@Override
	public void showResult(final String text) {

		removeProgressDialog();

		String message;

		// "0" means the email was sent and "16" means the email is not verified; "51" and "202"
		// both mean unknown user, and any other code, including "1", shows the unspecified error.
		if (text.equals(PASSWORD_RESET)) {
			message = mActivity.getString(R.string.reset_password_email_sent);
		} else if (text.equals(EMAIL_NOT_VERIFIED)) {
			message = mActivity.getString(R.string.reset_password_email_not_verified);
		} else if (text.equals(EMAIL_NOT_FOUND)) {
			message = mActivity.getString(R.string.reset_password_wrong_username);
		} else if (text.equals(USER_DONT_EXISTS)) {
			message = mActivity.getString(R.string.reset_password_wrong_username);
		} else {
			message = mActivity.getString(R.string.tt_unspecified_error);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(message);
		builder.setPositiveButton(mActivity.getString(R.string.tt_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface pDialog, final int pId) {
				// Only "0" and "1" close the fragment; for the other codes tapping OK closes just
				// the alert.
				if (text.equals(ERROR)) {
					dismiss();
				}
				if (text.equals(PASSWORD_RESET)) {
					dismiss();
				}
				if (text.equals(EMAIL_NOT_FOUND) || text.equals(USER_DONT_EXISTS)) {
				}
			}

		});
		builder.show();
	}

	public void showProgressDialog() {

		// Needs the fragment to be attached, since both the dialog and its message come from
		// getActivity().
		progress = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage(getActivity().getString(R.string.tt_pleasewait));
		progress.show();
	}

	public void removeProgressDialog() {

		// Dismisses only the most recently created progress dialog.
		if (progress != null) {
			progress.dismiss();
		}
	}

}
