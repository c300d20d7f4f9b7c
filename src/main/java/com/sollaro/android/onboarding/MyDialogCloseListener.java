/*
 * Callback a host activity implements; GotItDialog calls handleDialogClose with its activity and
 * type when it is dismissed.
 */
package com.sollaro.android.onboarding;

import android.app.Activity;
import android.content.DialogInterface;

public interface MyDialogCloseListener {
    void handleDialogClose(DialogInterface dialog, Activity mActivity, String mDialogType);
    void handleOnBoardingClose();
}
