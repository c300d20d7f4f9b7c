/*
 * Opens each details page type for a symbol and checks it against the backend's responses. The
 * pages covered are constituents in two view types, the screener columns, market depth with and
 * without login, paged news, times and sales, bonds and insider lists, master data with its score
 * dialog, the futures and options chain filtered by expiry or strike, financials for two chosen
 * years, shareholders and their holdings, and the list of other exchanges. Paged lists are checked
 * by calling DetailsHost.rows and then waiting for the adapter count to reach the next batch's
 * size. Pro features are reached by opening the screen with the stored credentials from proUser.
 * Waits use AppHost.idleUntil with timeouts of up to fifteen seconds.
 */
package com.sollaro.android.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.details.SymbolDetailsFragment.DetailsPageType;
import com.sollaro.android.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** The details pages a symbol has, each with the stand-in backend's data. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * The stored login entries, passed to the DetailsHost open methods by tests that need pro
     * features. Map.of makes the map immutable.
     */
    static Map<String, String> proUser() {
        return Map.of("storedUsername", "pro@sollaro.example", "storedPassword", "pro12345");
    }

    /**
     * Returns false both for a null list and when no row contains text, so it can sit inside an
     * idleUntil poll before the page has its list. Rows are matched by substring.
     */
    static boolean rowsContain(ListView list, String text) {
        if (list == null) {
            return false; // the page shows its list once the data is there
        }
        for (String row : DetailsHost.rows(list)) {
            if (row.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void constituentsOfAnIndexInTheChosenViewType() throws Exception {
        SymbolDetailsActivity activity = DetailsHost.openFromMarket("DAX");
        // For an index, the constituents page sits at pager position 1; this is checked through
        // IPagerChild's page id.
        assertEquals(DetailsPageType.CONSTITUENTS, ((com.sollaro.android.customcomponents.IPagerChild) DetailsHost.pages(activity).getPage(1)).getPageID());
        View page = DetailsHost.showPage(activity, DetailsPageType.CONSTITUENTS);
        ListView list = DetailsHost.find(page, ListView.class);
        // The ListView is looked up afresh on each poll rather than held from an earlier lookup.
        assertTrue(AppHost.idleUntil(() -> rowsContain(DetailsHost.find(page, ListView.class), "SAP SE"), 15000));

        DetailsHost.chooseMenuItem(activity, R.id.tt_market_viewtype_tt_performanceview);
        // The performance menu item must set selectedViewType to 3 on the constituents view. The
        // wait that follows looks for a different constituent's name.
        assertEquals(3, DetailsHost.fragment(activity).marketConstituentsView.selectedViewType);
        assertTrue(AppHost.idleUntil(() -> rowsContain(DetailsHost.find(page, ListView.class), "Siemens AG"), 15000));
    }

    @Test
    public void screenerColumnsOfTheConstituentsForProUsers() throws Exception {
        SymbolDetailsActivity activity = DetailsHost.openFromMarket(proUser(), "DAX");
        View page = DetailsHost.showPage(activity, DetailsPageType.CONSTITUENTS);
        DetailsHost.chooseMenuItem(activity, R.id.tt_viewtype_screener);
        // The screener item must set selectedViewType to 12, and the rows must then still list a
        // constituent.
        assertEquals(12, DetailsHost.fragment(activity).marketConstituentsView.selectedViewType);
        assertTrue(AppHost.idleUntil(() -> rowsContain(DetailsHost.find(page, ListView.class), "SAP SE"), 15000));
    }

    @Test
    public void newsTabLoadsMoreAtItsEnd() throws Exception {
        SymbolDetailsActivity activity = DetailsHost.openConstituent("INDU", "tts-1");
        View page = DetailsHost.showPage(activity, DetailsPageType.NEWS);
        // The first headline of the first page of 20 serves as the marker that the list has
        // loaded.
        String first = OverviewTest.first(DetailsHost.backend("srv/news/symbol?symbol=tts-1&page=1&count=20&language=2"), "<Headline>([^<]*)<");
        assertTrue(AppHost.idleUntil(() -> rowsContain(DetailsHost.find(page, ListView.class), first), 15000));

        // the last row asks for the next page; an empty one ends the paging
        DetailsHost.rows(DetailsHost.find(page, ListView.class));
        // allNewsFetched is the adapter's flag that ends paging. The first headline must still be
        // in the list afterwards, so further pages are added without dropping the first one.
        assertTrue(AppHost.idleUntil(() -> DetailsHost.fragment(activity).newsPage.getNewsListAdapter().allNewsFetched, 15000));
        assertTrue(rowsContain(DetailsHost.find(page, ListView.class), first));
    }

    @Test
    public void marketDepthAsksOthersToLogIn() throws Exception {
        SymbolDetailsActivity activity = DetailsHost.openConstituent("INDU", "tts-1");
        View page = DetailsHost.showPage(activity, DetailsPageType.MARKET_DEPTH);
        // Without a pro login, the plain depth content is visible and the pro part is gone. The
        // login button starts LoginActivity, found among the application's started activities.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tt_market_depth_content).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tt_market_depth_prouser_content).getVisibility());
        page.findViewById(R.id.tt_marketDepthLogin).performClick();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void marketDepthShowsTheOrderBookToProUsers() throws Exception {
        SymbolDetailsActivity activity = DetailsHost.openConstituent(proUser(), "INDU", "tts-1");
        View page = DetailsHost.showPage(activity, DetailsPageType.MARKET_DEPTH);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tt_market_depth_prouser_content).getVisibility());
        // The first Bid price in the details response must appear in a depth row, and the depth
        // list must then hold exactly five rows.
        String bid = OverviewTest.first(DetailsHost.backend("srv/symbols/details?symbols=tts-1+"), "<Bid price=\"([^\"]*)\"");
        assertTrue(AppHost.idleUntil(() -> rowsContain(page.findViewById(R.id.tt_marketDepthList), bid), 10000));
        assertEquals(5, ((ListView) page.findViewById(R.id.tt_marketDepthList)).getAdapter().getCount());
    }

    @Test
    public void timesAndSalesLoadMoreAtTheirEnd() throws Exception {
        SymbolDetailsActivity activity = DetailsHost.openConstituent("INDU", "tts-1");
        View page = DetailsHost.showPage(activity, DetailsPageType.TIMES_AND_SALES);
        ListView list = page.findViewById(R.id.tt_timesAndSalesList);
        // The list first fills with 20 rows; once DetailsHost.rows has walked it, a second batch
        // brings the count to 40.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == 20, 10000));
        DetailsHost.rows(list);
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == 40, 10000));
    }

    @Test
    public void masterDataWithPieChartAndTheScoreLink() throws Exception {
        android.telephony.TelephonyManager telephony = (android.telephony.TelephonyManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.TELEPHONY_SERVICE);
        // The screen is opened with network country "at" and stored locale "de". Under these
        // settings the page must show a tappable "78", whose dialog fragment is tagged "tag" and
        // shows the name followed by " - 78".
        shadowOf(telephony).setNetworkCountryIso("at");
        SymbolDetailsActivity activity = DetailsHost.openConstituent(Map.of("storedLocale", "de"), "INDU", "tts-1");
        View page = DetailsHost.showPage(activity, DetailsPageType.MASTER_DATA);
        assertTrue(DetailsHost.waitForText(page, "US0378331005"));
        List<String> texts = DetailsHost.texts(page);
        // The free float label is accepted either as its own text or inside a longer text
        // containing "- Free float".
        assertTrue(texts.contains("Free float") || texts.toString().contains("- Free float"));
        assertNotNull(page.findViewById(R.id.tt_mdPieChart));

        DetailsHost.tapText(page, "78");
        // The condition never holds, so the call serves only as a wait before the fragment lookup,
        // and its result is ignored.
        AppHost.idleUntil(() -> false, 500);
        DialogFragment score = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag");
        assertNotNull(score);
        assertTrue(AppHost.visibleTexts(score.getView()).contains("Apple Inc. - 78"));
    }

    @Test
    public void futuresAndOptionsChainFilteredByExpiry() throws Exception {
        SymbolDetailsActivity activity = DetailsHost.openFromMarket("DAX");
        View page = DetailsHost.showPage(activity, DetailsPageType.FUTURES_OPTIONS);
        ExpandableListView chain = DetailsHost.find(page, ExpandableListView.class);
        // The chain has two groups: futures at index 0 and options at index 1.
        assertTrue(AppHost.idleUntil(() -> chain.getExpandableListAdapter().getGroupCount() == 2, 10000));

        // the futures group lists its contracts; a contract opens its details
        chain.expandGroup(0);
        assertTrue(AppHost.idleUntil(() -> chain.getExpandableListAdapter().getChildrenCount(0) == 5, 10000));
        String future = OverviewTest.first(DetailsHost.backend("srv/derivatives/contracts?root=ttr-9100"), "<Symbol id=\"([^\"]*)\"");
        // Child 1 of group 0 is clicked by converting its packed position to a flat list position.
        // The started details must get the first Symbol id of the futures contracts response as
        // symbols_list entry 0.
        chain.performItemClick(null, chain.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(future, started.getStringArrayListExtra("symbols_list").get(0));

        // the options group shows the first expiry; the header chooses another
        chain.expandGroup(1);
        assertTrue(AppHost.idleUntil(() -> chain.getExpandableListAdapter().getChildrenCount(1) == 6, 10000));
        // The options group has six children. Child 0 is the header holding the expiry and strike
        // spinners, so it is built with getChildView to reach them.
        View header = chain.getExpandableListAdapter().getChildView(1, 0, false, null, chain);
        header.findViewById(R.id.tt_spinnerExpiration).performClick();
        AlertDialog expiries = (AlertDialog) ShadowDialog.getLatestDialog();
        expiries.getListView().performItemClick(null, 1, 1);
        expiries.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Item 1 of the expiry dialog is the second expiry. To read it from the response, the
        // first "<Month" is removed so the regex lands on the second entry, and only the date part
        // before any "T" is captured.
        String second = OverviewTest.first(DetailsHost.backend("srv/derivatives/expirations?root=ttr-9101").replaceFirst("<Month", ""), "<Month expirationDate=\"([^\"T]*)");
        // After the reload, child 1, the first row after the header, must carry an expiration date
        // that starts with that day.
        AppHost.idleUntil(() -> ((com.sollaro.android.model.Symbol) chain.getExpandableListAdapter().getChild(1, 1)).expirationDate.startsWith(second), 10000);
        assertTrue(((com.sollaro.android.model.Symbol) chain.getExpandableListAdapter().getChild(1, 1)).expirationDate.startsWith(second));

        // or a strike: then each row is an expiry of that strike
        header = chain.getExpandableListAdapter().getChildView(1, 0, false, null, chain);
        header.findViewById(R.id.tt_spinnerStrike).performClick();
        AlertDialog strikes = (AlertDialog) ShadowDialog.getLatestDialog();
        // The third strike's label is kept for comparison. After filtering, the group has four
        // children, and child 3 must carry that strike price.
        String strike = strikes.getListView().getAdapter().getItem(2).toString();
        strikes.getListView().performItemClick(null, 2, 2);
        strikes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.idleUntil(() -> chain.getExpandableListAdapter().getChildrenCount(1) == 4
                && strike.equals(((com.sollaro.android.model.Symbol) chain.getExpandableListAdapter().getChild(1, 3)).strikePrice), 10000));

        // a strike's row offers call and put; the put opens its details
        View row = chain.getExpandableListAdapter().getChildView(1, 2, false, null, chain);
        DetailsHost.texts(row);
        chain.performItemClick(row, chain.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 2)), 0);
        // Clicking a strike row opens a popup window with call and put actions, which is read as
        // the application's latest popup.
        View actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        DetailsHost.tapText(actions, "Put");
        started = shadowOf(activity).getNextStartedActivity();
        // The put's id is symbols_list entry 1. It must appear as a quoted id in the contracts
        // response for the chosen expiry, which is passed as both from and to.
        String put = started.getStringArrayListExtra("symbols_list").get(1);
        assertTrue(DetailsHost.backend("srv/derivatives/contracts?root=ttr-9102&from=" + second + "&to=" + second).contains("\"" + put + "\""));
    }

    @Test
    public void bondsOfTheIssuerLoadMoreAndOpen() throws Exception {
        SymbolDetailsActivity activity = DetailsHost.openConstituent("DAX", "tts-12");
        View page = DetailsHost.showPage(activity, DetailsPageType.BONDS);
        ListView list = page.findViewById(R.id.tt_bondsListView);
        // Five bonds load first and three more after the rows are walked, eight in all. Each row's
        // yield is shown with a percent sign and must parse to a value strictly between 0 and 10.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == 5, 10000));
        DetailsHost.rows(list);
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == 8, 10000));
        assertTrue(rowsContain(list, "Deutsche Bank 1.375% 2032"));
        // the stand-in's yields are fractions, which the rows show in percent
        for (int i = 0; i < 8; i++) {
            TextView yield = list.getAdapter().getView(i, null, list).findViewById(R.id.tt_bondYield);
            float percent = Float.parseFloat(yield.getText().toString().replace("%", ""));
            assertTrue(yield.getText().toString(), percent > 0 && percent < 10);
        }

        list.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Opening a bond passes all eight loaded ids as symbols_list.
        assertEquals(8, started.getStringArrayListExtra("symbols_list").size());
    }

    @Test
    public void financialsCompareTwoChosenYears() throws Exception {
        SymbolDetailsActivity activity = DetailsHost.openConstituent("INDU", "tts-1");
        View page = DetailsHost.showPage(activity, DetailsPageType.EDGAR_DATA);
        TextView right = page.findViewById(R.id.buttonRightColumn);
        assertTrue(AppHost.idleUntil(() -> right.getText().length() > 0, 10000));
        // The year four before the current one is picked by matching its label in the dialog. If
        // no label matches, nothing is clicked and the next assertion fails.
        String year = String.valueOf(java.time.LocalDate.now().getYear() - 4);
        right.performClick();
        AlertDialog years = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = years.getListView();
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (year.equals(choices.getAdapter().getItem(i).toString())) {
                choices.performItemClick(null, i, i);
            }
        }
        assertEquals(year, right.getText().toString());
        // The expected revenue is that year's sales attribute from the edgar response plus the
        // million suffix, read from the right column's tt_value_2 cell.
        String sales = OverviewTest.first(DetailsHost.backend("srv/details/edgar?symbol=tts-1"), "year=\"" + year + "\"[^>]* sales=\"([^\"]*)\"");
        TextView revenue = page.findViewById(R.id.revenue).findViewById(R.id.tt_value_2);
        assertEquals(sales + " " + activity.getString(R.string.tt_million_suffix), revenue.getText().toString());

        // a figure shows only where both years have it: the last twelve months have no balance sheet
        TextView left = page.findViewById(R.id.buttonLeftColumn);
        assertEquals("TTM", left.getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.total_assets).getVisibility());
        // Choosing item 1 in the left column's dialog replaces TTM, after which the total assets
        // row must become visible.
        left.performClick();
        ListView leftChoices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        leftChoices.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.total_assets).getVisibility());
    }

    @Test
    public void shareholdersAndTheHoldingsOfOne() throws Exception {
        SymbolDetailsActivity activity = DetailsHost.openConstituent("INDU", "tts-1");
        View page = DetailsHost.showPage(activity, DetailsPageType.SHARE_HOLDERS);
        assertTrue(DetailsHost.waitForText(page, "Vanguard Group Inc."));
        ListView holders = page.findViewById(R.id.tt_shareHoldersListView);
        // Tapping the first holder adds a dialog fragment tagged "tag". Its back button removes
        // it, which is checked after a short wait.
        holders.performItemClick(null, 0, 0);
        AppHost.idleUntil(() -> false, 300);
        DialogFragment holdings = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag");
        assertNotNull(holdings);
        assertTrue(DetailsHost.waitForText(holdings.getView(), "NVIDIA Corp."));
        holdings.getView().findViewById(R.id.buttonBack).performClick();
        AppHost.idleUntil(() -> false, 300);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag"));
    }

    @Test
    public void insiderTransactionsLoadMoreAtTheirEnd() throws Exception {
        SymbolDetailsActivity activity = DetailsHost.openConstituent("INDU", "tts-1");
        View page = DetailsHost.showPage(activity, DetailsPageType.INSIDERS_TRANSACTIONS);
        ListView list = page.findViewById(R.id.listView);
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == 10, 10000));
        assertTrue(rowsContain(list, "Cook Timothy D"));
        DetailsHost.rows(list);
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == 12, 10000));
        assertTrue(rowsContain(list, "Lozano Monica"));
    }

    @Test
    public void arbitrageListSwitchesToAnotherExchange() throws Exception {
        SymbolDetailsActivity activity = DetailsHost.openConstituent("INDU", "tts-1");
        TextView exchange = activity.findViewById(R.id.tt_symbolDetailsExchangeInfoButton);
        assertEquals("NASDAQ", exchange.getText().toString());
        // The exchange button is clicked through DetailsHost.clickBeforeAnswer. A fragment tagged
        // ArbitrageList must then exist, and its list must reach three exchanges.
        DetailsHost.clickBeforeAnswer(exchange);
        DialogFragment arbitrage = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ArbitrageList");
        ListView exchanges = arbitrage.getView().findViewById(R.id.tt_arbListView);
        assertTrue(AppHost.idleUntil(() -> exchanges.getAdapter() != null && exchanges.getAdapter().getCount() == 3, 10000));
        assertTrue(rowsContain(exchanges, "XETRA"));
        assertTrue(rowsContain(exchanges, "Vienna"));

        // a tap on another exchange shows the symbol there
        for (int i = 0; i < exchanges.getAdapter().getCount(); i++) {
            View row = exchanges.getAdapter().getView(i, null, exchanges);
            if (String.join(" ", DetailsHost.texts(row)).contains("XETRA")) {
                // The matching row is tapped by a synthetic ACTION_UP event at its origin rather
                // than by performItemClick, so the row's own touch handling reacts.
                row.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }
        // The expected listing is the Symbol whose id starts with tts-5 and whose
        // stockExchangeName matches the chosen exchange. The screen must switch to it with EUR as
        // its currency and relabel the exchange button.
        String listing = OverviewTest.first(DetailsHost.backend("srv/symbols/arbitrage?isin=US0378331005&type=1"), "<Symbol id=\"(tts-5[^\"]*)\"[^>]*stockExchangeName=\"XETRA\"");
        assertTrue(AppHost.idleUntil(() -> listing.equals(DetailsHost.fragment(activity).currentSymbol.id)
                && "EUR".equals(DetailsHost.fragment(activity).currentSymbol.currency), 15000));
        assertEquals("XETRA", exchange.getText().toString());
    }
}
