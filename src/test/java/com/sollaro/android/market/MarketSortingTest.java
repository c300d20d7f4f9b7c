/*
 * Checks the order of rows within a group after header taps on the indices page, and after picking
 * a sort choice from the crypto group's header. group reads the names under one header from the
 * shown rows, so each assertion covers one group only. chooseCryptoSorting opens the header's
 * popup and calls its listener with the chosen item.
 */
package com.sollaro.android.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.market.views.MarketView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Sorting a page by name, ticker and change from the list header, and the crypto coins from their group's sort choice. */
@RunWith(RobolectricTestRunner.class)
public class MarketSortingTest {

    @Test
    public void headerTapsSortEachGroupAndCycleBackToTheConfiguredOrder() throws Exception {
        MarketScreen screen = MarketScreen.open();
        MarketView indices = screen.show(2);
        // The configured order is read before any tap, so the third name tap can be compared
        // against it.
        List<String> configured = group(screen, 2, "Europe");

        // Repeated taps on the name header cycle through ascending, descending and back to the
        // configured order.
        indices.findViewById(R.id.tt_listName).performClick();
        assertEquals(Arrays.asList("ATX", "DAX", "Euro Stoxx 50", "FTSE 100", "SMI"), group(screen, 2, "Europe"));
        indices.findViewById(R.id.tt_listName).performClick();
        assertEquals(Arrays.asList("SMI", "FTSE 100", "Euro Stoxx 50", "DAX", "ATX"), group(screen, 2, "Europe"));
        indices.findViewById(R.id.tt_listName).performClick();
        assertEquals(configured, group(screen, 2, "Europe"));

        indices.findViewById(R.id.tt_firstColumnName).performClick();
        assertEquals(Arrays.asList("S&P 500", "Dow Jones", "Nasdaq 100"), group(screen, 2, "USA"));
        indices.findViewById(R.id.tt_firstColumnName).performClick();
        assertEquals(Arrays.asList("Nasdaq 100", "Dow Jones", "S&P 500"), group(screen, 2, "USA"));

        // The first tap on the inactive ticker column shows tickers, the next one sorts by them.
        indices.findViewById(R.id.tt_listTicker).performClick();
        // In the configured order, the tickers for DAX, TT_STOXX50, FTSE100, ATX and SMI are
        // shown.
        assertEquals(Arrays.asList("DAX", "SX5E", "UKX", "ATX", "SMI"), group(screen, 2, "Europe"));
        indices.findViewById(R.id.tt_listTicker).performClick();
        assertEquals(Arrays.asList("ATX", "DAX", "SMI", "SX5E", "UKX"), group(screen, 2, "Europe"));
    }

    @Test
    public void theCoinsGroupSortsByTradingVolumeOrRating() throws Exception {
        MarketScreen screen = MarketScreen.open();
        MarketView crypto = screen.show(8);
        // The page waits until TTConfig has exactly four coins, since the group fills only after
        // they load.
        assertTrue(AppHost.idleUntil(() -> TTConfig.getInstance().coins.size() == 4, 20000));
        // The group's name is read from the page's first row, its header, rather than written into
        // the test.
        String group = screen.rows(8).get(0).get(0);
        assertEquals(Arrays.asList("Bitcoin", "Ethereum", "Solana", "Cardano"), group(screen, 8, group));

        chooseCryptoSorting(crypto.listView, R.id.sortByVolume24h);
        assertEquals(Arrays.asList("Solana", "Bitcoin", "Ethereum", "Cardano"), group(screen, 8, group));
        // Sorting by volume also changes the header's second text to the volume label.
        assertEquals(screen.activity.getString(R.string.trade_volume_24h), screen.rows(8).get(0).get(1));

        chooseCryptoSorting(crypto.listView, R.id.sortByMountainView);
        assertEquals(Arrays.asList("Bitcoin", "Ethereum", "Solana", "Cardano"), group(screen, 8, group));
    }

    private static void chooseCryptoSorting(ListView list, int itemId) {
        View separator = list.getAdapter().getView(0, null, list);
        separator.findViewById(R.id.chooseSorting).performClick();
        // The popup is taken from Robolectric's latest popup, and its listener is called with the
        // menu item instead of tapping the item.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        org.robolectric.Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** The names of a group's rows, as the page shows them. */
    private static List<String> group(MarketScreen screen, int page, String separator) {
        List<String> names = new ArrayList<>();
        boolean in = false;
        for (List<String> row : screen.rows(page)) {
            // Rows with fewer than three texts are headers. Each header sets whether the following
            // rows belong to the wanted group, so collection stops at the next header.
            if (row.size() < 3) {
                in = row.get(0).equals(separator);
            } else if (in) {
                names.add(row.get(0));
            }
        }
        return names;
    }
}
