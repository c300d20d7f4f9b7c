/*
 * Removes a set of symbols from one watchlist on the server in the background, then tells the UI.
 * doInBackground builds the URL from resource templates by filling in the watchlist id and a
 * '+'-joined list of symbol ids. It sends the request uncached, refreshes ticker data, and returns
 * the HTTP status, or -1 when nothing was sent or the request threw. onPostExecute runs on the UI
 * thread with that code: a negative one shows an error, and any other notifies the holder and
 * resets the activity for this watchlist.
 */
package com.sollaro.android.watchlist.asynctasks;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.WatchList;
import com.sollaro.android.ticker.footerticker.stockticker.StockTickerDataFetcher;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.watchlist.IWatchListFragmentHolder;

import java.util.Vector;

public class BackgroundWatchlistRemoveSymbolsAsyncTask extends TTAsyncTask<Void, Void, Integer> {

    private final IWatchListFragmentHolder mWatchListFragmentHolder;
    private final WatchList currentWachlist;
    private final Vector<Symbol> removeFromWL;
    private final Context mContext;
    /**
     * Chooses which onRemoveSymbols overload the holder receives; only the five-argument
     * constructor can set it to true, since the four-argument one passes false.
     */
    private boolean returnContext = false;

    public BackgroundWatchlistRemoveSymbolsAsyncTask(final Context context,
                                            final IWatchListFragmentHolder watchListFragmentHolder,
                                            final WatchList watchlist,
                                            final Vector<Symbol> vector) {

        this(context, watchListFragmentHolder, watchlist, vector, false);
    }

    public BackgroundWatchlistRemoveSymbolsAsyncTask(final Context context,
                                                     final IWatchListFragmentHolder watchListFragmentHolder,
                                                     final WatchList watchlist,
                                                     final Vector<Symbol> vector,
                                                     final boolean returnContext) {

        this.mContext = context;
        this.mWatchListFragmentHolder = watchListFragmentHolder;
        this.currentWachlist = watchlist;
        this.removeFromWL = vector;
        this.returnContext = returnContext;
    }

    @Override
    protected Integer doInBackground(final Void... unused) {
        Integer errorCode = -1;
        // A null symbol vector sends no request and yields -1, which onPostExecute treats as an
        // error.
        if (removeFromWL == null) {
            return errorCode;
        }

        // push request
        final String urlLeading = mContext.getString(R.string.tt_leading_server_url);
        final String urlPart = mContext.getString(R.string.tt_watchlist_remove_symbol);
        final String urlReplace = urlLeading + urlPart;
        // Only the watchlist placeholder is filled here; the symbol placeholder is replaced below
        // once the id list has been built.
        String url = urlReplace.replace( "__WATCHLIST_ID_HOLDER__",  Integer.toString(currentWachlist.id) );

        final StringBuffer stringBuffer = new StringBuffer();
        for ( Symbol symbol : removeFromWL )
        {
            stringBuffer.append( symbol.id );
            // A '+' goes after every symbol except the last, so ids 5, 9 and 12 become "5+9+12".
            if ( removeFromWL.indexOf( symbol ) != removeFromWL.size() - 1 )
            {
                stringBuffer.append( '+' );
            }
        }

        url = url.replace( "__SYMBOL_ID_HOLDER__",  stringBuffer );

        try
        {
            HttpsDataServer httpsServer = new HttpsDataServer(mContext);
            // The status is stored before the ticker refresh, so if that refresh throws, the task
            // still returns this status rather than -1.
            errorCode = httpsServer.connectAndGetInputStream(url, "no-cache", "Watchlist remove symbol").getStatus();

            final StockTickerDataFetcher stockTickerDataFetcher = new StockTickerDataFetcher();
            stockTickerDataFetcher.getTickerData(mContext);
        }
        catch (Exception e)
        {
            // handle exception
            TTHandledException.action(getClass().getName() + " doInBackground ", e);
        }

        return errorCode;
    }

    @Override
    protected void onPostExecute( final Integer returnCode )
    {
        // Codes below zero, such as the -1 left when the request was skipped or threw before a
        // status arrived, end in an error message with no holder callback and no reset.
        if(returnCode < 0 )
        {
            TTActivity.showErrorMsg(mContext, returnCode, this);
        }
        else
        {
            if ( mWatchListFragmentHolder != null )
            {
                if ( returnContext )
                {
                    mWatchListFragmentHolder.onRemoveSymbols( mContext, currentWachlist, removeFromWL );
                }
                else
                {
                    mWatchListFragmentHolder.onRemoveSymbols(currentWachlist, removeFromWL );
                }
            }
            // The reset runs even when no holder was given, using the id of the watchlist the
            // symbols were removed from.
            TTActivity.reset( mContext, true, currentWachlist.id );
        }
    }
}
