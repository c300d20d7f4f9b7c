/*
 * Fetches a summary of the watchlists from the server in the background and hands the parsed list
 * to a widget holder. doInBackground joins two resource strings into the URL, requests it with the
 * stored request type, and parses the response with XMLDataParsing. onPostExecute hides the
 * holder's progress bar, then passes the list, the status code and fixed extra arguments to
 * watchlistSummaryFetched.
 */
package com.sollaro.android.watchlist.asynctasks;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.model.WatchList;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.widget.IWatchlistHolderForWidget;

import java.io.InputStream;
import java.util.ArrayList;

public class WatchListSummaryAsyncTask extends TTAsyncTask<Void, Void, Integer> {

    private final IWatchlistHolderForWidget mIWatchlistHolderForWidget;
    private final Context mActivity;
    private String requestType = HttpsDataServer.REQUEST_TYPE__CACHE;
    /**
     * Stays null if the request or parsing throws; the holder then receives null together with the
     * code.
     */
    private ArrayList<WatchList> watchlists;

    public WatchListSummaryAsyncTask(Context activity, String requestType, IWatchlistHolderForWidget iWatchlistHolderForWidget) {
        this.mIWatchlistHolderForWidget = iWatchlistHolderForWidget;
        this.mActivity = activity;
        this.requestType = "no-cache";
    }

    @Override
    protected Integer doInBackground(Void... unused) {
        String url;
        url = mActivity.getString(R.string.tt_leading_server_url) + mActivity.getString(R.string.tt_watchlist_summary);
        Integer errorCode = -1;

        try
        {
            HttpsDataServer httpsServer = new HttpsDataServer(mActivity);

            final HttpResponse response = httpsServer.connectAndGetInputStream(url, requestType, "Watchlist summary");
            InputStream inputStream = response.getContent();
            // The status is read before parsing, so a parse failure leaves a non-negative code
            // alongside a null list.
            errorCode = response.getStatus();

            watchlists = XMLDataParsing.parseWatchlistXMLresult( inputStream, mActivity );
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
        if(mIWatchlistHolderForWidget!=null)
        {
            mIWatchlistHolderForWidget.removeWatchlistProgressBar();
            mIWatchlistHolderForWidget.watchlistSummaryFetched(mActivity, watchlists, returnCode, false, "");
        }

        // An error callback to the holder has already run above, so this check adds no further
        // handling.
        if( returnCode < 0 && returnCode != HttpResponse.FROM_CACHE)
        {
            // an error occurred
        }
    }
}
