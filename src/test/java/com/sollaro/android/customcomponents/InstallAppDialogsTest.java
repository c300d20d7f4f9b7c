package com.sollaro.android.customcomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.settings.SettingsScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Our other apps (TTActivity.start*App): an installed one is started, a missing one is offered from the store.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallAppDialogsTest {

    @Test
    public void missingAppsAreOfferedInstalledOnesStarted() throws Exception {
        // The information screen is opened only to get a running TTActivity to call the methods
        // on.
        TTActivity activity = (TTActivity) SettingsScreenTest.open(R.id.tt_information).get();

        activity.startCryptoMarketsApp();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's sollaro_app text view must name the app being offered.
        assertEquals(activity.getString(R.string.download_cryptoMarkets_app), ((TextView) offer.findViewById(R.id.sollaro_app)).getText().toString());
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button dismisses the offer without starting anything.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.startCurrencyConverterApp();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the store page for the package id.
        assertEquals("market://details?id=com.sollaro.android.currencyconverter", shadowOf(activity).getNextStartedActivity().getData().toString());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.sollaro.android.rnews");
        ResolveInfo news = new ResolveInfo();
        news.activityInfo = new ActivityInfo();
        news.activityInfo.packageName = "com.sollaro.android.rnews";
        news.activityInfo.name = "com.sollaro.android.rnews.StartActivity";
        // Registering this ResolveInfo makes the launcher intent resolve, so the app counts as
        // installed.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, news);
        activity.startBreakingTheNewsApp();
        assertEquals("com.sollaro.android.rnews.StartActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The direct start must not add the install fragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("InstallBTNews") == null);
    }
}
