/*
 * Each test launches the app through AppHost and checks the screen it ends on. AppHost.backend()
 * starts the backend again when an earlier test has stopped it, so the tests need no fixed order.
 */
package com.sollaro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.customcomponents.TTPagerAdapter;
import com.sollaro.android.details.SymbolDetailsActivity;
import com.sollaro.android.market.MarketActivity;
import com.sollaro.android.market.views.MarketView;
import com.sollaro.stubs.backend.QuotesArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The app's start shows the market overview with the stand-in's data, or falls back when it is down. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheOverviewWithTheBackendsPrices() throws Exception {
        // The index's entry is read from the backend's store, so the expected row comes from the
        // data the backend serves.
        Map<String, String> dow = AppHost.backend().store.market.find("INDU");
        Activity activity = AppHost.start();

        assertTrue(activity instanceof MarketActivity);
        ViewPager pager = activity.findViewById(R.id.tt_pager);
        // Page 0 of the pager holds the overview list, and the test waits for its adapter before
        // reading rows.
        ListView overview = ((MarketView) ((TTPagerAdapter) pager.getAdapter()).getPage(0)).listView;
        assertTrue(AppHost.idleUntil(() -> overview.getAdapter() != null, 20000));
        // The change is written with its sign, two decimals and a percent sign, using Locale.US
        // for the '.': 1.234 gives "+1.23%" and -0.5 gives "-0.50%". The row must show exactly the
        // short name and this text, in that order.
        String performance = String.format(Locale.US, "%+.2f%%", QuotesArea.changePercent(dow));
        assertTrue(AppHost.listRows(overview).contains(Arrays.asList(dow.get("shortName"), performance)));
    }

    @Test
    public void withTheBackendDownTheBundledConfigurationIsUsedAndTheErrorShown() {
        // With the backend stopped before the launch, the config comes from the bundled copy,
        // which must list 9 overview symbols, and the network error must appear as a toast.
        AppHost.stopBackend();
        Activity activity = AppHost.start();

        assertTrue(activity instanceof MarketActivity);
        assertEquals(9, TTConfig.getInstance().marketOverviewList.getSymbolsCount());
        String error = activity.getString(R.string.tt_network_not_available);
        assertTrue(AppHost.idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()), 20000));
        List<String> texts = AppHost.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.contains(activity.getString(R.string.tt_marketoverview)));
    }

    @Test
    public void theStartScreenIsDestroyedAfterOpeningTheFirstScreen() throws Exception {
        // fault: onDestroy called super.onDestroy() twice, so destroying the finished start activity threw
        AppHost.backend();
        // Builds the start activity directly, in the same order start() uses, so the test keeps
        // its controller for destroying it later.
        AppHost.freshProcess();
        AppHost.bootDevice();
        ActivityController<SollaRoStartActivity> start = Robolectric.buildActivity(SollaRoStartActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // The start activity finishes itself once it has opened the first screen.
        assertTrue(AppHost.idleUntil(() -> start.get().isFinishing(), 20000));

        // Destroying through the controller must not throw and must leave the activity destroyed.
        start.pause().stop().destroy();
        assertTrue(start.get().isDestroyed());
    }

    @Test
    public void aLinkEndingWithTheSymbolOpensItsDetails() throws Exception {
        // fault: a tts- part at the link's end (no '&' after it) made substring throw, and the link opened nothing
        String name = AppHost.backend().store.market.find("tts-1").get("name");
        // The link's last part is the symbol with nothing after it, and start() follows the
        // activity the start screen opens.
        Activity details = AppHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("sollaro://tts-1")));

        assertTrue(details instanceof SymbolDetailsActivity);
        assertTrue(AppHost.idleUntil(() -> AppHost.visibleTexts(details.getWindow().getDecorView()).contains(name), 20000));
    }
}
