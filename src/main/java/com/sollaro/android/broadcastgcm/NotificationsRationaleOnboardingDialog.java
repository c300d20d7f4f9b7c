/*
 * Shows a one-button dialog as soon as it is constructed, explaining why notifications are wanted.
 * When the dialog stops, after OK, back or an outside touch, it starts the system notification
 * permission request on Android 13 and later. Size depends on TTActivity.is10inchTablet. Other
 * devices get a full-screen window in onCreate. A 10-inch tablet in landscape gets a width set
 * after show(), and other tablet cases keep the default window size.
 */
package com.sollaro.android.broadcastgcm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;

public class NotificationsRationaleOnboardingDialog {
    /**
     * Built and shown once in the constructor; the OK listener dismisses this same instance.
     */
    private final Dialog notificationsRationaleDialog;

    public NotificationsRationaleOnboardingDialog(Activity activity) {
        notificationsRationaleDialog = new Dialog(activity) {

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.notifications_rationale_dialog);

                // onCreate runs during the first show(), so this full-screen size applies before
                // the dialog appears.
                if(!TTActivity.is10inchTablet) {
                    Window window = getWindow();
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }

                setListeners();
            }

            @Override
            protected void onStop() {
                super.onStop();
                // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices
                // skip the request. Putting it in onStop means it follows any way of closing the
                // dialog.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    NotificationsRuntimePermission notificationsRuntimePermission = new NotificationsRuntimePermission(activity);
                    notificationsRuntimePermission.askForPermission();
                }
            }

            private void setListeners() {
                ((Button)findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notificationsRationaleDialog.dismiss();
                    }
                });
            }
        };
        // Cancel by back or outside touch still leads to onStop, so the permission request is made
        // either way.
        notificationsRationaleDialog.setCancelable(true);
        notificationsRationaleDialog.show();

        // Runs after show() so onCreate has already run and this width is not overwritten.
        // Example: a display 2560 px wide gives a dialog 1152 px wide.
        if(TTActivity.is10inchTablet && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(notificationsRationaleDialog.getWindow().getAttributes());

            DisplayMetrics outMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(outMetrics);

            layoutParams.width = (int) (outMetrics.widthPixels * 0.45f);
            notificationsRationaleDialog.getWindow().setAttributes(layoutParams);
        }
    }
}
