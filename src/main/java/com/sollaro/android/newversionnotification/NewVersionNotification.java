/*
 * Decides at startup, from stored preferences, whether to show the terms of use, a release-notes
 * dialog for a newly installed version, or nothing. The constructor does all the work: it checks
 * the terms-of-use flags, then compares the installed version name with the one saved under
 * RateApp.VERSION_KEY. When the version changed and there is a reason to announce it, it saves the
 * version, reports through PDS and builds the dialog from string resources looked up by name. Both
 * dialogs are kept in public fields so dismissTheUpadatingDialogs can close whichever was opened.
 */
package com.sollaro.android.newversionnotification;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.datamining.PDS;
import com.sollaro.android.rateapp.RateApp;
import com.sollaro.android.termsofuse.TermsOfUse;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;

public class NewVersionNotification {

	String currentVersionString = "";
	String previousVersion = "";
	private Activity activity;
	public Dialog newVersionDialog;
	public TermsOfUse termsOfUse;
	
	public NewVersionNotification(TTActivity activity){
		this.activity = activity;
		currentVersionString = getCurrentVersion();
		// An empty default means no version was ever saved, which the check below treats like a
		// first start.
		previousVersion = TTPreferenceManager.getPreferences(activity).getString(RateApp.VERSION_KEY,"");
		// The rating flag is keyed per version, so rating one version does not suppress the dialog
		// for the next one.
		boolean ratingDone = TTPreferenceManager.getPreferences(activity).getBoolean(RateApp.RATING_DONE_KEY+currentVersionString, false);
		int startCount = TTPreferenceManager.getPreferences(activity).getInt("start_count", -1);
		boolean termsOfUseCanceled = TTPreferenceManager.getPreferences(activity).getBoolean("TERMS_OF_USE_CANCELED_FROM_ON_BOARDING", false);
		// Both terms-of-use branches return before saveCurrentVersion, so the old version stays
		// stored and the release-notes check runs again on a later start once the terms are
		// accepted.
		if(termsOfUseCanceled)
		{
			termsOfUse = new TermsOfUse(activity, 2); //show the dialog with the terms of use.
			return;
		}
		
		boolean accepted = TTPreferenceManager.getPreferences(activity).getBoolean("TERMS_OF_USE_ACCEPTED", false);
		if(!accepted)
		{
			termsOfUse = new TermsOfUse(activity, 2); //show the dialog with the terms of use.
			return;
		}
		
		
		// Any of these means there is nothing to announce, but the version is still saved so the
		// next start compares against it; for example, saved "3.6" with installed "3.6" leads only
		// to the save.
		if((ratingDone || startCount == 1 || previousVersion.equals("") || previousVersion.equals(currentVersionString)) && accepted)
		{	
			saveCurrentVersion(activity);
			return;
		}
		
		boolean isNewVersion = (currentVersionString.equals(previousVersion))?false:true;
		if(isNewVersion)
		{
			// The version is saved before the dialog is shown, so the next start finds equal
			// versions and does not show it again.
			saveCurrentVersion(activity);
			PDS.send(activity);
			showNewVersionDialog();
			
			// Example: going from "3.6" to "3.7" shows only the release notes, while going from
			// "3.4" to "3.7" also opens the terms of use.
			if(currentVersionString.equals("3.7")){
				if(!previousVersion.equals("3.5") && 
						!previousVersion.equals("3.6")){
					termsOfUse = new TermsOfUse(activity, 2); //show the dialog with the terms of use.
				}
			}
		}			
	}
	
	/**
	 * Either field may still be null, depending on which path the constructor took, hence the
	 * checks.
	 */
	public void dismissTheUpadatingDialogs() {
		if (this.newVersionDialog != null)
			this.newVersionDialog.dismiss();
		
		if (this.termsOfUse != null)
			if (this.termsOfUse.termsOfUseDialog != null)
				this.termsOfUse.termsOfUseDialog.dismiss();
		
	}

	private void showNewVersionDialog() {
		String packageName = activity.getPackageName();
		// Resource ids are resolved by name at runtime from the app package, and the "{1}"
		// placeholder in the info text becomes the installed version name.
		String btnTextOK = activity.getString(activity.getResources().getIdentifier("tt_ok", "string", packageName));
		String btnTextRATE= activity.getString(activity.getResources().getIdentifier("tt_rate", "string", packageName));
		String infoTextVersion = activity.getString(activity.getResources().getIdentifier("tt_info_version", "string", packageName)).replace("{1}", getCurrentVersion());
		String titelTxtStr = activity.getString(activity.getResources().getIdentifier("tt_new_version_title", "string", packageName));
		
		newVersionDialog = new Dialog(activity) {
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				// Android requires the no-title feature to be requested before setContentView.
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.tt_version_dialog);
				
				//set the width to full screen size
				if(!TTActivity.is10inchTablet){
					Window window = getWindow();
					window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
				}
			}
		};
		
		// Not cancelable, so the back key does not close it and the OK button is the way out.
		newVersionDialog.setCancelable(false);
		
		// show() runs onCreate, which sets the content view, so every findViewById below must come
		// after it.
		newVersionDialog.show();
		((TextView) newVersionDialog.findViewById(R.id.tt_releaseNotesTitle)).setText(titelTxtStr);
		((TextView) newVersionDialog.findViewById(R.id.tt_versionInfo)).setText(infoTextVersion);
		WebView webview = ((WebView) newVersionDialog.findViewById(R.id.adview));
        webview.setVerticalScrollBarEnabled(true);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(true);
		webview.setBackgroundColor(Color.BLACK);
		webview.loadDataWithBaseURL("",
				getInfoString(packageName), "text/html", "UTF-8", "");
		Button btn = (Button) newVersionDialog.findViewById(R.id.btn_ok);
		btn.setText(btnTextOK);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newVersionDialog.dismiss();
			}
		});
		
		Button btn2 = (Button) newVersionDialog.findViewById(R.id.btn_rate);
		btn2.setText(btnTextRATE);
		// Rating records the done flag for this version but leaves the dialog open.
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				RateApp.callRating(activity);
				versionRatingDone();
			}
		});
		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(newVersionDialog.getWindow().getAttributes());
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;
	}
	
	/**
	 * Builds the release-notes HTML from the string resource named after the version, so "3.7"
	 * becomes "tt_version_3_7". Its marker tokens are replaced by paragraph and span tags, and the
	 * result is wrapped in a page with inline styles. If the resource is missing or any step
	 * throws, the failure is reported and a short plain fallback text is returned.
	 */
	private String getInfoString(String packageName){
		
		try {
			String infoString = "tt_version_"+getCurrentVersion().replace('.', '_');
			infoString = activity.getString(activity.getResources().getIdentifier(infoString, "string", packageName));
			
			infoString = infoString.replaceAll("_BLUE_LINE_START_", "<p>");
			infoString = infoString.replaceAll("_BLUE_LINE_END_", "</p>");			
			infoString = infoString.replaceAll("_WHITE_LINE_START_", "<span>");
			infoString = infoString.replaceAll("_WHITE_LINE_END_", "</span><br>");		
			
			StringBuffer b = new StringBuffer(
					"<html>"+
							"<style type=\"text/css\">"+ 
							" a {color:#dddddd} " +
							" span.left { float: left; font-size:12px; width: auto;} " +
							"span.right { float: right; font-size:12px; width: auto;} " +
							"p {font-size:18px; color:#2b9efc;} " +
							"body {background-color:#000000;color:#FFFFFF;margin-top:5px;padding-top:0px; margin-left:5px; font-size:15px;font-family:Helvetica;} " +
							"</style> " +
							"<meta name='viewport' content='initial-scale=1.0,maximum-scale=10.0'/>" +
							"<body><span class=\"headline\">");
			b.append(infoString);
			b.append("</body></html>");
			return b.toString();
		} catch (Exception e) {
			TTHandledException.action(this.getClass().getName()+" getInfoString ",e);
			return "New version description n/a";
		}
		
	}
	
	/**
	 * Returns an empty string when the package lookup fails, so callers compare against "" in that
	 * case.
	 */
	private String getCurrentVersion()
	{
		String currentVersion="";
		try {
			currentVersion = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			TTHandledException.action(this.getClass().getName()+" getCurrentVersion ",e);
		}
		return currentVersion;
	}
	
	
	/**
	 * Stores the installed version under VERSION_KEY, the value the constructor compares against
	 * on the next start.
	 */
	private void saveCurrentVersion(Context context) {
		String currentVersion = getCurrentVersion();
		TTPreferenceManager.getPreferences(context).remove(RateApp.VERSION_KEY);
		TTPreferenceManager.getPreferences(context).putString(RateApp.VERSION_KEY, currentVersion);
		TTPreferenceManager.getPreferences(context).commit(true);
	}
	
	/**
	 * Marks the installed version as rated, under the same per-version key the constructor reads.
	 */
	private void versionRatingDone()
	{
		TTPreferenceManager.getPreferences(activity).remove(RateApp.RATING_DONE_KEY+getCurrentVersion());
		TTPreferenceManager.getPreferences(activity).putBoolean(RateApp.RATING_DONE_KEY+getCurrentVersion(), true);
		TTPreferenceManager.getPreferences(activity).commit(true);
	}
}
