/*
 * Drives the app's start screen in Robolectric under a landscape tablet configuration. startTablet
 * prepares the backend, the process and the device, binds the push service that the start screen
 * uses, and waits for the "Markets" fragment. The first test checks the menu and both panes, then
 * taps the calendar. The second test switches rotation off from the settings page and expects a
 * restart. The After hook resets two statics, because they outlive a test in the same JVM.
 */
package com.sollaro.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.calendar.CalendarFragment;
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

import java.util.Arrays;

/**
 * On a 10-inch tablet the start screen holds the app's menu and its pages side by side. The settings are
 * one of its pages, with the choice whether the app turns with the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class TabletSettingsTest {

    /** The next test's process is a phone's again. */
    @After
    public void phoneAgain() {
        // Without this reset, a later test in the same JVM would keep whatever value this test's
        // run left in the static.
        SollaRoStartActivity.is10inchTablet = false;
        // The rotation test switches this flag off, so it is set back before the next test starts.
        GlobalSettings.tabletRotationEnabled = true;
    }

    /**
     * The order matters: the backend, the fresh process and the device come first, and the binding
     * and the preferences are set before the activity is built, because setup() runs onCreate
     * through onResume at once.
     */
    private static SollaRoStartActivity startTablet() throws Exception {
        AppHost.backend();
        AppHost.freshProcess();
        AppHost.bootDevice();
        // the device's part: the tablet's start screen binds the app's push service (real-time quotes are off)
        PushManagerService push = Robolectric.buildService(PushManagerService.class).create().get();
        // Robolectric hands a binder to bindService only for components registered here, so the
        // start screen gets the onBind result of a real PushManagerService instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PushManagerService.class), push.onBind(new Intent()));
        // The value is written and committed before the activity is built, so the start screen
        // reads pushMode 1 during setup().
        TTPreferenceManager.getPreferences(RuntimeEnvironment.getApplication()).putInt("pushMode", 1);
        TTPreferenceManager.getPreferences(RuntimeEnvironment.getApplication()).commit();
        SollaRoStartActivity start = Robolectric.buildActivity(SollaRoStartActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The test waits up to the 20000 limit passed to idleUntil; its result is ignored here
        // because each test checks its panes itself.
        AppHost.idleUntil(() -> start.getSupportFragmentManager().findFragmentByTag("Markets") != null, 20000);
        return start;
    }

    /** The rows the lists under a view have laid out on screen. */
    private static int shownRows(View view) {
        // A hidden or unmeasured view counts as zero rows, so a container that has not been laid
        // out yet gives 0.
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return 0;
        }
        int rows = 0;
        // The method recurses through view groups, but inside a ListView it counts each child with
        // positive height as one row. For example, a list with three measured children and one
        // child of height 0 gives 3.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            rows += view instanceof ListView ? (child.getHeight() > 0 ? 1 : 0) : shownRows(child);
        }
        return rows;
    }

    @Test
    public void startShowsTheMenuAndTheMarketsAndNewsPanes() throws Exception {
        SollaRoStartActivity start = startTablet();
        View markets = start.findViewById(R.id.fragmentContainer);
        View news = start.findViewById(R.id.fragmentContainer2);
        assertTrue(AppHost.idleUntil(() -> shownRows(markets) > 0 && shownRows(news) > 0, 20000));
        View calendar = start.findViewById(R.id.tt_calendar);
        assertTrue(calendar.isShown() && calendar.getHeight() > 0);
        assertTrue(AppHost.visibleTexts(start.findViewById(R.id.appMenuContainer)).containsAll(Arrays.asList(
                start.getString(R.string.tt_marketoverview), start.getString(R.string.tt_economic_calendar_header),
                start.getString(R.string.tt_settings), start.getString(R.string.tt_login))));

        // The wait below passes only when the first container holds a CalendarFragment and still
        // shows rows, so the calendar takes over the markets pane itself.
        calendar.performClick();
        assertTrue(AppHost.idleUntil(() -> start.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof CalendarFragment
                && shownRows(markets) > 0, 20000));
    }

    @Test
    public void rotationCanBeTurnedOffAndTheAppStartsAgain() throws Exception {
        SollaRoStartActivity start = startTablet();
        // Idling the main looper runs the pending fragment transaction, so the rotation check box
        // exists when it is looked up.
        start.findViewById(R.id.tt_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox rotation = start.findViewById(R.id.tt_checkBoxTabletRotation);
        assertTrue(rotation.isShown());
        assertTrue(rotation.isChecked());
        // The label is clicked, not the box, and the asserts show that this one click toggles the
        // box, the global flag and the stored TABLET_ROTATION_ENABLED value.
        start.findViewById(R.id.tt_textViewTabletRotation).performClick();
        assertFalse(GlobalSettings.tabletRotationEnabled);
        assertFalse(rotation.isChecked());
        assertFalse(TTPreferenceManager.getPreferences(start).getBoolean("TABLET_ROTATION_ENABLED", true));
        Intent restart = shadowOf(start).getNextStartedActivity();
        assertEquals(SollaRoStartActivity.class.getName(), restart.getComponent().getClassName());
    }
}
