/*
 * Contract of three calls: toggle a progress indicator, set one string, read another.
 */
package com.sollaro.android.news.trending;

public interface ITrendingPageHolder {
    void showProgressbar(boolean show);

    void setChosenString(String currentChoice);

    String getSearchString();
}
