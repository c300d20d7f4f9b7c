/*
 * Robolectric tests of the news article screen, reached from the news list through NewsHost. They
 * check the HTML handed to the page's web view, the pager that adds pages as the reader moves on,
 * article and keyword links, the related symbols, likes for logged-in and anonymous readers, the
 * share buttons, and opening an article from a notification. Robolectric's web view loads nothing,
 * so the tests call the WebViewClient callbacks themselves through NewsHost.finishLoading and
 * NewsHost.tapLink. NewsHost.reset runs before and after every test, so static singletons such as
 * the liked-news set and the activity list start empty.
 */
package com.sollaro.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.details.SymbolDetailsActivity;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.news.likes.StoredNewsLikeData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailsTest {

    @Before
    @After
    public void freshDevice() throws Exception {
        NewsHost.reset();
    }

    /** The article with its picture and embedded tags; the down arrow and swiping page on and add pages. */
    @Test
    public void articleShowsItsPicturesAndEmbedsAndPagesOn() throws Exception {
        NewsActivity activity = NewsHost.openNews();
        NewsListPage list = NewsHost.list(activity).newsPage;
        // More than 9 means at least 10 news are in the list before its first row is tapped.
        assertTrue(NewsHost.waitForNews(list, 9));
        NewsDetailsFragment details = NewsHost.openArticle(activity, list, 0);

        NewsDetailsPage page = NewsHost.shownPage(details);
        String html = NewsHost.html(page);
        // Each check looks in the HTML the page passed to loadDataWithBaseURL: the headline, the
        // big picture, an inline image with its caption, a video embed, a link to another article
        // and a keyword link.
        assertTrue(html.contains("<h1>DAX climbs to a record as rate hopes grow</h1>"));
        assertTrue(html.contains("/img/news?size=big&id=img-7100101\""));
        assertTrue(html.contains("/img/article/dax-chart.png\"/></div><span class=\"caption\">DAX intraday</span>"));
        assertTrue(html.contains("https://www.youtube.com/embed/a1b2c3d4e5f?"));
        assertTrue(html.contains("<a href=ttnewsid:7100104>Oil slips as OPEC output rises</a>"));
        assertTrue(html.contains("<a href=\"keyword~INTEREST~RATES\">INTEREST RATES</a>"));
        View up = details.getView().findViewById(R.id.tt_buttonUp);
        // On the first article there is nothing to go back to, so the up button is not clickable.
        assertFalse(up.isClickable());

        ViewPager pager = NewsHost.detailsPager(details);
        // The pager starts with 3 pages and gains one each time the reader moves forward. The down
        // button moves to item 1 and brings 4 pages, and moving to item 2 brings 5.
        assertEquals(3, pager.getAdapter().getCount());
        details.getView().findViewById(R.id.tt_buttonDown).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(up.isClickable());
        assertEquals(4, pager.getAdapter().getCount());
        NewsDetailsPage second = NewsHost.shownPage(details);
        // The second article's HTML arrives in the background, so the test waits for it before
        // checking the embedded tweet.
        assertTrue(AppHost.idleUntil(() -> NewsHost.html(second) != null, 10000));
        assertTrue(NewsHost.html(second).contains("<blockquote class=\"twitter-tweet\" data-id=\"1790001\">"));

        pager.setCurrentItem(2);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Microsoft beats earnings estimates on cloud demand", NewsHost.shownPage(details).getNews().headline);

        // A link to another article is taken over by the client (it returns true) and loads that
        // article into the same page, which is why the first page's HTML changes.
        assertTrue(NewsHost.tapLink(page, "ttnewsid:7100104"));
        assertTrue(AppHost.idleUntil(() -> NewsHost.html(page).contains("<h1>Oil slips as OPEC output rises</h1>"), 10000));
    }

    /** A keyword link of the article goes back to the list, searching the news with that keyword. */
    @Test
    public void keywordOfAnArticleSearchesTheNews() throws Exception {
        NewsActivity activity = NewsHost.openNews();
        NewsListFragment fragment = NewsHost.list(activity);
        assertTrue(NewsHost.waitForNews(fragment.newsPage, 9));
        // the list's loads end first: a late one would fill the page the search fills
        AppHost.idleBetweenTasks(() -> false, 3000);
        NewsDetailsFragment details = NewsHost.openArticle(activity, fragment.newsPage, 0);
        // the list refreshes as it comes back, just before the search starts: run one task at a time, so the
        // search, started last, ends last
        NewsHost.oneTaskAtATime();

        // Tapping the keyword link brings the list fragment back, shows the search field with the
        // keyword's display text, and searches with that keyword.
        assertTrue(NewsHost.tapLink(NewsHost.shownPage(details), "https://www.stockportal.example/keyword~INTEREST~RATES"));
        assertTrue(fragment.isVisible());
        EditText field = fragment.getView().findViewById(R.id.searchNews);
        assertEquals("Interest rates", field.getText().toString());
        assertEquals(View.VISIBLE, field.getVisibility());
        NewsListPage page = fragment.newsPage;
        // The result of this wait is not checked; the steps below go on with whatever the list
        // holds.
        AppHost.idleUntil(() -> page.newsListAdapter.getCount() == 3, 20000);
        // the reader scrolls to the last result: the list pages on until all news are fetched
        page.newsListAdapter.getView(2, null, NewsHost.listView(page));
        assertTrue(AppHost.idleUntil(() -> page.newsListAdapter.allNewsFetched, 10000));
        assertEquals(Arrays.asList("DAX climbs to a record as rate hopes grow", "Fed minutes show a split on the rate path",
                "ECB keeps rates on hold and signals patience"), NewsHost.headlines(fragment.newsPage));
        // The search keeps the keyword's id, not its text.
        assertEquals("70001", fragment.newsPage.searchedKeywordID);
    }

    /** The article's symbols are listed under it; a tap opens the symbol's details. */
    @Test
    public void relatedSymbolsOpenTheSymbolDetails() throws Exception {
        NewsActivity activity = NewsHost.openNews();
        NewsListPage list = NewsHost.list(activity).newsPage;
        assertTrue(NewsHost.waitForNews(list, 9));
        NewsDetailsPage page = NewsHost.shownPage(NewsHost.openArticle(activity, list, 0));
        // The related symbols appear only once the page has finished loading, so onPageFinished is
        // called by hand.
        NewsHost.finishLoading(page);

        View holder = page.findViewById(R.id.news_relevant_symbols_holder);
        assertTrue(AppHost.idleUntil(() -> holder.getVisibility() == View.VISIBLE, 10000));
        android.widget.ListView symbols = NewsHost.firstListView(holder);
        assertEquals(2, symbols.getAdapter().getCount());
        assertTrue(NewsHost.texts(holder).contains("DAX"));
        // Clearing earlier intents makes the next read return the one started by the symbol click.
        shadowOf(activity).clearNextStartedActivities();
        // Clicking the first of the two symbols opens its details, with the ids of all the
        // article's symbols passed along in order.
        symbols.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SymbolDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("tts-949843", ((Symbol) started.getParcelableExtra("symbol")).id);
        assertEquals(Arrays.asList("tts-949843", "tts-8"), started.getStringArrayListExtra("symbols_list"));
    }

    /** A logged-in reader likes and unlikes an article; the count follows (the shown count adds the id's last two digits). */
    @Test
    public void readerLikesAndUnlikesAnArticle() throws Exception {
        // With the stored login, the app logs in at start, so the like button counts instead of
        // opening the anonymous dialog.
        NewsHost.storeLogin("demo@sollaro.example", "demo1234");
        NewsActivity activity = NewsHost.openNews();
        NewsListPage list = NewsHost.list(activity).newsPage;
        assertTrue(NewsHost.waitForNews(list, 9));
        NewsDetailsPage page = NewsHost.shownPage(NewsHost.openArticle(activity, list, 6));
        NewsHost.finishLoading(page);

        TextView count = page.findViewById(R.id.news_like_count);
        assertTrue(AppHost.idleUntil(() -> count.getVisibility() == View.VISIBLE, 10000));
        // The count goes up by one as soon as the button is clicked, before any background work.
        assertEquals("13", count.getText().toString());
        page.findViewById(R.id.news_like_button).performClick();
        assertEquals("14", count.getText().toString());
        // The liked set gets its entry only after background work, so the test waits for it.
        assertTrue(AppHost.idleUntil(() -> StoredNewsLikeData.INSTANCE.getLikedNewsSet().size() == 1, 10000));
        // Idles half a second so that a late reply could still change the shown count; it must
        // stay 14.
        AppHost.idleUntil(() -> false, 500);
        assertEquals("14", count.getText().toString());

        // A second click unlikes: the count drops back to 13 and the liked set is emptied without
        // waiting.
        page.findViewById(R.id.news_like_button).performClick();
        assertEquals("13", count.getText().toString());
        assertTrue(StoredNewsLikeData.INSTANCE.getLikedNewsSet().isEmpty());
    }

    /** An anonymous reader's like opens a dialog whose "log in" link starts the login. */
    @Test
    public void anonymousReaderIsSentToTheLogin() throws Exception {
        NewsActivity activity = NewsHost.openNews();
        NewsListPage list = NewsHost.list(activity).newsPage;
        assertTrue(NewsHost.waitForNews(list, 9));
        NewsDetailsPage page = NewsHost.shownPage(NewsHost.openArticle(activity, list, 6));
        NewsHost.finishLoading(page);
        View like = page.findViewById(R.id.news_like_button);
        assertTrue(AppHost.idleUntil(() -> like.getVisibility() == View.VISIBLE, 10000));

        like.performClick();
        // With no login stored, the like click opens a dialog instead of counting.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.txtAnonymousUserNewsLike);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first clickable span of the dialog's message must cover exactly "log in".
        assertEquals("log in", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        shadowOf(activity).clearNextStartedActivities();
        links[0].onClick(message);
        assertEquals("com.sollaro.android.login.LoginActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The activity notes that the login was started for a like, and the dialog is closed.
        assertTrue(activity.startedLoginForLike);
        assertFalse(dialog.isShowing());
    }

    /** The share buttons hand the article's link to other apps, or to the networks' web sharers. */
    @Test
    public void shareButtonsPassTheArticleOn() throws Exception {
        NewsActivity activity = NewsHost.openNews();
        NewsListPage list = NewsHost.list(activity).newsPage;
        assertTrue(NewsHost.waitForNews(list, 9));
        // Position 1 is the article whose id and headline the share checks expect.
        NewsDetailsFragment details = NewsHost.openArticle(activity, list, 1);
        NewsDetailsPage page = NewsHost.shownPage(details);
        shadowOf(activity).clearNextStartedActivities();

        // The generic share button opens a chooser around an ACTION_SEND intent. Its text starts
        // with the article's web address and its subject ends with " - " and the headline.
        page.findViewById(R.id.news_share_other).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://www.acme-news.example/news/details/7100102"));
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" - US inflation cools more than expected"));

        // The Facebook button opens a view intent whose address ends with the article's id.
        page.findViewById(R.id.news_share_facebook).performClick();
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertTrue(facebook.getDataString().endsWith("7100102"));

        // The share button of the details fragment itself opens a chooser as well.
        details.getView().findViewById(R.id.share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** A news notification opens NewsActivity on its article. */
    @Test
    public void notificationOpensItsArticle() throws Exception {
        // The backend and device are set up, but the activity is built straight from the
        // notification's intent rather than through the app's start screen.
        AppHost.backend();
        AppHost.bootDevice();
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class);
        notification.putExtra("NEWS_ID", "7100104");
        notification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        NewsActivity activity = NewsHost.open(notification);

        assertTrue(activity.startedFromNotification);
        // The details fragment is added after the activity starts, so the test waits for its tag
        // to appear.
        assertTrue(AppHost.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("NewsDetails") != null, 10000));
        NewsDetailsFragment details = (NewsDetailsFragment) activity.getSupportFragmentManager().findFragmentByTag("NewsDetails");
        NewsDetailsPage page = NewsHost.shownPage(details);
        assertTrue(AppHost.idleUntil(() -> NewsHost.html(page) != null, 10000));
        assertTrue(NewsHost.html(page).contains("<h1>Oil slips as OPEC output rises</h1>"));
        // The notified article is found at index 3 of the fragment's news list, so the pager can
        // page around it.
        assertEquals(3, details.mNewsList.indexOf(page.getNews()));
    }
}
