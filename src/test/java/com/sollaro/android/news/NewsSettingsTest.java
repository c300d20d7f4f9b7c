/*
 * Drives the settings screen opened from the drawer and follows two effects across screens. The
 * news language picked in its dialog is stored under CACHED_NEWS_LANG_ID, and the news screen then
 * loads that language's own news. Enabling the news ticker fills TTFragment.newsTickerText and
 * shows the ticker in the footer, and the setting still holds after a fresh start. The nested
 * NewsLanguageChoice reads and taps the dialog's rows.
 */
package com.sollaro.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTFragment;
import com.sollaro.android.util.GlobalSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The news settings of the settings screen: the news language, and the news ticker of the footer. */
@RunWith(RobolectricTestRunner.class)
public class NewsSettingsTest {

    @Before
    @After
    public void freshDevice() throws Exception {
        NewsHost.reset();
    }

    /** The chosen news language picks the source of the own news. */
    @Test
    public void newsLanguageChoosesTheSource() throws Exception {
        AppHost.backend();
        Activity settings = AppHost.openFromDrawer(R.id.tt_settings);
        // Opens the language dialog; the never-true condition makes the wait a plain 200 ms idle,
        // so the dialog's fragment is attached before it is looked up by tag.
        settings.findViewById(R.id.tt_newsLanguage_text).performClick();
        AppHost.idleUntil(() -> false, 200);
        NewsLanguageChoice choice = new NewsLanguageChoice(settings);
        assertEquals(Arrays.asList("English", "German", "French", "Spanish", "Italian", "Hungarian", "Russian"), choice.names());
        // Position 1 is German in the list above, and the choice is stored as the string "1".
        choice.pick(1);
        assertEquals("1", NewsHost.preferences().getString("CACHED_NEWS_LANG_ID", ""));

        // The footer's news button leads to the news screen, whose list then shows the German
        // headlines.
        settings.findViewById(R.id.tt_footer_navigation_news).performClick();
        NewsActivity news = (NewsActivity) AppHost.follow(settings, 5000);
        NewsListPage page = NewsHost.list(news).newsPage;
        assertTrue(NewsHost.waitForNews(page, 2));
        assertEquals(Arrays.asList("DAX steigt auf Rekordhoch", "Siemens hebt die Jahresprognose an", "Ölpreis gibt nach"),
                NewsHost.headlines(page));
    }

    /** The news ticker chosen in the settings runs in the footer with the latest headlines, also after a restart. */
    @Test
    public void newsTickerShowsTheLatestHeadlinesInTheFooter() throws Exception {
        AppHost.backend();
        Activity settings = AppHost.openFromDrawer(R.id.tt_settings);
        // Enabling the checkbox starts a fetch; the wait polls the static newsTickerText for up to
        // 10 s until it begins with the first headline.
        settings.findViewById(R.id.tt_checkBoxNewsTickerSettingsEnabled).performClick();
        assertTrue(AppHost.idleUntil(() -> TTFragment.newsTickerText.startsWith("DAX climbs to a record as rate hopes grow"), 10000));

        settings.findViewById(R.id.tt_footer_navigation_news).performClick();
        Activity news = AppHost.follow(settings, 5000);
        // On the news screen the news ticker takes the stock ticker's place: its container is
        // visible and the stock one gone.
        assertEquals(View.VISIBLE, news.findViewById(R.id.news_ticker_container).getVisibility());
        assertEquals(View.GONE, news.findViewById(R.id.web_stock_ticker_container).getVisibility());
        String ticker = ((TextView) news.findViewById(R.id.news_ticker)).getText().toString();
        assertTrue(ticker.contains("US inflation cools more than expected") && ticker.contains("Microsoft beats earnings"));

        // a new process: the ticker setting is read back at the start, the headlines fetched again
        GlobalSettings.newsTickerEnabled = false;
        // With the static flag cleared, only the setting read back at start can make it true
        // again.
        Activity first = AppHost.start();
        assertTrue(GlobalSettings.newsTickerEnabled);
        assertEquals(View.VISIBLE, first.findViewById(R.id.news_ticker_container).getVisibility());
        TextView restarted = first.findViewById(R.id.news_ticker);
        assertTrue(AppHost.idleUntil(() -> restarted.getText().toString().startsWith("DAX climbs to a record as rate hopes grow"), 10000));
    }

    /** The rows of the news-language dialog (NewsLanguageSettingsFragment) the settings screen opens. */
    private static class NewsLanguageChoice {
        private final ListView list;

        /**
         * The dialog must already be shown: otherwise findFragmentByTag returns null and getView
         * fails.
         */
        NewsLanguageChoice(Activity settings) {
            androidx.fragment.app.Fragment dialog = ((FragmentActivity) settings).getSupportFragmentManager().findFragmentByTag("NewsLanguageSettingsFragment");
            list = dialog.getView().findViewById(R.id.news_language_list);
        }

        /**
         * Reads the labels straight from the adapter, in row order.
         */
        java.util.List<String> names() {
            java.util.List<String> names = new java.util.ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                names.add((String) list.getAdapter().getItem(i));
            }
            return names;
        }

        /**
         * Builds the row's view from the adapter and clicks it, then idles 200 ms so the click's
         * effects run before the caller reads preferences.
         */
        void pick(int position) {
            list.getAdapter().getView(position, null, list).performClick();
            AppHost.idleUntil(() -> false, 200);
        }
    }
}
