/*
 * Callbacks for news search results and for later pages, plus a flag that forces searches to
 * English.
 */
package com.sollaro.android.news;

import com.sollaro.android.model.News;

import java.util.ArrayList;

public interface INewsSearchOwner {
	void searchNewsFetched(final ArrayList<News> news);
	void moreSearchNewsFetched(final ArrayList<News> additionalNews);
    public boolean getForceEnglishSearchNews();
    public void setForceEnglishSearchNews(boolean forceEnglishSearchNews);
}
