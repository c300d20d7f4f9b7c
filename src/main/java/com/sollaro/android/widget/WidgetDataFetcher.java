/*
 * Gets the symbol list a widget displays and saves it to and loads it from preferences. For a user
 * watchlist it downloads the watchlist summaries, picks the one stored for the widget or falls
 * back to the first one and saves that choice, then fills that watchlist's symbols with quote
 * data. For the market overview it fills the configured overview list, keeps only symbols flagged
 * on screen, and records -1 as the widget's choice. Every network path returns null on failure, so
 * callers can keep their previous data.
 */
package com.sollaro.android.widget;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.datafetching.SymbolsListDataFetcher;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.model.WatchList;
import com.sollaro.android.util.TTPreferenceManager;

import java.io.InputStream;
import java.util.ArrayList;

public class WidgetDataFetcher
{
    private Context mContext;
    private int widgetId;

    public WidgetDataFetcher(Context context, int id)
    {
        mContext = context;
        widgetId = id;
    }

    public SymbolsList fetchUserWatchListData()
    {
        return fetchUserWatchListData(mContext, widgetId);
    }


    /**
     * Returns null when the summaries cannot be fetched or are empty, or when the symbol fetch
     * fails.
     */
    private SymbolsList fetchUserWatchListData(Context context, int widgetId)
    {
        WatchList selectedWL = findUserWatchlist(context, widgetId);
        if (selectedWL != null)
            return fetchWathclistSymbols(selectedWL, context);
        return null;
    }

    private WatchList findUserWatchlist(Context context, int widgetId)
    {
        ArrayList<WatchList> fetchedUserWatchlists = getWatchListSummaries(context);
        WatchList selectedWL = findSelectedWatchlist(fetchedUserWatchlists, context, widgetId);
        return selectedWL;
    }

    private ArrayList<WatchList> getWatchListSummaries(Context mContext)
    {
        ArrayList<WatchList> watchListSummaries = null;

        // The summary URL is the server base string resource followed by the summary path
        // resource.
        String wlSummaryURL = mContext.getString(R.string.tt_leading_server_url);
        wlSummaryURL += mContext.getString(R.string.tt_watchlist_summary);
        try
        {
            HttpResponse response = new HttpsDataServer(mContext).connectAndGetInputStream(wlSummaryURL, "no-cache", "Watchlist summary");
            InputStream iStream = response.getContent();
            int responseCode = response.getStatus();
            // ERROR and IO_ERROR statuses leave the result null; any other status is parsed as
            // watchlist XML.
            if (responseCode != HttpResponse.ERROR && responseCode != HttpResponse.IO_ERROR)
            {
                watchListSummaries = XMLDataParsing.parseWatchlistXMLresult(iStream, mContext);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Exceptions are printed and turned into a null result instead of being thrown to the
            // caller.
            return null;
        }
        return watchListSummaries;
    }

    private WatchList findSelectedWatchlist(ArrayList<WatchList> watchListSummaries, Context context, int widgetId)
    {
        WatchList selectedWatchlist = null;

        if (watchListSummaries != null && watchListSummaries.size() > 0)
        {
            boolean found = false;
            for (WatchList watchlist : watchListSummaries)
            {
                selectedWatchlist = watchlist;
                // The stored id is read again for each watchlist checked; the first watchlist with
                // that id wins.
                if (selectedWatchlist.id == WidgetConstants.getSelectedWatchlistIdInt(context, widgetId))
                {
                    found = true;
                    break;
                }
            }

            if (found == false)
            {
                // default
                selectedWatchlist = watchListSummaries.get(0);
                // Saving the fallback makes later refreshes and the settings screen show the first
                // watchlist as chosen.
                WidgetConstants.setSelectedWatchlistId(context, selectedWatchlist.id, widgetId);
            }
        }

        return selectedWatchlist;
    }

    private SymbolsList fetchWathclistSymbols(WatchList selectedWL, Context context)
    {
        boolean success = false;

        // The watchlist's own symbol list is filled in place and returned, not copied.
        SymbolsList watchlistSymbols = selectedWL.symbolList;
        int responseCode = new SymbolsListDataFetcher(context).fetchSymbolsData(watchlistSymbols, SymbolsListDataFetcher.FetchType.WATCHLIST, "no-cache", Integer.toString(selectedWL.id), null);

        // Any status other than ERROR or IO_ERROR counts as success.
        success = (responseCode == HttpResponse.ERROR | responseCode == HttpResponse.IO_ERROR) ? false : true;
        if (!success)
        {
            return null;
        }
        else
        {
            return watchlistSymbols;
        }
    }

    public SymbolsList fetchDefaultWatchlistSymbols()
    {
        SymbolsList symbolsList = TTConfig.getInstance(mContext, false).marketOverviewList;
        if (symbolsList != null)
        {
            // The status of this fetch is not checked, so the overview list is filtered and
            // returned even when the request fails.
            new SymbolsListDataFetcher(mContext).fetchSymbolsData(symbolsList, SymbolsListDataFetcher.FetchType.REGULAR, "no-cache");
            symbolsList = processDefaultWatchlistSymbols(symbolsList);
        }

        // Stores -1 even when no overview list is configured and null is returned.
        WidgetConstants.setSelectedWatchlistId(mContext, -1, widgetId);
        return symbolsList;
    }

    private SymbolsList processDefaultWatchlistSymbols(SymbolsList symbolsList)
    {
        // Builds a new list named "Widget" holding only the symbols marked on screen, in their
        // original order; the configured list itself is not changed.
        SymbolsList newList = new SymbolsList("Widget");

        for (Symbol symbol : symbolsList.symbolsVector)
        {
            if (symbol.getOnScreen() == true)
                newList.addSymbol(symbol);
        }

        return newList;
    }


    public void saveSymbolsListToStorage(SymbolsList list)
    {
        String csv = list.toStringForWidget();
        // A serialized list of 40 characters or fewer is not saved, and getSymbolsListFromStorage
        // treats such a value as no data.
        if (csv.length() > 40)
        {
            TTPreferenceManager.getPreferences(mContext).putString(WidgetConstants.WIDGET_DATA, csv);
            TTPreferenceManager.getPreferences(mContext).commit(true);
        }
    }

    public SymbolsList getSymbolsListFromStorage()
    {
        // Preferences are initialised first, since this can run in a widget factory before any
        // other code has set them up.
        TTPreferenceManager.initPreferences(mContext);
        String csv = TTPreferenceManager.getPreferences(mContext).getString(WidgetConstants.WIDGET_DATA);

        if (csv.length() > 40)
            return SymbolsList.buildSymbolsListForWidgetFromString(csv);
        else
            return null;
    }
}
