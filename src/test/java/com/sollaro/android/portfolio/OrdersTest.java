package com.sollaro.android.portfolio;

import static com.sollaro.android.portfolio.PortfolioHost.form;
import static com.sollaro.android.portfolio.PortfolioHost.rows;
import static com.sollaro.android.portfolio.PortfolioHost.send;
import static com.sollaro.android.portfolio.PortfolioHost.text;
import static com.sollaro.android.portfolio.PortfolioHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    private static String field(BuySellDialogFragment form, int id) {
        return ((TextView) form.getView().findViewById(id)).getText().toString();
    }

    /** The add button searches a symbol; the buy form opens on it with today's price, and 10 bought at 100 with a fee of 5 take 1,005 from the cash. */
    @Test
    public void addsPositionThroughSearch() throws Exception {
        PortfolioActivity screen = PortfolioHost.open();
        PortfolioHost.create(screen, "Mine", "10000");
        BuySellDialogFragment buy = PortfolioHost.addThroughSearch(screen, "sap", "SAP SE");
        assertEquals("Buy SAP SE", field(buy, R.id.portfolioPositionName));
        assertEquals("187.50", field(buy, R.id.tt_pf_buyQuoteTextView));
        assertEquals(View.GONE, buy.getView().findViewById(R.id.tt_currencyRateContainer).getVisibility());
        type(buy, R.id.tt_pf_buyQuoteTextView, "100");
        type(buy, R.id.tt_pf_numberofshareTextView, "10");
        assertEquals("1000.00", field(buy, R.id.tt_pf_ValueofshareTextView));
        type(buy, R.id.tt_pf_feeTextView, "5");
        send(screen, buy);
        assertEquals(Arrays.asList(Arrays.asList("SAP SE", "10 x", "100.00", "+87.50%", "187.50", "+1.55%", "1875.00")), rows(screen));
        assertEquals("8995.00", text(screen, R.id.tt_portfolio_cashaccountTextView));
        assertEquals("5.00", text(screen, R.id.tt_portfolio_fee2TextView));
    }

    /** Fault: an amount typed into the Value field was sent as the share count: 1,000 at 100 must buy 10 shares. */
    @Test
    public void buysSharesForTypedValue() throws Exception {
        PortfolioActivity screen = PortfolioHost.open();
        PortfolioHost.create(screen, "Mine", "10000");
        BuySellDialogFragment buy = PortfolioHost.addThroughSearch(screen, "sap", "SAP SE");
        type(buy, R.id.tt_pf_buyQuoteTextView, "100");
        type(buy, R.id.tt_pf_ValueofshareTextView, "1000");
        type(buy, R.id.tt_pf_feeTextView, "5");
        send(screen, buy);
        assertEquals("10 x", rows(screen).get(0).get(1));
        assertEquals("8995.00", text(screen, R.id.tt_portfolio_cashaccountTextView));
    }

    /** Opens the details of the position in the given row of the page on screen (its quick-action icon). */
    static PortfolioPositionDetailsFragment details(PortfolioActivity screen, int row) {
        PortfolioFragment fragment = PortfolioHost.fragment(screen);
        ListView list = (ListView) ((View) fragment.getPortfolioView(0).findViewById(R.id.listView));
        list.getAdapter().getView(row, null, list).findViewById(R.id.tt_limit_quickaction).performClick();
        AppHost.idleUntil(() -> false, 200);
        return (PortfolioPositionDetailsFragment) screen.getSupportFragmentManager().findFragmentByTag("postionDetailsFragment");
    }

    /** A symbol quoted in another currency is bought at the pair's rate; a sale of more than is held is refused by the form, a smaller one reduces the position and books its gain. */
    @Test
    public void buysAtCurrencyRateAndSells() throws Exception {
        PortfolioActivity screen = PortfolioHost.open();
        PortfolioHost.create(screen, "Mine", "10000");
        BuySellDialogFragment buy = PortfolioHost.addThroughSearch(screen, "apple", "Apple Inc.");
        assertEquals(View.VISIBLE, buy.getView().findViewById(R.id.tt_currencyRateContainer).getVisibility());
        assertEquals("1.0737", field(buy, R.id.tt_pf_currencyRateTextView));
        type(buy, R.id.tt_pf_buyQuoteTextView, "200");
        type(buy, R.id.tt_pf_numberofshareTextView, "10");
        send(screen, buy);
        // 10 x 200 USD at 1.0737 USD per EUR
        assertEquals("8137.28", text(screen, R.id.tt_portfolio_cashaccountTextView));

        details(screen, 0).getView().findViewById(R.id.sellButton).performClick();
        BuySellDialogFragment sell = form(screen);
        assertEquals("10.00", field(sell, R.id.tt_pf_numberofshareTextView));
        type(sell, R.id.tt_pf_numberofshareTextView, "12");
        assertEquals("12 is more than you hold (10.00).", ((TextView) sell.getView().findViewById(R.id.tt_pf_numberofshareTextView)).getError().toString());
        assertFalse(sell.getView().findViewById(R.id.buyButton).isClickable());
        type(sell, R.id.tt_pf_buyQuoteTextView, "220");
        type(sell, R.id.tt_pf_numberofshareTextView, "4");
        assertTrue(sell.getView().findViewById(R.id.buyButton).isClickable());
        send(screen, sell);
        assertEquals("6 x", rows(screen).get(0).get(1));
        assertEquals("8956.88", text(screen, R.id.tt_portfolio_cashaccountTextView));
        assertEquals("74.51", text(screen, R.id.tt_portfolio_realizedgainslossesTextView));
    }
}
