/*
 * Makes sure one news item has its full details, then hands it to an INewsDetailsConsumer. The
 * background step fetches details only when the item lacks them. Back on the UI thread, the task
 * removes the consumer's progress bar and then passes it the same News object. Callers supply
 * either an existing News or just an id.
 */
package com.sollaro.android.news.asynctasks;

import android.content.Context;

import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.NewsDataFetcher;
import com.sollaro.android.model.News;
import com.sollaro.android.news.INewsDetailsConsumer;

public class BackgroundNewsDetailsDataFetcherAsyncTask  extends TTAsyncTask<Void, Void, Void> {

	private final Context mActivity;
	private final INewsDetailsConsumer newsDetailsConsumer;
	private final News selectedNews;

	public BackgroundNewsDetailsDataFetcherAsyncTask( INewsDetailsConsumer _newsDetailsConsumer, News selectedNews) {
		this.newsDetailsConsumer = _newsDetailsConsumer;
		// The consumer must already have an activity when the task is built. Only the application
		// context is kept for the fetch.
		this.mActivity = newsDetailsConsumer.getActivity().getApplicationContext();
		this.selectedNews = selectedNews;
	}

	public BackgroundNewsDetailsDataFetcherAsyncTask(INewsDetailsConsumer _newsDetailsConsumer, String mNewsId) {
		this.newsDetailsConsumer = _newsDetailsConsumer;
		this.mActivity = newsDetailsConsumer.getActivity().getApplicationContext();
        // A bare News with only its id set, which the fetch below fills in.
        this.selectedNews = new News();
        selectedNews.id = mNewsId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if(selectedNews == null){
			return null;
		}

		if (!selectedNews.hasDetails() ) {
			NewsDataFetcher newsDataFetcher = new NewsDataFetcher(mActivity);
			// The fetch fills selectedNews in place; the consumer reads the result from that
			// object.
			newsDataFetcher.getNewsDetails(selectedNews, "no-cache");
		}
        
		return null;
	}

	@Override
	protected void onPostExecute(final Void responce) {
		if (newsDetailsConsumer == null) {
			return;
		}
		
		newsDetailsConsumer.removeProgressBar();
		
		
		//publish details fetched
		if(selectedNews != null)
			newsDetailsConsumer.newsDetailsFetched(selectedNews);

	}

	@Override
	protected void onCancelled() {
		
	}
}
