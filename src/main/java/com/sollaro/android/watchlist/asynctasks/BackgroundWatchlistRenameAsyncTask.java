/*
 * Renames a watchlist on the server in the background while the fragment shows a progress bar.
 * doInBackground fills the watchlist id and the URL-encoded new name into a resource URL template
 * and returns the HTTP status, or -1 if anything threw. onPostExecute hides the progress bar, then
 * either shows an error or, on a non-negative code, stores the new name in the WatchList object
 * and calls the fragment's onRename.
 */
package com.sollaro.android.watchlist.asynctasks;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.model.WatchList;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.watchlist.WatchListFragment;

import java.net.URLEncoder;

public class BackgroundWatchlistRenameAsyncTask extends TTAsyncTask<Void, Void, Integer> {

    private final String newName;
    private final WatchList currentWachlist;
    private final Context mActivity;
    private final WatchListFragment mWatchListFragment;

    public BackgroundWatchlistRenameAsyncTask(final WatchList currentWachlist,
                                              final String newName,
                                              final WatchListFragment mWatchListFragment) {
        // The application context is taken from the fragment's activity here, so the fragment must
        // be attached when the task is built; this context is then used for the request and for
        // error display.
        mActivity = mWatchListFragment.getActivity().getApplicationContext();
        this.currentWachlist = currentWachlist;
        this.newName = newName;
        this.mWatchListFragment = mWatchListFragment;
    }

    @Override
    protected void onPreExecute()
    {
        if (mWatchListFragment!=null) {
            mWatchListFragment.addProgressBar();
        }
    }

    @Override
    protected Integer doInBackground(final Void... unused) {
        Integer errorCode = -1;

        // push request
        final String first = mActivity.getString(R.string.tt_leading_server_url);
        final String second = mActivity.getString(R.string.tt_watchlist_set_properties);
        final String s = first + second;
        String url = s.replace("__WATCHLIST_ID_HOLDER__", "" + currentWachlist.id);
        String encodedUrl;
        try {
            // URLEncoder makes the name fit a query string, for example "My List" becomes
            // "My+List"; an encoding failure falls into the catch and leaves -1.
            encodedUrl = URLEncoder.encode(newName, "UTF-8");
            url = url.replace("__WATCHLIST_NAME_HOLDER__", encodedUrl);

            HttpsDataServer httpsServer = new HttpsDataServer(mActivity);
            errorCode = httpsServer.connectAndGetInputStream(url, "no-cache", "Watchlist rename").getStatus();
        }
        catch ( Exception e )
        {
            // handle exception
            TTHandledException.action(getClass().getName() + " doInBackground ", e);
        }

        return errorCode;
    }

    @Override
    protected void onPostExecute( final Integer returnCode )
    {
        if(returnCode < 0 )
        {
            if ( mWatchListFragment != null ) {
                mWatchListFragment.removeProgressBar();
            }
            TTActivity.showErrorMsg(mActivity, returnCode, this);
        }
        else
        {
            // The in-memory name changes only after the server accepted the rename, so a failed
            // request leaves the object as it was.
            currentWachlist.name = newName;

            if ( mWatchListFragment != null ) {
                mWatchListFragment.removeProgressBar();
                mWatchListFragment.onRename(currentWachlist);
            }
        }
    }
}
