/*
 * Shows the overview page of a symbol's details: a swipe-to-refresh list whose header is a chart
 * container, followed by an optional similar-symbol row, a News header and news rows. The
 * constructor inflates the layout, builds the list in initViews and then calls fetchData, which
 * starts three background tasks: master/chart data, real-time data and news. Results come in
 * through dataFetched, RTDataFetched and newsFetched, and the list rows are rebuilt by
 * showNewsAndSimilairSymbols. The page shares state with SymbolDetailsFragment (currentSymbol,
 * newsOverviewFetched, the progress bar) and forwards push bundles and click listeners to the
 * chart container. initViews must run before any method that touches detailsChartContainer or
 * overviewPageViewAdapter.
 */
package com.sollaro.android.details.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.customcomponents.IPagerChild;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.details.adapters.OverviewPageViewAdapter;
import com.sollaro.android.details.datafetching.BackgroundOneSymbolListFetcherAsyncTask;
import com.sollaro.android.details.datafetching.BackgroundRTDataFetcherAsyncTask;
import com.sollaro.android.market.listviewadapters.IPushMessageHandler;
import com.sollaro.android.model.DetailsOverviewPageItem;
import com.sollaro.android.model.News;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.news.INewsFragmentHolder;
import com.sollaro.android.news.INewsListOwner;
import com.sollaro.android.news.asynctasks.NewsDataFetcherAsyncTask;
import com.sollaro.android.util.Clean;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.util.ArrayList;
import java.util.Iterator;

public class OverviewPage extends LinearLayout implements INewsListOwner, IPushMessageHandler, IPagerChild, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Each task field holds the most recently started task of its kind, so a new fetch can cancel
	 * the old one before replacing it; clean() cancels all of them and sets them to null.
	 */
	private BackgroundOneSymbolListFetcherAsyncTask backgroundOneSymbolListFetcherAsyncTask;
	private BackgroundRTDataFetcherAsyncTask backgroundRTDataFetcherAsyncTask;
	private NewsDataFetcherAsyncTask integratedBackgroundNewsFetcherAsyncTask;

	/**
	 * Delayed second attempt to hand news to the news page when that page did not exist yet when
	 * the news arrived.
	 */
	private WaitBAT waitBAT;

	private DetailsChartContainer detailsChartContainer;

	/**
	 * Root inflated from tt_details_overview_page; initViews adds the list into it, and clean()
	 * unbinds its references.
	 */
	public ViewGroup mView;

	// Overview - News
	private final Context contextActivity;
	/**
	 * News shown on this page. getNews clears it, and newsFetched trims it to at most
	 * MAX_NEWS_COUNT entries.
	 */
	private ArrayList<News> newsVectorOverview = new ArrayList<>();
	private int selectedNewsIndex = 0;
	private final SymbolDetailsFragment symbolDetailsFragment;
	protected SwipeRefreshLayout overviewPageListView;
	public OverviewPageViewAdapter overviewPageViewAdapter;
	/**
	 * True when the adapter's first row is a similar-symbol row; the click handler uses it to
	 * count the rows that come before the first news item.
	 */
	private boolean similarSymbolsAdded = false;
	/**
	 * Number of news items requested from the server and kept in the list; selectedNews also uses
	 * it as its upper bound.
	 */
	public int MAX_NEWS_COUNT = 20;
	/**
	 * Found by the id swipe_container inside overviewPageListView; it stays null until initViews
	 * runs, which is why dataFetched checks it.
	 */
	protected SwipeRefreshLayout refreshLayout;
	private ListView listView;

	/*
	 * on click listener that shows the chart in full screen
	 */
	private final View.OnClickListener showFullChartOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			symbolDetailsFragment.showFullScreenChart();
		}
	};

	/**
	 * ListView positions count the chart header view at position 0, so the adapter item for a
	 * click is always at index - 1.
	 */
	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int index,
				long arg3) {
			try {
				// News selected. get the relevant index, highlight the text
				// and show details
				if (overviewPageViewAdapter
						.getItem(index - 1).mType == OverviewPageViewAdapter.OverviewPageItemType.NEWS) {

					// subtract the header rows preceding the news
					int numOfHeaders = 0;
					if (similarSymbolsAdded)
						numOfHeaders = 2;
					else
						numOfHeaders = 1;
					selectedNews(index - numOfHeaders);
				} else if (overviewPageViewAdapter.getItem(index - 1).mType == OverviewPageViewAdapter.OverviewPageItemType.SIMILAIR_SYMBOL) {

					/*
					 * Similar Symbol selected. Create a SymbolsList virtual
					 * list, to cache the LVviewAdapter list
					 */
					SymbolsList similairSymbolsList = new SymbolsList(
							"OverviewPageSimilarSymbolsList");

					// reference to the parent's symbol list
					Iterator<Symbol> k = symbolDetailsFragment.currentSymbol.similairSymbols
							.iterator();

					// add each item onto the list
					while (k.hasNext()) {
						similairSymbolsList.addSymbol(k.next());
					}

					symbolDetailsFragment.constituentSelected = false;

					/*
					 * call the main symbol selected from activity and pass the
					 * similarSymbolsList
					 */
					symbolDetailsFragment
							.symbolSelected(
									(Symbol) overviewPageViewAdapter.getItem(index - 1).item,
									similairSymbolsList);
				}
			} catch (Exception ex) {
				TTHandledException.action(getClass().getName()
						+ " onItemClickListener  ", ex);
			}
		}

	};

	/****************************************************************
	 * Core
	 */

	public OverviewPage(SymbolDetailsFragment symbolDetailsActivity) {
		// The view and the inflater both use the application context, not the activity.
		super(symbolDetailsActivity.getActivity().getApplicationContext());

		setOrientation(VERTICAL);

		contextActivity = symbolDetailsActivity.getActivity()
				.getApplicationContext();
		/*
		 * Builds overview layout view
		 */
		LayoutInflater inflater = (LayoutInflater) contextActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.symbolDetailsFragment = symbolDetailsActivity;

		mView = (ViewGroup) inflater.inflate(R.layout.tt_details_overview_page,
				null);
		addView(mView);

		// initViews has to come before fetchData because the fetch callbacks use the chart
		// container and the adapter that it creates.
		initViews();

		fetchData();

	}

	/*
	 * Starts the master/chart, real-time and news fetches
	 */
	public void fetchData() {

		// A master/chart task that is still pending is cancelled and replaced, so repeated
		// refreshes keep only one task reference.
		if (backgroundOneSymbolListFetcherAsyncTask != null)
			backgroundOneSymbolListFetcherAsyncTask.cancel(true);

		backgroundOneSymbolListFetcherAsyncTask = new BackgroundOneSymbolListFetcherAsyncTask(
				symbolDetailsFragment);

		backgroundOneSymbolListFetcherAsyncTask.executeParallel();

		// fetchData always asks for real-time data with "no-cache".
		fetchRTData("no-cache");

		getNews();
	}

	/**
	 * Real-Time data is fetched in parallel with the Master/Chart data through
	 * the symbol detail exec method
	 * 
	 */
	public void fetchRTData(String REQUEST_TYPE) {

		if (backgroundRTDataFetcherAsyncTask != null)
			backgroundRTDataFetcherAsyncTask.cancel(true);

		backgroundRTDataFetcherAsyncTask = new BackgroundRTDataFetcherAsyncTask(symbolDetailsFragment,
				REQUEST_TYPE);

		// Only the cache request type goes through execute(); every other type uses
		// executeParallel(), as the master/chart and news tasks do.
		if (REQUEST_TYPE
				.equals(com.sollaro.android.datafetching.HttpsDataServer.REQUEST_TYPE__CACHE))
			backgroundRTDataFetcherAsyncTask.execute();
		else
			backgroundRTDataFetcherAsyncTask.executeParallel();
	}

	/**
	 * Get the news
	 */
	private void getNews() {

		/*
		 * The progress bar is added only when we switch fragment, not when we
		 * change the page
		 */
		if (symbolDetailsFragment.currentPage == SymbolDetailsFragment.DetailsPageType.OVERVIEW
				&& symbolDetailsFragment.currentSymbol.dataAreFetched)
			symbolDetailsFragment.addProgressBar();


		// Reset here and set to true again in newsFetched, but only when a non-null list arrives.
		symbolDetailsFragment.newsOverviewFetched = false;
		newsVectorOverview.clear();

		if (integratedBackgroundNewsFetcherAsyncTask != null)
			integratedBackgroundNewsFetcherAsyncTask.cancel(true);

		// Requests up to MAX_NEWS_COUNT items for the current symbol's id, with this page as the
		// owner that receives the result.
		integratedBackgroundNewsFetcherAsyncTask = new  NewsDataFetcherAsyncTask(
				contextActivity, this,
				symbolDetailsFragment.currentSymbol.id, MAX_NEWS_COUNT,
				"no-cache");

		integratedBackgroundNewsFetcherAsyncTask.executeParallel();
	}

	@Override
	public void newsFetched(final ArrayList<News> newsList) {

		// The activity may be null when a pending background operation
		// finishes after going to background and resuming
		try {
			// The token-expired check runs before the null test below, so it happens even when no
			// news list arrives.
			if(((TTActivity) symbolDetailsFragment.getActivity())!=null)
				((TTActivity) symbolDetailsFragment.getActivity()).showTokenExpiredDialog();
		} catch (Exception ex) {
			TTHandledException.action(getClass().getName()
					+ " newsFetched", ex);
		}

		// A null list returns early, so newsOverviewFetched stays false and the progress bar added
		// by getNews is not removed here.
		if (newsList == null)
			return;

		// An empty list adds nothing, but it still marks the news as fetched and rebuilds the
		// rows, which then have no News header.
		if (newsList != null && newsList.size() > 0) {
			newsVectorOverview.addAll(newsList);
		}

		symbolDetailsFragment.newsOverviewFetched = true;

		try {
			NewsPage newsView = symbolDetailsFragment.getNewsPage();
			/**************************************************************
			 * newsView can be null while news of overview tab
			 * has loaded. so that we provide a way to show news fetched
			 ****************************************************************/
			if (newsView != null)
				newsView.newsFetched(newsList);
			else {
				if (waitBAT != null)
					waitBAT.cancel(true);
				waitBAT = new WaitBAT(newsList);
				waitBAT.execute();
			}

		} catch (Exception ex) {
			TTHandledException.action(getClass().getName()
					+ " newsFetched  ", ex);

		}

		// Keeps only the first MAX_NEWS_COUNT items; for example 25 fetched items with the default
		// of 20 leave 20.
		if (newsVectorOverview.size() > MAX_NEWS_COUNT) {
			newsVectorOverview = new ArrayList<>(newsVectorOverview
					.subList(0, MAX_NEWS_COUNT));
		}

		showNewsAndSimilairSymbols();

		if (symbolDetailsFragment.currentPage == SymbolDetailsFragment.DetailsPageType.OVERVIEW
				&& symbolDetailsFragment.currentSymbol.dataAreFetched)
			symbolDetailsFragment.removeProgressBar();
	}


	public void masterDataFetched(){

		detailsChartContainer.masterDataFetched();
	}


	/**
	 * Sleeps one second in doInBackground, then asks the fragment for the news page again in
	 * onPostExecute and forwards the stored list if the page now exists.
	 */
	class WaitBAT extends TTAsyncTask<Void, Void, Void> {

		private ArrayList<News> newsList;

		WaitBAT(ArrayList<News> newsList) {
			this.newsList = newsList;

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void param) {

			NewsPage newsView = symbolDetailsFragment.getNewsPage();
			if (newsView != null)
				newsView.newsFetched(newsList);
		}
	}

	/**
	 * This page does no paging of news, so both paging callbacks are left empty.
	 */
	@Override
	public void fetchMoreNews() {
	}

	@Override
	public void moreNewsFetched(final ArrayList<News> newsList) {
	}

	/**
	 * Stores the fetched symbol as the fragment's current symbol, refreshes the chart header and
	 * the fragment's name and optional views, then stops the swipe-refresh spinner.
	 */
	public void dataFetched(final Symbol symbol) {

		// The activity may be null when a pending background operation
		// finishes after going to background and resuming
		try {
			if(((TTActivity) symbolDetailsFragment.getActivity())!=null)
				((TTActivity) symbolDetailsFragment.getActivity()).showTokenExpiredDialog();
		} catch (Exception ex) {
			TTHandledException.action(getClass().getName()
					+ " dataFetched", ex);
		}

		symbolDetailsFragment.currentSymbol = symbol;
		detailsChartContainer.refreshSymbolValues(symbol);
		symbolDetailsFragment.setOptionalViewsAndNewsView();
		symbolDetailsFragment.setSymbolName();
		symbolDetailsFragment.trackSymbolOpen();
		symbolDetailsFragment.checkBahaIndicesPair();

		if(refreshLayout!=null)
			refreshLayout.setRefreshing(false);
	}

	@Override
	public String getPagerControlName() {
		return contextActivity.getString(R.string.tt_overview);
	}

	/**
	 * The symbol is set first because initViews builds the chart container from currentSymbol and
	 * getNews uses its id. clean() cancels the old tasks and unbinds the old views before new ones
	 * are added to mView.
	 */
	public void symbolChanged(Symbol symbol) {

		symbolDetailsFragment.currentSymbol = symbol;

		clean();
		initViews();

		fetchData();
	}

	private void initViews() {

		LayoutInflater inflater = (LayoutInflater) contextActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent; it is attached to mView further down with explicit
		// MATCH_PARENT parameters.
		overviewPageListView = (SwipeRefreshLayout) inflater.inflate(R.layout.tt_swipe_to_refresh_view_listview,null);

		refreshLayout = overviewPageListView.findViewById(R.id.swipe_container);

		refreshLayout.setOnRefreshListener(this);

		// Set progress background color
		refreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.tt_swipe_to_refresh_background_color));

		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);

		listView = overviewPageListView.findViewById(R.id.listView);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is enabled again on every scroll callback.
				refreshLayout.setEnabled(true);
			}
		});

		overviewPageViewAdapter = new OverviewPageViewAdapter(contextActivity,0,listView);

		detailsChartContainer = new DetailsChartContainer(	contextActivity,symbolDetailsFragment.currentSymbol,(TTActivity) symbolDetailsFragment.getActivity());

		// The header is added before setAdapter, which puts the chart at list position 0; this is
		// the offset the click handler removes.
		listView.addHeaderView(detailsChartContainer);

		// A view can only have one parent, so it is detached from any previous parent before being
		// added to mView.
		if (overviewPageListView.getParent() != null) {
			((ViewGroup) overviewPageListView.getParent()).removeView(overviewPageListView);
		}

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);

		// Add the listView as main view
		this.mView.addView(overviewPageListView,layoutParams);

		listView.setAdapter(overviewPageViewAdapter);
		listView.setOnItemClickListener(onItemClickListener);

		// Only 10-inch tablets get the full-screen chart click on the landscape icon.
		if (SollaRoStartActivity.is10inchTablet
				)
			// on 10 inch tablets we should have listener on the icon
			setShowFullScreenChartOnClickListener();

	}

	/**
	 * Cancels and drops all four pending tasks, so their results are not kept, then unbinds the
	 * references under mView.
	 */
	public void clean() {

		if (backgroundOneSymbolListFetcherAsyncTask != null) {
			backgroundOneSymbolListFetcherAsyncTask.cancel(true);
			backgroundOneSymbolListFetcherAsyncTask = null;
		}

		if (integratedBackgroundNewsFetcherAsyncTask != null) {
			integratedBackgroundNewsFetcherAsyncTask.cancel(true);
			integratedBackgroundNewsFetcherAsyncTask = null;
		}

		if (backgroundRTDataFetcherAsyncTask != null) {
			backgroundRTDataFetcherAsyncTask.cancel(true);
			backgroundRTDataFetcherAsyncTask = null;
		}

		if (waitBAT != null) {
			waitBAT.cancel(true);
			waitBAT = null;
		}

		Clean.unbindViewGroupReferences(mView);
	}

	/**
	 * Each push bundle goes first to the chart header and then to the adapter rows. Exceptions
	 * reach the caller; updateFIDs catches them.
	 */
	@Override
	public void handleBundlePushMessage(Bundle bundle) throws Exception {

		detailsChartContainer.handleBundlePushMessage(bundle);

		if (overviewPageViewAdapter != null)
			overviewPageViewAdapter.handleBundlePushMessage(bundle);
	}

	/**
	 * Indicates when a push Message is received.
	 * 
	 * Used for updating the curview after a push messsage has been received
	 * 
	 * @param b
	 *            The Bundle.
	 */
	public void updateFIDs(Bundle b) {
		// A null bundle is ignored.
		if (b != null)
			try {
				handleBundlePushMessage(b);
			} catch (Exception ex) {
				TTHandledException.action(getClass().getName()
						+ " updateFIDs  ", ex);
			}
	}

	/**
	 * Rebuilds the rows from scratch in a fixed order: at most one similar-symbol row, then a News
	 * header and the news rows only when news exist. The click index arithmetic depends on this
	 * order.
	 */
	private void showNewsAndSimilairSymbols() {

		// Show news and similar symbols
		overviewPageViewAdapter.clear();
		similarSymbolsAdded = false;

		// The symbol's real-time quote from another exchange is one row above the news header.
		if (symbolDetailsFragment.currentSymbol.hasSimilairSymbols()) {
			overviewPageViewAdapter.add(new DetailsOverviewPageItem(OverviewPageViewAdapter.OverviewPageItemType.SIMILAIR_SYMBOL,
					symbolDetailsFragment.currentSymbol.similairSymbols.firstElement()));
			similarSymbolsAdded = true;
		}

		if (newsVectorOverview.size() > 0) {

			overviewPageViewAdapter.add(new DetailsOverviewPageItem(OverviewPageViewAdapter.OverviewPageItemType.HEADER, contextActivity
					.getString(R.string.tt_news)));

			for (News news : newsVectorOverview) {
				overviewPageViewAdapter.add(new DetailsOverviewPageItem(OverviewPageViewAdapter.OverviewPageItemType.NEWS, news));
			}

			// Only called when news rows were added.
			Util.setListView(contextActivity.getApplicationContext(),listView);
		}
		overviewPageViewAdapter.notifyDataSetChanged();

	}

	@Override
	public SymbolDetailsFragment.DetailsPageType getPageID() {

		return SymbolDetailsFragment.DetailsPageType.OVERVIEW;
	}

	/*
	 * method to set on click listener for landscape icon. Show in full screen
	 * chart activity
	 */
	private void setShowFullScreenChartOnClickListener() {
		if (mView.findViewById(R.id.tt_landscapeAvailable) != null) {
			((ImageView) mView.findViewById(R.id.tt_landscapeAvailable))
					.setImageResource(R.drawable.tt_full_screen);
			mView.findViewById(R.id.tt_landscapeAvailable).setOnClickListener(
					showFullChartOnClickListener);
		}
	}

	/*
	 * News selected method.
	 */
	public boolean newsDetailsShownFromDetailsOverview = false;
	/**
	 * The index passed in already has the chart and similar-symbol rows removed; subtracting 1
	 * removes the News header row. An out-of-range value returns without changing the selection.
	 */
	public void selectedNews(int index) {
		// set the selected index value by taking into account the header news
		// so that it shows at the proper position on news browser

		int newsIndex = index - 1;

		if (newsIndex > MAX_NEWS_COUNT || newsIndex < 0)
			return;

		selectedNewsIndex = newsIndex;

		overviewPageViewAdapter.notifyDataSetChanged();

		// delivers to other fragments
		if (symbolDetailsFragment.getActivity() != null) {

			((INewsFragmentHolder) symbolDetailsFragment.getActivity())
					.showNewsDetails(symbolDetailsFragment.currentSymbol, null, null,
							selectedNewsIndex, newsVectorOverview,
							1);
			// Static and instance flags that record that news details were opened from this
			// overview page.
			SollaRoStartActivity.tabletNewsPopBackStack = true;
			newsDetailsShownFromDetailsOverview = true;
		}
	}

	/**
	 * The adapter is always notified again; the chart is redrawn only when resuming from a pause.
	 */
	public void resume(boolean resumeFromPause) {

		if (overviewPageViewAdapter != null)
			overviewPageViewAdapter.notifyDataSetChanged();

		if(resumeFromPause)
			detailsChartContainer.refreshDetailsChart();
	}


	/**
	 * Restarts all three fetches and redraws the chart right away, without waiting for the new
	 * data.
	 */
	public void refresh() {
		fetchData();
		detailsChartContainer.refreshDetailsChart();
	}

	/**
	 * These setters forward to the chart container, so they need initViews to have run, which the
	 * constructor does.
	 */
	public void setOnLastClickListener(OnClickListener onLastClickListener) {
		detailsChartContainer.setOnLastClickListener(onLastClickListener);
	}

	public void setOnChangeClickListener(OnClickListener onChangeClickListener) {
		detailsChartContainer.setOnChangeClickListener(onChangeClickListener);
	}

	public void setOnChangePercentClickListener(
			OnClickListener onChangePercentClickListener) {
		detailsChartContainer
				.setOnChangePercentClickListener(onChangePercentClickListener);
	}

	public void setOnOpenClickListener(OnClickListener onOpenClickListener) {
		detailsChartContainer.setOnOpenClickListener(onOpenClickListener);
	}

	public void setOnHighClickListener(OnClickListener onHighClickListener) {
		detailsChartContainer.setOnHighClickListener(onHighClickListener);
	}

	public void setOnLowClickListener(OnClickListener onLowClickListener) {
		detailsChartContainer.setOnLowClickListener(onLowClickListener);
	}

	public void setOnMarketCapClickListener(OnClickListener onClickListener) {
		detailsChartContainer.setOnMarketCapClickListener(onClickListener);
	}

	public void setOnDividendYieldClickListener(
			OnClickListener onDividendYieldClickListener) {
		detailsChartContainer
				.setOnDividendYieldClickListener(onDividendYieldClickListener);
	}

	public void setOnEpsClickListener(OnClickListener onEpsClickListener) {
		detailsChartContainer.setOnEpsClickListener(onEpsClickListener);
	}

	public void setOnVolumeClickListener(OnClickListener onVolumeClickListener) {
		detailsChartContainer.setOnVolumeClickListener(onVolumeClickListener);
	}

	public void setOnAskClickListener(OnClickListener onAskClickListener) {
		detailsChartContainer.setOnAskClickListener(onAskClickListener);
	}

	public void setOnBidClickListener(OnClickListener onBidClickListener) {
		detailsChartContainer.setOnBidClickListener(onBidClickListener);
	}

	public void setOnChartClickListener(OnClickListener onChartClickListener) {
		detailsChartContainer.setOnChartClickListener(onChartClickListener);
	}

	public void emphasizeClickableControls() {
		detailsChartContainer.emphasizeClickableControls();
	}

	public void undoEmphasizeClickableControls() {
		detailsChartContainer.undoEmphasizeClickableControls();
	}

	public void removeListeners(){
		detailsChartContainer.removeListeners();
	}

	/**
	 * Rows are rebuilt and push updates are started only once the current symbol and its
	 * similar-symbol collection both exist; otherwise this call does nothing.
	 */
	public void RTDataFetched(){
		//Fill Similair Symbols
		if(symbolDetailsFragment.currentSymbol!=null && symbolDetailsFragment.currentSymbol.similairSymbols!=null){

			showNewsAndSimilairSymbols();

			symbolDetailsFragment.startPush();
		}
	}

	@Override
	public void onRefresh() {
		// The fragment handles the swipe gesture; the spinner is turned off again in dataFetched.
		symbolDetailsFragment.onRefresh(refreshLayout);
	}

	@Override
	public boolean isNotificationTab() {
		// The overview page is never a notification tab.
		return false;
	}

	/**
	 * Forwards to the chart container.
	 */
	public void showLowHighPerformanceFromChart() {
		detailsChartContainer.showLowHighPerformanceFromChart();
	}
}
