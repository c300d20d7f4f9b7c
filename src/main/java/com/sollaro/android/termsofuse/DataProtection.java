/*
 * Shows the data protection policy in a cancelable dialog. The dialog reuses the terms-of-use
 * layout, loads the policy into its WebView and hides the accept and cancel buttons. All the work
 * happens in the constructor, which shows the dialog at once. The back key is then the only way to
 * close it.
 */
package com.sollaro.android.termsofuse;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.util.GlobalSettings;

public class DataProtection {

	public Dialog dataProtectionDialog;

	public DataProtection(final TTActivity activity) {
		//remove title bar
		dataProtectionDialog = new Dialog(activity){
			// requestWindowFeature must run before setContentView, or the window feature can no
			// longer be changed.
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				this.requestWindowFeature(Window.FEATURE_NO_TITLE);
				this.setContentView(R.layout.tt_accept_user_terms_dialog);
				//make dialog cover the whole screen
				if(!(TTActivity.is10inchTablet)){
					// On phones and smaller tablets the dialog fills the screen. 10-inch tablets
					// keep the default size here and are resized after show().
					this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				}
			};
		};
		dataProtectionDialog.setCancelable(true);
		// show() triggers onCreate, which sets the content view. Views are looked up only after
		// this call, because findViewById would find nothing earlier.
		dataProtectionDialog.show();

		if(TTActivity.is10inchTablet) {
			final int configOrientation = activity.getResources().getConfiguration().orientation;
			if(configOrientation == Configuration.ORIENTATION_LANDSCAPE){
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.copyFrom(dataProtectionDialog.getWindow().getAttributes());
				DisplayMetrics metrics = new DisplayMetrics();
				((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
				// On a 10-inch tablet in landscape, the width becomes 45% of the display width,
				// truncated. For example, 1920 px gives 864 px. Portrait keeps the default dialog
				// width.
				params.width = (int)((float)metrics.widthPixels * 0.45F);
				dataProtectionDialog.getWindow().setAttributes(params);
			}
		}
		final TextView termsOfUseTextView = (TextView) dataProtectionDialog.findViewById(R.id.tt_releaseNotesTitle);
		termsOfUseTextView.setText(R.string.data_protection_policy);
		final WebView webview = (WebView)dataProtectionDialog.findViewById(R.id.adview);
		webview.setVerticalScrollBarEnabled(true);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(true);
		webview.setBackgroundColor(activity.getResources().getColor(R.color.terms_of_use_background_color));

		// The URL comes from a string resource, with the "__LANGUAGE_HOLDER__" placeholder swapped
		// for the current terms-of-use language code.
		webview.loadUrl(activity.getString(R.string.data_protection_policy_url).
				replace("__LANGUAGE_HOLDER__", GlobalSettings.getCurrentLanguageCodeForTermsOfUse(activity)));

		final Button cancelButton = (Button) dataProtectionDialog.findViewById(R.id.btn_cancel);
		final Button acceptButton = (Button) dataProtectionDialog.findViewById(R.id.btn_accept);
		// With both buttons gone, setCancelable(true) is what still lets the user close the
		// dialog.
		cancelButton.setVisibility(View.GONE);
		acceptButton.setVisibility(View.GONE);
	}
}
