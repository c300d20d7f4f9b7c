/*
 * A pager page for trending news, with one ListView for results and one for live search
 * suggestions. It switches between three modes: query results, the topic list, and news for one
 * topic. Each fetch method starts a search task that is given this page and later calls one of the
 * *Fetched/Done callbacks. Those callbacks replace the shared trendingArticleArrayList, rebuild
 * the MainListAdapter, set whatsShown, and clear the progress bar and refresh spinner. onRefresh
 * and the back key read whatsShown, searchString and the current topic to decide what to reload or
 * return to. The constructor builds the views and immediately requests the topic list.
 */
package com.sollaro.android.news.trending;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.IPagerChild;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.news.trending.datafetch.BATLiveSearch;
import com.sollaro.android.news.trending.datafetch.BATMainSearch;
import com.sollaro.android.news.trending.datafetch.BATNewsByTopicSearch;
import com.sollaro.android.news.trending.datafetch.BATTopicSearch;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.Util;

import java.util.ArrayList;

public class TrendingListPage extends RelativeLayout implements IPagerChild, SwipeRefreshLayout.OnRefreshListener{

    /**
     * Sent as the X-BR-AID header value by the image download in TrendingURLImageView.
     */
    public static final String X_BR_AID_PARAM_VALUE = "TT-NAPP1";
    /**
     * Source value passed to every search task started from this page.
     */
    public static final String SOURCE_PARAM_VALUE = "news_page";

    /**
     * An empty string means there is no query, so onRefresh reloads topics or topic news instead
     * of query results; a tapped suggestion sets it.
     */
    public String searchString ="";
    /**
     * Topic ID from the last fetchNewsByTopicID call, reused by pull-to-refresh while that topic's
     * news is shown.
     */
    private String currentTopicID="";
    /**
     * Row of the topic that was opened; the back key restores it as the list selection when
     * returning to the topics.
     */
    public int currentTopicPosition = 0;
    /**
     * Zero-based page of query results already requested. fetchNews resets it to 0 and
     * fetchMoreNews increments it before the request, so the first extra request asks for page 1.
     */
    public int pageCounter = 0;
    private TextView upperLeftBackButton;
    private RelativeLayout mainContent;

    public boolean liveSearch = true;

    public TrendingListPage(TTActivity activity, ITrendingPageHolder trendingPageHolder){
        super(activity);
        mActivity = activity;
        this.trendingPageHolder = trendingPageHolder;
        createComponents();
        fetchTopics();
        setFocusableInTouchMode(true);
        requestFocus();
        // The back key is handled only while topic news is shown. It redisplays the cached topic
        // list without a network call and scrolls to the topic that was opened. Otherwise it
        // returns false so the event propagates.
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && whatsShown == NEWS_BY_TOPIC_ID) {
                    showMainTopicsResults();
                    mainListView.setSelection(currentTopicPosition);
                    return true;
                }
                return false;
            }
        });
    }

    private TTActivity mActivity;


    public ITrendingPageHolder trendingPageHolder;
    private MainListAdapter mainListAdapter;
    public ListView mainListView;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Backing list kept in step with the adapter contents; showOriginalNews and
     * TrendingDetailsDialog index into it by row position, so every callback must replace or
     * extend it together with the adapter.
     */
    public ArrayList<TrendingArticle> trendingArticleArrayList = new ArrayList<>();

    private LiveListAdapter liveListAdapter;
    public ListView liveListView;

    /**
     * Last list from topicsFetched, kept so the back key can redisplay the topics without
     * refetching.
     */
    private ArrayList<TrendingArticle> mainTopicResults;

    /**
     * Values for whatsShown; the initial -1 means nothing has loaded yet, and in that state
     * onRefresh only stops the spinner.
     */
    private final static int SEARCH_NEWS_BY_QUERY_RESULT = 0;
    private final static int TOPICS = 1;
    private final static int NEWS_BY_TOPIC_ID = 2;
    int whatsShown = -1;

    @Override
    public String getPagerControlName() {
        return mActivity.getString(R.string.trending_page_name);
    }

    /**
     * With no query, this refreshes the topics (no progress bar) or the current topic's news
     * (which does show it). With a query, it re-runs the search only while query results are
     * shown. Every other state just stops the spinner, so it never keeps spinning without a
     * request.
     */
    @Override
    public void onRefresh() {
        if (this.searchString.equals("")) {
            if (whatsShown == TOPICS) {
                fetchTopics(false); // false = don't show the progressbar
            }
            else if (whatsShown == NEWS_BY_TOPIC_ID && !currentTopicID.equals("")) {
                this.fetchNewsByTopicID(currentTopicID, currentTopicPosition);
            } else {
                refreshLayout.setRefreshing(false);
            }
        } else {
            if (whatsShown == SEARCH_NEWS_BY_QUERY_RESULT) {
                fetchNews(false); // false = don't show the progressbar
            } else {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public SymbolDetailsFragment.DetailsPageType getPageID() {
        return SymbolDetailsFragment.DetailsPageType.TRENDING_NEWS;
    }

    /**
     * Called from the constructor before fetchTopics. findViews must run before addAdapters
     * because the adapter is attached to a looked-up list view. The soft keyboard is also set
     * always hidden for the whole activity window.
     */
    public void createComponents(){
        View.inflate(mActivity, R.layout.trending, this);
        findViews();
        addAdapters();
        Util.setListView(mActivity, mainListView);
        Util.setListView(mActivity, liveListView);
        mainListView.setDivider(mActivity.getResources().getDrawable(R.drawable.trending_list_divider));
        mainListView.setDividerHeight(mActivity.getResources().getDimensionPixelOffset(R.dimen.trending_view_divider_height));
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void findViews() {
        mainContent = (RelativeLayout) findViewById(R.id.mainContent);
        mainContent.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));

        mainListView = (ListView) findViewById(R.id.mainListView);

        liveListView = (ListView) findViewById(R.id.liveListView);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeColor(
                ContextCompat.getColor(mActivity, R.color.tt_swipe_to_refresh_background_color));
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);

        upperLeftBackButton = (TextView) findViewById(R.id.buttonBack);
        // This button reloads the topics from the network with a progress bar, unlike the back
        // key, which reuses mainTopicResults.
        upperLeftBackButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                fetchTopics();
            }
        });

    }

    /**
     * Reapplies the background and divider after a theme change. It does nothing until a result
     * callback has created mainListAdapter.
     */
    public void changeThemeDetected() {
        if (null != mainListAdapter) {
            mainContent.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));
            mainListView.setDivider(mActivity.getResources().getDrawable(R.drawable.trending_list_divider));
            mainListView.setDividerHeight(mActivity.getResources().getDimensionPixelOffset(R.dimen.trending_view_divider_height));

            mainListAdapter.notifyDataSetChanged();
        }
    }

    private void addAdapters() {
        liveListAdapter = new LiveListAdapter(mActivity);
        liveListView.setAdapter(liveListAdapter);
        // Tapping a suggestion hides the keyboard and turns off live search so no more suggestion
        // requests start. It makes the suggestion the query, reports it to the holder, swaps to
        // the main list and runs a full search with the progress bar.
        liveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                TrendingListPage.this.liveSearch = false;
                searchString = liveListAdapter.getItem(position);
                trendingPageHolder.setChosenString(searchString);
                liveListView.setVisibility(View.GONE);
                mainListView.setVisibility(View.VISIBLE);

                fetchNews();
            }
        });
    }

    /**
     * position indexes trendingArticleArrayList, and similarPosition selects from that article's
     * similarNewsVector, with -1 meaning the article itself; for example, (3, 0) picks the first
     * similar article of row 3. The chosen article's key is marked as read and the list is redrawn
     * one second later. The dialog then receives the whole list plus both indexes.
     */
    public void showOriginalNews(int position, int similarPosition){

        TrendingArticle newsArticle = trendingArticleArrayList.get(position);
        TrendingArticle selectedArticle = (similarPosition > -1 ? newsArticle.similarNewsVector.elementAt(similarPosition) : newsArticle);
        GlobalSettings.readTrendingNewsHashtable.put(selectedArticle.getKey(),"");

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainListAdapter.notifyDataSetChanged();
            }
        }, 1000);

        TrendingDetailsDialog detailsDialog = TrendingDetailsDialog.newInstance(trendingArticleArrayList, position, similarPosition);
        detailsDialog.show(mActivity.getSupportFragmentManager(), "tag");
    }

    public void fetchSuggestions() {
        if (liveSearch) {
            new BATLiveSearch(searchString, SOURCE_PARAM_VALUE, mActivity, this).executeParallel();
        }
    }

    /**
     * Uses the progress bar; pull-to-refresh calls the boolean overload with false instead.
     */
    public void fetchNews(){
        fetchNews(true); // Showing the progressbar
    }

    public void fetchNews(boolean wantProgressbar){
        liveListView.setVisibility(View.GONE);
        mainListView.setVisibility(View.VISIBLE);

        // A new query always restarts paging; the results arrive in newsDataFetched.
        pageCounter = 0;
        new BATMainSearch(searchString,SOURCE_PARAM_VALUE, mActivity, this).executeParallel();

        if (wantProgressbar) {
            trendingPageHolder.showProgressbar(true);
        }
    }

    /**
     * Requests the next page of the same query; moreNewsDataFetched appends the results.
     */
    public void fetchMoreNews(){
        new BATMainSearch(searchString,SOURCE_PARAM_VALUE, mActivity, ++pageCounter, this).executeParallel();
        trendingPageHolder.showProgressbar(true);
    }

    public void fetchTopics(){
        fetchTopics(true); // Showing the progressbar
    }

    public void fetchTopics(boolean wantProgressbar){
        liveListView.setVisibility(View.GONE);
        mainListView.setVisibility(View.VISIBLE);

        // The results arrive in topicsFetched, which caches them and shows them.
        new BATTopicSearch(SOURCE_PARAM_VALUE, mActivity, this).executeParallel();

        if (wantProgressbar) {
            trendingPageHolder.showProgressbar(true);
        }
    }

    public void fetchNewsByTopicID(String topicID, int position){
        // Stored before the request so refresh and the back key can use them even before the
        // results arrive.
        this.currentTopicPosition = position;
        this.currentTopicID = topicID;

        liveListView.setVisibility(View.GONE);
        mainListView.setVisibility(View.VISIBLE);

        new BATNewsByTopicSearch(topicID,SOURCE_PARAM_VALUE, mActivity, this).executeParallel();

        showBackButton(true);
        trendingPageHolder.showProgressbar(true);
    }

    /**
     * Replaces all suggestion rows with the new list and hides the back button.
     */
    public void liveSearchDone(ArrayList<String> arrayList){

        liveListAdapter.clear();
        liveListAdapter.addAll(arrayList);
        liveListAdapter.notifyDataSetChanged();

        showBackButton(false);
    }

    public void newsDataFetched(ArrayList<TrendingArticle> trendingMainActivityVector){
        trendingArticleArrayList.clear();
        trendingArticleArrayList.addAll(trendingMainActivityVector);

        // A new adapter is built in query mode rather than reusing the old one, so the row mode
        // always matches the content being shown.
        mainListAdapter = new MainListAdapter(mActivity, this, SEARCH_NEWS_BY_QUERY_RESULT);
        mainListView.setAdapter(mainListAdapter);

        mainListAdapter.clear();
        mainListAdapter.addAll(trendingMainActivityVector);
        mainListAdapter.notifyDataSetChanged();

        if( refreshLayout != null){
            refreshLayout.setRefreshing(false);
        }

        showBackButton(true);
        whatsShown=SEARCH_NEWS_BY_QUERY_RESULT;

        trendingPageHolder.showProgressbar(false);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Appends one page to both the backing list and the adapter so row positions still match. It
     * needs the adapter created by an earlier newsDataFetched.
     */
    public void moreNewsDataFetched(ArrayList<TrendingArticle> trendingMainActivityVector){

        trendingArticleArrayList.addAll(trendingMainActivityVector);
        mainListAdapter.addAll(trendingMainActivityVector);
        mainListAdapter.notifyDataSetChanged();

        showBackButton(true);
        whatsShown=SEARCH_NEWS_BY_QUERY_RESULT;

        if(refreshLayout != null){
            refreshLayout.setRefreshing(false);
        }

        trendingPageHolder.showProgressbar(false);
        refreshLayout.setRefreshing(false);
    }

    public void topicsFetched(ArrayList<TrendingArticle> list){
        mainTopicResults = list;
        showMainTopicsResults();
        trendingPageHolder.showProgressbar(false);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Copies the cached topics into the backing list. mainTopicResults must already be set by
     * topicsFetched.
     */
    public void showMainTopicsResults(){
        trendingArticleArrayList.clear();
        trendingArticleArrayList.addAll(mainTopicResults);

        mainListAdapter = new MainListAdapter(mActivity, this, TOPICS);
        mainListView.setAdapter(mainListAdapter);

        mainListAdapter.clear();
        mainListAdapter.addAll(mainTopicResults);
        mainListAdapter.notifyDataSetChanged();

        if( refreshLayout != null){
            refreshLayout.setRefreshing(false);
        }

        showBackButton(false);
        whatsShown=TOPICS;

        trendingPageHolder.showProgressbar(false);
        refreshLayout.setRefreshing(false);
    }

    public void newsByTopicIDFetched(ArrayList<TrendingArticle> trendingMainActivityVector){

        trendingArticleArrayList.clear();
        trendingArticleArrayList.addAll(trendingMainActivityVector);

        // Topic news uses the same adapter mode as the topic list. Only whatsShown tells them
        // apart, which enables the back key and topic refresh.
        mainListAdapter = new MainListAdapter(mActivity, this, TOPICS);
        mainListView.setAdapter(mainListAdapter);

        mainListAdapter.clear();
        mainListAdapter.addAll(trendingMainActivityVector);
        mainListAdapter.notifyDataSetChanged();

        if(refreshLayout != null){
            refreshLayout.setRefreshing(false);
        }

        showBackButton(true);
        whatsShown=NEWS_BY_TOPIC_ID;

        trendingPageHolder.showProgressbar(false);
        refreshLayout.setRefreshing(false);
    }

    /**
     * When hidden, the button is set INVISIBLE rather than GONE, so it keeps its layout space.
     */
    public void showBackButton(boolean show){
        if(show){
            upperLeftBackButton.setVisibility(View.VISIBLE);
        } else {
            upperLeftBackButton.setVisibility(View.INVISIBLE);
        }
    }

}
