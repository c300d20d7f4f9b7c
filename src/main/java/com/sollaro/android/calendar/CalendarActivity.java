/*
 * Hosts the economic calendar screen by placing a single CalendarFragment under the tag "Calendar"
 * and forwarding onboarding-close callbacks to it, while dialog-close callbacks are accepted and
 * ignored.
 */
package com.sollaro.android.calendar;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sollaro.android.TTActivity;
import com.sollaro.android.onboarding.MyDialogCloseListener;

public class CalendarActivity extends TTActivity implements MyDialogCloseListener
{
    public static int FROM_APP = 0;
    public static int FROM_NOTIFICATION = 1;
    private CalendarFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Looking up the tag first reuses a fragment the manager already holds, such as after
        // recreation, instead of building a new one.
        fragment = (CalendarFragment) getSupportFragmentManager().findFragmentByTag("Calendar");
        if(fragment == null)
            fragment = CalendarFragment.newInstance();
        replaceFragment(fragment,false,"Calendar");

    }

    @Override
    public void handleOnBoardingClose() {
        fragment.handleOnBoardingClose();
    }

    @Override
    public void handleDialogClose(DialogInterface dialog, Activity activity, String fragmentTag) {

    }
}
