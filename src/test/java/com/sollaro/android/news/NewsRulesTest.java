/*
 * Checks the news rules under Robolectric against the app's own classes. It covers the per-tab
 * page counters of NewsActivity, the requests NewsDataFetcher sends for categories, language and
 * search, and how the article page shortens like counts. It also checks the HTML
 * NewsDetailsHTMLComposer builds from a hand-filled News. NewsHost.reset runs before and after
 * every test. The request test first sets up the backend and a booted device through AppHost, and
 * the like test reaches an article through NewsHost's screen helpers.
 */
package com.sollaro.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.datafetching.NewsDataFetcher;
import com.sollaro.android.model.KeywordElement;
import com.sollaro.android.model.News;
import com.sollaro.android.news.likes.NewsLikeData;
import com.sollaro.android.util.TTPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the news lists and articles rest on. */
@RunWith(RobolectricTestRunner.class)
public class NewsRulesTest {

    /**
     * Runs both before and after each test, so a test neither sees state left by an earlier one
     * nor leaves any for the next.
     */
    @Before
    @After
    public void freshDevice() throws Exception {
        NewsHost.reset();
    }

    /** Load more asks each tab for its own next page; a reload starts that tab at page 1 again. */
    @Test
    public void eachTabPagesOnItsOwnCounter() {
        // A bare activity object, never taken through a lifecycle, used only for its counter
        // methods; each key starts at 1, so the first increment returns 2 and a second on the same
        // key 3, independent of every other key.
        NewsActivity counters = new NewsActivity();
        assertEquals(2, counters.incrementAndGetNewsPagerCount(""));
        assertEquals(3, counters.incrementAndGetNewsPagerCount(""));
        assertEquals(2, counters.incrementAndGetNewsPagerCount(NewsListFragment.CATEGORY_CONFLICT_NEWS));
        assertEquals(2, counters.incrementAndGetNewsPagerCount(NewsListFragment.CATEGORY_TECHNOLOGY));
        assertEquals(2, counters.incrementAndGetNewsPagerCount(NewsListFragment.CATEGORY_FRESHEST_NEWS));
        // Resetting one key puts only that key back to 1: the "" key keeps its 3, and crypto,
        // never incremented, reads 1.
        counters.resetNewsPager(NewsListFragment.CATEGORY_CONFLICT_NEWS);
        assertEquals(1, counters.getNewsPagerCount(NewsListFragment.CATEGORY_CONFLICT_NEWS));
        assertEquals(3, counters.getNewsPagerCount(""));
        assertEquals(1, counters.getNewsPagerCount(NewsListFragment.CATEGORY_CRYPTO));
    }

    /**
     * Own news come from the language's source; technology and crypto always in English; "0" is every category;
     * several categories are joined; the search text is encoded; a keyword search keeps the tab's category.
     */
    @Test
    public void requestsFollowCategoriesLanguageAndSearch() throws Exception {
        // The backend and a booted device must be in place before any fetcher is built.
        AppHost.backend();
        AppHost.bootDevice();
        Context context = RuntimeEnvironment.getApplication();
        // what the start does before any request: the device id the requests carry
        TTPreferenceManager.readDeviceUID(context);
        // The last argument is the language id: "1" is the value the settings test stores when
        // German is picked, and category "-1" then yields these three German headlines in this
        // order.
        assertEquals(Arrays.asList("DAX steigt auf Rekordhoch", "Siemens hebt die Jahresprognose an", "Ölpreis gibt nach"),
                headlines(new NewsDataFetcher(context).getNews(new String[]{"-1"}, "no-cache", false, "1")));
        // Only the count is checked here: four items for category "52" although language "1" is
        // passed.
        assertEquals(4, new NewsDataFetcher(context).getNews(new String[]{"52"}, "no-cache", false, "1").getResponseVector().size());
        // Two ids in one array go out as a single joined request, answered with two headlines.
        assertEquals(Arrays.asList("Fed minutes show a split on the rate path", "UK wage growth slows"),
                headlines(new NewsDataFetcher(context).getNews(new String[]{"5", "7"}, "no-cache", false, "2")));
        // Category "0" gives ten items; only the first two are compared by text, the rest only by
        // count.
        List<String> all = headlines(new NewsDataFetcher(context).getNews(new String[]{"0"}, "no-cache", false, "2"));
        assertEquals(Arrays.asList("DAX climbs to a record as rate hopes grow", "Chipmakers rally on AI demand"), all.subList(0, 2));
        assertEquals(10, all.size());
        // The search text holds a space, which the fetcher encodes before sending; the match
        // leaves a single headline.
        assertEquals(Arrays.asList("DAX climbs to a record as rate hopes grow"),
                headlines(new NewsDataFetcher(context).searchForNews(new String[]{"-1"}, "rate hopes", "no-cache", false, "2", null)));
        // Keyword id 70005 searched in the technology tab keeps that tab's category, so only these
        // two technology headlines come back.
        assertEquals(Arrays.asList("Chipmakers rally on AI demand", "Microsoft invests in new data centres"),
                headlines(new NewsDataFetcher(context).searchNewsByKeywordId(NewsListFragment.CATEGORY_TECHNOLOGY, "70005")));
        // Page 2 of category "-1" in language "2" returns these four headlines in this order.
        assertEquals(Arrays.asList("Intel unveils a new chip roadmap", "Euro steadies against the dollar", "Coca-Cola lifts its dividend",
                "Wall Street closes mixed ahead of jobs data"), headlines(new NewsDataFetcher(context).getMoreNews(new String[]{"-1"}, 2, "no-cache", false, "2")));
    }

    /**
     * Collects the headlines in the order of the response vector, so the assertions compare
     * ordered lists.
     */
    private static List<String> headlines(NewsDataFetcher.NewsResponse response) {
        List<String> headlines = new ArrayList<>();
        for (News news : response.getResponseVector()) {
            headlines.add(news.headline);
        }
        return headlines;
    }

    /** Like counts are shortened (k, M) after the id's last two digits are added; -1 (a failed request) keeps the count. */
    @Test
    public void likeCountsAreShortenedAndFailuresKeepTheCount() throws Exception {
        // waitForNews must report true before an article can be opened from the list; the article
        // at position 6 is then shown and its like-count view taken.
        NewsActivity activity = NewsHost.openNews();
        NewsListPage list = NewsHost.list(activity).newsPage;
        assertTrue(NewsHost.waitForNews(list, 9));
        NewsDetailsPage page = NewsHost.shownPage(NewsHost.openArticle(activity, list, 6));
        TextView count = page.findViewById(R.id.news_like_count);

        String[] shown = new String[6];
        // Per the test's comment, the id's last two digits are added first, here 7: 992 becomes
        // 999, 1227 becomes 1234, 56793 becomes 56800, 2499993 becomes 2500000 and 11999993
        // becomes 12000000.
        int[] counts = {992, 1227, 56793, 2499993, 11999993, -1};
        for (int i = 0; i < counts.length; i++) {
            // Each call takes the path a finished like request takes, and the text is read right
            // after, so every step's output is recorded.
            page.newsLikesCountFetched(new NewsLikeData(false, counts[i]));
            shown[i] = count.getText().toString();
        }
        // Past a thousand one decimal is kept (1.2k, 2.5M), but 56800 shows as 56k and 12000000 as
        // 12M; the final -1 leaves the previous 12M in place.
        assertEquals(Arrays.asList("999", "1.2k", "56k", "2.5M", "12M", "12M"), Arrays.asList(shown));
    }

    /** The article page: picture, source, flags for notified news and market impact, embeds replaced, keyword links. */
    @Test
    public void articleHtmlIsComposedFromTheNewsAndItsTags() {
        Context context = RuntimeEnvironment.getApplication();
        // Filled by hand without any request, so the composer sees exactly these fields.
        News news = new News();
        news.id = "42";
        news.headline = "Rates & bonds";
        news.sourceName = "Sollaro";
        news.author = "Desk";
        news.imageID = "img-42";
        news.imageSource = "Agency";
        news.notificationDateTime = "2024-05-17T08:30:00";
        news.marketImpact = "negative";
        news.setDateTime("2024-05-17T08:30:00");
        news.setKeywords("Oil price,Gold");
        news.tweets.add("<blockquote>tweet 77</blockquote>");
        // The body mixes a news-link span with four custom baha- elements; the asserts below check
        // each one's replacement.
        news.setNewsDetails("<p>Body</p><span class=\"ttNewsSelectForSpan\" data-news-link=\"43\">Earlier</span>"
                + "<baha-yt data-videoid=\"v1\" data-title=\"Clip\"></baha-yt><baha-twitter data-tweetid=\"77\" data-x=\"1\"></baha-twitter>"
                + "<baha-symbol-chart data-src-sm-dark=\"c.png\" data-caption=\"Chart\"></baha-symbol-chart>"
                + "<baha-image data-src=\"i.png\" data-caption=\"Photo\"></baha-image>");

        // The third argument names the calling screen: with NewsActivity the keywords become
        // links, while SymbolDetailsActivity further down gets them as plain text.
        String html = NewsDetailsHTMLComposer.getNewsHTLM(news, context, "NewsActivity");
        // The big CDN image URL is the string resource with __ID_HOLDER__ replaced by imageID.
        assertTrue(html.contains("<img src=\"" + context.getString(R.string.tt_news_get_cdn_image_big).replace("__ID_HOLDER__", "img-42") + "\""));
        assertTrue(html.contains("<span class=\"img_source\">Agency</span>"));
        assertTrue(html.contains("<span class=\"left\">baha breaking news</span>"));
        assertTrue(html.contains("<h1>Rates &amp; bonds</h1>"));
        // A set notificationDateTime adds the news_important flag, and marketImpact "negative"
        // picks the news_impact_negative class.
        assertTrue(html.contains("<span class=\"news_important\"></span><span class=\"news_impact_negative\" ></span>"));
        // The span's data-news-link becomes a ttnewsid: link around the span's text.
        assertTrue(html.contains("<a href=ttnewsid:43>Earlier</a>"));
        assertTrue(html.contains("youtube.com/embed/v1?") && html.contains("<span class=\"caption\">Clip</span>"));
        // The twitter element is replaced by the stored tweet's blockquote, directly followed by a
        // paragraph.
        assertTrue(html.contains("<blockquote>tweet 77</blockquote><p>"));
        assertTrue(html.contains("<img src=\"c.png\"/></div><span class=\"caption\">Chart</span>"));
        assertTrue(html.contains("<img src=\"i.png\"/></div><span class=\"caption\">Photo</span>"));
        // Keywords are split on the comma and upper-cased; spaces become ~ in the href, and the
        // links are joined by a bar padded with non-breaking spaces.
        assertTrue(html.contains("<a href=\"keyword~OIL~PRICE\">OIL PRICE</a>&nbsp; | &nbsp;<a href=\"keyword~GOLD\">GOLD</a>"));
        assertFalse(html.contains("baha-"));

        assertTrue(NewsDetailsHTMLComposer.getNewsHTLM(news, context, "SymbolDetailsActivity").contains("OIL PRICE&nbsp; | &nbsp;GOLD"));
        // findKeywordElement matches regardless of case: "oil price" finds the element added as
        // "Oil price".
        news.addKeywordElement(new KeywordElement("9", "Oil price"));
        assertEquals("9", news.findKeywordElement("oil price").keywordId);
    }
}
