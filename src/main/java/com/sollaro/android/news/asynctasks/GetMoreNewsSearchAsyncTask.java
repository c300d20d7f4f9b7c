/*
 * Fetches one further page of news search results in the background and hands it to the search
 * owner. The adapter's shared moreNewsFetchingInProgress flag stops page loads from overlapping.
 * The background step sets the flag and the post-execute step clears it. A task that finds the
 * flag already set returns -2 and delivers nothing. The language follows the owner's
 * forced-English choice, which NewsSearchAsyncTask sets when the first search came back empty, so
 * later pages use the first page's language.
 */
package com.sollaro.android.news.asynctasks;

import android.content.Context;

import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.NewsDataFetcher;
import com.sollaro.android.model.News;
import com.sollaro.android.model.User;
import com.sollaro.android.news.INewsSearchOwner;
import com.sollaro.android.news.NewsListAdapter;
import com.sollaro.android.util.GlobalSettings;

import java.util.ArrayList;

public class GetMoreNewsSearchAsyncTask extends TTAsyncTask<Void, Void, Integer> {

	private final Context context;
	private final String ENGLISH_NEWS_LANGUAGE = "2";
	private final INewsSearchOwner newsSearchOwner;
	private final NewsListAdapter newsListAdapter;	
	private ArrayList<News> additionalNewsVector = new ArrayList<>();
	private String[] selectedNewsCategoriesIds;
	private String searchTerm;
	private int page;
	private User user;
	/**
	 * True only in the task that set the adapter flag itself, so a task rejected with -2 does not
	 * clear the flag of the task that is still loading.
	 */
	private boolean fetchFlagSet;
	
	public static int MORE_NEWS_COUNT_SEARCH = 20;

	public GetMoreNewsSearchAsyncTask(final Context ctx, final NewsListAdapter newsListAdapter,
			final INewsSearchOwner newsSearchOwner, String[] selectedNewsCategoriesIds, String searchTerm, int page, User user) {
		this.context = ctx;
		this.newsListAdapter = newsListAdapter;
		this.newsSearchOwner = newsSearchOwner;
		this.selectedNewsCategoriesIds = selectedNewsCategoriesIds;
		this.searchTerm = searchTerm;
		this.page = page;
		this.user = user;
	}

	@Override
	protected Integer doInBackground(final Void... params) {
		if (newsListAdapter.moreNewsFetchingInProgress)
			return -2;

		newsListAdapter.moreNewsFetchingInProgress = true;
		fetchFlagSet = true;

		String languageCode;
		if(newsSearchOwner.getForceEnglishSearchNews()){
			languageCode = ENGLISH_NEWS_LANGUAGE;
		}
		else{
			languageCode = GlobalSettings.getCurrentLanguageCodeForMainNews(context);
		}
		
		// The categories, term, page and user are passed through. "no-cache" and false are fixed
		// here for every page request.
		NewsDataFetcher.NewsResponse newsResponse = new NewsDataFetcher(context)
				.getMoreNewsSearch(selectedNewsCategoriesIds, 
						searchTerm,
						"no-cache",
						page, 
						false, 
						languageCode,
						user);
		additionalNewsVector = newsResponse.getResponseVector();
		return newsResponse.getStatus();
	}

	@Override
	protected void onPostExecute(final Integer status) {
		super.onPostExecute(status);
		if (fetchFlagSet)
			newsListAdapter.moreNewsFetchingInProgress = false;
		// Negative statuses, both the -2 busy result and any negative fetch status, end here
		// without calling the owner. The flag has already been released above.
		if (status < 0)
			return;

		newsSearchOwner.moreSearchNewsFetched(additionalNewsVector);
	}
}
