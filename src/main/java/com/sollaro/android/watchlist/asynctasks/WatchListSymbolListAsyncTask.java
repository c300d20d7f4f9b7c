/*
 * Fetches the symbol data of one watchlist in the background and notifies a widget holder when the
 * fetch is done. doInBackground passes the watchlist's symbol list, its id and the "no-cache"
 * request type to SymbolsListDataFetcher and returns that fetcher's code. onPostExecute calls
 * watchListFetched on the holder whatever that code is.
 */
package com.sollaro.android.watchlist.asynctasks;

import android.content.Context;

import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.SymbolsListDataFetcher;
import com.sollaro.android.model.WatchList;
import com.sollaro.android.widget.IWatchlistHolderForWidget;

public class WatchListSymbolListAsyncTask extends TTAsyncTask<Void, Void, Integer> {

    private final IWatchlistHolderForWidget mIWatchlistHolderForWidget;
    private final Context mActivity;
    private String requestType;
    private final WatchList mWatchlist;
 
    public WatchListSymbolListAsyncTask(final Context activity, final IWatchlistHolderForWidget watchlistHolderForWidget, final String requestType, final WatchList watchList) {
        this.mWatchlist = watchList;
        this.mActivity = activity;
        this.mIWatchlistHolderForWidget = watchlistHolderForWidget;
        this.requestType = "no-cache";
    }

    @Override
    protected Integer doInBackground(Void... unused) {
        // The watchlist id is passed as a decimal string, so id 15 becomes "15"; the fetcher's
        // code is returned unchanged.
        Integer returnCode = new SymbolsListDataFetcher( mActivity ).fetchSymbolsData(mWatchlist.symbolList, SymbolsListDataFetcher.FetchType.WATCHLIST, requestType, Integer.toString(mWatchlist.id), null);
        return returnCode;
    }

    @Override
    protected void onPostExecute( final Integer returnCode )
    {
        super.onPostExecute( returnCode );
        // The holder is told even after a failed fetch, and it receives the request type rather
        // than the result code.
        if ( mIWatchlistHolderForWidget != null )
        {
            mIWatchlistHolderForWidget.watchListFetched( mActivity, mWatchlist, requestType );
        }
    }
}
