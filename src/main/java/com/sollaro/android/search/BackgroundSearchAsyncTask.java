package com.sollaro.android.search;

import android.content.Context;

import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.SearchResultsDataFetcher;
import com.sollaro.android.model.Group;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.TTHandledException;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Used for performing the search operation on another thread.
 */
public class BackgroundSearchAsyncTask extends TTAsyncTask<Void, Void, Integer> {

    private final Context mActivity;
    private final SearchFragment.SearchType searchType;
    private final String query;
    private boolean searchForPrevious;
    /**
     * A temporary vector containing search results
     */
    private Vector<Symbol> tempSearchResultsVector1;
    private Vector<Symbol> tempSearchResultsVector2;
    /**
     * A temporary vector containing groups which match the last search query
     */
    private ArrayList<Group> groups;
    private IBackgroundSearchAsyncTaskCaller iBackgroundSearchAsyncTaskCaller;
    /**
     * A counter used to detect results of superseded searches
     */
    private static int semaphore = 0;
    private int myValue;

    /**
     * Constructor
     *
     * @param activity - the activity that this task was called from
     */
    public BackgroundSearchAsyncTask(IBackgroundSearchAsyncTaskCaller iBackgroundSearchAsyncTaskCaller, Context activity, SearchFragment.SearchType searchType, String query, boolean searchForPrevious) {
        this.searchForPrevious = searchForPrevious;
        this.mActivity = activity;
        this.iBackgroundSearchAsyncTaskCaller = iBackgroundSearchAsyncTaskCaller;
        this.searchType = searchType;
        this.query = query;
    }

    /**
     * Runs on UI thread before doInBackground method.
     */
    @Override
    protected void onPreExecute() {
        if (iBackgroundSearchAsyncTaskCaller != null)
            iBackgroundSearchAsyncTaskCaller.onPreExecute();
    }

    /**
     * The main background thread of the task.
     *
     * @param params - the parameters of the task.
     * @return the result of the search
     */
    @Override
    protected Integer doInBackground(Void... params) {
        // A null query returns -3 before taking a token, so it never marks another search as
        // superseded.
        if (query == null) return -3;
        try {
            SearchResultsDataFetcher fetcher = new SearchResultsDataFetcher(mActivity);
            fetcher.mSearchType = searchType;
            myValue = ++semaphore;
            // empty the temporary vectors in case there were previous results.
            tempSearchResultsVector1 = new Vector<>();
            tempSearchResultsVector2 = new Vector<>();
            // perform the search operation.
            // populate the vector again with the new search string result

            tempSearchResultsVector1 = fetcher.getSearchResults(query);
            // This branch returns 2 without the superseded check, so its results are always
            // delivered.
            if (searchType == SearchFragment.SearchType.WITHSTATISTICS_SHOW) {
                groups = fetcher.getGroups();
                // Also fetches the live-type results for the same query into the second vector;
                // otherwise that vector is delivered empty.
                if (searchForPrevious) {
                    searchForPrevious = false;
                    fetcher.mSearchType = SearchFragment.SearchType.LIVE;
                    tempSearchResultsVector2 = fetcher.getSearchResults(query);
                }
                return 2;
            } else if (myValue == semaphore) {
                return 1;


            } else {
                // Return codes are 1 for a live result, 2 for a full result, -3 for a null query,
                // -5 when superseded and -6 on an exception. Negative codes deliver nothing.
                return -5;
            }

        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " doInBackground ", e);
        }
        return -6;
    }

    /**
     * Runs on the UI thread after doInBackground method has finished.
     *
     * @param result - the result of the UI thread background task
     */
    @Override
    protected void onPostExecute(Integer result) {
        // delete the progress bar
        if (iBackgroundSearchAsyncTaskCaller != null) {
            // Runs for every outcome, including errors and superseded searches, before the early
            // return below.
            iBackgroundSearchAsyncTaskCaller.removeProgressBar();
        }
        // return the search results from the background thread to UI thread
        if (result < 0) return;
        if (iBackgroundSearchAsyncTaskCaller != null) {
            if (result == 1) {
                iBackgroundSearchAsyncTaskCaller.onLiveResult(tempSearchResultsVector1);
            } else if (result == 2)
                iBackgroundSearchAsyncTaskCaller.onResult(groups, tempSearchResultsVector1, tempSearchResultsVector2);
        }
    }
}
