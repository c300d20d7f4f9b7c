/*
 * Runs the app's startup sequence. doInBackground authenticates; a result of 1 also registers the
 * push token and shows a logged-in toast. It then sends the start action and returns the login
 * result, or -2 if anything throws. onPostExecute, on the UI thread, finishes the activity on -2.
 * Otherwise it sets up the fragments (tablet layout first) and checks the launch source in order:
 * alert notification, widget, breaking news, deep link.
 */
package com.sollaro.android;

import android.content.res.Configuration;

import com.sollaro.android.broadcastgcm.serviceregistration.TokenServiceFactory;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datamining.ADS;
import com.sollaro.android.datamining.Action;
import com.sollaro.android.login.Authentication;
import com.sollaro.android.model.User;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.NetworkConnectionUtil;
import com.sollaro.android.util.Once;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.util.Locale;

/**
 * Startup task: runs the authentication, push registration and start tracking, then sets up the first screens
 */
public class SplashScreenAsyncTask extends TTAsyncTask<Void, Void, Integer> {

    /**
     * Reference to the SollaRoStartActivity
     */
    private final SollaRoStartActivity mSollaRoStartActivity;
    /**
     * Stays -1 until authentication returns; only the value 1 triggers push registration and the
     * toast.
     */
    private int loginResult = -1;

    /**
     * Static, and set true whenever a task is constructed.
     */
    public static boolean appStartedRegulary;

    public SplashScreenAsyncTask(SollaRoStartActivity sollaRoStartActivity) {
        this.mSollaRoStartActivity = sollaRoStartActivity;
        // The deep-linking flag is set at construction, before doInBackground can run.
        mSollaRoStartActivity.setDeepLinkingFlag();
        appStartedRegulary = true;
    }

    @Override
    protected Integer doInBackground(Void... params) {

        try {
            // First checks if the user is logged in.
            Authentication authentication = new Authentication();
            loginResult = authentication.doTheAuthentication(mSollaRoStartActivity);
            if (loginResult == 1) {
                TokenServiceFactory.sendRegistrationToServer(mSollaRoStartActivity);
                userInitialized();
            }
            //send start action to server
            Once.doItOnce(mSollaRoStartActivity.getApplicationContext());
            ADS.send(mSollaRoStartActivity, Action.buildAppStartAction("SollaRoStartActivity"));

            //Re-check a few times whether the locale language settings are applied
            int num = 0;
            // Nothing in the loop changes either language, so while they differ it just counts:
            // num goes 0, 1, 2, 3, and the fourth check breaks. When they match it exits at once.
            while (!Locale.getDefault().getLanguage().equals(GlobalSettings.getCurrentLanguageSettingsString(mSollaRoStartActivity.getApplicationContext()))) {
                if (num >= 3) {
                    // Should escape the loop
                    break;
                }
                num++;
            }
            return loginResult;
        } catch (Exception e) {
            TTHandledException.action(this.getClass().getName() + " doInBackground", e);
            // -2 marks failure, distinct from the initial -1 and from real login results.
            return -2;
        }
    }

    @Override
    protected void onPostExecute(Integer authenticationResult) {
        super.onPostExecute(authenticationResult);

        // On failure the start activity closes without any screen setup.
        if (authenticationResult == -2) {
            mSollaRoStartActivity.finish();
            return;
        }

        if (SollaRoStartActivity.showSplashScreen) {
            SollaRoStartActivity.showSplashScreen = false;
        }

        // 10-inch tablets get the tt_start layout and custom menu before the first fragment; in
        // landscape a second fragment is added.
        if (SollaRoStartActivity.is10inchTablet) {
            mSollaRoStartActivity.setContentView(R.layout.tt_start);
            //Set the custom menu for 10 inch tablet
            mSollaRoStartActivity.setNavigationMenu();
        }
        mSollaRoStartActivity.initFirstFragment();

        //additional check for landscape orientation
        if (SollaRoStartActivity.is10inchTablet &&
                mSollaRoStartActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mSollaRoStartActivity.initSecondFragment();
        }

        // A start from an alert notification returns early, skipping the widget, breaking-news and
        // deep-link checks.
        if (mSollaRoStartActivity.checkIfAppStartedFromAlertNotification()) {
            return;
        }

        mSollaRoStartActivity.checkIfAppIsStartedFromWidget();

        mSollaRoStartActivity.checkIfAppIsStartedFromBreakingTheNews();

        mSollaRoStartActivity.checkDeepLinking();
    }

    /**
     * Shows the logged-in toast for the current user
     */
    public void userInitialized() {
        // Called from doInBackground, so the toast is posted via toastOnUIThread. "{1}" in
        // tt_logged_in becomes the user name. No toast appears when offline or when deep-linking,
        // and exceptions are logged, not thrown.
        try {
            User user = GlobalSettings.getCurrentUser();
            if (user != null) {
                // Toast only when online and not started by deep linking
                if ((mSollaRoStartActivity != null) && (NetworkConnectionUtil.isOnline(mSollaRoStartActivity))) {
                    String loggedInText = mSollaRoStartActivity.getString(R.string.tt_logged_in).replace("{1}", user.userName);
                    if (!SollaRoStartActivity.isDeepLinking) {
                        Util.toastOnUIThread(loggedInText, mSollaRoStartActivity);
                    }
                }
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " userInitialized", e);
        }
    }
}
