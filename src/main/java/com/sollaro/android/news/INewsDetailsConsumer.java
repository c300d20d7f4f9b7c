/*
 * Callbacks for receiving a fetched news item, its relevant symbols and its like counts, and for
 * removing a progress bar.
 */
package com.sollaro.android.news;

import android.app.Activity;

import com.sollaro.android.model.News;
import com.sollaro.android.news.likes.NewsLikeData;

public interface INewsDetailsConsumer {
    Activity getActivity();
    void newsDetailsFetched(News news);
    void removeProgressBar();
    void newsRelevantSymbolsFetched();
    void newsLikesCountFetched(NewsLikeData newsLikeData);
}
