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
 * Analytics (AN1): the app's own actions go to the data collection URL in zips of five, screens to Matomo.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void startSettingsViewAndChangesArePostedAsOneZipOfFive() throws Exception {
        Store store = AppHost.backend().store;
        int before = store.collectedActions.size();
        ActivityController<? extends Activity> controller = SettingsScreenTest.open(9);
        Activity settings = controller.get();
        settings.findViewById(R.id.tt_RowDisable).performClick();
        settings.findViewById(R.id.tt_RowOnlyWiFi).performClick();
        assertEquals(before, store.collectedActions.size());
        settings.findViewById(R.id.tt_trWatchlists).performClick();
        AppHost.idleUntil(() -> store.collectedActions.size() >= before + 5, 5000);

        List<String> posted = store.collectedActions.subList(before, store.collectedActions.size());
        assertEquals(5, posted.size());
        assertTrue(posted.get(0), posted.get(0).matches("\\{\"sourceId\":\"SollaRoStartActivity\",\"published\": \"\\d{4}-\\d\\d-\\d\\dT[0-9:.]+\",.*\"verb\":\"start\"}"));
        assertTrue(posted.get(0).contains("\"deviceId\": \"5a3f0c9e7d21b846\""));
        assertTrue(posted.get(1), posted.get(1).endsWith("\"verb\":\"view\",\"context\":{\"objectType\":\"page\",\"id\":\"Settings\"}}"));
        assertTrue(posted.get(2), posted.get(2).endsWith("\"verb\":\"change\",\"object\":{\"objectType\":\"Settings\",\"id\":\"push\",\"newValue\":\"disable\"}}"));
        assertTrue(posted.get(3).contains("\"newValue\":\"onlywifi\""));
        assertTrue(posted.get(4).contains("\"id\":\"startupScreen\",\"newValue\":\"watchlists\""));
    }

    @Test
    public void aScreenIsTrackedOnceWhileItStaysTheLastOne() throws Exception {
        ActivityController<? extends Activity> controller = SettingsScreenTest.open(9);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        List<Map<String, String>> hits = ((SollaroGlobal) controller.get().getApplication()).getMatomoTracker().getHits();
        long settingsHits = hits.stream().filter(hit -> "/StockMarketsSettings/".equals(hit.get("action_name"))).count();
        assertEquals(1, settingsHits);
        Map<String, String> hit = hits.stream().filter(h -> "/StockMarketsSettings/".equals(h.get("action_name"))).findFirst().get();
        assertEquals("free_anon", hit.get("dimension3"));
        assertEquals("16", hit.get("idsite"));
    }
}
