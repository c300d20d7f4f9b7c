package com.sollaro.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

    @Test
    public void mainListShowsOwnNewsNewestFirst() throws Exception {
        NewsActivity news = NewsHost.openNews();
        NewsListPage page = NewsHost.list(news).newsPage;
        assertTrue(NewsHost.waitForNews(page, 1));
        List<String> headlines = NewsHost.headlines(page);
        System.out.println(headlines);
        assertEquals("DAX climbs to a record as rate hopes grow", headlines.get(0));
    }
}
