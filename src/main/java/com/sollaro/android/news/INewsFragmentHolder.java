/*
 * Opens details for one item of a news list with its search context, and reports when the details
 * are destroyed.
 */
package com.sollaro.android.news;

import com.sollaro.android.model.News;
import com.sollaro.android.model.Symbol;

import java.util.ArrayList;

public interface INewsFragmentHolder {
    void showNewsDetails(Symbol symbol, String[] categories, String searchTerm, int contentType, ArrayList<News> newsList, int index);

    void newsDetailsOnDestroy();
}
