/*
 * Fetches news in the background and joins the newest headlines into a single ticker string.
 * doInBackground builds the text, and onPostExecute publishes it to the static
 * TTFragment.newsTickerText before asking the fragment to redraw, so the redraw reads the new
 * value.
 */
package com.sollaro.android.ticker.footerticker.newsticker;

import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.customcomponents.TTFragment;
import com.sollaro.android.datafetching.NewsDataFetcher;
import com.sollaro.android.model.News;

import java.util.ArrayList;

/**
 * Background fetching of news data for ticker component
 */
public class NewsTickerDataBackgroundAsyncTask extends TTAsyncTask<Void, Void, String> {

	private TTActivity ttActivity;
	private TTFragment ttFragment;
	
	public NewsTickerDataBackgroundAsyncTask(TTActivity ttActivity, TTFragment ttFragment) {
		super();
		this.ttActivity = ttActivity;
		this.ttFragment = ttFragment;
	}

	@Override
	protected String doInBackground(Void... params) {
		//Always fetch the latest news for market id -1
		NewsDataFetcher newsDataFetcher = new NewsDataFetcher(ttActivity);
		ArrayList<News> newsList = newsDataFetcher.getNews(new String[] { "-1" }, "no-cache", false, "2").getResponseVector();
		String newsTickerText = "";
		// At most three headlines are used, each followed by a run of spaces as separator: five
		// news items give three headlines, and an empty response returns "".
		for (int i = 0, n = Math.min(newsList.size(), 3); i < n; ++i)
			newsTickerText += newsList.get(i).headline + "                    ";
		return newsTickerText;
	}
	
	/**
	 * Store news ticker text globally and refresh the ticker
	 */
	@Override
	protected void onPostExecute(String newsTickerText) {
		// The static field must be set before setTicker runs, or the redraw would show the old
		// text.
		TTFragment.newsTickerText = newsTickerText;
		ttFragment.setTicker();
	}
}
