/*
 * Loads a further page of news for the news details screen in the background. The page number and
 * the forSymbol flag go straight to NewsDataFetcher.getMoreNewsDetails. The resulting list is
 * handed to NewsDetailsFragment.moreNewsFetched on the UI thread, without any status check.
 */
package com.sollaro.android.news.asynctasks;

import android.content.Context;

import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.NewsDataFetcher;
import com.sollaro.android.datafetching.NewsDataFetcher.NewsResponse;
import com.sollaro.android.model.News;
import com.sollaro.android.news.NewsDetailsFragment;

import java.util.ArrayList;

public class GetMoreNewsDetailsDataFetcherAsyncTask  extends TTAsyncTask<Void, Void, Void> {

	private final Context mActivity;

	private final NewsDetailsFragment newsDetailsFragment;
	private final int mPageCounter;
	private boolean forSymbol;
	private ArrayList<News> additionalNewsVector;
	
	

	public GetMoreNewsDetailsDataFetcherAsyncTask( NewsDetailsFragment _newsDetailsFragment, int pageCounter, boolean forSymbol) {
		this.newsDetailsFragment = _newsDetailsFragment;
		// The fragment must be attached to an activity when the task is created; only the
		// application context is kept.
		this.mActivity = newsDetailsFragment.getActivity().getApplicationContext();
		this.mPageCounter = pageCounter;
		this.forSymbol = forSymbol;
	}


	
	@Override
	protected Void doInBackground(final Void... params) {
		NewsResponse newsData = new NewsDataFetcher(mActivity).getMoreNewsDetails(mPageCounter, "no-cache", forSymbol);
		
		// Whatever list the response holds is kept for delivery; no status is read.
		additionalNewsVector= newsData.getResponseVector();
				
		return null;
	}

	@Override
	protected void onPostExecute(final Void data) {
		if (newsDetailsFragment == null) {
			return;
		}
		
		//publish more news fetched
		if(newsDetailsFragment != null)
			newsDetailsFragment.moreNewsFetched(additionalNewsVector);
		

	}

	
}
