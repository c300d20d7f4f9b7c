/*
 * Runs a news search in the background and delivers the results to the search owner. The search
 * first uses the current main news language. If it returns nothing and that language is not
 * ENGLISH_NEWS_LANGUAGE, the search is repeated in ENGLISH_NEWS_LANGUAGE and the owner's
 * forced-English flag is set. GetMoreNewsSearchAsyncTask reads that flag for later pages. In
 * onPostExecute, a null, ERROR or IO_ERROR response shows a message, and a FROM_CACHE result while
 * online starts a second search with "no-cache".
 */
package com.sollaro.android.news.asynctasks;

import android.content.Context;

import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.NewsDataFetcher;
import com.sollaro.android.model.News;
import com.sollaro.android.model.User;
import com.sollaro.android.news.INewsSearchOwner;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.NetworkConnectionUtil;

import java.util.ArrayList;

public class NewsSearchAsyncTask extends TTAsyncTask<Void, Void, NewsDataFetcher.NewsResponse> {
  private final Context context;
  private final INewsSearchOwner newsSearchOwner;
  private final String searchTerm;
  private String[] selectedNewsCategoriesIds;
  private final String requestType;
  private final boolean requestPromotions;
  private final User user;
  private ArrayList<News> tempNewsVector = new ArrayList<>();
  private final String ENGLISH_NEWS_LANGUAGE = "2";

  public NewsSearchAsyncTask(final Context context,
							 final INewsSearchOwner newsSearchOwner,
							 final String searchTerm,
							 final String[] selectedNewsCategoriesIds,
							 final String requestType,
							 final boolean requestPromotions,
							 final User user) {
	this.context = context;
	this.newsSearchOwner = newsSearchOwner;
	this.searchTerm = searchTerm;
	this.selectedNewsCategoriesIds = selectedNewsCategoriesIds;
	this.requestType = requestType;
	this.requestPromotions = requestPromotions;
	this.user = user;
  }

  @Override
  protected NewsDataFetcher.NewsResponse doInBackground(final Void... arg0) {
	NewsDataFetcher.NewsResponse newsResponse;
	newsResponse = new NewsDataFetcher(context).searchForNews(selectedNewsCategoriesIds, searchTerm, requestType,
			requestPromotions, GlobalSettings.getCurrentLanguageCodeForMainNews(context), user);

	// A null response skips both the fallback and the list assignment, and onPostExecute then
	// reports ERROR.
	if (newsResponse != null) {
	  tempNewsVector = newsResponse.getResponseVector();
	  // no results in the current language: search again in English
	  if (tempNewsVector.size() == 0 && !GlobalSettings.getCurrentLanguageCodeForMainNews(context).equals(ENGLISH_NEWS_LANGUAGE)) {
		// The flag is set before the retry and this class never sets it back to false, so later
		// page loads for this owner keep using ENGLISH_NEWS_LANGUAGE.
		newsSearchOwner.setForceEnglishSearchNews(true);
		newsResponse = new NewsDataFetcher(context).searchForNews(selectedNewsCategoriesIds, searchTerm, requestType,
				requestPromotions, ENGLISH_NEWS_LANGUAGE, user);
		tempNewsVector = newsResponse.getResponseVector();
	  }
	}
	return newsResponse;
  }

  @Override
  protected void onPostExecute(final NewsDataFetcher.NewsResponse newsResponse) {
	super.onPostExecute(newsResponse);
	if (newsResponse == null) {
	  TTActivity.showErrorMsg(context, HttpResponse.ERROR, this);
	  return;
	}
	if (newsResponse.getStatus() == HttpResponse.ERROR || newsResponse.getStatus() == HttpResponse.IO_ERROR) {
	  TTActivity.showErrorMsg(context, newsResponse.getStatus(), this);
	  return;
	}

	// This call comes before any refresh, so with a cached response the owner may receive results
	// a second time when the no-cache task finishes.
	newsSearchOwner.searchNewsFetched(tempNewsVector);

	if (newsResponse.getStatus() == HttpResponse.FROM_CACHE && NetworkConnectionUtil.isOnline(context)) {
	  // The refresh keeps the term, categories, promotion flag and user. The language is chosen
	  // afresh in the new task's background step.
	  new NewsSearchAsyncTask(context, newsSearchOwner, searchTerm, selectedNewsCategoriesIds, "no-cache",
			  requestPromotions, user).executeParallel();
	}

  }
}
