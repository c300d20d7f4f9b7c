/*
 * Handles the notification permission for one activity. The rationale dialog is shown at most once
 * per install, tracked by a boolean in TTPreferenceManager. The system request is made when the
 * dialog closes through askForPermission.
 */
package com.sollaro.android.broadcastgcm;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sollaro.android.util.TTPreferenceManager;

public class NotificationsRuntimePermission {
    /**
     * Delivered back to the activity's permission result callback to identify this request.
     */
    public static final int NOTIFICATIONS_PERMISSION_REQUEST_CODE = 100;
    /**
     * Preference key recording that the rationale dialog was already shown.
     */
    public static final String NOTIFICATIONS_PERMISSION_RATIONALE_DIALOG_DISPLAYED = "notifications_permission_rationale";
    Activity activity;

    public NotificationsRuntimePermission(Activity activity) {
        this.activity = activity;
    }

    public void showNotificationsRationaleOnBoardingDialog() {
        // The flag is stored right after the dialog is created, not after the user reads it. A
        // dialog closed at once still counts as shown. Later calls do nothing while the permission
        // stays denied.
        if(ContextCompat.checkSelfPermission(activity.getBaseContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED
                && !TTPreferenceManager.getPreferences().getBoolean(NOTIFICATIONS_PERMISSION_RATIONALE_DIALOG_DISPLAYED, false)) {
            new NotificationsRationaleOnboardingDialog(activity);

            TTPreferenceManager sharedPreferences = TTPreferenceManager.getPreferences();
            sharedPreferences.putBoolean(NOTIFICATIONS_PERMISSION_RATIONALE_DIALOG_DISPLAYED, true);
            sharedPreferences.commit();
        }
    }

    public void askForPermission() {
        // Skips the request once granted, so a second dialog close cannot reprompt.
        if(ContextCompat.checkSelfPermission(activity.getBaseContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    NOTIFICATIONS_PERMISSION_REQUEST_CODE);

        }
    }
}
