/*
 * Shows the onboarding dialog once, on a start where the stored done flag is still false. If the
 * flag is set, the constructor only hands orientation back to the user's setting on devices other
 * than 10-inch tablets. Otherwise it first dismisses the rating helper's dialogs, then shows the
 * dialog.
 */
package com.sollaro.android.onboarding;

import android.content.pm.ActivityInfo;

import androidx.fragment.app.FragmentManager;

import com.sollaro.android.TTActivity;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.rateapp.RateApp;
import com.sollaro.android.util.TTPreferenceManager;

public class OnBoarding {

    public static String ON_BOARDING_DONE_KEY = "on_boarding_done";
    public static OnBoardingSettingsDialog onBoardingSettingsDialog;

    public OnBoarding(TTActivity activity, RateApp rateApp) {
        boolean onboardingDone = TTPreferenceManager.getPreferences(activity).getBoolean(OnBoarding.ON_BOARDING_DONE_KEY, false);

        if (onboardingDone) {
            // if we are not on a tablet, let the user's orientation setting apply again after onboarding was shown
            if (!SollaRoStartActivity.is10inchTablet) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
            return;
        }

        if (rateApp != null) {
            // A null rateApp is skipped, so onboarding can be shown without a rating helper.
            rateApp.dismissTheUpadatingDialogs();
        }
        showOnBoarding(activity);
    }

    public void showOnBoarding(TTActivity activity) {
        showOnBoardingDialog(activity);

        // The done flag is written as soon as the dialog is shown, not when it closes, so
        // onboarding is not repeated on a later start even if it was left unfinished.
        TTPreferenceManager.getPreferences(activity).putBoolean(OnBoarding.ON_BOARDING_DONE_KEY, true);
        TTPreferenceManager.getPreferences(activity).commit();
    }

    private void showOnBoardingDialog(TTActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        OnBoardingDialog onBoardingDialog = OnBoardingDialog.newInstance();
        onBoardingDialog.show(fm, "tag");
    }


}
