/*
 * Fetches the next page of news for a list and hands it to the INewsListOwner. The constructor
 * used picks the source: a symbol id gives a per-symbol page of MORE_NEWS_COUNT items, a category
 * with a keyword gives a keyword search, and an array of category ids gives the general feed. The
 * adapter's moreNewsFetchingInProgress flag lets only one such task fetch at a time. It is set in
 * the background step and cleared after that task finishes. A task that finds the flag already set
 * returns -2 and delivers nothing.
 */
package com.sollaro.android.news.asynctasks;

import android.content.Context;

import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.NewsDataFetcher;
import com.sollaro.android.datafetching.NewsDataFetcher.NewsResponse;
import com.sollaro.android.model.News;
import com.sollaro.android.news.INewsListOwner;
import com.sollaro.android.news.NewsListAdapter;
import com.sollaro.android.util.GlobalSettings;

import java.util.ArrayList;

public class GetMoreNewsDataFetcherAsyncTask extends  TTAsyncTask<Void, Void, Integer> {

	private final Context mContext;
	private final INewsListOwner mNewsListOwner;
	/**
	 * Stays empty unless a fetch completes.
	 */
	private ArrayList<News> additionalNewsVector = new ArrayList<News>();
	private final NewsListAdapter myNewsListAdapter;
	private int mPage;
	private String mSymbolId = null;
	private boolean mSkipped = false;

	/**
	 * Page size, used only by the per-symbol request.
	 */
	public static int MORE_NEWS_COUNT = 20;
	/**
	 * Empty unless the category-array constructor sets it, so the other paths pass no categories.
	 */
	private String[] selectedNewsCategoriesIds = new String[0];
	private String category;
	private String keyword;
	
	
	public GetMoreNewsDataFetcherAsyncTask( Context context, NewsListAdapter newsListAdapter, INewsListOwner newsListOwner, String symbolId, int page) {
		this.mContext = context;
		this.myNewsListAdapter = newsListAdapter;
		this.mNewsListOwner = newsListOwner;
		this.mSymbolId = symbolId;
		this.mPage = page;
	}

	public GetMoreNewsDataFetcherAsyncTask( Context context, NewsListAdapter newsListAdapter, INewsListOwner newsListOwner, String category, int page, String keyword) {
		this.mContext = context;
		this.myNewsListAdapter = newsListAdapter;
		this.mNewsListOwner = newsListOwner;
		this.category = category;
		this.mPage = page;
		this.keyword = keyword;
	}


	
	public GetMoreNewsDataFetcherAsyncTask(Context context, NewsListAdapter newsListAdapter, INewsListOwner newsListOwner, String[] selectedNewsCategoriesIds, int mPageforPersonalNews ) {
		this.mContext = context;
		this.myNewsListAdapter = newsListAdapter;
		this.mNewsListOwner = newsListOwner;
		this.selectedNewsCategoriesIds = selectedNewsCategoriesIds;
		this.mPage = mPageforPersonalNews;
	}

		
	
	@Override
	protected Integer doInBackground(final Void... params) {
		// A task started while another is fetching marks itself skipped and returns -2 at once.
		if (myNewsListAdapter.moreNewsFetchingInProgress) {
			mSkipped = true;
			return -2;
		}
		myNewsListAdapter.moreNewsFetchingInProgress = true;
		
		NewsResponse getNewsResponse;
		// The symbol id is checked first, then the keyword. With the keyword constructor but a
		// null keyword, the general feed is requested with an empty category array.
		if (mSymbolId == null) {
			if (keyword != null) {
				getNewsResponse = new NewsDataFetcher(mContext).getMoreNewsByKeywordId( category ,keyword, mPage);
			}
			else getNewsResponse = new NewsDataFetcher(mContext).getMoreNews(selectedNewsCategoriesIds, mPage, "no-cache", false, GlobalSettings.getCurrentLanguageCodeForMainNews(mContext));
		} else {
			getNewsResponse = new NewsDataFetcher(mContext).getNewsForSymbol(mSymbolId, mPage, MORE_NEWS_COUNT, "no-cache", GlobalSettings.getCurrentLanguageCodeForMainNews(mContext));
			
		}
		additionalNewsVector = getNewsResponse.getResponseVector();
		return getNewsResponse.getStatus(); 
	}

	@Override
	protected void onPostExecute(final Integer status) {
		super.onPostExecute(status);
		// A skipped task leaves the flag alone, because it belongs to the task that is still
		// running.
		if (mSkipped) {
			return;
		}
		myNewsListAdapter.moreNewsFetchingInProgress = false;
		// The flag is already cleared, so after a negative status the next scroll to the end can
		// try again; no news is delivered.
		if (status < 0) {
			return;
		}
		mNewsListOwner.moreNewsFetched(additionalNewsVector);
	}

}
