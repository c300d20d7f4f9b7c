/*
 * Tests the currency calculator through its views under Robolectric, calling AppHost.backend()
 * before each test. Each test opens the calculator from the market's pager icon or from the
 * drawer, types amounts on the keypad and picks currencies in the choice dialog. It then compares
 * the shown amounts with products or ratios of the EUR rate constants. Helpers read a TextView's
 * text, parse amounts after removing thousands commas, switch pager pages with a short main-looper
 * idle, and click a sequence of views. The last test calls CurrencyOrderUtility directly after
 * AppHost.freshProcess().
 */
package com.sollaro.android.currencycalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.util.Formaters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CurrencyCalculatorTest {

    // EUR rates of the stand-in's FX symbols
    private static final double EUR_USD = 1.0737, EUR_GBP = 0.8461, EUR_JPY = 169.12;

    @Before
    public void backend() throws Exception {
        // Runs before every test, so each test starts after the same backend call.
        AppHost.backend();
    }

    private static String text(Activity screen, int id) {
        // Casts the found view to TextView, so an id of any other view type throws
        // ClassCastException.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static double amount(Activity screen, int id) {
        // Removing the commas lets "1,073.70" parse as 1073.7; any other grouping character would
        // make parseDouble throw.
        return Double.parseDouble(text(screen, id).replace(",", ""));
    }

    /** Swipes a pager to the given page. */
    private static void page(Activity screen, int pager, int page) {
        ((ViewPager) screen.findViewById(pager)).setCurrentItem(page, false);
        // The 20 ms idle lets the work the page change posts on the main looper run before the
        // caller reads the page's views.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    private static void page(Activity calculator, int page) {
        page(calculator, R.id.tt_curency_calculator_pager, page);
    }

    /**
     * Clicks happen in argument order, so one, zero, zero types the amount 100.
     */
    private static void keys(Activity screen, int... ids) {
        for (int id : ids) {
            screen.findViewById(id).performClick();
        }
    }

    /** From the calculator icon of the first screen's currencies page, the calculator loads the currencies and today's rates; the keypad's amount is converted, also in the round-amount table and into the first eight currencies. */
    @Test
    public void convertsWithKeypad() {
        Activity market = AppHost.start();
        // Index 3 of tt_pager is the page that must show the calculator icon checked next.
        page(market, R.id.tt_pager, 3);
        assertEquals(View.VISIBLE, market.findViewById(R.id.tt_currencyCalculatorImageView).getVisibility());
        market.findViewById(R.id.tt_currencyCalculatorImageView).performClick();
        // Waits up to 5000 ms for the activity the click starts.
        Activity calculator = AppHost.follow(market, 5000);
        String today = Formaters.formatToShortDateString(new Date());
        // The date is formatted with the same Formaters call the screen is expected to use, so a
        // match means today's rates have arrived; the wait is up to 20 s.
        assertTrue(AppHost.idleUntil(() -> text(calculator, R.id.tt_textViewCurrencyRateDateTime).startsWith(today), 20000));
        assertEquals("Euro", text(calculator, R.id.tt_textViewFromCurrencyName));
        assertEquals("US Dollar", text(calculator, R.id.tt_textViewToCurrencyName));

        keys(calculator, R.id.tt_calculator_one, R.id.tt_calculator_zero, R.id.tt_calculator_zero);
        assertEquals("100", text(calculator, R.id.tt_textViewFromCurrencyRate));
        // 100 EUR × 1.0737 = 107.37, shown with two decimals.
        assertEquals("107.37", text(calculator, R.id.tt_textViewToCurrencyRate));
        keys(calculator, R.id.tt_calculator_decimal, R.id.tt_calculator_five);
        // Decimal point then five makes 100.5; expected 100.5 × 1.0737 = 107.90685, checked to
        // within 1e-5.
        assertEquals(100.5 * EUR_USD, amount(calculator, R.id.tt_textViewToCurrencyRate), 1e-5);
        page(calculator, 1);
        // Page 1's 1000 row: 1000 × 1.0737 = 1073.70, shown with a thousands comma and two
        // decimals.
        assertEquals("1,073.70", text(calculator, R.id.tt_textViewToCurrencyValue1000));
        page(calculator, 2);
        assertEquals("JPY", text(calculator, R.id.tt_textViewFromCurrencyValue_7));
        // Row 7 of page 2 is JPY: 100.5 × 169.12 = 16996.56.
        assertEquals(100.5 * EUR_JPY, amount(calculator, R.id.tt_textViewToCurrencyValue_7), 1e-5);

        // Page 0 holds the keypad, so the delete key is only reachable after swiping back.
        page(calculator, 0);
        // holding the delete key clears the amount to a zero, which converts to zero
        calculator.findViewById(R.id.tt_calculator_back).performLongClick();
        assertEquals("0", text(calculator, R.id.tt_textViewFromCurrencyRate));
        // The From side shows a bare "0" while the To side keeps two decimals.
        assertEquals("0.00", text(calculator, R.id.tt_textViewToCurrencyRate));
    }

    /** Picks a currency in the choice the given label opens, after filtering the list by the typed text. */
    private static void choose(Activity calculator, int label, String filter, String currency) {
        // The click opens the choice dialog; the 20 ms idle lets the fragment transaction run.
        calculator.findViewById(label).performClick();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        // A lookup by the wrong tag returns null and the next line fails with a
        // NullPointerException.
        CurrenciesChoiceListDialogFragment choice = (CurrenciesChoiceListDialogFragment)
                ((CurrencyCalculatorActivity) calculator).getSupportFragmentManager().findFragmentByTag("");
        ((EditText) choice.getView().findViewById(R.id.searchView)).setText(filter);
        // A predicate that is never true makes idleUntil just idle the full 500 ms, giving the
        // filter time to update the list.
        AppHost.idleUntil(() -> false, 500);
        ListView currencies = choice.getView().findViewById(R.id.tt_currenciesChoiceListView);
        for (int i = 0; i < currencies.getAdapter().getCount(); i++) {
            if (currencies.getAdapter().getItem(i).equals(currency)) {
                // Clicks the currency name inside a freshly built row view for the matching item
                // rather than using the list's item click.
                currencies.getAdapter().getView(i, null, currencies).findViewById(R.id.tt_currencyName).performClick();
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                return;
            }
        }
        // Reached only when no filtered item equals the currency code.
        throw new AssertionError(currency + " not offered for " + filter);
    }

    /** A currency label opens the choice, favourites first; the picked currency takes its side, swap exchanges the pair. */
    @Test
    public void pickAndSwapCurrencies() {
        Activity calculator = AppHost.openFromDrawer(R.id.tt_currency_calculator);
        calculator.findViewById(R.id.tt_textViewFromCurrency).performClick();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        ListView currencies = ((CurrenciesChoiceListDialogFragment) ((CurrencyCalculatorActivity) calculator)
                .getSupportFragmentManager().findFragmentByTag("")).getView().findViewById(R.id.tt_currenciesChoiceListView);
        List<String> offered = new ArrayList<>();
        // Reads the first eleven adapter items, so the list must hold at least that many or
        // getItem fails.
        for (int i = 0; i < 11; i++) {
            offered.add((String) currencies.getAdapter().getItem(i));
        }
        // The "0" and "9" entries are adapter items that are not currency codes; the same pair
        // appears in the saved order of currencyOrder.
        assertEquals(Arrays.asList("0", "USD", "EUR", "CHF", "GBP", "AUD", "RUB", "BTC", "JPY", "9", "CAD"), offered);
        // Back closes the dialog without a pick, so the pair stays EUR to USD for the next step.
        calculator.onBackPressed();

        choose(calculator, R.id.tt_textViewFromCurrency, "pound", "GBP");
        assertEquals("GBP", text(calculator, R.id.tt_textViewFromCurrency));
        assertEquals("British Pound", text(calculator, R.id.tt_textViewFromCurrencyName));
        // No amount was typed, so the To value is the rate itself: 1.0737 / 0.8461 ≈ 1.2690 USD
        // per GBP.
        assertEquals(EUR_USD / EUR_GBP, amount(calculator, R.id.tt_textViewToCurrencyRate), 1e-5);
        // The To choice is opened from the name label, not from the code label used for From.
        choose(calculator, R.id.tt_textViewToCurrencyName, "yen", "JPY");
        assertEquals("JPY", text(calculator, R.id.tt_textViewToCurrency));
        // From GBP to JPY: 169.12 / 0.8461 ≈ 199.88.
        assertEquals(EUR_JPY / EUR_GBP, amount(calculator, R.id.tt_textViewToCurrencyRate), 1e-5);

        calculator.findViewById(R.id.tt_imageViewSwitchCurrencies).performClick();
        assertEquals("JPY", text(calculator, R.id.tt_textViewFromCurrency));
        assertEquals("GBP", text(calculator, R.id.tt_textViewToCurrency));
        // After the swap the rate inverts: 0.8461 / 169.12 ≈ 0.005003.
        assertEquals(EUR_GBP / EUR_JPY, amount(calculator, R.id.tt_textViewToCurrencyRate), 1e-5);
    }

    /** Fault: picking the To currency as From set only its own cross-rate row to 1; the other rows kept the old From currency's rates. */
    @Test
    public void sameCurrencyPairRecomputesCrossRates() {
        Activity calculator = AppHost.openFromDrawer(R.id.tt_currency_calculator);
        keys(calculator, R.id.tt_calculator_one, R.id.tt_calculator_zero, R.id.tt_calculator_zero);
        // USD is already the To currency, so this pick makes both sides USD.
        choose(calculator, R.id.tt_textViewFromCurrency, "dollar", "USD");
        assertEquals("USD", text(calculator, R.id.tt_textViewToCurrency));
        // With both sides USD, 100 converts to exactly 100.00.
        assertEquals("100.00", text(calculator, R.id.tt_textViewToCurrencyRate));
        page(calculator, 2);
        assertEquals("JPY", text(calculator, R.id.tt_textViewFromCurrencyValue_7));
        // The other rows must be based on USD now: 100 × 169.12 / 1.0737 ≈ 15751.14, within 0.01.
        assertEquals(100 * EUR_JPY / EUR_USD, amount(calculator, R.id.tt_textViewToCurrencyValue_7), 0.01);
    }

    /** With nothing stored yet, the calculator's names and cross rates come from the bundled files. */
    @Test
    public void bundledCurrenciesWhenNothingIsStored() {
        CurrencyCalculatorActivity calculator = (CurrencyCalculatorActivity) AppHost.openFromDrawer(R.id.tt_currency_calculator);
        CurrencyCalculatorFragment fragment = (CurrencyCalculatorFragment) calculator.getSupportFragmentManager().findFragmentByTag("CurrencyCalculator");
        // Idles a full second so the fragment's startup work finishes before the read below.
        AppHost.idleUntil(() -> false, 1000);
        // Reads the stored currency list into the fragment; with nothing stored, the screen must
        // fall back to the bundled rates and names.
        new CurrencyListSharedPrefferenceManager(calculator, fragment).read();
        // The date prefix is the rate date of the bundled file, not today's date.
        assertTrue(text(calculator, R.id.tt_textViewCurrencyRateDateTime).startsWith("12/1/26"));
        assertEquals("US Dollar", text(calculator, R.id.tt_textViewToCurrencyName));
        assertEquals(EUR_USD, amount(calculator, R.id.tt_textViewToCurrencyRate), 1e-5);
        page(calculator, 2);
        assertEquals("BTC", text(calculator, R.id.tt_textViewFromCurrencyValue_6));
        // Only the sign is checked for BTC, not a derived value.
        assertTrue(amount(calculator, R.id.tt_textViewToCurrencyValue_6) > 0);
    }

    /** The currency order: on first use the favourites lead in their fixed order, the rest alphabetically; then the order the user saved. */
    @Test
    public void currencyOrder() {
        // A fresh process starts with no saved order, so the first read uses the default ordering.
        AppHost.freshProcess();
        Context context = RuntimeEnvironment.getApplication();
        Vector<String> currencies = new Vector<>(Arrays.asList("ZAR", "JPY", "EUR", "CAD", "USD", "BTC", "CHF", "RUB", "GBP", "AUD"));
        // Reorders the given Vector in place; the assertion compares the same object.
        CurrencyOrderUtility.readCurrenciesOrder(currencies, context);
        // The eight favourites come first in fixed order, then the rest alphabetically, here CAD
        // before ZAR.
        assertEquals(Arrays.asList("USD", "EUR", "CHF", "GBP", "AUD", "RUB", "BTC", "JPY", "CAD", "ZAR"), currencies);

        String[] saved = {"0", "EUR", "USD", "CHF", "GBP", "AUD", "RUB", "BTC", "JPY", "9", "ZAR", "CAD"};
        // The saved array holds a new order, plus the "0" and "9" entries, with ZAR placed before
        // CAD.
        CurrencyOrderUtility.saveNewCurrenciesOrder(saved, context);
        CurrencyOrderUtility.readCurrenciesOrder(currencies, context);
        // The saved order wins over the alphabetical one, and the "0" and "9" entries do not reach
        // the Vector.
        assertEquals(Arrays.asList("EUR", "USD", "CHF", "GBP", "AUD", "RUB", "BTC", "JPY", "ZAR", "CAD"), currencies);
    }
}
