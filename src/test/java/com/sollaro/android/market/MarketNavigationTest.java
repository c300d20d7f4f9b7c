/*
 * Checks where taps and rotations on the market screen lead, under Robolectric. Each test opens a
 * fresh MarketScreen and picks a page and view type. It then either taps a row and reads the
 * Intent the shadow activity recorded, or calls rotate, after which the landscape fragment is
 * found by its tag in the activity's fragment manager. The click, position and number helpers turn
 * shown rows into item clicks and shown text into doubles.
 */
package com.sollaro.android.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.details.MountainViewDialogFragment;
import com.sollaro.android.details.SymbolDetailsActivity;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.market.views.MarketView;
import com.sollaro.stubs.backend.MarketData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** A row opens symbol details; turning the phone opens the full-screen quote board or a matrix; the crypto rating explained. */
@RunWith(RobolectricTestRunner.class)
public class MarketNavigationTest {

    @Test
    public void aRowOpensTheSymbolsDetailsWithThePagesSymbols() throws Exception {
        MarketScreen screen = MarketScreen.open();
        ListView list = screen.show(2).listView;
        // changeView runs after show(2), so it acts while page 2 is the pager's current page.
        screen.fragment.changeView(0);

        // Tapping row 0 starts no activity, so a symbol row has to be found by its first shown
        // text instead of by a fixed index.
        click(list, 0);
        assertNull(shadowOf(screen.activity).getNextStartedActivity());
        // position throws an AssertionError naming the text if no row starts with it, so a missing
        // row fails here rather than clicking the wrong index.
        click(list, position(list, "DAX"));
        Intent details = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(SymbolDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("tts-949843", ((Symbol) details.getParcelableExtra("symbol")).id);
        // The list holds only symbol identifications, across both groups and in the page's order;
        // group header rows are left out.
        List<String> ids = details.getStringArrayListExtra("symbols_list");
        assertEquals(Arrays.asList("INDU", "Nasdaq100", "SPX", "DAX", "TT_STOXX50", "FTSE100", "ATX", "SMI", "NIKKEI225"), ids);
        // The default is true, so this passes only if the extra is present and false.
        assertEquals(false, details.getBooleanExtra("quoteboard_fullscreen", true));
    }

    @Test
    public void turningTheQuoteBoardShowsItFullScreen() throws Exception {
        MarketScreen screen = MarketScreen.open();
        // View type 1 is chosen before turning, and the landscape layout then replaces the page
        // with the tag "QuoteBoardFullScreen".
        screen.fragment.changeView(1);
        rotate(screen, "+land");

        Fragment board = screen.activity.getSupportFragmentManager().findFragmentByTag("QuoteBoardFullScreen");
        assertTrue(board instanceof QuoteBoardFullScreenFragment && board.isVisible());
        GridView grid = board.getView().findViewById(R.id.quoteBoardListView);
        assertEquals(8, grid.getAdapter().getCount());
        // A tile's visible texts are the short name first, then the last price, both compared as
        // the strings in the backend row.
        List<String> tile = AppHost.visibleTexts(grid.getAdapter().getView(0, null, grid));
        Map<String, String> dow = screen.data.find("INDU");
        assertEquals(dow.get("shortName"), tile.get(0));
        assertEquals(dow.get("last"), tile.get(1));

        // A tile tap sends the same details Intent as a row tap, but with the full-screen flag
        // set.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent details = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals("tts-394917", ((Symbol) details.getParcelableExtra("symbol")).id);
        // The default is false, so a missing extra fails.
        assertTrue(details.getBooleanExtra("quoteboard_fullscreen", false));
    }

    @Test
    public void turningTheCommoditiesShowsTheMetalsMatrixInOuncesOrKilograms() throws Exception {
        MarketScreen screen = MarketScreen.open();
        screen.show(1);
        screen.fragment.changeView(0);
        rotate(screen, "+land");

        Fragment matrix = screen.activity.getSupportFragmentManager().findFragmentByTag("MetalsMatrix");
        assertTrue(matrix instanceof MetalMatrixFragment && matrix.isVisible());
        ListView rows = matrix.getView().findViewById(R.id.tt_metalsListView);
        // The matrix rows fill asynchronously; idleUntil polls the condition and gives up after
        // its 20000 limit.
        assertTrue(AppHost.idleUntil(() -> rows.getAdapter().getCount() > 0, 20000));
        double gold = MarketData.last(screen.data.find("TT_GOLD"));
        double eurUsd = MarketData.last(screen.data.find("EURUSD_FXDirekt"));
        assertEquals(gold, number(AppHost.listRows(rows).get(0).get(1)), 0.01);
        assertEquals("EUR", AppHost.listRows(rows).get(1).get(0));
        // Row 1 is the euro price, which is gold divided by EURUSD; for example, 2300 / 1.08 gives
        // about 2129.63.
        assertEquals(gold / eurUsd, number(AppHost.listRows(rows).get(1).get(1)), 0.01);

        matrix.getView().findViewById(R.id.tt_toggleKg).performClick();
        // The kilogram toggle multiplies the first row by 32.150746, so 2300 becomes about
        // 73946.72.
        assertEquals(gold * 32.150746, number(AppHost.listRows(rows).get(0).get(1)), 0.01);

        // Without the "+" prefix the qualifiers replace the landscape ones rather than adding to
        // them, so the screen goes back to portrait and the "Markets" fragment shows again.
        rotate(screen, "port");
        Fragment markets = screen.activity.getSupportFragmentManager().findFragmentByTag("Markets");
        assertTrue(markets != null && markets.isVisible());
    }

    @Test
    public void turningTheCurrenciesShowsTheCryptoMatrix() throws Exception {
        MarketScreen screen = MarketScreen.open();
        screen.show(3);
        screen.fragment.changeView(0);
        rotate(screen, "+land");

        Fragment matrix = screen.activity.getSupportFragmentManager().findFragmentByTag("CryptoMatrix");
        assertTrue(matrix instanceof CryptoMatrixFragment && matrix.isVisible());
        RecyclerView coins = matrix.getView().findViewById(R.id.CryptoRecyclerView);
        // The adapter is set only once the coins load, so the wait checks both that it is not null
        // and that it has exactly four items.
        assertTrue(AppHost.idleUntil(() -> coins.getAdapter() != null && coins.getAdapter().getItemCount() == 4, 20000));
        // The holder for position 1 is created and bound straight from the adapter, so the row is
        // read without relying on the RecyclerView's own layout pass.
        RecyclerView.ViewHolder ethereum = coins.getAdapter().createViewHolder(coins, 0);
        coins.getAdapter().bindViewHolder(ethereum, 1);
        List<String> row = AppHost.visibleTexts(ethereum.itemView);
        double eth = MarketData.last(screen.data.find("tts-75667214"));
        double btc = MarketData.last(screen.data.find("tts-75667213"));
        assertEquals("Ethereum", row.get(0));
        assertEquals(eth, number(row.get(1)), 0.01);
        // The third column is the price in the first coin, for example 3500 / 70000 = 0.05. Small
        // ratios like that need the tighter 0.0001 tolerance.
        assertEquals(eth / btc, number(row.get(2)), 0.0001);
    }

    @Test
    public void theCoinRatingShowsMountainsAndTheirExplanation() throws Exception {
        MarketScreen screen = MarketScreen.open();
        ListView list = screen.show(8).listView;
        View bitcoin = list.getAdapter().getView(1, null, list);
        ViewGroup rating = bitcoin.findViewById(R.id.bigCryptoRatings);
        ViewGroup mountains = (ViewGroup) rating.getChildAt(0);
        List<Integer> levels = new ArrayList<>();
        // Each mountain is an ImageView whose drawable level ranges from 0 to 10000. The expected
        // list means four full mountains and one at half.
        for (int i = 0; i < mountains.getChildCount(); i++) {
            levels.add(((ImageView) mountains.getChildAt(i)).getDrawable().getLevel());
        }
        assertEquals("[10000, 10000, 10000, 10000, 5000]", levels.toString());

        rating.performClick();
        // A condition that is never true just runs the main looper for 200 so the dialog can be
        // added.
        AppHost.idleUntil(() -> false, 200);
        MountainViewDialogFragment dialog = (MountainViewDialogFragment) screen.activity.getSupportFragmentManager().findFragmentByTag("tag");
        assertTrue(dialog.isVisible());
        dialog.getView().findViewById(R.id.viewFullDescription).performClick();
        // The started Intent is a chooser, and the Intent it wraps under EXTRA_INTENT carries the
        // description's address as its data.
        Intent pdf = shadowOf(screen.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(screen.activity.getString(R.string.crypto_rating_full_description_en), pdf.getDataString());
    }

    private static void rotate(MarketScreen screen, String qualifiers) {
        // Qualifiers starting with "+" are added to the current ones; "port" replaces them.
        RuntimeEnvironment.setQualifiers(qualifiers);
        Configuration configuration = new Configuration(screen.activity.getResources().getConfiguration());
        // Calling onConfigurationChanged directly keeps the same activity and fragment manager, so
        // the tags looked up after turning belong to the screen the test already holds.
        screen.activity.onConfigurationChanged(configuration);
        // Runs the looper for 300 so fragment transactions started by the change can finish.
        AppHost.idleUntil(() -> false, 300);
    }

    private static void click(ListView list, int position) {
        // The position is passed both as position and as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static int position(ListView list, String name) {
        List<List<String>> rows = AppHost.listRows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).get(0).equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    private static double number(String text) {
        // Grouping commas are stripped first, so "18,254.18" parses as 18254.18.
        return Double.parseDouble(text.replace(",", ""));
    }
}
