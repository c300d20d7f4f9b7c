/*
 * Shows multi-line long toasts, an error dialog with one OK button, and toasts limited to
 * non-GOOGLE builds. The last toast is held in a static field so each new show() first cancels the
 * previous one.
 */
package com.sollaro.android.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;

public class TTAlert {
	
	private static Toast t;

	public static void show(Context context, String text) {
		if (context == null) {
			return;
		}
		// The cancel runs before the blank check, so blank text clears the current toast without
		// showing a new one.
		if (t != null) {
			t.cancel();
		}
		if (text.trim().isEmpty()) {
			return;
		}
		try {
			t = Toast.makeText(context, text, Toast.LENGTH_LONG);
			// Text toasts of apps targeting Android 11 and newer have no view to widen.
			TextView v = t.getView() == null ? null : (TextView) t.getView().findViewById(android.R.id.message);
			if( v != null) 
				{
					v.setSingleLine(false);
					v.setMaxLines(5);
					// Widens the toast text to the full screen width so up to five lines can wrap.
					v.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
				}
			t.show();
		} catch (Exception e) {}
	}
	
	public static void showErrorDialog(Context activity, int messageId) {
		if (activity == null) {
			return;
		}
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setTitle(R.string.tt_error)
		.setMessage(messageId)
		.setPositiveButton(R.string.tt_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int w) {
				dialog.dismiss();
			}
		});
		AlertDialog d = b.create();
		d.show();
		
	}

	public static void showInDebug(Context context, String text) {
		// GOOGLE builds show nothing; other build types show the toast.
		if (SollaRoStartActivity.BUILD_TYPE == SollaRoStartActivity.BuildType.GOOGLE) {
			return;
		}
		if (text.trim().isEmpty()) {
			return;
		}
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
