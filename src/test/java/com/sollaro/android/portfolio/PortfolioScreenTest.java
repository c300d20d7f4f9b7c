/*
 * Drives the portfolio activity through the shared host helpers and checks what the user sees
 * afterwards. The helpers open the screen with or without the demo portfolio, pick menu entries,
 * read the list as text rows and wait for reloads. rows(screen) returns one list of visible texts
 * per position, so the expectations are nested lists. Started activities are read back from the
 * Robolectric shadow of the screen rather than launched. Backend calls are checked against the
 * request paths that AppHost.backend() records.
 */
package com.sollaro.android.portfolio;

import static com.sollaro.android.portfolio.PortfolioHost.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.details.SymbolDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PortfolioScreenTest {

    /** The header row opens and closes the portfolio's figures; a view type from the options shows the positions' quotes and is kept for the portfolio; swipe refresh loads the page again; a position opens its symbol's details. */
    @Test
    public void headerViewTypesRefreshDetails() throws Exception {
        PortfolioActivity screen = PortfolioHost.openWithDemo();
        View figures = screen.findViewById(R.id.tt_pf_detaillayout);
        // The first click on the header row shows the figures layout and hides the floating
        // button; the second click must leave the figures GONE, not merely INVISIBLE.
        screen.findViewById(R.id.tt_pf_detail).performClick();
        assertEquals(View.VISIBLE, figures.getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.fab).getVisibility());
        screen.findViewById(R.id.tt_pf_detail).performClick();
        assertEquals(View.GONE, figures.getVisibility());

        // In this view each row holds three texts: name, change percent and last price, for
        // example +1.55% and 187.50 for the first position.
        PortfolioHost.choose(screen.findViewById(R.id.tt_options_menu_button), "Chg %, Last");
        assertEquals(Arrays.asList(Arrays.asList("SAP SE", "+1.55%", "187.50"), Arrays.asList("Apple Inc.", "+0.85%", "214.29")), rows(screen));
        PortfolioView page = PortfolioHost.fragment(screen).getPortfolioView(0);
        // The chosen entry is view type 0 for the page at index 0.
        assertEquals(0, page.getSelectedViewType());

        // Refreshing must not lose positions: the same two rows come back after the reload.
        PortfolioHost.awaitReload(screen, page::onRefresh);
        assertEquals(2, rows(screen).size());
        String id = PortfolioHost.fragment(screen).getCurrentPortfolio().id;
        // The default 7 is returned only when nothing was stored, so reading 0 shows the choice
        // was saved under the fixed prefix plus the portfolio id.
        assertEquals(0, com.sollaro.android.util.TTPreferenceManager.getPreferences(screen).getInt("selected_view_PORTFOLIO_" + id, 7));
    }

    /** A position of the page opens the details of its symbol. */
    @Test
    public void positionOpensDetails() throws Exception {
        PortfolioActivity screen = PortfolioHost.openWithDemo();
        ListView list = PortfolioHost.fragment(screen).getPortfolioView(0).findViewById(R.id.listView);
        rows(screen);
        // The adapter builds the row view for position 1 and that view is clicked directly, so no
        // layout pass is needed.
        list.getAdapter().getView(1, null, list).performClick();
        // The condition never holds, so this waits out the whole 200 and gives the click's queued
        // work time to run before the started activity is read.
        AppHost.idleUntil(() -> false, 200);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(SymbolDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Only the string form of the extras is searched, so the check holds whichever key carries
        // the literal.
        assertTrue(String.valueOf(details.getExtras()).contains("tts-1"));
    }

    /** For a PRO user the opened figures show the portfolio's performance chart, drawn by the backend from its orders. */
    @Test
    public void performanceChartForPro() throws Exception {
        // Credentials are committed before the screen opens, and the test waits up to 10000 for
        // the login to be reported before it touches the figures.
        AppHost.freshProcess();
        com.sollaro.android.util.TTPreferenceManager preferences = com.sollaro.android.util.TTPreferenceManager.getPreferences(org.robolectric.RuntimeEnvironment.getApplication());
        preferences.putString("storedUsername", "pro@sollaro.example");
        preferences.putString("storedPassword", "pro12345");
        preferences.commit();
        PortfolioActivity screen = PortfolioHost.openWithDemo();
        assertTrue(AppHost.idleUntil(com.sollaro.android.util.GlobalSettings::isProwebUserLoggedIn, 10000));
        android.widget.ImageView chart = screen.findViewById(R.id.tt_pf_chart_container);
        screen.findViewById(R.id.tt_pf_detail).performClick();
        // The chart appears asynchronously after the header click, so its visibility is polled.
        assertTrue(AppHost.idleUntil(() -> chart.getVisibility() == View.VISIBLE, 5000));
        // The cast fails unless the chart was set from a bitmap.
        assertEquals(320, ((android.graphics.drawable.BitmapDrawable) chart.getDrawable()).getBitmap().getWidth());
        // The value parameter matches the demo portfolio's capital of 10000.00 that PortfoliosTest
        // reads from the figures.
        String request = "/srv/portfolios/chart?id=" + PortfolioHost.fragment(screen).getCurrentPortfolio().id + "&value=10000.00";
        java.util.List<String> requests = AppHost.backend().requests();
        boolean asked = AppHost.idleUntil(() -> requests.stream().anyMatch(r -> r.startsWith(request)), 5000);
        // On failure the message lists every chart request that did arrive, which separates a
        // wrong query from a missing call.
        assertTrue(request + " among " + requests.stream().filter(r -> r.startsWith("/srv/portfolios/chart")).collect(java.util.stream.Collectors.toList()), asked);
    }

    /** In the large-font view a tapped row opens the symbol that the row shows, also when a symbol is held twice. */
    @Test
    public void largeFontRowOpensItsSymbol() throws Exception {
        PortfolioActivity screen = PortfolioHost.open();
        PortfolioHost.create(screen, "Mine", "10000");
        // Three one-share purchases are made in order: the first symbol twice, then the second
        // symbol once.
        for (String[] symbol : new String[][] {{"sap", "SAP SE"}, {"sap", "SAP SE"}, {"apple", "Apple Inc."}}) {
            BuySellDialogFragment buy = PortfolioHost.addThroughSearch(screen, symbol[0], symbol[1]);
            PortfolioHost.type(buy, R.id.tt_pf_numberofshareTextView, "1");
            PortfolioHost.send(screen, buy);
        }
        PortfolioHost.choose(screen.findViewById(R.id.tt_options_menu_button), "Large font");
        ListView list = PortfolioHost.fragment(screen).getPortfolioView(0).findViewById(R.id.listView);
        // Both buys of the first symbol show as one row, so row 1 is the second symbol; if the
        // click were mapped by purchase order, index 1 would be the repeated first symbol.
        assertEquals("Apple Inc.", rows(screen).get(1).get(0));
        // A null view with position and id 1 exercises only the listener's use of position and id.
        list.performItemClick(null, 1, 1);
        AppHost.idleUntil(() -> false, 200);
        Intent details = shadowOf(screen).getNextStartedActivity();
        String opened = String.valueOf(details.getExtras().get("symbol"));
        // The opened symbol's string is passed as the message, so a failure shows what was opened
        // instead.
        assertTrue(opened, opened.contains("name: Apple Inc.,"));
    }
}
