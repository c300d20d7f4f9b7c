/*
 * Shows the terms of use and records acceptance in the app preferences. When the terms are already
 * accepted, the constructor returns without building a dialog, unless it was opened from the
 * information screen. From the information screen it shows a cancelable, read-only copy with the
 * title and buttons hidden. From anywhere else the dialog cannot be cancelled: accept saves the
 * flag and a timestamp and closes the dialog, while cancel shuts the app down.
 * GlobalSettings.termsOfUseShownFlag is set while the dialog is up and cleared by either button.
 */
package com.sollaro.android.termsofuse;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.broadcastgcm.NotificationsRuntimePermission;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.NetworkConnectionUtil;
import com.sollaro.android.util.TTPreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TermsOfUse {

	public Dialog termsOfUseDialog;
	/**
	 * Preference keys: the accepted flag, the acceptance timestamp, and a flag marking that
	 * onboarding was cancelled.
	 */
	public static final String termsOfUseAcceptedKey = "TERMS_OF_USE_ACCEPTED";
    public static final String TERMS_OF_USE_ACCEPTED_DATE = "TERMS_OF_USE_ACCEPTED_DATE";
	public static final String termsOfUseCanceledFromOnBoardingKey = "TERMS_OF_USE_CANCELED_FROM_ON_BOARDING";
	/**
	 * Holds one of the FROM_ constants and decides cancelability, button visibility and whether
	 * the cancel is recorded.
	 */
	private int whereFrom;
	public static final int FROM_ON_BOARDING = 1;
	public static final int FROM_UPDATE_INSTALATION_RATING = 2;
	public static final int FROM_INFORMATION = 3;

	public TermsOfUse(final TTActivity activity, final int whereFrom) {
		this.whereFrom = whereFrom;

		// On this early return termsOfUseDialog stays null, so callers must check it before using
		// it.
		if (whereFrom != FROM_INFORMATION && TTPreferenceManager.getPreferences(activity).getBoolean(termsOfUseAcceptedKey, false)) {
			return;
		}

		//remove title bar
		termsOfUseDialog = new Dialog(activity) {
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				this.requestWindowFeature(Window.FEATURE_NO_TITLE);
				this.setContentView(R.layout.tt_accept_user_terms_dialog);
				//make dialog cover the whole screen
				if (!(TTActivity.is10inchTablet)) {
					this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				}
			}

			;
		};

		//don't allow cancel if the Terms of use was generated from onboarding
        termsOfUseDialog.setCancelable(this.whereFrom == FROM_INFORMATION);
		// show() runs onCreate, which sets the content view. The findViewById calls below depend
		// on it having run.
		termsOfUseDialog.show();

		if (TTActivity.is10inchTablet) {
			final int configOrientation = activity.getResources().getConfiguration().orientation;
			if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.copyFrom(termsOfUseDialog.getWindow().getAttributes());
				DisplayMetrics metrics = new DisplayMetrics();
				((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
				// Landscape 10-inch tablets get 45% of the display width. For example, 2560 px
				// gives 1152 px.
				params.width = (int) ((float) metrics.widthPixels * 0.45F);
				termsOfUseDialog.getWindow().setAttributes(params);
			}
		}

		// Set on every path that shows the dialog. Only the two button handlers reset it.
		GlobalSettings.termsOfUseShownFlag = true;
		final TextView termsOfUseTextView = (TextView) termsOfUseDialog.findViewById(R.id.tt_releaseNotesTitle);
		final WebView webview = (WebView) termsOfUseDialog.findViewById(R.id.adview);
		webview.setVerticalScrollBarEnabled(true);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(true);
		webview.setBackgroundColor(activity.getResources().getColor(R.color.terms_of_use_background_color));

		// -1: no internet connection, load the bundled copy
		if(NetworkConnectionUtil.getConnectionType(activity) == -1) {
			// Offline, the bundled German page is chosen by the device default locale, not the app
			// language setting used for the online URL. Any non-German locale gets tou.html.
			if (Locale.getDefault().getLanguage().equals(Locale.GERMAN.getLanguage()))
				webview.loadUrl("file:///android_asset/tou_de.html");
			else
				webview.loadUrl("file:///android_asset/tou.html");
		}else{
			// Online, the "__LANGUAGE_HOLDER__" placeholder in the URL resource is replaced with
			// the terms-of-use language code.
			webview.loadUrl(activity.getString(R.string.tt_information_urlTerms).
					replace("__LANGUAGE_HOLDER__", GlobalSettings.getCurrentLanguageCodeForTermsOfUse(activity)));
		}

		final Button acceptButton = (Button) termsOfUseDialog.findViewById(R.id.btn_accept);
		acceptButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                GlobalSettings.termsOfUseShownFlag = false;
				TTPreferenceManager settings = TTPreferenceManager.getPreferences(activity);
				// The flag, the timestamp and the removal of the onboarding-cancel marker are
				// staged first and saved together by the commit below.
				settings.putBoolean(termsOfUseAcceptedKey, true);
                settings.putString(TERMS_OF_USE_ACCEPTED_DATE, getCurrentDate());
				settings.remove(termsOfUseCanceledFromOnBoardingKey);

                settings.commit();

                // The dialog is dismissed before the permission rationale so the two dialogs never
                // overlap.
                termsOfUseDialog.dismiss();

                //on Android 13+ show the notifications runtime permission rationale
                if(Build.VERSION.SDK_INT >= 33){
	                new NotificationsRuntimePermission(activity).showNotificationsRationaleOnBoardingDialog();
                }
			}
		});

		final Button cancelButton = (Button) termsOfUseDialog.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only a cancel during onboarding is persisted. A later acceptance removes this
				// marker again.
				if (whereFrom == FROM_ON_BOARDING) {
					TTPreferenceManager settings = TTPreferenceManager.getPreferences(activity);
					settings.putBoolean(termsOfUseCanceledFromOnBoardingKey, true);
					settings.commit(true);
				}
                GlobalSettings.termsOfUseShownFlag = false;
				// The activity shutdown hooks run before System.exit(0), which ends the process,
				// so nothing after that call runs.
				activity.onAppExit();
				activity.onDestroy();
				activity.finish();
				System.exit(0);
			}
		});

		// In information mode the title and both buttons are hidden. The dialog then closes only
		// by cancelling, which setCancelable allowed for this mode.
		if(whereFrom == FROM_INFORMATION){
			acceptButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			termsOfUseTextView.setVisibility(View.GONE);
		}
	}

    /**
     * Formats the current time in the default time zone and locale as "MM-dd-yyyy HH:mm:ss", with
     * a 24-hour clock and month first. This is the string stored under TERMS_OF_USE_ACCEPTED_DATE.
     */
    private String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");

        return dateFormat.format(calendar.getTime());
    }
}
