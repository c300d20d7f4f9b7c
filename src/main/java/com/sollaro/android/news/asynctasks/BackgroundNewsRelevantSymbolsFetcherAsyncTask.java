/*
 * Loads the symbols relevant to one news item in the background, storing them on the News object
 * through fetchRelevantSymbolsList. It then removes the consumer's progress bar and notifies it.
 * The consumer is notified even when nothing was fetched.
 */
package com.sollaro.android.news.asynctasks;

import android.content.Context;

import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.model.News;
import com.sollaro.android.news.INewsDetailsConsumer;

public class BackgroundNewsRelevantSymbolsFetcherAsyncTask  extends TTAsyncTask<Void, Void, Void> {

	private final Context mActivity;

	private final INewsDetailsConsumer newsDetailsConsumer;
	private final News selectedNews;


	public BackgroundNewsRelevantSymbolsFetcherAsyncTask( INewsDetailsConsumer _newsDetailsConsumer, News selectedNews) {
		this.newsDetailsConsumer = _newsDetailsConsumer;
		this.mActivity = newsDetailsConsumer.getActivity().getApplicationContext();
		this.selectedNews = selectedNews;
	}



	@Override
	protected Void doInBackground(Void... params) {
		if(selectedNews == null){
			return null;
		}
		// has details?
		if(!selectedNews.hasDetails()){
			return null;
		}
		// has isins?
		if(selectedNews.getIsinVector().size() > 0){
			selectedNews.fetchRelevantSymbolsList(mActivity);
		}
		return null;
	}

	@Override
	protected void onPostExecute(final Void responce) {
		if (newsDetailsConsumer == null) {
			return;
		}
		
		newsDetailsConsumer.removeProgressBar();
		//publish relevant symbols fetched
		if(selectedNews != null)
			newsDetailsConsumer.newsRelevantSymbolsFetched();

	}

	@Override
	protected void onCancelled() {
		
	}
}
