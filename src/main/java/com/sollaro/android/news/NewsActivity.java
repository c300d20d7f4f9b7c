/*
 * Hosts a news list fragment and swaps it for a news details fragment, using the inherited
 * listOrDetails flag to record which one is showing. When the launching intent carries a
 * notification id ("NEWS_ID") or a widget id ("News ID"), it starts a news fetch, and the inner
 * NewsListOwner opens details at the matching item once results arrive. It also keeps one page
 * counter per news category for the list fragments to read, advance and reset. Many of the market
 * and dialog callbacks it implements are empty here.
 */
package com.sollaro.android.news;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.sollaro.android.SplashScreenAsyncTask;
import com.sollaro.android.TTActivity;
import com.sollaro.android.datamining.MatomoAnalytics;
import com.sollaro.android.details.SymbolDetailsActivity;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.market.IMarketFragmentHolder;
import com.sollaro.android.model.KeywordElement;
import com.sollaro.android.model.News;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.news.asynctasks.NewsDataFetcherAsyncTask;
import com.sollaro.android.onboarding.MyDialogCloseListener;
import com.sollaro.android.push.IPushServiceConsumer;
import com.sollaro.android.push.PushManagerService;
import com.sollaro.android.util.TTHandledException;

import java.util.ArrayList;

/**
 * The list fragment and the details fragment are registered under the tags "News" and
 * "NewsDetails". Several methods look fragments up by these tags, so the tags must stay the same
 * everywhere.
 */
public class NewsActivity extends TTActivity implements INewsFragmentHolder, MyDialogCloseListener, INewsCounterOwner, IMarketFragmentHolder {

    public static String DETAILS_IMAGE_SIZE = "100";
    public static String DETAILS_IMAGE_QUALITY = "70";
    /**
     * LIST and DETAILS are the two values written to listOrDetails: true means the list is
     * showing, false means details are showing.
     */
    public static boolean LIST = true;
    public static boolean DETAILS = false;

    /**
     * These launch-source flags are only ever set to true in this class. Once set, they stay set
     * for the life of the instance.
     */
    public boolean startedFromNotification = false;
    public boolean startedFromNewsWidget = false;
    public boolean startedLoginForLike = false;
    
    /**
     * This holds the widget-supplied news id. newsFetched compares each fetched item against it
     * and against requestedNewsId.
     */
    private String requestedNewsFromWidgetId;
    private String requestedNewsId;
    protected NewsListFragment newsListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before initViews, but initViews re-reads them itself through the two
        // check methods. The flags are set only after initViews returns.
        super.onCreate(savedInstanceState);
        requestedNewsId = getIntent().getStringExtra("NEWS_ID");
        requestedNewsFromWidgetId = getIntent().getStringExtra("News ID");
        initViews();
        if (requestedNewsId != null) {
            startedFromNotification = true;
        }
        if (requestedNewsFromWidgetId != null) {
            startedFromNewsWidget = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The extras are re-read on every resume. getIntent() returns the launching intent unless
        // setIntent has replaced it.
        requestedNewsId = getIntent().getStringExtra("NEWS_ID");
        requestedNewsFromWidgetId = getIntent().getStringExtra("News ID");

        if (requestedNewsId != null) {
            startedFromNotification = true;
        }
        if (requestedNewsFromWidgetId != null) {
            startedFromNewsWidget = true;
        }

        // The drawer is locked only for a notification or widget launch where the app did not go
        // through its regular start.
        if (startedFromNewsWidget || startedFromNotification) {
            if (!SplashScreenAsyncTask.appStartedRegulary) {
                // 1 = lock the drawer closed
                mDrawerLayout.setDrawerLockMode(1);
            }
        }

        if (startedLoginForLike) {
            // The flag is cleared before the details fragment is restored, so the restore runs
            // once per login-for-like round trip. Nothing is done if no "NewsDetails" fragment is
            // found.
            startedLoginForLike = false;
            NewsDetailsFragment f = (NewsDetailsFragment) getSupportFragmentManager().findFragmentByTag("NewsDetails");
            if (f != null) {
                replaceFragment(f, false, "NewsDetails");
                listOrDetails = DETAILS;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
  
    /**
     * Leaving details always returns to the list through showNewsList.
     */
    public void backFromNewsDetailsFragment() {
        showNewsList();
    }
 
    private void initViews() {
        listOrDetails = LIST;
        // An existing "News" fragment, such as one kept after recreation, is reused so that a
        // second list is not stacked.
        newsListFragment = (NewsListFragment) getSupportFragmentManager().findFragmentByTag("News");
        if (newsListFragment == null) {
            newsListFragment = new NewsListFragment();
        }
        replaceFragment(newsListFragment, false, "News");
        // The notification check runs before the widget check. If both extras are present, two
        // fetches are started.
        checkIfActivityIsStartedFromNewsNotification();
        checkIfActivityIsStartedFromNewsWidget();
    }
    
    public void showNewsList() {
        NewsListFragment fragment = (NewsListFragment) getSupportFragmentManager().findFragmentByTag("News");
        // listOrDetails is set to LIST both before and after the replace. The opening analytics
        // call is made only when an existing fragment is reused, not for a new one.
        listOrDetails = LIST;
        if (fragment != null) {
            replaceFragment(fragment, false, false, "News");
            fragment.sendOpeningDataMining();
        } else {
            newsListFragment = new NewsListFragment();
            replaceFragment(newsListFragment, false, false, "News");
        }
        listOrDetails = LIST;
    }

    @Override
    public void symbolSelected(Symbol symbol, SymbolsList visibleSymbolsList, boolean newsRelevant) {
        // This opens a separate symbol details activity and passes the ids of the currently
        // visible symbols. visibleSymbolsList must not be null.
        Intent startFullDetailsActivityIntent = new Intent(getApplicationContext(), SymbolDetailsActivity.class);

        startFullDetailsActivityIntent.putExtra("newsRelevantSymbol", newsRelevant);
        startFullDetailsActivityIntent.putExtra("symbol", symbol);
        startFullDetailsActivityIntent.putStringArrayListExtra("symbols_list", visibleSymbolsList.getVisibleSymbolsIdsList());
        startActivity(startFullDetailsActivityIntent);
    }

    /**
     * These market-holder callbacks have no behaviour in this activity.
     */
    @Override
    public void flipFullScreenFragment(int fromIndex, int toIndex, SymbolsList symbolsList) { }

    @Override
    public void flipMarketFragment(int index, SymbolsList symbolsList, boolean flip) { }

    @Override
    public void visibleSymbolsChanged(int numberOfVisibleSymbols) { }

    @Override
    public void showFullScreenChart(SymbolsList symbolsList, int symbolIndex) { }

    @Override
    public void startSearchFromMarketFragment() { }

    @Override
    public void startInformation() { }

    @Override
    public void startCurrencyCalculatorFromMarketFragment() { }

    @Override
    public void setAppMenuAndContainers(boolean show, boolean setMarketContainer, boolean setFullScreenChartContainer) {

    }

    /**
     * The keyword search is ignored when no list fragment has been created yet.
     */
    public void searchByKeyword(KeywordElement element) {
        if (newsListFragment != null) {
            newsListFragment.searchByKeyword(element);
        }
    }

    @Override
    protected void refreshOnLogin() {
        // Unlike showNewsList, this always discards the tagged fragment and installs a fresh list
        // instance.
        newsListFragment = new NewsListFragment();
        replaceFragment(newsListFragment, false, false, "News");
        listOrDetails = LIST;
    }

    /**
     * This overload does nothing, while the three-argument version starts SymbolDetailsActivity.
     */
    @Override
    public void symbolSelected(Symbol symbol, SymbolsList visibleSymbolsList, boolean newsRelevant, boolean slideInAnimation, SymbolDetailsFragment.DetailsPageType detailsPageType, boolean showBackButton) {
    }

    @Override
    public void handleDialogClose(DialogInterface dialog, Activity activity, String from) { }

    @Override
    public void handleOnBoardingClose() { }

    /**
     * Each category has its own page counter starting at 1; the main news (category "") uses
     * pagerCounter. A null category throws on equals.
     */
    private int pagerCounter = 1;
    private int pagerCounter_CATEGORY_TECHNOLOGY = 1;
    private int pagerCounter_CATEGORY_CRYPTO = 1;
    private int pagerCounter_CATEGORY_FASTEST = 1;
    private int pagerCounter_CATEGORY_CONFLICT = 1;
    
    /**
     * Any category that matches none of the four constants, not only the main one, maps to
     * pagerCounter. A null category throws NullPointerException.
     */
    @Override
    public int getNewsPagerCount(String category) {
        if (category.equals(NewsListFragment.CATEGORY_TECHNOLOGY)) {
            return pagerCounter_CATEGORY_TECHNOLOGY;
        } else if (category.equals(NewsListFragment.CATEGORY_CRYPTO)) {
            return pagerCounter_CATEGORY_CRYPTO;
        } else if (category.equals(NewsListFragment.CATEGORY_FRESHEST_NEWS)) {
            return pagerCounter_CATEGORY_FASTEST;
        } else if (category.equals(NewsListFragment.CATEGORY_CONFLICT_NEWS)) {
            return pagerCounter_CATEGORY_CONFLICT;
        } else {
            return pagerCounter;
        }
    }

    /**
     * The counter is pre-incremented. For example, a counter at 1 returns 2, so the first call
     * yields page 2.
     */
    @Override
    public int incrementAndGetNewsPagerCount(String category) {
        if (category.equals(NewsListFragment.CATEGORY_TECHNOLOGY)) {
            return ++pagerCounter_CATEGORY_TECHNOLOGY;
        } else if (category.equals(NewsListFragment.CATEGORY_CRYPTO)) {
            return ++pagerCounter_CATEGORY_CRYPTO;
        } else if (category.equals(NewsListFragment.CATEGORY_FRESHEST_NEWS)) {
            return ++pagerCounter_CATEGORY_FASTEST;
        } else if (category.equals(NewsListFragment.CATEGORY_CONFLICT_NEWS)) {
            return ++pagerCounter_CATEGORY_CONFLICT;
        } else {
            return ++pagerCounter;
        }
    }

    /**
     * The counter goes back to 1, so the next getNewsPagerCount returns 1 and the next
     * incrementAndGet returns 2.
     */
    @Override
    public void resetNewsPager(String category) {
        if (category.equals(NewsListFragment.CATEGORY_TECHNOLOGY)) {
            pagerCounter_CATEGORY_TECHNOLOGY = 1;
        } else if (category.equals(NewsListFragment.CATEGORY_CRYPTO)) {
            pagerCounter_CATEGORY_CRYPTO = 1;
        } else if (category.equals(NewsListFragment.CATEGORY_FRESHEST_NEWS)) {
            pagerCounter_CATEGORY_FASTEST = 1;
        } else if (category.equals(NewsListFragment.CATEGORY_CONFLICT_NEWS)) {
            pagerCounter_CATEGORY_CONFLICT = 1;
        } else {
            pagerCounter = 1;
        }
    }

    @Override
    public void showNewsDetails(Symbol symbol, String[] categoryuuids, String searchWord, int news_page_position, ArrayList<News> newsList, int tabPosition) {
        // Of symbol, categoryuuids and searchWord, only whether symbol is non-null reaches the
        // fragment. The source passed along is the simple name of this object's runtime class.
        boolean symbolExists = symbol != null;
        replaceFragment(NewsDetailsFragment.newInstance(news_page_position, newsList, tabPosition, this.getClass().getSimpleName(), symbolExists), true, "NewsDetails");
        listOrDetails = DETAILS;
    }

    @Override
    public void newsDetailsOnDestroy() {
        // The list adapter is refreshed when details are destroyed. The tagged fragment's newsPage
        // must already exist at that point.
        NewsListFragment f = (NewsListFragment) getSupportFragmentManager().findFragmentByTag("News");
        if (f != null) {
            f.newsPage.notifyAdapter();
        }
    }

    private void checkIfActivityIsStartedFromNewsNotification() {
        requestedNewsId = getIntent().getStringExtra("NEWS_ID");
        if (requestedNewsId != null) {
            fetchNewsDetailsFromWidgetOrNotification();
            // The notification-open analytics event is sent after the fetch starts, without
            // waiting for its result.
            MatomoAnalytics.trackEvent(getApplicationContext(), "Notification event", "Notification open", "Notification open");
        }
    }

    private void checkIfActivityIsStartedFromNewsWidget() {
        requestedNewsFromWidgetId = getIntent().getStringExtra("News ID");
        if (requestedNewsFromWidgetId != null) {
            fetchNewsDetailsFromWidgetOrNotification();
        }
    }

    private void fetchNewsDetailsFromWidgetOrNotification() {
        // The fetch uses a single category id "-1", the count 50 and the mode "no-cache". Results
        // are delivered to a new NewsListOwner's newsFetched.
        String[] catsUUIDs = new String[]{"-1"};
        NewsDataFetcherAsyncTask dpt = new NewsDataFetcherAsyncTask(this, new NewsListOwner(), catsUUIDs, 50, "no-cache");
        dpt.executeParallel();
    }

    @Override
    public int requestPushService(PushManagerService.PushActionType actionType, IPushServiceConsumer consumer) {
        return 0;
    }

    /**
     * This receives the fetch started by fetchNewsDetailsFromWidgetOrNotification. Only
     * newsFetched does any work.
     */
    class NewsListOwner implements INewsListOwner {
        @Override
        public boolean isNotificationTab() {
            return false;
        }

        @Override
        public void fetchMoreNews() {
        }

        @Override
        public void newsFetched(ArrayList<News> newsWithoutSymbolsArrayList) {
            // The token-expired dialog is shown first. An exception here is reported through
            // TTHandledException, and processing of the fetched list continues.
            try {
                if (NewsActivity.this != null) {
                    NewsActivity.this.showTokenExpiredDialog();
                }
            } catch (Exception ex) {
                TTHandledException.action(getClass().getName() + " newsFetched", ex);
            }

            String[] catsUUIDs = new String[]{"-1"};

            // The first item whose id equals either requested id wins, and its index becomes the
            // details page position. For example, a match at index 3 opens details at position 3
            // over the full list. Each item's id must not be null.
            for (int music = 0; music < newsWithoutSymbolsArrayList.size(); music++) {
                News mNews = newsWithoutSymbolsArrayList.get(music);
                if (mNews.id.equals(requestedNewsId)) {
                    showNewsDetails(null, catsUUIDs, "", music, newsWithoutSymbolsArrayList, 0);
                    return;
                } else if (mNews.id.equals(requestedNewsFromWidgetId)) {
                    showNewsDetails(null, catsUUIDs, "", music, newsWithoutSymbolsArrayList, 0);
                    return;
                }
            }

            // When nothing matches, details open on a one-item list. Its only News carries
            // the requested id (notification first, else widget) and no other fields.
            ArrayList<News> giantList = new ArrayList<News>();
            News notificationClickedNews = new News();
            notificationClickedNews.id = requestedNewsId != null ? requestedNewsId : requestedNewsFromWidgetId;
            giantList.add(notificationClickedNews);

            // The position is 0 because the placeholder is the only element.
            showNewsDetails(null, catsUUIDs, "", 0, giantList, 0);
        }

        @Override
        public void moreNewsFetched(ArrayList<News> newsArrayList) {
        }
    }
}
