/*
 * Drives the portfolio screen's cash form and a position's detail view through PortfolioHost,
 * against the stubbed backend. The book helper opens the cash form, picks a booking kind from its
 * list dialog and sends an amount. It then waits until the portfolio page reloads, so any figures
 * read afterwards are the new ones. The tests check cash, capital and other costs after a series
 * of bookings, and the cash given back when a demo position is cancelled.
 */
package com.sollaro.android.portfolio;

import static com.sollaro.android.portfolio.PortfolioHost.awaitReload;
import static com.sollaro.android.portfolio.PortfolioHost.rows;
import static com.sollaro.android.portfolio.PortfolioHost.text;
import static com.sollaro.android.portfolio.PortfolioHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CashAndPositionsTest {

    /** Opens the cash form from the portfolio's figures (its cash row), picks the booking's kind and sends the amount. */
    private static void book(PortfolioActivity screen, int kind, String amount) {
        // The cash quick action must be on screen; the caller ensures this by opening the
        // portfolio's figures first.
        screen.findViewById(R.id.tt_pf_cash_quickaction).performClick();
        AppHost.idleUntil(() -> false, 200);
        DialogFragment form = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("portfolio_cash_account");
        form.getView().findViewById(R.id.tt_orderTypeContainer).performClick();
        AppHost.idleUntil(() -> false, 100);
        AlertDialog kinds = (AlertDialog) ShadowDialog.getLatestDialog();
        // kind serves as both the list position and the id; by the test's figures, 0 deposits, 1
        // withdraws and 3 books other costs.
        kinds.getListView().performItemClick(null, kind, kind);
        kinds.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> false, 100);
        type(form, R.id.tt_pf_amountTextView, amount);
        // The send runs inside awaitReload, which keeps the page's old symbol list and waits until
        // a new one replaces it.
        awaitReload(screen, () -> form.getView().findViewById(R.id.buyButton).performClick());
    }

    /** The cash form shows the portfolio's figures and needs an amount; deposits and withdrawals change cash and capital, other costs the cash and the other income/costs. */
    @Test
    public void cashAccount() throws Exception {
        PortfolioActivity screen = PortfolioHost.open();
        PortfolioHost.create(screen, "Mine", "10000");
        // Opens the figures, so that the cash quick action is on screen.
        screen.findViewById(R.id.tt_pf_detail).performClick();
        screen.findViewById(R.id.tt_pf_cash_quickaction).performClick();
        AppHost.idleUntil(() -> false, 200);
        DialogFragment form = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("portfolio_cash_account");
        assertEquals("Mine", ((TextView) form.getView().findViewById(R.id.portfolioName)).getText().toString());
        assertEquals("10000.00", ((TextView) form.getView().findViewById(R.id.cashAccountValue)).getText().toString());
        // With no amount typed, the form's send button is not clickable.
        assertFalse(form.getView().findViewById(R.id.buyButton).isClickable());
        // Leaves the form without sending, so the first booking starts from the same 10000.
        form.getView().findViewById(R.id.backButton).performClick();

        // A deposit of 500 gives 10000 + 500 = 10500 for both cash and capital.
        book(screen, 0, "500");
        assertEquals("10500.00", text(screen, R.id.tt_portfolio_cashaccountTextView));
        assertEquals("10500.00", text(screen, R.id.tt_portfolio_capitalTextView));
        // A withdrawal of 1000 lowers cash and capital to 9500; the other cost of 20.5 then lowers
        // only cash, to 9479.50, and shows as -20.50 under other income/costs.
        book(screen, 1, "1000");
        book(screen, 3, "20.5");
        assertEquals("9479.50", text(screen, R.id.tt_portfolio_cashaccountTextView));
        assertEquals("9500.00", text(screen, R.id.tt_portfolio_capitalTextView));
        assertEquals("-20.50", text(screen, R.id.tt_portfolio_variousTextView));
    }

    /** A position's details show its order; its storno takes it out of the portfolio and gives back its cost and fee. */
    @Test
    public void positionDetailsAndStorno() throws Exception {
        PortfolioActivity screen = PortfolioHost.openWithDemo();
        // The first row of the demo portfolio is a position of 10 shares bought at 184.64 with a
        // fee of 5.
        PortfolioPositionDetailsFragment details = OrdersTest.details(screen, 0);
        View view = details.getView();
        assertEquals("10", ((TextView) view.findViewById(R.id.sharesValue)).getText().toString());
        assertEquals("184.64", ((TextView) view.findViewById(R.id.buyingRateValue)).getText().toString());
        assertEquals("5.00", ((TextView) view.findViewById(R.id.feesValue)).getText().toString());
        assertEquals("7154.08", text(screen, R.id.tt_portfolio_cashaccountTextView));

        // Deleting the position asks for confirmation; the storno runs, and the page reloads, only
        // after the positive button.
        view.findViewById(R.id.portfolioItemDeleteSymbol).performClick();
        AppHost.idleUntil(() -> false, 100);
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        awaitReload(screen, () -> confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        // A single row remains, for Apple Inc.
        assertEquals(Arrays.asList("Apple Inc."), Arrays.asList(rows(screen).get(0).get(0)));
        // Cash after the storno: 7154.08 + 10 x 184.64 + 5 = 7154.08 + 1846.40 + 5 = 9005.48.
        assertEquals(1, rows(screen).size());
        // 10 x 184.64 + 5 back
        assertEquals("9005.48", text(screen, R.id.tt_portfolio_cashaccountTextView));
    }
}
