/*
 * Covers creating, loading, editing, deleting and reordering portfolios on the portfolio activity,
 * each test on a freshly opened screen. open() starts with no portfolios and openWithDemo() with
 * the demo one. rows and text read what is on screen, and dialog() returns the dialog shown most
 * recently, so it is called after the opening click and a short idle. Waits poll the header or the
 * row count because saves and reloads finish asynchronously. Some tests open a second activity at
 * the end to check that a change was stored on the device and not only shown.
 */
package com.sollaro.android.portfolio;

import static com.sollaro.android.portfolio.PortfolioHost.rows;
import static com.sollaro.android.portfolio.PortfolioHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.customcontrols.TouchListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PortfoliosTest {

    /** A user with a portfolio opens the portfolio tab: its summary, figures and positions (valued at today's prices) load. */
    @Test
    public void loadsPortfoliosAndPositions() throws Exception {
        PortfolioActivity again = PortfolioHost.openWithDemo();
        assertEquals("Demo portfolio", text(again, R.id.tt_headerTextView));
        // the demo bought 10 SAP at 184.64 EUR and 5 Apple at 212.49 USD; today SAP is at 187.50, Apple at 214.29 (1 EUR = 1.0737 USD)
        assertEquals(Arrays.asList(
                Arrays.asList("SAP SE", "10 x", "184.64", "+1.55%", "187.50", "+1.55%", "1875.00"),
                Arrays.asList("Apple Inc.", "5 x", "212.49", "+0.85%", "214.29", "+0.85%", "997.90")), rows(again));
        // The value sums the positions in EUR: 10 × 187.50 = 1875.00, plus 5 × 214.29 = 1071.45
        // USD ÷ 1.0737 ≈ 997.90, which gives 2872.90.
        assertEquals("2872.90", text(again, R.id.tt_portfolio_value));
        assertEquals("Portfolio value (EUR)", text(again, R.id.tt_portfolio_valueLabelTextView));
        assertEquals("10000.00", text(again, R.id.tt_portfolio_capitalTextView));
        assertEquals("10.00", text(again, R.id.tt_portfolio_fee2TextView));
    }

    /**
     * Casts the newest dialog, so a ClassCastException follows if that dialog is not an
     * AlertDialog, and a call made before the opening click is processed returns an older dialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The demo portfolio shows its positions at once; a new portfolio named, with its capital and currency, becomes the page on screen; a blank name can't be confirmed. */
    @Test
    public void createsPortfolios() throws Exception {
        // With no portfolios the screen offers a button for the demo; its two positions arrive
        // asynchronously.
        PortfolioActivity screen = PortfolioHost.open();
        screen.findViewById(R.id.tt_addDemoPortfolioButton).performClick();
        assertTrue(AppHost.idleUntil(() -> rows(screen).size() == 2, 10000));
        assertEquals("Demo portfolio", text(screen, R.id.tt_headerTextView));
        assertEquals(Arrays.asList("SAP SE", "Apple Inc."), Arrays.asList(rows(screen).get(0).get(0), rows(screen).get(1).get(0)));

        screen.findViewById(R.id.tt_addPortfolioButton).performClick();
        // The short idle lets the create dialog show before dialog() reads it.
        AppHost.idleUntil(() -> false, 100);
        AlertDialog create = dialog();
        View ok = create.getButton(DialogInterface.BUTTON_POSITIVE);
        ((EditText) create.findViewById(R.id.tt_inputNewPortfolio)).setText("   ");
        // A name made only of spaces counts as blank, so OK stays disabled.
        assertFalse(ok.isEnabled());
        ((EditText) create.findViewById(R.id.tt_inputNewPortfolio)).setText("US Growth");
        ((EditText) create.findViewById(R.id.tt_portfolioCreateValue)).setText("5000");
        // The currency field opens a second dialog, which becomes the latest one; the create
        // dialog is kept in its own variable so it can still be reached.
        create.findViewById(R.id.tt_createPortfolioCurrency).performClick();
        AppHost.idleUntil(() -> false, 100);
        AlertDialog currencies = dialog();
        // Item 1 is tapped and then confirmed with OK; afterwards the field reads USD.
        currencies.getListView().performItemClick(null, 1, 1);
        currencies.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> false, 100);
        assertEquals("USD", ((android.widget.TextView) create.findViewById(R.id.tt_createPortfolioCurrency)).getText().toString());
        // The non-blank name enables OK; capital and currency are set as well.
        assertTrue(ok.isEnabled());
        ok.performClick();
        // The new portfolio becomes the page on screen once the header shows its name.
        assertTrue(AppHost.idleUntil(() -> text(screen, R.id.tt_headerTextView).equals("US Growth"), 5000));
        assertEquals("Portfolio value (USD)", text(screen, R.id.tt_portfolio_valueLabelTextView));
        assertEquals("5000.00", text(screen, R.id.tt_portfolio_capitalTextView));
        // With no positions yet, the cash account equals the capital of 5000.
        assertEquals("5000.00", text(screen, R.id.tt_portfolio_cashaccountTextView));
        // The demo and the new portfolio make two.
        assertEquals(2, PortfolioHost.fragment(screen).getPortfolios().size());
    }

    /** The editor renames the portfolio, takes back (storno) the positions marked when it closes, an undone mark stays; it deletes the portfolio after asking. */
    @Test
    public void editsPortfolio() throws Exception {
        PortfolioActivity screen = PortfolioHost.openWithDemo();
        screen.findViewById(R.id.tt_editImageView).performClick();
        AppHost.idleUntil(() -> false, 200);
        // The editor is found by its fragment tag after the click has been processed.
        androidx.fragment.app.DialogFragment editor = (androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("edit_single_portfolio");
        View view = editor.getView();
        // The name is typed after the edit button is clicked, and confirm then renames the
        // portfolio shown in the header.
        view.findViewById(R.id.editButton).performClick();
        ((EditText) view.findViewById(R.id.portfolioNameEdit)).setText("Long term");
        view.findViewById(R.id.confirmButton).performClick();
        assertTrue(AppHost.idleUntil(() -> text(screen, R.id.tt_headerTextView).equals("Long term"), 5000));

        android.widget.ListView positions = view.findViewById(R.id.editePortfoloListView);
        assertEquals(Arrays.asList(Arrays.asList("SAP SE"), Arrays.asList("Apple Inc.")), AppHost.listRows(positions));
        // Row views are built once and kept, because the clicks below change their state and
        // freshly built views would not show it.
        View sap = positions.getAdapter().getView(0, null, positions), apple = positions.getAdapter().getView(1, null, positions);
        sap.findViewById(R.id.portfolioItemDeleteSymbol).performClick();
        apple.findViewById(R.id.portfolioItemDeleteSymbol).performClick();
        // A marked row shows a deleted notice and an Undo button in place of its usual texts.
        assertEquals(Arrays.asList("Apple Inc. Deleted", "Undo"), AppHost.visibleTexts(apple));
        apple.findViewById(R.id.undoButton).performClick();
        // Closing the editor takes back the first position, which is still marked; awaitReload
        // waits for the page to load again.
        PortfolioHost.awaitReload(screen, () -> view.findViewById(R.id.backButton).performClick());
        assertEquals(1, rows(screen).size());
        assertEquals("Apple Inc.", rows(screen).get(0).get(0));
        assertEquals("9005.48", text(screen, R.id.tt_portfolio_cashaccountTextView));

        screen.findViewById(R.id.tt_editImageView).performClick();
        AppHost.idleUntil(() -> false, 200);
        // Delete asks first; only the positive button of the confirmation removes the portfolio.
        screen.getSupportFragmentManager().findFragmentByTag("edit_single_portfolio").getView().findViewById(R.id.deletePortfolio).performClick();
        AppHost.idleUntil(() -> false, 100);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.idleUntil(() -> screen.findViewById(R.id.tt_relativeLayoutNoPortofolios).getVisibility() == View.VISIBLE, 5000));
        // With no portfolio left, the header falls back to the general title.
        assertEquals("Portfolios", text(screen, R.id.tt_headerTextView));
        // A new screen still shows no portfolios, so the deletion was stored.
        PortfolioActivity again = PortfolioHost.open();
        assertTrue(AppHost.idleUntil(() -> again.findViewById(R.id.tt_relativeLayoutNoPortofolios).getVisibility() == View.VISIBLE, 5000));
    }

    /** The portfolios' names dragged into a new order reorder the pages, each drop showing the moved one's page and figures; the order is kept on the device for the next visit. */
    @Test
    public void reordersPortfolios() throws Exception {
        PortfolioActivity screen = PortfolioHost.openWithDemo();
        // After these calls there are three portfolios, in the order demo, Growth, Income, and
        // Income is on screen as the newest.
        PortfolioHost.create(screen, "Growth", "1000");
        PortfolioHost.create(screen, "Income", "2000");
        // The reorder editor is reached through the header's menu.
        PortfolioHost.choose(screen.findViewById(R.id.tt_headerTextView), screen.getString(R.string.reorder_portfolios));
        View reorder = screen.getSupportFragmentManager().findFragmentByTag("edit_porfolios").getView();
        TouchListView list = reorder.findViewById(R.id.reorderPortfoliosTouchListView);

        // the demo, loaded when the screen opened, onto the place of Income, the page on screen
        AppHost.drag(list, 0, 2);
        // The drop switches the page on screen to the moved portfolio, here the demo with its
        // capital of 10000.00.
        assertEquals("Demo portfolio", text(screen, R.id.tt_headerTextView));
        // After this drop the order is Growth, Income, demo, so row 1 dragged to 0 next is Income,
        // which gives Income, Growth, demo.
        assertEquals("10000.00", text(screen, R.id.tt_portfolio_capitalTextView));
        // Income, made on this visit, to the top
        AppHost.drag(list, 1, 0);
        // the last row is the list's footer
        assertEquals(Arrays.asList(Arrays.asList("Income"), Arrays.asList("Growth"), Arrays.asList("Demo portfolio"), Arrays.asList()), AppHost.listRows(list));
        reorder.findViewById(R.id.backButton).performClick();
        AppHost.idleUntil(() -> false, 100);
        // Closing the editor leaves Income, the portfolio moved last, on screen with its capital
        // of 2000.00.
        assertEquals("Income", text(screen, R.id.tt_headerTextView));
        assertEquals("2000.00", text(screen, R.id.tt_portfolio_capitalTextView));
        assertEquals(Arrays.asList("Income", "Growth", "Demo portfolio"), PortfolioHost.names(screen));

        // A new screen opens on the first portfolio in the stored order.
        PortfolioActivity again = PortfolioHost.open();
        assertTrue(AppHost.idleUntil(() -> text(again, R.id.tt_headerTextView).equals("Income"), 5000));
        assertEquals(Arrays.asList("Income", "Growth", "Demo portfolio"), PortfolioHost.names(again));
    }

    /** A currency tapped in the list but not confirmed with OK is not used for the new portfolio. */
    @Test
    public void unconfirmedCurrencyIsNotUsed() throws Exception {
        PortfolioActivity screen = PortfolioHost.open();
        screen.findViewById(R.id.tt_addPortfolioButton).performClick();
        AppHost.idleUntil(() -> false, 100);
        AlertDialog create = dialog();
        ((EditText) create.findViewById(R.id.tt_inputNewPortfolio)).setText("Euro");
        create.findViewById(R.id.tt_createPortfolioCurrency).performClick();
        AppHost.idleUntil(() -> false, 100);
        AlertDialog currencies = dialog();
        // Item 1 is only tapped, and the list dialog is then cancelled instead of confirmed.
        currencies.getListView().performItemClick(null, 1, 1);
        currencies.cancel();
        AppHost.idleUntil(() -> false, 100);
        // The field keeps the default EUR, and confirming with a name creates the portfolio in
        // EUR.
        assertEquals("EUR", ((android.widget.TextView) create.findViewById(R.id.tt_createPortfolioCurrency)).getText().toString());
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.idleUntil(() -> text(screen, R.id.tt_headerTextView).equals("Euro"), 5000));
        assertEquals("Portfolio value (EUR)", text(screen, R.id.tt_portfolio_valueLabelTextView));
    }
}
