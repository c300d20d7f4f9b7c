/*
 * Shows one symbol's news as a list page in the symbol details pager, with swipe-to-refresh and
 * paging. Every fetched item is kept in newsVectorNews, and the adapter is cleared and refilled
 * from that list after fetches, item clicks and resume. refreshNews reloads the first page through
 * NewsDataFetcherAsyncTask, and fetchMoreNews appends a page through
 * GetMoreNewsDataFetcherAsyncTask; results return through newsFetched and moreNewsFetched. The
 * fragment's newsFetched flag is set false before each fetch and true by the callbacks, and its
 * progress bar is shown or removed only while the news page is current.
 */
package com.sollaro.android.details.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.customcomponents.IPagerChild;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.details.SymbolDetailsFragment.DetailsPageType;
import com.sollaro.android.model.News;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.news.INewsCounterOwner;
import com.sollaro.android.news.INewsFragmentHolder;
import com.sollaro.android.news.INewsListOwner;
import com.sollaro.android.news.NewsListAdapter;
import com.sollaro.android.news.asynctasks.GetMoreNewsDataFetcherAsyncTask;
import com.sollaro.android.news.asynctasks.NewsDataFetcherAsyncTask;
import com.sollaro.android.util.Clean;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.util.ArrayList;

public class NewsPage extends LinearLayout implements INewsListOwner, IPagerChild, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds every item fetched for the current symbol. The adapter is rebuilt from this list, so
     * its contents survive view rebuilds and adapter clears.
     */
    private final ArrayList<News> newsVectorNews = new ArrayList<News>();
    protected SwipeRefreshLayout newsPageListView;
    private ListView newsListView;
    private NewsListAdapter newsListAdapter;
    private SymbolDetailsFragment symbolDetailsFragment;
    private Context activity;
    private GetMoreNewsDataFetcherAsyncTask backgroundNewsFetcherAsyncTask;
    private NewsDataFetcherAsyncTask integratedBackgroundNewsFetcherAsyncTask;
    private RelativeLayout noNewsView;
    protected SwipeRefreshLayout refreshLayout;

    public NewsPage(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Keeps the application context for inflation and strings. The no-news view is inflated once
     * here and reused by setNoNewsAvailable, then the list is built and news are marked pending.
     */
    public NewsPage(com.sollaro.android.details.SymbolDetailsFragment symbolDetailsFragment) {
        super(symbolDetailsFragment.getActivity());
        this.symbolDetailsFragment = symbolDetailsFragment;
        activity = symbolDetailsFragment.getActivity().getApplicationContext();
        setOrientation(LinearLayout.VERTICAL);
        noNewsView = (RelativeLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tt_news_no_news, null);
        addViews();
        getNews();

    }

    @Override
    public boolean isNotificationTab() {
        return false;
    }

    public String getPagerControlName() {
        return activity.getString(R.string.tt_news);
    }

    /**
     * The first page comes from the overview's news fetch (OverviewPage.newsFetched hands it on);
     * until then the news are pending.
     */
    public void getNews() {
        newsVectorNews.clear();
        preFetch();
    }

    public void symbolChanged(Symbol newSymbol) {
        // Only the list view is removed here; addViews also removes the no-news view if it is
        // showing.
        removeView(newsListView);
        addViews();
        getNews();
    }

    /**
     * Cancels any running fetch with interrupt and drops the task references before releasing the
     * view tree's references.
     */
    public void clean() {
        if (backgroundNewsFetcherAsyncTask != null) {
            backgroundNewsFetcherAsyncTask.cancel(true);
            backgroundNewsFetcherAsyncTask = null;
        }
        if (integratedBackgroundNewsFetcherAsyncTask != null) {
            integratedBackgroundNewsFetcherAsyncTask.cancel(true);
            integratedBackgroundNewsFetcherAsyncTask = null;
        }
        Clean.unbindViewGroupReferences(this);
    }

    private void addViews() {
        // Clears a previous no-news state so it does not stay above the new list; removing a view
        // that is not a child does nothing.
        removeView(noNewsView);

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        newsPageListView = (SwipeRefreshLayout) inflater
                .inflate(R.layout.tt_swipe_to_refresh_view_listview, null);

        refreshLayout = (SwipeRefreshLayout) newsPageListView
                .findViewById(R.id.swipe_container);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeColor(getResources()
                .getColor(R.color.tt_swipe_to_refresh_background_color));
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light);
        // Pull-to-refresh starts disabled.
        refreshLayout.setEnabled(false);
        newsListView = (ListView) newsPageListView.findViewById(R.id.listView);

        Util.setListView(activity, newsListView);

        newsListAdapter = new NewsListAdapter(activity, this);
        newsListView.setAdapter(newsListAdapter);
        newsListView.setOnItemClickListener(new OnClickListenerAdapter());
        newsListView.setPadding(11, 0, 11, 0);
        // The layout is inflated with a null parent, but the check stops addView from throwing
        // IllegalStateException if the view already has one.
        if (newsPageListView.getParent() != null) {
            ((ViewGroup) newsPageListView.getParent())
                    .removeView(newsPageListView);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        addView(newsPageListView, lp);

        // Refills the fresh adapter from the stored items so a rebuilt list keeps its content.
        for (News news : newsVectorNews) {
            newsListAdapter.add(news);
        }
        newsListAdapter.notifyDataSetChanged();
    }

    public NewsListAdapter getNewsListAdapter() {
        return newsListAdapter;
    }

    public void setNoNewsAvailable() {
        // Removes the list as well; the next addViews call puts a fresh list back.
        removeAllViews();
        addView(noNewsView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        invalidate();
    }

    private class OnClickListenerAdapter implements
            android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Refreshes the adapter from the stored items before handing the full list and the
            // clicked position to the activity. The page count is bumped through the activity's
            // counter.
            newsListAdapter.clear();
            for (News news : newsVectorNews) {
                newsListAdapter.add(news);
            }
            newsListAdapter.notifyDataSetChanged();

            // The fragment may be detached, in which case the click only refreshes the list.
            if (symbolDetailsFragment.getActivity() != null) {
                ((INewsFragmentHolder) symbolDetailsFragment.getActivity()).showNewsDetails(symbolDetailsFragment.currentSymbol, null, null, position, newsVectorNews, ((INewsCounterOwner) symbolDetailsFragment.getActivity()).incrementAndGetNewsPagerCount(""));
                SollaRoStartActivity.tabletNewsPopBackStack = true;
            }
        }
    }

    public DetailsPageType getPageID() {
        return DetailsPageType.NEWS;
    }

    private void preFetch() {
        // Marks news as pending; the progress bar is added only if the news tab is the one on
        // screen.
        symbolDetailsFragment.newsFetched = false;
        if (symbolDetailsFragment.currentPage == DetailsPageType.NEWS) {
            symbolDetailsFragment.addProgressBar();
        }
    }

    public void refreshNews() {
        preFetch();
        // newsFetched appends to the stored list, so clearing it first makes a refresh replace the
        // old items. Any earlier refresh task is cancelled so only the newest one runs.
        newsVectorNews.clear();
        if (integratedBackgroundNewsFetcherAsyncTask != null)
            integratedBackgroundNewsFetcherAsyncTask.cancel(true);
        integratedBackgroundNewsFetcherAsyncTask = new NewsDataFetcherAsyncTask(activity, this, symbolDetailsFragment.currentSymbol.id, HttpsDataServer.REQUEST_TYPE__CACHE);
        integratedBackgroundNewsFetcherAsyncTask.execute();
    }

    public void fetchMoreNews() {
        preFetch();
        // Each call advances the activity's shared counter, and the new value is the page
        // requested. onRefresh resets that counter.
        int page = ((INewsCounterOwner) symbolDetailsFragment.getActivity()).incrementAndGetNewsPagerCount("");
        backgroundNewsFetcherAsyncTask = new GetMoreNewsDataFetcherAsyncTask(activity, newsListAdapter, this, symbolDetailsFragment.currentSymbol.id, page);
        backgroundNewsFetcherAsyncTask.executeParallel();
    }

    @Override
    public void newsFetched(ArrayList<News> news) {
        try {
            // Runs on every result. A failure, including a ClassCastException from a
            // non-TTActivity host, is reported and swallowed so the list still updates.
            if (((TTActivity) symbolDetailsFragment.getActivity()) != null) {
                ((TTActivity) symbolDetailsFragment.getActivity()).showTokenExpiredDialog();
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " newsFetched", e);
        }
        // A null or empty result shows the no-news view. Otherwise the items are appended and the
        // adapter is rebuilt; for example, 0 stored items plus 5 returned gives 5 rows.
        if (news == null || news.size() <= 0) {
            setNoNewsAvailable();
        } else {
            newsVectorNews.addAll(news);
            newsListAdapter.clear();
            for (News n : newsVectorNews) {
                newsListAdapter.add(n);
            }
            newsListAdapter.notifyDataSetChanged();
        }

        symbolDetailsFragment.newsFetched = true;
        if (symbolDetailsFragment.currentPage == DetailsPageType.NEWS) {
            symbolDetailsFragment.removeProgressBar();
        }
        // Stops the swipe spinner; refreshLayout is null until addViews has run.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void moreNewsFetched(ArrayList<News> news) {
        // A null result returns at once, leaving the pending flag and progress bar as they are.
        if (news == null) return;
        // An empty page marks the end of paging but still rebuilds. For example, 20 stored items
        // plus an empty page keeps 20 rows, and 20 plus 10 gives 30. With nothing stored, the
        // no-news view is shown instead.
        if (news.size() == 0) {
            newsListAdapter.allNewsFetched = true;
        }
        newsVectorNews.addAll(news);
        if (newsVectorNews.size() > 0) {
            newsListAdapter.clear();
            for (News n : newsVectorNews) {
                newsListAdapter.add(n);
            }
            newsListAdapter.notifyDataSetChanged();
        } else {
            // Goes through the fragment's newsPage reference rather than this instance.
            symbolDetailsFragment.newsPage.setNoNewsAvailable();
        }

        symbolDetailsFragment.newsFetched = true;
        if (symbolDetailsFragment.currentPage == DetailsPageType.NEWS) {
            symbolDetailsFragment.removeProgressBar();
        }
    }


    public void resume() {
        // The adapter is null only if addViews never ran, as with the XML constructor.
        if (newsListAdapter != null) {
            newsListAdapter.clear();
            for (News n : newsVectorNews) {
                newsListAdapter.add(n);
            }
            newsListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // Lets the fragment perform the refresh with this page's layout. Clearing allNewsFetched
        // and resetting the pager counter restarts paging from the beginning.
        symbolDetailsFragment.onRefresh(refreshLayout);
        newsListAdapter.allNewsFetched = false;
        ((INewsCounterOwner) symbolDetailsFragment.getActivity()).resetNewsPager("");
    }
}
