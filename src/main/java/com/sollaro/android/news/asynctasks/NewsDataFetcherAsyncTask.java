/*
 * Loads a news list in the background by one of three routes and passes it to the list owner. A
 * non-empty keywordId selects a keyword search within a category. Otherwise a null mSymbolId
 * selects the category news feed, and a set symbol id selects news for that symbol. The
 * post-execute step shows an error for null, ERROR or IO_ERROR responses, records the keyword on a
 * NewsListPage owner, then calls newsFetched. When the data came from cache and the device is
 * online, a second task with request type "no-cache" is started for the same categories or symbol,
 * so the owner is called again.
 */
package com.sollaro.android.news.asynctasks;

import android.content.Context;

import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.NewsDataFetcher;
import com.sollaro.android.model.News;
import com.sollaro.android.news.INewsListOwner;
import com.sollaro.android.news.NewsListPage;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.NetworkConnectionUtil;

import java.util.ArrayList;

public class NewsDataFetcherAsyncTask extends TTAsyncTask<Void, Void, NewsDataFetcher.NewsResponse> {

  private final Context context;
  private final INewsListOwner newsListOwner;
  private ArrayList<News> tempNewsVector = new ArrayList<>();
  private String[] selectedNewsCategoriesIds;
  private String keywordId;
  private String category;
  private String mSymbolId = null;
  private String mRequestType;
  private int mNewsCount;
  private boolean requestPromotions;

  /**
   * Category feed constructor. mSymbolId stays null and keywordId empty, so the background step
   * takes the getNews route with the given promotion flag.
   */
  public NewsDataFetcherAsyncTask(final Context context,
								  final INewsListOwner newsListOwner,
								  final String[] selectedNewsCategoriesIds,
								  final String requestType,
								  final boolean requestPromotions) {
	keywordId = "";
	category = "";
	this.context = context;
	this.newsListOwner = newsListOwner;
	this.selectedNewsCategoriesIds = selectedNewsCategoriesIds;
	this.mRequestType = requestType;
	this.requestPromotions = requestPromotions;
  }

  /**
   * Category feed with a count. requestPromotions keeps its default false, and the getNews route
   * does not pass mNewsCount on.
   */
  public NewsDataFetcherAsyncTask(final Context context,
								  final INewsListOwner newsListOwner,
								  final String[] selectedNewsCategoriesIds,
								  final int newsCount,
								  final String requestType) {
	keywordId = "";
	category = "";
	this.context = context;
	this.newsListOwner = newsListOwner;
	this.selectedNewsCategoriesIds = selectedNewsCategoriesIds;
	mNewsCount = newsCount;
	mRequestType = requestType;
  }

  public NewsDataFetcherAsyncTask(final Context context,
								  final INewsListOwner newsListOwner,
								  final String symbolId,
								  final String requestType) {
	// -1 means no explicit count, which the background step turns into 20 items.
	this(context, newsListOwner, symbolId, -1, requestType);
  }

  public NewsDataFetcherAsyncTask(final Context context,
								  final INewsListOwner newsListOwner,
								  final String symbolId,
								  final int newsCount,
								  final String requestType) {
	// Symbol news. The category array is set empty rather than left null, and mNewsCount values of
	// 0 or more are sent as given.
	selectedNewsCategoriesIds = new String[0];
	keywordId = "";
	category = "";
	this.context = context;
	this.newsListOwner = newsListOwner;
	mSymbolId = symbolId;
	mNewsCount = newsCount;
	mRequestType = requestType;
  }

  /**
   * Keyword search constructor. The request type is set to "no-cache" whatever requestType is
   * passed, and mSymbolId stays null.
   */
  public NewsDataFetcherAsyncTask(final Context context,
								  final INewsListOwner newsListOwner,
								  final String KeywordId,
								  final String category,
								  final String requestType) {
	selectedNewsCategoriesIds = new String[0];
	this.context = context;
	this.newsListOwner = newsListOwner;
	this.category = category;
	mRequestType = "no-cache";
	this.keywordId = KeywordId;
  }


  @Override
  protected NewsDataFetcher.NewsResponse doInBackground(final Void... arg0) {
	NewsDataFetcher.NewsResponse newsResponse;

	// Both feed constructors and both symbol constructors set keywordId to "", so an empty id
	// routes to the feed or symbol fetch. Example: the symbol constructor with count -1 reaches
	// getNewsForSymbol with page 1 and 20 items.
	if (keywordId.isEmpty()) {

	  if (mSymbolId == null) {
		newsResponse = new NewsDataFetcher(this.context).getNews(selectedNewsCategoriesIds, mRequestType,
				requestPromotions, GlobalSettings.getCurrentLanguageCodeForMainNews(context));
	  } else {
		// The page is fixed at 1, and the language comes from the symbol-details setting rather
		// than the main news setting.
		newsResponse = new NewsDataFetcher(this.context)
				.getNewsForSymbol(mSymbolId, 1,
						(mNewsCount > -1) ? mNewsCount : 20,
						mRequestType,
						GlobalSettings.getCurrentLanguageCodeForNewsSymbolDetails(context));
	  }
	} else {
	  newsResponse = new NewsDataFetcher(this.context).searchNewsByKeywordId(category, keywordId);
	}

	// The list is kept in a field so onPostExecute can hand it to the owner.
	tempNewsVector = newsResponse.getResponseVector();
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

	// Only a NewsListPage owner records the keyword. For feed and symbol tasks keywordId is "", so
	// the field is set to an empty string.
	if (newsListOwner instanceof NewsListPage) {
		if (keywordId != null)
			((NewsListPage) newsListOwner).searchedKeywordID = keywordId;
	}

	newsListOwner.newsFetched(tempNewsVector);

	// A cached result is shown first and then refreshed. The new task reuses the categories and
	// promotion flag, or the symbol and count, but requests "no-cache".
	if (newsResponse.getStatus() == HttpResponse.FROM_CACHE && NetworkConnectionUtil.isOnline(context)) {
	  if (mSymbolId == null) {
		new NewsDataFetcherAsyncTask(this.context, this.newsListOwner, selectedNewsCategoriesIds,
				"no-cache", requestPromotions).executeParallel();
	  } else {
		new NewsDataFetcherAsyncTask(this.context, this.newsListOwner, mSymbolId, mNewsCount,
				"no-cache").executeParallel();
	  }

	}
  }
}
