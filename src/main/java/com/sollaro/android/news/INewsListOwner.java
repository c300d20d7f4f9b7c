/*
 * Callbacks for a first batch of news and for later additions, plus a request to load more.
 */
package com.sollaro.android.news;

import com.sollaro.android.model.News;

import java.util.ArrayList;

public interface INewsListOwner {
	void newsFetched(final ArrayList<News> news);
	void moreNewsFetched(final ArrayList<News> additionalNews);
	boolean isNotificationTab();
    void fetchMoreNews();
}
