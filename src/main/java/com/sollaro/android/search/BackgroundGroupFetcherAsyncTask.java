/*
 * Loads the symbols of a single search-result group for a query on a background thread and
 * delivers them to the search fragment. The fragment is told before the work starts through
 * onPreExecute, and afterwards it receives the group together with the symbols the fetcher added.
 */
package com.sollaro.android.search;

import android.content.Context;

import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.SearchResultsDataFetcher;
import com.sollaro.android.model.Group;
import com.sollaro.android.model.Symbol;

import java.util.Vector;

public class BackgroundGroupFetcherAsyncTask extends TTAsyncTask<Group, Void, Void> {
	
	private Vector<Symbol> tempSearchResultsVector;
    private Group group;
	private final Context mActivity;
	private final ISearchFragment mSearchFragment;
    private final String query;

	public BackgroundGroupFetcherAsyncTask(ISearchFragment searchFragment, Context activity, String query) {
		this.mActivity = activity;
		this.mSearchFragment = searchFragment;
        this.query = query;
	}

	@Override
	protected void onPreExecute() {
		if(mSearchFragment != null) mSearchFragment.onPreExecute();
	}

	@Override
	protected Void doInBackground(Group... params) {
		SearchResultsDataFetcher fetcher = new SearchResultsDataFetcher(mActivity);
		group = params[0];
		// A fresh vector is created for each run so that results from an earlier run do not mix
		// with this one; the fetcher fills it in place.
		tempSearchResultsVector = new Vector<Symbol>(); 

		fetcher.getGroupOfSymbols(group, tempSearchResultsVector, query);
		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		// Runs on the UI thread and hands back the same vector the fetcher filled in
		// doInBackground.
		if(mSearchFragment != null) mSearchFragment.onGroupResult(group, tempSearchResultsVector);
	}
}
