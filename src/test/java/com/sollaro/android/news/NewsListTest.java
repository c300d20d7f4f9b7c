/*
 * Robolectric tests of the news list screen, opened through NewsHost.openNews and checked once the
 * list adapter holds enough news. They cover the main list with its promoted item for a reader in
 * Austria, the category tabs and the conflicts tab for pro readers, loading further pages when the
 * last row is bound, text search and its back button, and the text-size button that cycles the
 * headline size. NewsHost.reset runs before and after each test, so stored preferences, logins and
 * static flags never carry over between tests.
 */
package com.sollaro.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.model.News;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

    @Before
    @After
    public void freshDevice() throws Exception {
        NewsHost.reset();
    }

    /** A reader in Austria gets the own news, the first with its big picture and the partner article fourth, from the first start. */
    @Test
    public void mainListShowsOwnNewsWithThePromotedItem() throws Exception {
        // The network country must be set before openNews starts the app, because the promoted
        // partner article in fourth place depends on it.
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkCountryIso("at");
        NewsActivity activity = NewsHost.openNews();
        NewsListPage page = NewsHost.list(activity).newsPage;
        assertTrue(NewsHost.waitForNews(page, 3));

        List<String> headlines = NewsHost.headlines(page);
        assertEquals(Arrays.asList("DAX climbs to a record as rate hopes grow", "US inflation cools more than expected",
                "Microsoft beats earnings estimates on cloud demand", "Sponsored: invest in ETFs with Partner Bank",
                "Oil slips as OPEC output rises"), headlines.subList(0, 5));
        // Building row 0 through the adapter shows that the first news comes with its big header
        // image.
        View first = page.newsListAdapter.getView(0, null, NewsHost.listView(page));
        assertNotNull(first.findViewById(R.id.list_header_image_view));
        View promoted = page.newsListAdapter.getView(3, null, NewsHost.listView(page));
        // The promoted row shows "Promoted" where other rows show their date and time.
        assertEquals("Promoted", ((TextView) promoted.findViewById(R.id.tt_textViewDateTime)).getText().toString());
    }

    /** The pages behind the tabs (the conflicts tab is for pro readers only, see NewsProReaderTest). */
    @Test
    public void categoryTabsShowTheirOwnNews() throws Exception {
        NewsActivity activity = NewsHost.openNews();
        NewsListFragment fragment = NewsHost.list(activity);
        ViewPager pager = fragment.getView().findViewById(R.id.mainPager);
        // titles drops the adapter's last page, so four titles stand for five pages here.
        assertEquals(Arrays.asList("News", "Notifications", "Technology", "Crypto"), titles(pager));

        // Only the technology tab is selected, but the crypto and notifications pages are waited
        // on as well.
        pager.setCurrentItem(2);
        assertTrue(NewsHost.waitForNews(fragment.techNewsPage, 3));
        assertEquals(Arrays.asList("Chipmakers rally on AI demand", "SAP expands its cloud business",
                "Apple opens its developer conference", "Microsoft invests in new data centres"), NewsHost.headlines(fragment.techNewsPage));
        assertTrue(NewsHost.waitForNews(fragment.cryptoNewsPage, 3));
        assertEquals("Bitcoin tops 70000 dollars", NewsHost.headlines(fragment.cryptoNewsPage).get(0));
        // More than 4 means the five notification headlines checked below.
        assertTrue(NewsHost.waitForNews(fragment.notificationsNewsPage, 4));
        assertEquals(Arrays.asList("DAX climbs to a record as rate hopes grow", "Chipmakers rally on AI demand",
                "US inflation cools more than expected", "Oil slips as OPEC output rises", "ECB keeps rates on hold and signals patience"),
                NewsHost.headlines(fragment.notificationsNewsPage));
    }

    /** A pro reader also gets the conflicts tab, and the category button on the news page. */
    @Test
    public void conflictsTabIsForProReaders() throws Exception {
        // The stored login makes the app log in at start as a pro reader, which adds the conflicts
        // tab.
        NewsHost.storeLogin("pro@sollaro.example", "pro12345");
        NewsActivity activity = NewsHost.openNews();
        NewsListFragment fragment = NewsHost.list(activity);
        ViewPager pager = fragment.getView().findViewById(R.id.mainPager);
        assertEquals(Arrays.asList("News", "Notifications", "Technology", "Crypto", "Conflicts"), titles(pager));

        // Index 4 is the conflicts tab, and more than 2 means its three headlines.
        pager.setCurrentItem(4);
        assertTrue(NewsHost.waitForNews(fragment.conflictsNewsPage, 2));
        assertEquals(Arrays.asList("Sanctions weigh on European exporters", "Shipping costs rise after Red Sea attacks",
                "Grain exports resume from Ukraine ports"), NewsHost.headlines(fragment.conflictsNewsPage));
        // Only the main news page shows the category button; the technology page hides it.
        assertEquals(View.VISIBLE, fragment.newsPage.findViewById(R.id.tt_buttonSelectNewsType).getVisibility());
        assertEquals(View.GONE, fragment.techNewsPage.findViewById(R.id.tt_buttonSelectNewsType).getVisibility());
    }

    private static List<String> titles(ViewPager pager) {
        // The array is one shorter than the page count, so the adapter's last page never gets a
        // title here, and the adapter needs at least one page.
        String[] titles = new String[pager.getAdapter().getCount() - 1];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = String.valueOf(pager.getAdapter().getPageTitle(i));
        }
        return Arrays.asList(titles);
    }

    /** Binding the last row asks for the next page until a page comes back empty. */
    @Test
    public void scrollingToTheEndLoadsMoreNews() throws Exception {
        NewsActivity activity = NewsHost.openNews();
        NewsListPage page = NewsHost.list(activity).newsPage;
        assertTrue(NewsHost.waitForNews(page, 9));
        // The first request brings exactly 10 news.
        assertEquals(10, page.newsListAdapter.getCount());

        // Binding row 9, the last one, requests the next page, which adds 4 news for 14 in all.
        page.newsListAdapter.getView(9, null, NewsHost.listView(page));
        assertTrue(NewsHost.waitForNews(page, 10));
        assertEquals(14, page.newsListAdapter.getCount());
        assertEquals("Wall Street closes mixed ahead of jobs data", page.newsListAdapter.getItem(13).headline);

        // Binding the new last row, 13, requests once more; that page comes back empty, so
        // allNewsFetched is set and the count stays 14.
        page.newsListAdapter.getView(13, null, NewsHost.listView(page));
        assertTrue(AppHost.idleUntil(() -> page.newsListAdapter.allNewsFetched, 10000));
        assertEquals(14, page.newsListAdapter.getCount());
    }

    /** The search icon opens the field; an empty search sends nothing, a term lists its matches. */
    @Test
    public void searchByTextListsTheMatches() throws Exception {
        NewsActivity activity = NewsHost.openNews();
        NewsListFragment fragment = NewsHost.list(activity);
        NewsListPage page = fragment.newsPage;
        assertTrue(NewsHost.waitForNews(page, 9));
        View root = fragment.getView();
        EditText field = root.findViewById(R.id.searchNews);
        // The search field stays hidden until the search icon is tapped, which also shows the back
        // button.
        assertEquals(View.INVISIBLE, field.getVisibility());

        root.findViewById(R.id.tt_searchImageView).performClick();
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.buttonBack).getVisibility());
        // An empty search sends nothing: after half a second the list still holds its 10 news.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.idleUntil(() -> false, 500);
        assertEquals(10, page.newsListAdapter.getCount());

        field.setText("earnings");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A term with two matches replaces the list with just those two, and it is already marked
        // as fully fetched.
        assertTrue(AppHost.idleUntil(() -> page.newsListAdapter.getCount() == 2, 10000));
        assertEquals(Arrays.asList("Microsoft beats earnings estimates on cloud demand", "Siemens raises its full-year outlook"),
                NewsHost.headlines(page));
        assertTrue(page.newsListAdapter.allNewsFetched);

        field.setText("volcano");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A term without matches shows the "No news found" text instead of rows.
        assertTrue(AppHost.idleUntil(() -> NewsHost.texts(page).contains("No news found"), 10000));

        // The back button restores the 10 news of the plain list and hides the field again.
        root.findViewById(R.id.buttonBack).performClick();
        assertTrue(AppHost.idleUntil(() -> page.newsListAdapter.getCount() == 10, 10000));
        assertEquals(View.INVISIBLE, field.getVisibility());
    }

    /** Each tap on the text-size icon moves the headlines one size up (NORMAL, LARGE, EXTRALARGE, SMALL). */
    @Test
    public void textSizeButtonEnlargesTheHeadlines() throws Exception {
        NewsActivity activity = NewsHost.openNews();
        NewsListFragment fragment = NewsHost.list(activity);
        NewsListPage page = fragment.newsPage;
        assertTrue(NewsHost.waitForNews(page, 1));
        // The default size is 14 sp. Each tap stores the next size name and rebinds the headlines:
        // LARGE gives 17 sp, then two more taps pass through EXTRALARGE to SMALL at 12 sp.
        assertEquals(14f, headlineSize(page), 0.01f);

        fragment.getView().findViewById(R.id.tt_textSize).performClick();
        assertEquals("LARGE", NewsHost.preferences().getString("newstextsize", ""));
        assertEquals(17f, headlineSize(page), 0.01f);
        fragment.getView().findViewById(R.id.tt_textSize).performClick();
        fragment.getView().findViewById(R.id.tt_textSize).performClick();
        assertEquals("SMALL", NewsHost.preferences().getString("newstextsize", ""));
        assertEquals(12f, headlineSize(page), 0.01f);
    }

    /**
     * Binds a fresh row 1 and turns its headline's pixel size back into sp by dividing by the
     * scaled density. For example, 14 sp at a scaled density of 2 gives 28 px, and 28 / 2 = 14.
     */
    private static float headlineSize(NewsListPage page) {
        View row = page.newsListAdapter.getView(1, null, NewsHost.listView(page));
        TextView headline = row.findViewById(R.id.tt_textViewHeadline);
        return headline.getTextSize() / headline.getResources().getDisplayMetrics().scaledDensity;
    }
}
