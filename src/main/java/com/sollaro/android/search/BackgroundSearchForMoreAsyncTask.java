package com.sollaro.android.search;

import android.content.Context;

import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.SearchResultsDataFetcher;
import com.sollaro.android.model.Group;
import com.sollaro.android.model.Symbol;

import java.util.Vector;

/**
 * Used for performing a search with the current search query for more results with regard to the scrolling of the list.
 */
public class BackgroundSearchForMoreAsyncTask extends TTAsyncTask<Object, Void, Integer> {

    private final ISearchFragment mSearchFragment;
    /**
     * A vector containing the results of the following search query
     */
    private Vector<Symbol> newListItems = null;
    /**
     * The application context of the calling fragment's activity
     */
    private final Context mContext;

    /**
     * getActivity() is read immediately, so the fragment must be attached when the task is
     * created. Only the application context is kept for fetching.
     */
    public BackgroundSearchForMoreAsyncTask(ISearchFragment searchFragment) {
        this.mContext = searchFragment.getActivity().getApplicationContext();
        this.mSearchFragment = searchFragment;
    }

    @Override
    protected void onPreExecute() {
        if(mSearchFragment != null) mSearchFragment.onPreExecute();
    }

    /**
     * The main background thread of the task.
     *
     * @param params - the parameters of the task, a query and the group that was selected
     * @return the result of the search
     */
    @Override
    protected Integer doInBackground(Object... params) {
        SearchResultsDataFetcher fetcher = new SearchResultsDataFetcher(mContext);
        // params[0] must be the query String and params[1] the selected Group. Other types throw
        // ClassCastException on the background thread.
        newListItems = fetcher.getMoreSearchResults((String) params[0], (Group) params[1]);
        // The result code is always 0, and onPostExecute ignores it.
        return 0;
    }

    /**
     * Runs on UI thread after doInBackground method has finished.
     *
     * @param result - the result of the UI thread background task
     */
    @Override
    protected void onPostExecute(Integer result) {
        if(mSearchFragment != null) mSearchFragment.onMoreResult(newListItems);
    }
}
