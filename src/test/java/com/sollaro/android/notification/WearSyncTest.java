package com.sollaro.android.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.wearable.DataMap;
import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.market.SymbolsChoiceListDialogFragment;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.stubs.google.WearableStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;

/** What the app puts on the Wear data layer for a paired watch. */
@RunWith(RobolectricTestRunner.class)
public class WearSyncTest {

    @Before
    public void pairedWatch() throws Exception {
        NotifyHost.reset();
        // The watch is paired before any start, so the start already has a watch to sync to.
        WearableStandIn.pairWatch("Galaxy Watch");
        AppHost.backend();
    }

    @After
    public void englishAgain() throws Exception {
        // Undoes the language test's switch so that later tests run in English; this happens
        // before the device reset.
        GlobalSettings.setCurrentLocaleSettings(RuntimeEnvironment.getApplication(), Locale.ENGLISH, true);
        NotifyHost.reset();
    }

    private static DataMap item(String path) {
        AppHost.idleUntil(() -> WearableStandIn.item(path) != null, 10000);
        return WearableStandIn.item(path);
    }

    /** A start sends the user's token, the language, the visible symbols and the list orders to the watch. */
    @Test
    public void startSyncsEverythingToTheWatch() {
        // a user who logged in during an earlier session: the start logs in again with the stored password
        TTPreferenceManager.getPreferences().putString("storedUsername", "demo@sollaro.example");
        TTPreferenceManager.getPreferences().putString("storedPassword", "demo1234");
        // Committing the stored credentials before the start makes the start log in again, which
        // fills user_token.
        TTPreferenceManager.getPreferences().commit();
        AppHost.start();
        String userToken = TTPreferenceManager.getPreferences().getString("user_token", "");
        // A non-empty token shows that the login went through before the watch item is compared
        // with it.
        assertFalse(userToken.isEmpty());
        assertEquals(userToken, item("/stockmarkets/auth").getString("UserToken"));
        assertEquals("en", item("/stockmarkets/preferences").getString("Language"));
        // Only the presence of these three items is checked, not their contents.
        for (String path : new String[]{"/visibleSymbols", "/watchlists", "/portfolios"}) {
            assertNotNull(path, item(path));
        }
    }

    /** A new app language is sent to the watch. */
    @Test
    public void languageChangeSendsThePreferencesToTheWatch() throws Exception {
        Activity first = AppHost.start();
        first.findViewById(R.id.mainMenuImageView).performClick();
        first.findViewById(R.id.tt_settings).performClick();
        // The settings screen exists only as a recorded intent, so the test builds that activity
        // itself from the intent's class name and runs it through setup.
        Intent intent = shadowOf(first).getNextStartedActivity();
        FragmentActivity settings = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settings.findViewById(R.id.tt_Language_text).performClick();
        AppHost.idleUntil(() -> false, 100);
        // The language chooser is a dialog fragment found by its tag; its list rows are built
        // through the adapter and clicked directly.
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("LanguageSettingsFragment");
        ListView list = dialog.getDialog().findViewById(R.id.language_list);
        // Row 1 is picked, and the assertion expects the preferences item on the watch to switch
        // to de within 10000.
        list.getAdapter().getView(1, null, list).performClick();
        assertTrue(AppHost.idleUntil(() -> "de".equals(WearableStandIn.item("/stockmarkets/preferences").getString("Language")), 10000));
    }

    /** A changed choice of market symbols is sent to the watch as the visible symbols. */
    @Test
    public void symbolChoiceSendsTheVisibleSymbolsToTheWatch() {
        FragmentActivity market = (FragmentActivity) AppHost.start();
        // passFirstStart must run before the market screen's edit icon can be reached, and the
        // icon appears only after loading, hence the wait.
        AppHost.passFirstStart(market);
        AppHost.idleUntil(() -> market.findViewById(R.id.tt_editImageView) != null, 10000);
        market.findViewById(R.id.tt_editImageView).performClick();
        AppHost.idleUntil(() -> false, 200);
        SymbolsChoiceListDialogFragment dialog = (SymbolsChoiceListDialogFragment)
                market.getSupportFragmentManager().findFragmentByTag("edit_page_symbols_list");
        ListView list = dialog.getView().findViewById(R.id.tt_symbolChoiceListView);
        // The symbol list fills from the backend; it needs more than two rows before row 1 is
        // toggled, and the wait allows up to 20000.
        assertTrue(AppHost.idleUntil(() -> list.getChildCount() > 2, 20000));
        list.getChildAt(1).findViewById(R.id.tt_checkBox).performClick();
        // The choice is read back only after the dialog is dismissed and the app has had time to
        // act on it.
        dialog.dismiss();
        AppHost.idleUntil(() -> false, 500);

        // The English-key preference holds the chosen symbols joined by two underscores, so A__B
        // splits into [A, B]; that list must equal the watch item's list, in the same order.
        String visible = TTPreferenceManager.getPreferences().getString("visibleMarketOverview_en", "");
        assertFalse(visible.isEmpty());
        assertEquals(Arrays.asList(visible.split("__")), item("/visibleSymbols").getStringArrayList("visibleOverviewKey"));
    }
}
