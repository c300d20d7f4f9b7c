/*
 * Tests the rules below the market pages without starting the screen: merging a parsed answer into
 * a SymbolsList, sorting within groups, MarketView's choice of view type and DateRangeChanger's
 * period steps. setUp resets the process, boots the device and loads the preferences before each
 * test, and tearDown resets again so stored values and the current user don't carry over. indices
 * builds a six-entry list with two group headers, and update runs an XML answer through the parser
 * into it.
 */
package com.sollaro.android.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.sollaro.android.AppHost;
import com.sollaro.android.dataparsing.XMLParseSymbolsList;
import com.sollaro.android.market.views.MarketView;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.model.User;
import com.sollaro.android.util.DateRangeChanger;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the market jobs rest on: the list merge in update mode, sorting, the view type kept per page, the date range steps. */
@RunWith(RobolectricTestRunner.class)
public class MarketRulesTest {

    private Context context;

    @Before
    public void setUp() {
        AppHost.freshProcess();
        AppHost.bootDevice();
        context = ApplicationProvider.getApplicationContext();
        // This is called once with the context before the tests use the no-argument
        // getPreferences().
        TTPreferenceManager.getPreferences(context);
    }

    @After
    public void tearDown() {
        AppHost.freshProcess();
    }

    /** A page as the configuration builds it: USA (INDU, SPX), Europe (DAX, SMI). */
    private static SymbolsList indices() {
        SymbolsList list = new SymbolsList("Indices");
        // The fourth argument is true only for the group headers USA and Europe; each symbol
        // belongs to the header above it.
        list.buildSymbol("USA", "000", true, true);
        list.buildSymbol("INDU", "001", true, false);
        list.buildSymbol("SPX", "002", true, false);
        list.buildSymbol("Europe", "003", true, true);
        list.buildSymbol("DAX", "004", true, false);
        list.buildSymbol("SMI", "005", true, false);
        // createSubordinateLists is called after every entry is built, and again in update after
        // each parse.
        list.createSubordinateLists();
        return list;
    }

    private void update(SymbolsList list, String symbols) throws Exception {
        // The symbols are wrapped in the R and SymbolList elements the parser reads.
        String document = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><R><SymbolList>" + symbols + "</SymbolList></R>";
        XMLParseSymbolsList.parseSymbolsXMLresult(context, new ByteArrayInputStream(document.getBytes(StandardCharsets.UTF_8)), false, list, false);
        list.createSubordinateLists();
    }

    private static String symbol(String id, String decorativeName, String name, String last, String changePercent) {
        // Only last and changePercent carry values; change is 0 and the other quote fields are
        // "-".
        return "<Symbol id=\"" + id + "\" decorativeName=\"" + decorativeName + "\" name=\"" + name + "\"><Quote last=\"" + last
                + "\" change=\"0\" changePercent=\"" + changePercent + "\" bid=\"-\" ask=\"-\" high=\"-\" low=\"-\" open=\"-\"/></Symbol>";
    }

    private static List<String> identifications(SymbolsList list) {
        List<String> names = new ArrayList<>();
        for (Symbol symbol : list.getSymbolsList()) {
            names.add(symbol.identification);
        }
        return names;
    }

    @Test
    public void updateModeFillsTheConfiguredSymbolsInTheirOrderAndIgnoresOthers() throws Exception {
        SymbolsList list = indices();
        // KO is not in the configured list, so it is dropped. SPX gets no answer, so it keeps an
        // empty id.
        update(list, symbol("tts-949843", "DAX", "DAX", "18254.18", "0.67")
                + symbol("tts-394917", "INDU", "Dow Jones", "38834.86", "0.32")
                + symbol("tts-5", "KO", "Coca-Cola", "63.04", "0.77"));

        assertEquals(Arrays.asList("USA", "INDU", "SPX", "Europe", "DAX", "SMI"), identifications(list));
        assertEquals("tts-394917", list.getSymbolByIdentification("INDU").id);
        assertEquals(38834.86f, list.getSymbolByIdentification("INDU").quote.getLastFloat(), 0.001f);
        assertEquals("", list.getSymbolByIdentification("SPX").id);

        // A later answer for one symbol updates it and leaves the others as they were.
        update(list, symbol("tts-394917", "INDU", "Dow Jones", "39000.00", "0.75"));
        assertEquals(39000f, list.getSymbolByIdentification("INDU").quote.getLastFloat(), 0.001f);
        assertEquals(18254.18f, list.getSymbolByIdentification("DAX").quote.getLastFloat(), 0.001f);
    }

    @Test
    public void sortingKeepsEachGroupUnderItsSeparatorAndTheOrdinalRestoresTheConfiguredOrder() throws Exception {
        SymbolsList list = indices();
        update(list, symbol("tts-394917", "INDU", "Dow Jones", "38834.86", "0.32") + symbol("tts-751307", "SPX", "S&amp;P 500", "5464.62", "-0.16")
                + symbol("tts-949843", "DAX", "DAX", "18254.18", "0.67") + symbol("tts-223970834", "SMI", "SMI", "12011.38", "-0.30"));

        // The second argument true sorts ascending: in USA, SPX at -0.16 comes before INDU at
        // 0.32, and in Europe, SMI at -0.30 comes before DAX at 0.67. The headers stay where they
        // are.
        list.sortBy(SymbolsList.ORDER_BY_CHANGE, true);
        assertEquals(Arrays.asList("USA", "SPX", "INDU", "Europe", "SMI", "DAX"), identifications(list));
        // By name descending, the SPX name comes before INDU's and SMI comes before DAX.
        list.sortBy(SymbolsList.ORDER_BY_NAME, false);
        assertEquals(Arrays.asList("USA", "SPX", "INDU", "Europe", "SMI", "DAX"), identifications(list));
        list.sortBy(SymbolsList.ORDER_BY_NAME, true);
        assertEquals(Arrays.asList("USA", "INDU", "SPX", "Europe", "DAX", "SMI"), identifications(list));
        list.sortBy(SymbolsList.ORDER_BY_CHANGE, false);
        // Order 0 puts each group back in the configured order, whatever sort ran before.
        list.sortBy(0, true);
        assertEquals(Arrays.asList("USA", "INDU", "SPX", "Europe", "DAX", "SMI"), identifications(list));
    }

    @Test
    public void aPageKeepsItsViewTypeButThePROViewsOnlyForPROUsers() {
        // The anonymous page reports page type 2 and returns the selectedViewType field, so
        // initSelectedViewType can be checked without a real page.
        MarketView page = new MarketView(context, null) {
            @Override public int getSelectedViewType() { return selectedViewType; }
            @Override public int getPageType() { return 2; }
            @Override public int getPageTypeForSorting() { return 2; }
            @Override public String getPreferencesTag() { return ""; }
            @Override public String getAllPreferencesTag() { return ""; }
            @Override public CharSequence getPagerControlName() { return ""; }
        };
        // The context field is set by hand because the view is built with null attributes outside
        // any layout.
        page.context = context;
        // With nothing stored, argument 0 gives view type 3 and argument 2 gives view type 0.
        page.initSelectedViewType(0);
        assertEquals(3, page.selectedViewType);
        page.initSelectedViewType(2);
        assertEquals(0, page.selectedViewType);

        // A stored 5 under "pricepage_INDICES" is taken as is, but a stored 6 falls back to 0
        // while the user is not PRO.
        TTPreferenceManager.getPreferences().putInt("pricepage_INDICES", 5);
        TTPreferenceManager.getPreferences().commit();
        page.initSelectedViewType(2);
        assertEquals(5, page.selectedViewType);
        TTPreferenceManager.getPreferences().putInt("pricepage_INDICES", 6);
        TTPreferenceManager.getPreferences().commit();
        page.initSelectedViewType(2);
        assertEquals(0, page.selectedViewType);

        User pro = new User();
        pro.proWebUserFlag = "1";
        pro.email = "pro@sollaro.example";
        // With proWebUserFlag "1", the same stored 6 is accepted.
        GlobalSettings.setCurrentUser(pro, null, true, context);
        page.initSelectedViewType(2);
        assertEquals(6, page.selectedViewType);
    }

    @Test
    public void thePeriodStepsAlongItsLadderAndStopsAtItsEnds() {
        // Page 0, view 3 starts at the smallest period, so a step down returns false and changes
        // nothing.
        assertFalse(DateRangeChanger.changeDateRangeForMarketOverview(DateRangeChanger.CHANGE_TO_SMALLER, 0, 3, context));
        List<String> performance = new ArrayList<>();
        // Each successful step records the new period, and the loop ends when a step up returns
        // false. The starting period is never recorded.
        while (DateRangeChanger.changeDateRangeForMarketOverview(DateRangeChanger.CHANGE_TO_BIGGER, 0, 3, context)) {
            performance.add(DateRangeChanger.getCurrentDateRangeForMarketOverview(0, 3, context));
        }
        assertEquals(Arrays.asList("1w", "1m", "3m", "6m", "ytd", "1y", "3y", "5y", "10y", "20y", "30y"), performance);

        // The crypto page's performance ends at ten years; each view type of a page keeps its own period.
        while (DateRangeChanger.changeDateRangeForMarketOverview(DateRangeChanger.CHANGE_TO_BIGGER, 8, 3, context)) {
            assertTrue(performance.contains(DateRangeChanger.getCurrentDateRangeForMarketOverview(8, 3, context)));
        }
        assertEquals("10y", DateRangeChanger.getCurrentDateRangeForMarketOverview(8, 3, context));
        assertEquals("30y", DateRangeChanger.getCurrentDateRangeForMarketOverview(0, 3, context));

        // View type 2 of page 0 keeps a separate period from view type 3. Its ladder ends at
        // "max", one step above 30y.
        String chart = DateRangeChanger.getCurrentDateRangeForMarketOverview(0, 2, context);
        while (DateRangeChanger.changeDateRangeForMarketOverview(DateRangeChanger.CHANGE_TO_BIGGER, 0, 2, context)) {
            chart = DateRangeChanger.getCurrentDateRangeForMarketOverview(0, 2, context);
        }
        assertEquals("max", chart);
        assertTrue(DateRangeChanger.changeDateRangeForMarketOverview(DateRangeChanger.CHANGE_TO_SMALLER, 0, 2, context));
        assertEquals("30y", DateRangeChanger.getCurrentDateRangeForMarketOverview(0, 2, context));
    }
}
