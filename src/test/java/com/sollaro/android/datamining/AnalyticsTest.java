/*
 * Checks two analytics paths under Robolectric. App actions are read from the backend Store's
 * collectedActions list as JSON records and must arrive in multiples of five. Screen hits are read
 * from the application's Matomo tracker. The first test clicks the push-mode rows ten times, then
 * checks the start record, the device id, the Settings page view and the cycling newValue. The
 * second checks that pausing and resuming the settings screen adds no second hit.
 */
package com.sollaro.android.datamining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.SollaroGlobal;
import com.sollaro.android.settings.SettingsScreenTest;
import com.sollaro.stubs.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

/**
 * Analytics: the app's own actions go to the data collection URL in zips of five, screens to Matomo.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void theAppsActionsArePostedInZipsOfFive() throws Exception {
        Store store = AppHost.backend().store;
        // Records from earlier runs on the same store are skipped by starting after this count.
        int before = store.collectedActions.size();
        Activity settings = SettingsScreenTest.open(R.id.tt_settings).get();
        int opened = store.collectedActions.size();
        int[] rows = {R.id.tt_RowDisable, R.id.tt_RowOnlyWiFi, R.id.tt_RowAlways};
        for (int i = 0; i < 10; i++) {
            // i % 3 cycles disable, onlywifi, always, matching the modes array below.
            settings.findViewById(rows[i % 3]).performClick();
        }
        AppHost.idleUntil(() -> store.collectedActions.size() >= opened + 10, 5000);
        // The extra 300 ms idle lets later posts arrive before the list is read.
        AppHost.idleUntil(() -> false, 300);

        List<String> posted = store.collectedActions.subList(before, store.collectedActions.size());
        // The record count must be a whole number of zips of five.
        assertEquals(0, posted.size() % 5);
        // The first record must be the start action, with a timestamp of the form
        // yyyy-MM-ddThh:mm:ss and verb start.
        assertTrue(posted.get(0), posted.get(0).matches("\\{\"sourceId\":\"SollaRoStartActivity\",\"published\": \"\\d{4}-\\d\\d-\\d\\dT[0-9:.]+\",.*\"verb\":\"start\"}"));
        assertTrue(posted.get(0).contains("\"deviceId\": \"5a3f0c9e7d21b846\""));
        assertTrue(posted.stream().anyMatch(a -> a.endsWith("\"verb\":\"view\",\"context\":{\"objectType\":\"page\",\"id\":\"Settings\"}}")));
        String[] modes = {"disable", "onlywifi", "always"};
        int first = 0;
        // Skips to the first push change; with none, get runs past the end and throws.
        while (!posted.get(first).contains("\"id\":\"push\"")) {
            first++;
        }
        // Stops at the list's end, so only changes already posted are checked, each against the
        // click cycle.
        for (int i = 0; i < 10 && first + i < posted.size(); i++) {
            assertTrue(posted.get(first + i), posted.get(first + i).endsWith(
                    "\"verb\":\"change\",\"object\":{\"objectType\":\"Settings\",\"id\":\"push\",\"newValue\":\"" + modes[i % 3] + "\"}}"));
        }
    }

    @Test
    public void aScreenIsTrackedOnceWhileItStaysTheLastOne() throws Exception {
        ActivityController<? extends Activity> controller = SettingsScreenTest.open(R.id.tt_settings);
        // Pause then resume returns to the same screen, so exactly one settings hit must exist.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        List<Map<String, String>> hits = ((SollaroGlobal) controller.get().getApplication()).getMatomoTracker().getHits();
        long settingsHits = hits.stream().filter(hit -> "/StockMarketsSettings/".equals(hit.get("action_name"))).count();
        assertEquals(1, settingsHits);
        Map<String, String> hit = hits.stream().filter(h -> "/StockMarketsSettings/".equals(h.get("action_name"))).findFirst().get();
        // The hit must carry free_anon in dimension3 and site id 16.
        assertEquals("free_anon", hit.get("dimension3"));
        assertEquals("16", hit.get("idsite"));
    }
}
