package com.sollaro.android.watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sollaro.android.AppHost;
import com.sollaro.android.util.TTPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchlistsTest {

    /** W1: the user's lists each get a page, in the order kept in customOrderWL; the first shows its symbols' quotes. */
    @Test
    public void theUsersListsLoadInTheirKeptOrder() throws Exception {
        Activity first = WatchlistScreen.start();
        String tech = WatchlistScreen.createList("Tech", "tts-1", "tts-9");
        String indices = WatchlistScreen.createList("Indices", "DAX", "tts-394917");
        TTPreferenceManager.getPreferences(RuntimeEnvironment.getApplication()).putString("customOrderWL", indices + "_" + tech + "_");

        WatchlistScreen screen = WatchlistScreen.open(first);
        assertEquals(2, screen.pageCount());
        assertEquals("Indices", screen.header());
        assertEquals(List.of("DAX", "Dow Jones"), screen.names(0));
        List<String> firstRow = AppHost.listRows(screen.page(0).listView).get(0);
        assertTrue(firstRow.toString(), firstRow.contains("18254.18"));
    }

    /** W4: a new user has no list: "baha watchlist" is made and filled with the configuration's demo list. */
    @Test
    public void aNewUserGetsTheDemoList() throws Exception {
        WatchlistScreen screen = WatchlistScreen.open();
        assertEquals(1, screen.pageCount());
        assertEquals("baha watchlist", screen.header());
        assertEquals(List.of("Dow Jones", "DAX", "Apple Inc.", "Gold", "EUR/USD"), screen.names(0));
    }
}
