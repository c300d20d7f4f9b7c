/*
 * Robolectric tests that drive the market screen's options menu. Each test picks a menu item for
 * one page, then checks which adapter class that page's list now uses and, for the commodities
 * page, the integer stored under its preference key. A PRO login, done by calling the login
 * directly and then sending the finished-login broadcast by hand, unlocks the bid/ask and ISIN
 * views. For a user who is not PRO, choosing bid/ask opens a dialog instead, and tapLink clicks
 * its links by their visible text. The static MarketFragment.callLoginForBidAskHighLow flag set by
 * that dialog is cleared at the end of the test that sets it.
 */
package com.sollaro.android.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.login.LoginActivity;
import com.sollaro.android.login.UsernamePasswordLogin;
import com.sollaro.android.market.listviewadapters.BidAskHighLowViewAdapter;
import com.sollaro.android.market.listviewadapters.BondsInflationAdapter;
import com.sollaro.android.market.listviewadapters.ChangeLastListViewAdapter;
import com.sollaro.android.market.listviewadapters.ChartListViewAdapter;
import com.sollaro.android.market.listviewadapters.ExtraLargeFontViewAdapter;
import com.sollaro.android.market.listviewadapters.IsinLastListViewAdapter;
import com.sollaro.android.market.listviewadapters.LargeFontViewAdapter;
import com.sollaro.android.market.listviewadapters.PerformanceViewAdapter;
import com.sollaro.android.market.listviewadapters.QuoteboardListViewAdapter;
import com.sollaro.android.market.listviewadapters.TimeDateLastViewAdapter;
import com.sollaro.android.market.listviewadapters.VolumeLastListViewAdapter;
import com.sollaro.android.market.views.MarketView;
import com.sollaro.android.util.TTPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The options menu's view types, and the PRO upsell of the bid/ask view. */
@RunWith(RobolectricTestRunner.class)
public class MarketViewTypesTest {

    @Test
    public void eachViewTypeOfTheOptionsMenuShowsThePageInItsAdapterAndIsKept() throws Exception {
        // Page 1 is the page whose choice is stored under the "pricepage_COMMODITIES" key checked
        // below.
        MarketScreen screen = MarketScreen.open();
        MarketView commodities = screen.show(1);
        // Each row holds a menu item id, the adapter class the page must use afterwards, and the
        // integer that must then be stored. For example, choosing the performance view must leave
        // a PerformanceViewAdapter and store 3. The last row ends on the change/last view, stored
        // as 0.
        Object[][] choices = {
                {R.id.tt_market_viewtype_tt_performanceview, PerformanceViewAdapter.class, 3},
                {R.id.tt_market_viewtype_tt_quoteboard, QuoteboardListViewAdapter.class, 1},
                {R.id.tt_market_viewtype_chart, ChartListViewAdapter.class, 2},
                {R.id.tt_market_viewtype_timelast, TimeDateLastViewAdapter.class, 4},
                {R.id.tt_market_viewtype_volumelast, VolumeLastListViewAdapter.class, 5},
                {R.id.tt_market_value_viewtype_large, LargeFontViewAdapter.class, 9},
                {R.id.tt_market_viewtype_extra_large, ExtraLargeFontViewAdapter.class, 10},
                {R.id.tt_market_viewtype_tt_chgperc, ChangeLastListViewAdapter.class, 0}};
        for (Object[] choice : choices) {
            // chooseOption reports whether the menu handled the item, so each view type here must
            // be accepted.
            assertTrue(screen.chooseOption((Integer) choice[0]));
            assertSame(choice[1], commodities.listView.getAdapter().getClass());
            // The default of -1 makes a missing key fail the check instead of matching the 0 of
            // the change/last row.
            assertEquals(choice[2], TTPreferenceManager.getPreferences().getInt("pricepage_COMMODITIES", -1));
        }
        // The ISIN view is for PRO users only.
        assertFalse(screen.chooseOption(R.id.tt_market_viewtype_isinlast));

        // The bonds page has its own menu: yield against inflation.
        screen.show(5);
        // The bonds page accepts this bonds-only item and switches to the inflation adapter.
        assertTrue(screen.chooseOption(R.id.tt_market_bonds_viewtype_inflation));
        assertSame(BondsInflationAdapter.class, screen.page(5).listView.getAdapter().getClass());
        Map<String, String> bund = screen.data.find("Bund");
        Map<String, String> inflation = screen.data.find("tts-800001");
        // The first row is a list of the cell texts; the inflation figure is the cell right after
        // the localized "Inflation:" label. It must equal the last value of the inflation symbol.
        List<String> row = screen.rows(5).get(0);
        assertEquals(inflation.get("last"), row.get(row.indexOf(screen.activity.getString(R.string.inflation) + ":") + 1));
    }

    @Test
    public void proUsersSeeBidAskAndIsinViews() throws Exception {
        MarketScreen screen = MarketScreen.open();
        // A return value of 1 is what this test takes as a successful login.
        assertEquals(1, new UsernamePasswordLogin().performLogin(screen.activity, "pro@sollaro.example", "pro12345", null, ""));
        // The login above is called directly, so the broadcast that tells the screen the login has
        // finished is sent here by hand.
        LocalBroadcastManager.getInstance(screen.activity).sendBroadcast(new Intent("TTLoginFinished"));
        MarketView indices = screen.show(2);

        assertTrue(screen.chooseOption(R.id.tt_market_viewtype_bidask));
        assertSame(BidAskHighLowViewAdapter.class, indices.listView.getAdapter().getClass());
        assertTrue(screen.chooseOption(R.id.tt_market_viewtype_isinlast));
        assertSame(IsinLastListViewAdapter.class, indices.listView.getAdapter().getClass());
        Map<String, String> dax = screen.data.find("DAX");
        // An ISIN row reads short name, ISIN and last value, in that order.
        assertTrue(screen.rows(2).contains(Arrays.asList(dax.get("shortName"), dax.get("isin"), dax.get("last"))));
    }

    @Test
    public void bidAskForNonProUsersOffersLoginAndTheWebSite() throws Exception {
        MarketScreen screen = MarketScreen.open();
        MarketView indices = screen.show(2);

        // The menu still accepts the item, but the page keeps its change/last adapter and the
        // upsell dialog is shown instead.
        assertTrue(screen.chooseOption(R.id.tt_market_viewtype_bidask));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertSame(ChangeLastListViewAdapter.class, indices.listView.getAdapter().getClass());

        // The footer's web-site link starts an ACTION_VIEW intent for the site's address.
        tapLink(dialog.findViewById(R.id.pro_info_footer), screen.activity.getString(R.string.baha_com));
        Intent site = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.acme-markets.example", site.getDataString());

        // The header's login link starts LoginActivity and raises the static flag that asks for
        // bid/ask after the login.
        tapLink(dialog.findViewById(R.id.pro_info_secondary_header), screen.activity.getString(R.string.login_substring));
        Intent login = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(MarketFragment.callLoginForBidAskHighLow);
        // The flag is static, so it is cleared here to keep it from carrying over into later
        // tests.
        MarketFragment.callLoginForBidAskHighLow = false;
    }

    /**
     * Scans every ClickableSpan in the view's text and clicks the first one whose covered text
     * equals the given link, ignoring case; "Log in" would match a span over "log in". If no span
     * matches, it fails with the whole text in the message.
     */
    private static void tapLink(TextView text, String link) {
        Spanned spanned = (Spanned) text.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equalsIgnoreCase(link)) {
                span.onClick(text);
                return;
            }
        }
        throw new AssertionError("no link " + link + " in " + spanned);
    }
}
