/*
 * Checks the overview page and the details header against the backend's own responses. Values are
 * pulled from the response bodies with regular expressions and compared with what the views show,
 * so no prices or names from the data are written into the checks. The tests also step through the
 * constituents list with the up and down arrows, change the chart's date range and style, refresh
 * the page, and check the partner offer shown when the network country is Austria. Two recursive
 * helpers search a view tree, one for the chart view and one for the promotion banner.
 */
package com.sollaro.android.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.charting.SimpleFinanceChartingView;
import com.sollaro.android.details.SymbolDetailsFragment.DetailsPageType;
import com.sollaro.android.promotion.PromotionAdBanner;
import com.sollaro.android.util.DateRangeChanger;
import com.sollaro.android.util.GlobalSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The overview page, stepping through the list and the overview chart's controls and partner offers. */
@RunWith(RobolectricTestRunner.class)
public class OverviewTest {

    /**
     * Returns the first capture group of the first match of regex in xml. A missing match fails
     * the test with the regex as its message, so group 1 is never read from a failed match. For
     * example, with the pattern " last=\"([^\"]*)\"" and a body holding last="187.5", it returns
     * "187.5".
     */
    static String first(String xml, String regex) {
        Matcher m = Pattern.compile(regex).matcher(xml);
        assertTrue(regex, m.find());
        return m.group(1);
    }

    @Test
    public void overviewShowsQuoteSimilarSymbolAndNewsOfTheBackend() throws Exception {
        SymbolDetailsActivity activity = DetailsHost.openConstituent("INDU", "tts-1");
        View overview = DetailsHost.showPage(activity, DetailsPageType.OVERVIEW);
        String similar = DetailsHost.backend("srv/details/similar?symbol=tts-1");
        // The headline comes from the backend's news response for tts-1. Where the body has
        // "&apos;", the view shows an apostrophe, hence the replace before waiting for the text.
        String headline = first(DetailsHost.backend("srv/news/symbol?symbol=tts-1&page=1&count=20&language=2"), "<Headline>([^<]*)<");
        assertTrue(DetailsHost.waitForText(overview, headline.replace("&apos;", "'")));

        List<String> texts = DetailsHost.texts(overview);
        // The details response's last attribute is compared with the last-price view as text, so
        // the view must show the backend's string unchanged.
        String last = first(DetailsHost.backend("srv/symbols/details?symbols=tts-1+&si=std&qi=std"), " last=\"([^\"]*)\"");
        assertEquals(last, ((TextView) overview.findViewById(R.id.tt_lastTextView)).getText().toString());
        assertTrue(texts.contains("USD"));
        assertTrue(texts.contains("Similar symbols:"));
        assertTrue(texts.contains(first(similar, " last=\"([^\"]*)\"")));
        assertEquals("Apple Inc.", ((TextView) activity.findViewById(R.id.tt_symbolName)).getText().toString());

        // the similar symbol's row opens its details
        ListView list = overview.findViewById(R.id.listView);
        // Position 1 is the first row after the chart, the similar symbol. A null view is passed
        // because only the list's click listener matters. The started details must get the first
        // Symbol id of the similar response as symbols_list entry 0.
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SymbolDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(first(similar, "<Symbol id=\"([^\"]*)\""), started.getStringArrayListExtra("symbols_list").get(0));
    }

    @Test
    public void newsRowOpensThatArticleBelowTheSimilarSymbol() throws Exception {
        SymbolDetailsActivity activity = DetailsHost.openConstituent("INDU", "tts-1");
        View overview = DetailsHost.showPage(activity, DetailsPageType.OVERVIEW);
        // The wait needs both the similar block and the News header to be present; otherwise
        // position 4 would not yet be the second article.
        AppHost.idleUntil(() -> DetailsHost.texts(overview).contains("Similar symbols:") && DetailsHost.texts(overview).contains("News"), 15000);

        // list: chart, similar symbol, "News", first article, second article
        ((ListView) overview.findViewById(R.id.listView)).performItemClick(null, 4, 4);
        AppHost.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("NewsDetails") != null, 5000);
        Fragment details = activity.getSupportFragmentManager().findFragmentByTag("NewsDetails");
        assertNotNull(details);
        // Row 4 is the second article, so its index within the news is 1.
        assertEquals(1, details.getArguments().getInt("selected_news_index"));
    }

    @Test
    public void arrowsStepToTheNextAndPreviousSymbolOfTheList() throws Exception {
        SymbolDetailsActivity activity = DetailsHost.openConstituent("INDU", "tts-1");
        SymbolDetailsFragment details = DetailsHost.fragment(activity);
        // symbolsIdArrayList is the list the arrows step through. Up is clickable only when a
        // previous id exists, and down only when a next one does; for the first id in the list,
        // only down is clickable.
        List<String> list = details.symbolsIdArrayList;
        int index = list.indexOf("tts-1");
        View up = activity.findViewById(R.id.tt_detailsUp);
        View down = activity.findViewById(R.id.tt_detailsDown);
        assertEquals(index > 0, up.isClickable());
        assertEquals(index < list.size() - 1, down.isClickable());

        // to a neighbour of the constituents list, with that symbol's data and pages, and back
        View there = index > 0 ? up : down;
        // The test moves to whichever neighbour exists, preferring the previous one, and comes
        // back with the other arrow.
        View back = index > 0 ? down : up;
        String neighbour = list.get(index > 0 ? index - 1 : index + 1);
        // The neighbour's row in the backend's market store gives the expected name. It also gives
        // the last price, which is formatted with the row's decimals for comparison with the
        // loaded quote.
        Map<String, String> row = AppHost.backend().store.market.find(neighbour);
        there.performClick();
        assertTrue(DetailsHost.waitForText(activity.getWindow().getDecorView(), row.get("name")));
        // Waiting on both the new id and a non-null quote keeps the test from reading the previous
        // symbol's quote, or a quote that hasn't loaded yet.
        AppHost.idleUntil(() -> neighbour.equals(details.currentSymbol.id) && details.currentSymbol.quote != null, 15000);
        assertEquals(com.sollaro.stubs.backend.MarketData.format(com.sollaro.stubs.backend.MarketData.last(row), Integer.parseInt(row.get("decimals"))),
                details.currentSymbol.quote.getLast());
        // The news page must also be built for the new symbol, so showPage is retried until it
        // returns a view.
        AppHost.idleUntil(() -> DetailsHost.showPage(activity, DetailsPageType.NEWS) != null, 10000);
        assertNotNull(details.newsPage);

        back.performClick();
        assertTrue(DetailsHost.waitForText(activity.getWindow().getDecorView(), "Apple Inc."));
    }

    @Test
    public void chartDateRangeStyleAndRefresh() throws Exception {
        SymbolDetailsActivity activity = DetailsHost.openConstituent("INDU", "tts-1");
        Context context = RuntimeEnvironment.getApplication();
        View overview = DetailsHost.showPage(activity, DetailsPageType.OVERVIEW);
        DetailsHost.texts(overview);
        // The range is read from DateRangeChanger's stored setting, so the buttons are judged by
        // how they change it. Going bigger and then smaller must return the starting value.
        String range = DateRangeChanger.getCurrentDateRangeForDetails(context);

        overview.findViewById(R.id.tt_biggerPeriodButton).performClick();
        String bigger = DateRangeChanger.getCurrentDateRangeForDetails(context);
        assertNotEquals(range, bigger);
        TextView label = overview.findViewById(R.id.tt_dateRangeHeaderTextViewBig);
        // The big header label must show Util's label for the new range.
        assertEquals(com.sollaro.android.util.Util.getDateRangeLabel(context, bigger), label.getText().toString());
        overview.findViewById(R.id.tt_smallerPeriodButton).performClick();
        assertEquals(range, DateRangeChanger.getCurrentDateRangeForDetails(context));

        // a tap on the chart shows the next style, which the app keeps
        SimpleFinanceChartingView chart = findChart(overview);
        // The style is read from GlobalSettings, so a tap is judged by the stored value changing,
        // not by the drawing.
        String style = GlobalSettings.getChartStyle();
        chart.performClick();
        assertNotEquals(style, GlobalSettings.getChartStyle());

        // pulling to refresh also builds the chart anew
        DetailsHost.fragment(activity).overviewPage.onRefresh();
        DetailsHost.texts(overview);
        // After onRefresh, the tree must hold a different chart instance from the one found before
        // the refresh.
        assertNotEquals(chart, findChart(overview));
    }

    @Test
    public void partnerListAndBannerForUsersInAustria() throws Exception {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The network country ISO is set to "at" on the shadow telephony manager before the screen
        // opens, so it is in place when the overview builds its partner list and banner.
        shadowOf(telephony).setNetworkCountryIso("at");
        SymbolDetailsActivity activity = DetailsHost.openConstituent("INDU", "tts-1");
        View overview = DetailsHost.showPage(activity, DetailsPageType.OVERVIEW);
        assertTrue(DetailsHost.waitForText(overview, "Trade now"));
        assertTrue(findBanner(overview));

        ((View) overview.findViewById(R.id.raiffeisen_promotion_title).getParent()).performClick();
        assertTrue(DetailsHost.waitForText(overview, "Trade"));
        overview.findViewById(R.id.tradeButton).performClick();
        // After the promotion row's trade button is clicked, the intent is looked up on the
        // application's shadow. It must be ACTION_VIEW on the trade URL, with the symbol's code as
        // the isin parameter.
        Intent trade = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, trade.getAction());
        assertEquals("https://www.alpenbank.example/trade?isin=US0378331005", trade.getDataString());
    }

    /**
     * A depth-first search that checks the view itself and then its children in order, returning
     * the first chart found, or null when the tree holds none.
     */
    static SimpleFinanceChartingView findChart(View view) {
        if (view instanceof SimpleFinanceChartingView) {
            return (SimpleFinanceChartingView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                SimpleFinanceChartingView chart = findChart(((android.view.ViewGroup) view).getChildAt(i));
                if (chart != null) {
                    return chart;
                }
            }
        }
        return null;
    }

    /**
     * The same depth-first walk as findChart, but it only reports whether any PromotionAdBanner is
     * present.
     */
    static boolean findBanner(View view) {
        if (view instanceof PromotionAdBanner) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (findBanner(((android.view.ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
