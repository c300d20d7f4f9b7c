package com.sollaro.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.push.PushManagerService;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTPreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * ST11: on a 10-inch tablet the settings are a page of the start screen, with the choice whether the app turns
 * with the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class TabletSettingsTest {

    /** The next test's process is a phone's again. */
    @After
    public void phoneAgain() {
        SollaRoStartActivity.is10inchTablet = false;
        GlobalSettings.tabletRotationEnabled = true;
    }

    @Test
    public void rotationCanBeTurnedOffAndTheAppStartsAgain() throws Exception {
        AppHost.backend();
        AppHost.freshProcess();
        AppHost.bootDevice();
        // the device's part: the tablet's start screen binds the app's push service (real-time quotes are off)
        PushManagerService push = Robolectric.buildService(PushManagerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PushManagerService.class), push.onBind(new Intent()));
        TTPreferenceManager.getPreferences(RuntimeEnvironment.getApplication()).putInt("pushMode", 1);
        TTPreferenceManager.getPreferences(RuntimeEnvironment.getApplication()).commit();
        SollaRoStartActivity start = Robolectric.buildActivity(SollaRoStartActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        AppHost.idleUntil(() -> start.getSupportFragmentManager().findFragmentByTag("Markets") != null, 20000);

        start.findViewById(R.id.tt_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox rotation = start.findViewById(R.id.tt_checkBoxTabletRotation);
        assertTrue(rotation.isShown());
        assertTrue(rotation.isChecked());
        start.findViewById(R.id.tt_textViewTabletRotation).performClick();
        assertFalse(GlobalSettings.tabletRotationEnabled);
        assertFalse(rotation.isChecked());
        assertFalse(TTPreferenceManager.getPreferences(start).getBoolean("TABLET_ROTATION_ENABLED", true));
        Intent restart = shadowOf(start).getNextStartedActivity();
        assertEquals(SollaRoStartActivity.class.getName(), restart.getComponent().getClassName());
    }
}
