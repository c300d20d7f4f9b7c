/*
 * Shows a market symbols list as a vertical layout: a header line on top, then a swipe-to-refresh
 * list whose header and row adapter are both chosen from the int the subclass returns from
 * getSelectedViewType(). The main constructor inflates the list container and adds only the
 * header. dataReceived and dataAreChanged build the adapter from symbolsList once its data are
 * fetched. Column clicks cycle a per-column counter through 0, 1 and 2, store a sorting code
 * through SortingUtil, reorder symbolsList and rebuild the list. The date-range buttons change the
 * stored range through DateRangeChanger and then rebuild. Push bundles reach whichever adapter was
 * built last through activeIPushMessageHandler.
 */
package com.sollaro.android.market.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.DateRangeHeaderLine;
import com.sollaro.android.customcomponents.DateRangeOwner;
import com.sollaro.android.customcomponents.IPagerChild;
import com.sollaro.android.customcomponents.TTFragment;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.details.adapters.ScreenerInConstituentsViewAdapter;
import com.sollaro.android.details.views.ConstituentsView;
import com.sollaro.android.market.MarketActivity;
import com.sollaro.android.market.MarketFragment;
import com.sollaro.android.market.headerlines.BidAskHighLowHeaderLine;
import com.sollaro.android.market.headerlines.BondYieldHeaderLine;
import com.sollaro.android.market.headerlines.ChangeLastHeaderLine;
import com.sollaro.android.market.headerlines.IDateRangeChangeConsumer;
import com.sollaro.android.market.headerlines.IsinLastHeaderLine;
import com.sollaro.android.market.headerlines.LargeLayoutsHeaderLine;
import com.sollaro.android.market.headerlines.ScreenerViewHeaderLine;
import com.sollaro.android.market.headerlines.TimeDateLastHeaderLine;
import com.sollaro.android.market.headerlines.VolumeLastHeaderLine;
import com.sollaro.android.market.listviewadapters.BidAskHighLowViewAdapter;
import com.sollaro.android.market.listviewadapters.BondsInflationAdapter;
import com.sollaro.android.market.listviewadapters.ChangeLastListViewAdapter;
import com.sollaro.android.market.listviewadapters.ChartListViewAdapter;
import com.sollaro.android.market.listviewadapters.ExtraLargeFontViewAdapter;
import com.sollaro.android.market.listviewadapters.IPushMessageHandler;
import com.sollaro.android.market.listviewadapters.IsinLastListViewAdapter;
import com.sollaro.android.market.listviewadapters.LargeFontViewAdapter;
import com.sollaro.android.market.listviewadapters.PerformanceViewAdapter;
import com.sollaro.android.market.listviewadapters.QuoteboardListViewAdapter;
import com.sollaro.android.market.listviewadapters.TimeDateLastViewAdapter;
import com.sollaro.android.market.listviewadapters.UpdatableBaseAdapter;
import com.sollaro.android.market.listviewadapters.VolumeLastListViewAdapter;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.screener.ScreenerConstants;
import com.sollaro.android.util.DateRangeChanger;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.NameTickerUtil;
import com.sollaro.android.util.SortingUtil;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.util.Util;

/**
 * Subclasses supply the view type, the page keys for sorting and the preference tags. This base
 * class owns the header building, list building, sorting and date-range handling, which all work
 * on the shared fields below.
 */
public abstract class MarketView extends LinearLayout implements DateRangeOwner, IPagerChild, SwipeRefreshLayout.OnRefreshListener{

	/**
	 * Direction values; the sort methods themselves pass a boolean to SymbolsList.sortBy instead
	 * of these.
	 */
	public static final int NO_SORT = 0;
	public static final int SORT_ASCENDING = 1;
	public static final int SORT_DESCENDING = 2;
	/**
	 * Values stored in the sorted field; setSortIcons compares sorted against them to decide which
	 * icon to update.
	 */
	public static final int SORT_BY_NAME = 1;  		// means sort by name
	public static final int SORT_BY_CHANGE = 2;
	public static final int SORT_BY_TICKER = 3;
	public static final int SORT_BY_CRYPTO_RATINGS = 4;

	public static final int SORT_NO_SORT = 0;
	/**
	 * Resource ids are filled by setResourceIds, which every constructor except the XML one calls;
	 * it is protected, so a subclass can override it to supply other drawables or layouts.
	 */
	protected int resId_drawable_no_sort;
	private int resId_drawable_sort_arrow_down;
	private int resId_drawable_sort_arrow_up;
	private int resId_color_black;
	private int resId_dimen_list_view_divider_height;
	private int resId_market_headline_divider;

	/**
	 * Holds SORT_BY_NAME, SORT_BY_TICKER, SORT_BY_CHANGE or SORT_NO_SORT; it is reset through
	 * setDefaultSorted whenever a counter wraps back to 0.
	 */
	public int sorted = SORT_NO_SORT;
	/**
	 * Each counter is 0 for the default order, 1 for the first click direction and 2 for the
	 * second; the sort methods keep it in 0..2 with a modulo 3.
	 */
	public int sortByNameCounter = SORT_NO_SORT;
	public int sortByTickerCounter = SORT_NO_SORT;
	public int sortByChangeCounter = SORT_NO_SORT;
	/**
	 * The header ViewGroup most recently built by addListHeaderLine; it stays null until a known
	 * view type has been handled.
	 */
	protected ViewGroup headerLine = null;
	/**
	 * The application context of the fragment's activity; the XML constructor leaves it null.
	 */
	public Context context;

	public ListView listView;
	public SymbolsList symbolsList;
	/**
	 * Starts at -1 and is set by initSelectedViewType; the date-range code reads this field
	 * directly, while the header and adapter switches call getSelectedViewType().
	 */
	public int selectedViewType = -1;
	/**
	 * The colorType the main constructor received; getDateRange and the performance adapter read
	 * the market overview date range for this screen.
	 */
	public int initScreen;
	/**
	 * Replaced on every successful addSymbolsListView, which also makes it the push handler.
	 */
	public UpdatableBaseAdapter adapter= null;
    protected SwipeRefreshLayout refreshLayout;
	/**
	 * Range code from DateRangeChanger; changeTheDateRange compares it against "1d", "30y" and
	 * "max" to enable the period buttons.
	 */
	private String dateRange = "";
	
	protected MarketFragment mMarketFragment;
	public TextView nameTextView;
	public TextView tickerTextView;
	/**
	 * Set to colorType by the main constructor; passed to most row adapters and used as the key
	 * under which NameTickerUtil stores the name or ticker choice.
	 */
	public int mNameTickerViewKey;
	protected ImageView listHeaderNameSortImageView;
	protected TextView listHeaderFirstColumnTextView;
	protected ImageView listHeaderFirstColumnSortImageView;
	protected View secondColumContainerView;
	/**
	 * The inflated root that contains refreshLayout and listView; this root, not listView, is what
	 * addSymbolsListView adds to this layout.
	 */
	protected SwipeRefreshLayout marketViewListView;
	/**
	 * Both footers are inflated by the main constructor with no parent.
	 */
	protected View footerViewWatchlist;
	protected View footerViewPortfolio;

	//listener for the name column header: stores the name preference and sorts by name
	public OnClickListener sortNameListener = new OnClickListener() {
		public void onClick(View v) {
			// The name choice is stored for this key and view type before sorting, so it is saved
			// even if the sort below fails.
			NameTickerUtil.setNameOrTicker(context.getApplicationContext(), getNameTickerViewKey(), getSelectedViewType(), Symbol.NAME);
			// The tag holds "NORMAL" or "BOLD" and marks whether the name column is the
			// highlighted one; a view with no String tag makes this cast or call throw.
			if (((String) nameTextView.getTag()).equals("NORMAL")) {
				// Switching from another column: ConstituentsView sets the counter to 0 so the
				// increment in sortByName lands on 1. Other views step the counter back so the
				// increment restores the direction it had. Example: counter 2, decremented to 1,
				// incremented back to 2.
				if (MarketView.this instanceof ConstituentsView) {
					sortByNameCounter = 0;
				} else {
					sortByNameCounter--;
				}
			}
			sortByName();
			// When the screener adapter is active and the counter has wrapped to 0, sorted is
			// SORT_NO_SORT, so the ranking column is highlighted and both name and ticker are
			// greyed.
			if (adapter instanceof ScreenerInConstituentsViewAdapter && sorted == SORT_NO_SORT) {
				if (nameTextView != null) {
					nameTextView.setTypeface(null, Typeface.NORMAL);
					nameTextView.setTag("NORMAL");
					nameTextView.setTextColor(context.getResources().getColor(R.color.tt_inactive_name_ticker_gray_color));
				}
				if (tickerTextView != null) {
					tickerTextView.setTypeface(null, Typeface.NORMAL);
					tickerTextView.setTag("NORMAL");
					tickerTextView.setTextColor(context.getResources().getColor(R.color.tt_inactive_name_ticker_gray_color));
				}
				if (listHeaderFirstColumnTextView != null) {
					listHeaderFirstColumnTextView.setTypeface(null, Typeface.BOLD);
					listHeaderFirstColumnTextView.setTag("BOLD");
					listHeaderFirstColumnTextView.setTextColor(context.getResources().getColor(R.color.tt_white));
				}
			} else {
				// Otherwise the name column becomes the bold white active column and the other two
				// turn grey.
				if (nameTextView != null) {
					nameTextView.setTypeface(null, Typeface.BOLD);
					nameTextView.setTag("BOLD");
					nameTextView.setTextColor(context.getResources().getColor(R.color.tt_white));
				}
				if (tickerTextView != null) {
					tickerTextView.setTypeface(null, Typeface.NORMAL);
					tickerTextView.setTag("NORMAL");
					tickerTextView.setTextColor(context.getResources().getColor(R.color.tt_inactive_name_ticker_gray_color));
				}
				if (listHeaderFirstColumnTextView != null) {
					listHeaderFirstColumnTextView.setTypeface(null, Typeface.NORMAL);
					listHeaderFirstColumnTextView.setTag("NORMAL");
					listHeaderFirstColumnTextView.setTextColor(context.getResources().getColor(R.color.tt_inactive_name_ticker_gray_color));
				}
			}
		}
	};

	//listener for the ticker column header: stores the ticker preference and sorts by ticker
	public OnClickListener sortTickerListener = new OnClickListener() {
		public void onClick(View v) {
			// Mirrors sortNameListener with Symbol.TICKER and sortByTickerCounter.
			NameTickerUtil.setNameOrTicker(context.getApplicationContext(), getNameTickerViewKey(), getSelectedViewType(), Symbol.TICKER);
			// Needs a String "NORMAL"/"BOLD" tag on tickerTextView; on a switch from the name
			// column the counter is set so that the increment in sortByTicker keeps or starts a
			// direction, as in sortNameListener.
			if (((String) tickerTextView.getTag()).equals("NORMAL")) {
				if (MarketView.this instanceof ConstituentsView) {
					sortByTickerCounter = 0;
				} else {
					sortByTickerCounter--;
				}
			}
			sortByTicker();
			// The screener case with no active sort highlights the ranking column; otherwise the
			// ticker column becomes the bold white one.
			if (adapter instanceof ScreenerInConstituentsViewAdapter && sorted == SORT_NO_SORT) {
				if (nameTextView != null) {
					nameTextView.setTypeface(null, Typeface.NORMAL);
					nameTextView.setTag("NORMAL");
					nameTextView.setTextColor(context.getResources().getColor(R.color.tt_inactive_name_ticker_gray_color));
				}
				if (tickerTextView != null) {
					tickerTextView.setTypeface(null, Typeface.NORMAL);
					tickerTextView.setTag("NORMAL");
					tickerTextView.setTextColor(context.getResources().getColor(R.color.tt_inactive_name_ticker_gray_color));
				}
				if (listHeaderFirstColumnTextView != null) {
					listHeaderFirstColumnTextView.setTypeface(null, Typeface.BOLD);
					listHeaderFirstColumnTextView.setTag("BOLD");
					listHeaderFirstColumnTextView.setTextColor(context.getResources().getColor(R.color.tt_white));
				}
			} else {
				if (nameTextView != null) {
					nameTextView.setTypeface(null, Typeface.NORMAL);
					nameTextView.setTag("NORMAL");
					nameTextView.setTextColor(context.getResources().getColor(R.color.tt_inactive_name_ticker_gray_color));
				}
				if (tickerTextView != null) {
					tickerTextView.setTypeface(null, Typeface.BOLD);
					tickerTextView.setTag("BOLD");
					tickerTextView.setTextColor(context.getResources().getColor(R.color.tt_white));
				}
				if (listHeaderFirstColumnTextView != null) {
					listHeaderFirstColumnTextView.setTypeface(null, Typeface.NORMAL);
					listHeaderFirstColumnTextView.setTag("NORMAL");
					listHeaderFirstColumnTextView.setTextColor(context.getResources().getColor(R.color.tt_inactive_name_ticker_gray_color));
				}
			}
		}
	};

	//listener for the first column header: sorts by change
	public OnClickListener sortFirstColumnListener = new OnClickListener() {
		public void onClick(View v) {
			sortByChange();
		}
	};

	/**
	 * Constructor used for inflation from XML; it leaves context, the resource ids and all list
	 * views unset.
	 */
	public MarketView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Called by the fragment constructors, and called again near the end of the main constructor.
	 */
	protected void setResourceIds() {
		resId_drawable_no_sort = R.drawable.tt_no_sort;
		resId_drawable_sort_arrow_down = R.drawable.tt_sort_arrow_down;
		resId_drawable_sort_arrow_up = R.drawable.tt_sort_arrow_up;
		resId_color_black = R.color.tt_black;
		resId_dimen_list_view_divider_height = R.dimen.tt_list_view_divider_height;
		resId_market_headline_divider = R.layout.tt_market_headline_underline;
	}
	
	/**
	 * Builds the layout without a fragment reference, symbols or list; mMarketFragment stays null
	 * here.
	 */
	public MarketView(TTFragment fragment) {
		super(fragment.getActivity().getApplicationContext());
		this.context = fragment.getActivity().getApplicationContext();
		setResourceIds();
	}

	public MarketView(MarketFragment marketFragment){
        super(marketFragment.getActivity().getApplicationContext());
        this.mMarketFragment = marketFragment;
        this.context = marketFragment.getActivity().getApplicationContext();
		setResourceIds();
    }

	protected Drawable savedSelector;
	
	/**
	 * colorType serves three roles here: the name/ticker key, initScreen and the screen used for
	 * the header's date range.
	 */
	public MarketView(MarketFragment marketFragment, SymbolsList symbolsList, int colorType) {
		super(marketFragment.getActivity().getApplicationContext());
		this.context = marketFragment.getActivity().getApplicationContext();
		this.mNameTickerViewKey = colorType;
		mMarketFragment = marketFragment;
		this.symbolsList = symbolsList;
        this.initScreen = colorType;
        // Inflating with a null root means the container gets its LayoutParams only when
        // addSymbolsListView adds it.
        this.marketViewListView = (SwipeRefreshLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tt_swipe_to_refresh_view_listview, null);
        refreshLayout = (SwipeRefreshLayout) marketViewListView.findViewById(R.id.swipe_container);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.tt_swipe_to_refresh_background_color));
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
		listView = (ListView) marketViewListView.findViewById(R.id.listView);
		footerViewWatchlist = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_view_footer_watchlist, null, false);
		footerViewPortfolio = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_view_footer_portfolio, null, false);
		
		// The scroll callback turns the refresh gesture back on every time the list reports a
		// scroll.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				refreshLayout.setEnabled(true);
			}
		});
		
		// Shared list setup from Util is applied before the selector is saved below, so any
		// selector set there is the one saved.
		Util.setListView(context, listView);

		// Kept so that addSymbolsListView can restore it after the quote board view replaced it
		// with a plain black color.
		savedSelector = listView.getSelector();

		setResourceIds();
		
		setOrientation(VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.tt_black));

		// Only the header is added now (addSymbols is false); the list is attached later by
		// dataReceived once data are fetched.
		selectedViewType = -1;
		addViews(false, colorType);
	}
	
	public void setListHeaderFirstColumnText(ScreenerConstants.Rankings ranking){
		// The currency tag is "EUR" when the locale language starts with "de" and "USD" otherwise.
		// Example: sales on a German locale gives the sales label followed by " [EUR] ". Ratio,
		// percent and yield rankings get no currency tag.
		String currencyText = " [" + (GlobalSettings.getCurrentLocaleSettings(context).getLanguage().startsWith("de") ? "EUR" : "USD") + "] ";
		String rankingName = "";

		// Sharpe and performance rankings append a short period word to their label; a ranking not
		// listed here leaves the label empty.
		switch (ranking) {
			case sales:
				rankingName = context.getString(R.string.tt_sales) + currencyText;
				break;
			case marketcapTotal:
				rankingName = context.getString(R.string.tt_market_cap) + currencyText;
				break;
			case changePercent:
				rankingName = context.getString(R.string.tt_changeperc);
				break;
			case totalTurnover:
				rankingName = context.getString(R.string.tt_turnover) + currencyText;
				break;
			case operatingResult:
				rankingName = context.getString(R.string.tt_ebit) + currencyText;
				break;
			case ebitda:
				rankingName = context.getString(R.string.tt_ebitda) + currencyText;
				break;
			case netIncome:
				rankingName = context.getString(R.string.tt_edgar_net_income) + currencyText;
				break;
			case dividendYieldTTM:
				rankingName = context.getString(R.string.tt_dividend_yield);
				break;
			case PERatioTTM:
				rankingName = context.getString(R.string.tt_edgar_pe_ratio);
				break;
			case PBRatioMRQ:
				rankingName = context.getString(R.string.tt_edgar_price_book_value_ratio);
				break;
			case netMarginTTM:
				rankingName = context.getString(R.string.tt_edgar_net_margin);
				break;
			case sharpeRatio1Y:
				rankingName = context.getString(R.string.tt_rankings_sharpe_ratio) + " " + context.getString(R.string.tt_daterange_small_1year);
				break;
			case sharpeRatio5Y:
				rankingName = context.getString(R.string.tt_rankings_sharpe_ratio) + " " + context.getString(R.string.tt_daterange_small_5years);
				break;
			case sharpeRatio10Y:
				rankingName = context.getString(R.string.tt_rankings_sharpe_ratio) + " " + context.getString(R.string.tt_daterange_small_10years);
				break;
			case performance1W:
				rankingName = context.getString(R.string.tt_performance_overview_mode) + " " + context.getString(R.string.tt_daterange_small_1week);
				break;
			case performance1M:
				rankingName = context.getString(R.string.tt_performance_overview_mode) + " " + context.getString(R.string.tt_daterange_small_1month);
				break;
			case performance3M:
				rankingName = context.getString(R.string.tt_performance_overview_mode) + " " + context.getString(R.string.tt_daterange_small_3months);
				break;
			case performance1Y:
				rankingName = context.getString(R.string.tt_performance_overview_mode) + " " + context.getString(R.string.tt_daterange_small_1year);
				break;
			case performance5Y:
				rankingName = context.getString(R.string.tt_performance_overview_mode) + " " + context.getString(R.string.tt_daterange_small_5years);
				break;
			case performance10Y:
				rankingName = context.getString(R.string.tt_performance_overview_mode) + " " + context.getString(R.string.tt_daterange_small_10years);
				break;
		}

		// Without a first-column text view, which only the screener header supplies, the computed
		// label is dropped.
		if (listHeaderFirstColumnTextView != null) {
			listHeaderFirstColumnTextView.setText(rankingName);
		}
	}

	/**
	 * Reapplies the stored sort after data arrive or the layout is rebuilt. Every call below
	 * passes sort=false, so the counters are set directly and nothing is stored again.
	 */
	public void doInitialSorting() {
		// Constituents in the screener view (12) sort by the screener ranking and highlight the
		// ranking column instead of name or ticker.
		if (this instanceof ConstituentsView && selectedViewType == 12) {  // constituents screener
			((ConstituentsView)this).sortScreenerSymbols();
			if (nameTextView != null){
				nameTextView.setTypeface(null, Typeface.NORMAL);
				nameTextView.setTag("NORMAL");
				nameTextView.setTextColor(context.getResources().getColor(R.color.tt_inactive_name_ticker_gray_color));
			}
			if (tickerTextView != null){
				tickerTextView.setTypeface(null, Typeface.NORMAL);
				tickerTextView.setTag("NORMAL");
				tickerTextView.setTextColor(context.getResources().getColor(R.color.tt_inactive_name_ticker_gray_color));
			}
			if (listHeaderFirstColumnTextView != null){
				listHeaderFirstColumnTextView.setTypeface(null, Typeface.BOLD);
				listHeaderFirstColumnTextView.setTag("BOLD");
				listHeaderFirstColumnTextView.setTextColor(context.getResources().getColor(R.color.tt_white));
			}
		}
		else
		{
			if (this instanceof ConstituentsView) {
				// Other constituents views always sort by name ascending with the neutral icon,
				// whatever code is stored.
				sortByNameCounter = 1;
				sortByName(false, false);
			}
			else{
				// Stored codes combine a column digit and a counter digit: 1x name, 2x ticker, 3x
				// change. Example: 22 sets sortByTickerCounter to 2 and sorts by ticker in the
				// descending-flag order. Codes not listed here leave the order as it is.
				int sortingType = SortingUtil.getSortingType(context, getPageTypeForSorting());
				if (sortingType != 0) {
					switch (sortingType) {
						case 11:
							sortByNameCounter = 1;
							sortByName(false);
							break;
						case 12:
							sortByNameCounter = 2;
							sortByName(false);
							break;
						case 21:
							sortByTickerCounter = 1;
							sortByTicker(false);
							break;
						case 22:
							sortByTickerCounter = 2;
							sortByTicker(false);
							break;
						case 31:
							sortByChangeCounter = 1;
							sortByChange(false);
							break;
						case 32:
							sortByChangeCounter = 2;
							sortByChange(false);
							break;
					}
				}
				// With no column sort (0 or 10), currency and crypto views apply their stored
				// crypto ordering, except in the performance view (3).
				if (sortingType == 0 || sortingType == 10)
				{
					// The crypto sorting keys 3 and 8 are the same numbers initSelectedViewType
					// maps to CURRENCIES and CRYPTO.
					if (this instanceof CurrenciesView) {
						if (selectedViewType != 3){
							checkCryptoSort(SortingUtil.getCryptoSortingType(context, 3));
						}
					}
					else if (this instanceof CryptoView) {
						if (selectedViewType != 3){
							checkCryptoSort(SortingUtil.getCryptoSortingType(context, 8));
						}
					}
				}
			}
		}
	}
	
	@Override
	public void onRefresh() {
		// The fragment receives refreshLayout so it can stop the spinner when its reload finishes;
		// the stored sort is reapplied straight after.
		mMarketFragment.onRefresh(refreshLayout);
		doInitialSorting();
	}
	
	/**
	 * Order matters: separator names are filled before sorting, the stored sort is applied,
	 * subordinate lists are rebuilt, and then the list and its adapter are recreated from the
	 * sorted data.
	 */
	public void dataReceived(int pricePageViewType) {
		fillSeparatorsNames();
		removeSymbolsListView();
		doInitialSorting();
		try{
		if (symbolsList != null)
			symbolsList.createSubordinateLists();
		addSymbolsListView();
		listView.invalidate();
		invalidate();

		// The spinner is stopped only after the list has been rebuilt.
		if (refreshLayout != null) refreshLayout.setRefreshing(false);

		}
		catch (Exception e) {
			TTHandledException.action(this.getClass().getName() + " dataReceived ", e);
		}
	}
	
	public void setSortIcons(){
		// Quote board (1), chart (2) and performance (3) use a date-range header without sort
		// icons, so they are skipped.
		int selectedViewType = getSelectedViewType();
		if (selectedViewType != 2 &&
				selectedViewType != 1 &&
				selectedViewType != 3) {
			// Name and ticker share one image view, so the last one checked decides its icon;
			// change uses the first-column image.
			if (listHeaderNameSortImageView != null &&
					sorted == SORT_BY_NAME){
				if (sortByNameCounter == 0)
					listHeaderNameSortImageView.setImageResource(resId_drawable_no_sort);
				if (sortByNameCounter == 1)
					listHeaderNameSortImageView.setImageResource(resId_drawable_sort_arrow_down);
				if (sortByNameCounter == 2)
					listHeaderNameSortImageView.setImageResource(resId_drawable_sort_arrow_up);
			}
			if (listHeaderNameSortImageView != null &&
					sorted == SORT_BY_TICKER){
				if (sortByTickerCounter == 0)
					listHeaderNameSortImageView.setImageResource(resId_drawable_no_sort);
				if (sortByTickerCounter == 1)
					listHeaderNameSortImageView.setImageResource(resId_drawable_sort_arrow_down);
				if (sortByTickerCounter == 2)
					listHeaderNameSortImageView.setImageResource(resId_drawable_sort_arrow_up);
			}
			if (listHeaderFirstColumnSortImageView != null &&
					sorted == SORT_BY_CHANGE){
				if (sortByChangeCounter == 0)
					listHeaderFirstColumnSortImageView.setImageResource(resId_drawable_no_sort);
				if (sortByChangeCounter == 1)
					listHeaderFirstColumnSortImageView.setImageResource(resId_drawable_sort_arrow_down);
				if (sortByChangeCounter == 2)
					listHeaderFirstColumnSortImageView.setImageResource(resId_drawable_sort_arrow_up);
			}
		}
	}
	
	public String getVisibleSymbolsStringForDataMining(){
		// Gives "" for a null list, unfetched data or any error, so callers always receive a
		// String.
		if (symbolsList == null) return "";
		try
		{
			if (symbolsList.areDataFetched()) {
				return symbolsList.getJSONSymbolsId();
			}
		} 
		catch(Exception e) {
			TTHandledException.action(this.getClass().getName() + " getVisibleSymbolsStringForDataMining ", e);
		}
		return "";
	}
	
	public void dataAreChanged() {
		dataAreChanged(true);
	}
	
	/**
	 * Rebuilds the whole page, header included, through removeAllViews and addViews, using the
	 * fragment's current screen for the date range. The stored sort is applied after the catch, so
	 * it runs even when the rebuild failed.
	 */
	public void dataAreChanged(boolean finishedAddingWatchlist) {
		try{
		checkSeparators(finishedAddingWatchlist);
		symbolsList.createSubordinateLists();
		removeAllViews();					// This way the page is reloaded together with the list header etc.
		addViews(true, mMarketFragment.getCurrentScreen());
		
		listView.invalidate();
		
		if (refreshLayout != null) refreshLayout.setRefreshing(false);
		
		}
		catch (Exception e) {
			TTHandledException.action(this.getClass().getName() + " dataAreChanged ", e);
		}
		doInitialSorting();
	}

	/**
	 * Separator visibility is rechecked only when finishedAddingWatchlist is true; subclasses may
	 * override this.
	 */
	protected void checkSeparators(boolean finishedAddingWatchlist) {
		if(finishedAddingWatchlist){
		symbolsList.checkSeparatorsVisibily();
		}
	}

	/**
	 * A separator's identification is used as a string resource name, and the looked-up text
	 * becomes its displayed name; other symbols are left untouched.
	 */
	public void fillSeparatorsNames() {
		if (symbolsList == null) {
			return;
	    }
		
		int symbolsNumber = symbolsList.getSymbolsCount();
		for(int i = 0; i < symbolsNumber; ++i) {
			Symbol symb = symbolsList.getSymbolAt(i);
			if (symb.isSeparator) {
				symb.setName(TTActivity.getStringResourceByName(context.getApplicationContext(), symb.identification));
			}
		}
	}
	
	/**
	 * The header is added first so that it sits above the list in this vertical layout.
	 */
	protected void addViews(boolean addSymbols, int colorType) {
		addListHeaderLine(colorType);
		if (addSymbols) addSymbolsListView();
	}

 	/**
 	 * Push bundles go to the adapter built last; a null bundle, or a call before any list was
 	 * built, is ignored, and handler errors are logged.
 	 */
 	public void updateFIDs(Bundle pushUpdates) {
	    if (pushUpdates != null) {
	    	try {
	    		if (activeIPushMessageHandler != null) {
	    			activeIPushMessageHandler.handleBundlePushMessage(pushUpdates);
	    		}
	    	} catch(Exception e){
				TTHandledException.action(this.getClass().getName() + " updateFIDs ", e);
			}
	    }
	}
 	
 	/**
 	 * Removes only the header; the divider added below it stays in the layout.
 	 */
 	public void removeListHeaderLine(){
 		if (headerLine != null)
 			this.removeView(headerLine);
 	}
 	
 	/**
 	 * Set only for the quote board, chart and performance view types; changeTheDateRange writes
 	 * its labels and button states through it.
 	 */
 	protected DateRangeHeaderLine dateRangeViewHederline;
 	/**
 	 * Each case builds its header helper with this view, so the helper can reach the click
 	 * listeners and tags, and then takes the header ViewGroup and the sort icon views from it. For
 	 * view types not listed here no new header is built.
 	 */
 	public void addListHeaderLine(int colorType) {
 		int type = getSelectedViewType();
 		dateRange = getCurrentDateRange(colorType);


 		// Add customized part of the header line
		switch(type) {
			case 0: { // change / last
				ChangeLastHeaderLine changeLastHeaderLine = new ChangeLastHeaderLine(this);
				headerLine = changeLastHeaderLine.getHeaderLine(0);
				listHeaderNameSortImageView = changeLastHeaderLine.getListHeaderNameSortImageView();
				listHeaderFirstColumnSortImageView = changeLastHeaderLine.getListHeaderFirstColumnSortImageView();
				break;
			}
			case 5: { // volume / last
				VolumeLastHeaderLine volumeLastHeaderLine = new VolumeLastHeaderLine(this);
				headerLine = volumeLastHeaderLine.getHeaderLine();
				listHeaderNameSortImageView = volumeLastHeaderLine.getListHeaderNameSortImageView();
				break;
			}
			case 4: { // time, date / last
				TimeDateLastHeaderLine timeDateLastHeaderLine = new TimeDateLastHeaderLine(this);
				headerLine = timeDateLastHeaderLine.getHeaderLine();
				listHeaderNameSortImageView = timeDateLastHeaderLine.getListHeaderNameSortImageView();
				break;
			}
			case 6: { // bid, ask / high, low
				BidAskHighLowHeaderLine bidBidAskHighLowHeaderLine = new BidAskHighLowHeaderLine(this);
				headerLine = bidBidAskHighLowHeaderLine.getHeaderLine();
				listHeaderNameSortImageView = bidBidAskHighLowHeaderLine.getListHeaderNameSortImageView();
				break;
			}
			// Date-range headers assign no sort icon views, so the icon fields keep whatever they
			// held before.
			case 2: // chart
				dateRangeViewHederline = new DateRangeHeaderLine(context.getApplicationContext());
				headerLine = dateRangeViewHederline.getHeaderLine(MarketView.this, null, null, dateRange, type);
				break;
			case 1: // quote board
				dateRangeViewHederline = new DateRangeHeaderLine(context.getApplicationContext());
				headerLine = dateRangeViewHederline.getHeaderLine(MarketView.this, null, null, dateRange, type);
				break;
			case 3: // performance
				dateRangeViewHederline = new DateRangeHeaderLine(context.getApplicationContext());
				headerLine = dateRangeViewHederline.getHeaderLine(this, null, null, dateRange, type);
				break;
			case 8: { // bonds
				BondYieldHeaderLine bondYieldHeaderLine = new BondYieldHeaderLine(this);
				headerLine = bondYieldHeaderLine.getHeaderLine();
				listHeaderNameSortImageView = bondYieldHeaderLine.getListHeaderNameSortImageView();
				break;
			}
			case 9: // large font
            case 10: // extra large font
            {
				LargeLayoutsHeaderLine largeLayoutHeaderLine = new LargeLayoutsHeaderLine(this);
			    headerLine = largeLayoutHeaderLine.getHeaderLine(type);
			    listHeaderNameSortImageView = largeLayoutHeaderLine.getListHeaderNameSortImageView();
			    listHeaderFirstColumnSortImageView = largeLayoutHeaderLine.getListHeaderFirstColumnSortImageView();
                break;
            }
			case 12: // constituents screener
			{
				ScreenerViewHeaderLine screenerHeaderLine = new ScreenerViewHeaderLine(this);
				headerLine = screenerHeaderLine.getHeaderLine(type);
				listHeaderNameSortImageView = screenerHeaderLine.getListHeaderNameSortImageView();
				listHeaderFirstColumnTextView = screenerHeaderLine.getListHeaderFirstColumnTextView();
				listHeaderFirstColumnSortImageView = screenerHeaderLine.getListHeaderFirstColumnSortImageView();
				// The screener header label comes from the ranking currently stored in the static
				// ConstituentsView.currentRankingCriteria.
				setListHeaderFirstColumnText(ConstituentsView.currentRankingCriteria);
				break;
			}
			case 13: { // ISIN / last
				IsinLastHeaderLine isinLastHeaderLine = new IsinLastHeaderLine(this);
				headerLine = isinLastHeaderLine.getHeaderLine(type);
				listHeaderNameSortImageView = isinLastHeaderLine.getListHeaderNameSortImageView();
				break;
			}
		}
		LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The divider is inflated from resId_market_headline_divider and placed directly under the
		// header.
		if (headerLine != null){
			addView(headerLine, headerParams);
			LayoutParams headerDivider = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resId_market_headline_divider, null);
			addView(layout, headerDivider);
		}
	}
	
	public int getNameTickerViewKey() {
		return this.mNameTickerViewKey;
	}
	
	/**
	 * The adapter that receives push updates; every case of addSymbolsListView assigns it.
	 */
	protected IPushMessageHandler activeIPushMessageHandler;
 	@Override
 	public OnClickListener getBiggerPeriodListener() {
		return biggerPeriodListener;
 	}
 	
 	//listener for the button to increase the date period
 	protected  OnClickListener biggerPeriodListener = new OnClickListener() {
 		public void onClick(View v) {
 			// Direction 0 asks DateRangeChanger for a longer period; the header and list update
 			// only when it reports a change.
 			if(DateRangeChanger.changeDateRangeForMarketOverview(0, mMarketFragment.getCurrentScreen(), selectedViewType, context))
 			{
 				changeTheDateRange();
 			}
 		}
 	};
 		 	
 	@Override
 	public OnClickListener getSmallerPeriodListener() {
 		return smallerPeriodListener;
 	}
 	 	
 	//listener for the button to decrease the date period
 	protected  OnClickListener smallerPeriodListener = new OnClickListener() {
 		public void onClick(View v) {
 			// Direction 1 asks for a shorter period; nothing changes when DateRangeChanger returns
 			// false.
 			if(DateRangeChanger.changeDateRangeForMarketOverview(1, mMarketFragment.getCurrentScreen(), selectedViewType, context))
 			{
 				changeTheDateRange();
 			}
 			
 		}
 	};
 	
 	//this function is called in smallerPeriodListener and biggerPeriodListener to change the quoteList
 	@Override
 	public void changeTheDateRange() {
 		// Reads the range just stored for the fragment's current screen; dateRangeViewHederline
 		// must already exist, which holds only for view types 1, 2 and 3.
 		dateRange = getCurrentDateRange();
 		String dateRangeLabel = Util.getDateRangeLabel(context.getApplicationContext(), dateRange);
 		dateRangeViewHederline.getDateRangeHeaderTextView().setText(dateRangeLabel);
		dateRangeViewHederline.getDateRangeHeaderTextViewBig().setText(dateRangeLabel);								// setting the current dateRange label
		// "1d" is the shortest range, so there the smaller-period button is disabled.
		dateRangeViewHederline.setSmallerPeriodButtonEnabled(!dateRange.equals("1d"));
		
		// The longest range depends on the view: "30y" for performance (3) and "max" for chart (2)
		// and quote board (1).
		if (selectedViewType == 3) {
			dateRangeViewHederline.setBiggerPeriodButtonEnabled(!dateRange.equals("30y"));
		}
		if (selectedViewType == 2) {
			dateRangeViewHederline.setBiggerPeriodButtonEnabled(!dateRange.equals("max"));
		}
		if (selectedViewType == 1) {
			dateRangeViewHederline.setBiggerPeriodButtonEnabled(!dateRange.equals("max"));
		}

		// Symbols are re-sorted by performance for the new range before the list is rebuilt.
		if (symbolsList != null) {
			symbolsList.sortListByPerformance(dateRange);
		}
		// A list with header or footer views wraps its adapter in a HeaderViewListAdapter, so the
		// wrapped adapter is tried first and then the adapter itself; an adapter that is not an
		// IDateRangeChangeConsumer is skipped.
		try {
			((IDateRangeChangeConsumer)((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).dateRangeChanged(dateRange);
		} catch (Exception e) {
			try {
				((IDateRangeChangeConsumer)listView.getAdapter()).dateRangeChanged(dateRange);
			} catch (Exception e2){
				// well, the Adapter does not implement IDateRangeChangeConsumer
			}
		}
		// Rebuilding creates a new adapter that reads the new range.
		try
		{
			boolean isPerformanceAdapter = listView.getAdapter() instanceof PerformanceViewAdapter;
			removeSymbolsListView();
			addSymbolsListView();
		}
		catch(Exception e) {
		}
 	}
 	
 	/**
 	 * Uses the fragment's current screen and this view's selectedViewType.
 	 */
 	protected String getCurrentDateRange() {
 		return DateRangeChanger.getCurrentDateRangeForMarketOverview(mMarketFragment.getCurrentScreen(), this.selectedViewType, context);
 	}
 	
 	/**
 	 * Takes the screen as an argument; addListHeaderLine uses this with the colorType it received.
 	 */
 	protected String getCurrentDateRange(int colorType) {
 		return DateRangeChanger.getCurrentDateRangeForMarketOverview(colorType, this.selectedViewType, context);
 	}

 	protected void addSymbolsListView() {
		try {
			// Without fetched data nothing is attached and the previous adapter stays in place.
			if (!symbolsList.areDataFetched()){
				return;
			}
			// The saved selector is restored first because the quote board case swaps it for a
			// black color.
			listView.setSelector(savedSelector);
			switch (getSelectedViewType()) {
			// Row views keep the resource divider height; the quote board, chart and performance
			// views set it to 0, and the large-font and screener views leave it as it was.
			case 0: // change / last
				adapter = new ChangeLastListViewAdapter(symbolsList, context, mNameTickerViewKey);
				listView.setAdapter(adapter);
				activeIPushMessageHandler = adapter;
				listView.setDividerHeight(context.getResources().getDimensionPixelOffset(resId_dimen_list_view_divider_height));
				break;
			case 1: // quote board
				adapter = new QuoteboardListViewAdapter(symbolsList, context, this.dateRange);
				listView.setAdapter(adapter);
				listView.setDividerHeight(0);
				listView.setSelector(resId_color_black);
				activeIPushMessageHandler = adapter;
				break;
			 case 2: { // chart
				 String mode = getDateRange();
				 // The chart adapter also receives the static MarketActivity.chartStyleIsChanged
				 // flag.
				 adapter = new ChartListViewAdapter(symbolsList, mode, context, MarketActivity.chartStyleIsChanged);
				 listView.setAdapter(adapter);
				 adapter.notifyDataSetChanged();
				 listView.setDividerHeight(0);
				 activeIPushMessageHandler = adapter;
				 break;
			 }
			 case 3: { // performance
				 	String mode;
				 	try{
				 		mode = getDateRange();
				 	} catch(Exception e){
				 		TTHandledException.action(this.getClass().getName() + " addSymbolsListView", e);
				 	}
					 // Performance ranges come from the constituents setting for ConstituentsView
					 // and from the market overview range for initScreen otherwise.
					 mode = this instanceof ConstituentsView ? DateRangeChanger.getCurrentDateRangeForConstituents(context) : DateRangeChanger.getCurrentDateRangeForMarketOverview(initScreen, selectedViewType, context);
					 adapter = new PerformanceViewAdapter(symbolsList, mode, context);
					 listView.setAdapter(adapter);
					 listView.setDividerHeight(0);
					 activeIPushMessageHandler = adapter;
					 break;
			 }
			 case 4: // time, date / last
				 adapter = new TimeDateLastViewAdapter(symbolsList, context, mNameTickerViewKey);
				 listView.setAdapter(adapter);
				 activeIPushMessageHandler = adapter;
				 listView.setDividerHeight(context.getResources().getDimensionPixelOffset(resId_dimen_list_view_divider_height));
				 break;
			 case 5: // volume / last
				 adapter = new VolumeLastListViewAdapter(symbolsList, context, mNameTickerViewKey);
				 listView.setAdapter(adapter);
				 activeIPushMessageHandler = adapter;
				 listView.setDividerHeight(context.getResources().getDimensionPixelOffset(resId_dimen_list_view_divider_height));
				 break;
			 case 6: // bid, ask / high, low
				 adapter = new BidAskHighLowViewAdapter(symbolsList, context, mNameTickerViewKey);
				 listView.setAdapter(adapter);
				 activeIPushMessageHandler = adapter;
				 listView.setDividerHeight(context.getResources().getDimensionPixelOffset(resId_dimen_list_view_divider_height));
				 break;
			 case 8: // bonds
				 adapter = new BondsInflationAdapter(symbolsList, context, mNameTickerViewKey);
				 listView.setAdapter(adapter);
				 activeIPushMessageHandler = adapter;
				 listView.setDividerHeight(context.getResources().getDimensionPixelOffset(resId_dimen_list_view_divider_height));
				 break;
			 case 9: // large font
				 adapter = new LargeFontViewAdapter(context, symbolsList, mNameTickerViewKey);
				 listView.setAdapter(adapter);
				 activeIPushMessageHandler = adapter;
				 break;
            case 10: // extra large font
                adapter = new ExtraLargeFontViewAdapter(context, symbolsList, mNameTickerViewKey);
                listView.setAdapter(adapter);
                activeIPushMessageHandler = adapter;
                break;
			case 13: // ISIN / last
				adapter = new IsinLastListViewAdapter(symbolsList, context, mNameTickerViewKey);
				listView.setAdapter(adapter);
				activeIPushMessageHandler = adapter;
				listView.setDividerHeight(context.getResources().getDimensionPixelOffset(resId_dimen_list_view_divider_height));
				break;
			case 12: // constituents screener
				adapter = new ScreenerInConstituentsViewAdapter(symbolsList, context, mNameTickerViewKey);
				((ConstituentsView)this).setRankingOnClickListener();
				listView.setAdapter(adapter);
				activeIPushMessageHandler = adapter;
				break;
			}
			// If the view type matched no case, adapter still holds the previous object, or null
			// on a first build, in which case the catch below logs the failure.
			adapter.setPricePageHolder(mMarketFragment);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				//click listener for the symbols list
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						Symbol symb = null;
						// Large-font adapters index rows without separators; the other adapters
						// index visible symbols including separators.
						if (MarketView.this.adapter instanceof LargeFontViewAdapter || MarketView.this.adapter instanceof ExtraLargeFontViewAdapter) {
							symb = symbolsList.getVisibleSymbolWithoutSeparatorsAt(position);
						} else {
							symb = symbolsList.getVisibleSymbolAt(position);
						}
						// The performance view shows rows in performance order, so both the
						// selected symbol and a new list in that same order are passed to the
						// fragment.
						if (getSelectedViewType() == 3) {  // Performance view. let's put a new SymbolsList in the market overview performance page
							Symbol selectedSymbol = symbolsList.getVisibleSymbolSortedByPerformaceAt(position);
							SymbolsList symbolsList = new SymbolsList("MarketOverviewPeformance");
							symbolsList.symbolsVector.addAll(MarketView.this.symbolsList.getVisibleSymbolsVectorSortedByPerformance());
							symbolsList.createSubordinateLists();
							mMarketFragment.symbolSelected(selectedSymbol, symbolsList);
						} else {
							// Separators, chart rows and the crypto list footer do not open a
							// details page.
							if (symb.isSeparator == false && !(MarketView.this.adapter instanceof ChartListViewAdapter) && !symb.isCryptoCoinListFooter) {
								mMarketFragment.symbolSelected(symb, symbolsList);
							}
						}
					} catch (Exception e) {

					}
				}
			});				
			// An Android View can have only one parent, so the container is detached from any
			// earlier parent before it is added again.
			if (marketViewListView.getParent() != null){
				((ViewGroup) marketViewListView.getParent()).removeView(marketViewListView);
			}
			LayoutParams listParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			addView(marketViewListView, listParams);
						
		} catch(Exception e){
			TTHandledException.action(this.getClass().getName() + " addSymbolsListView ", e);
		}
	}
 	
 	/**
 	 * Unlike getCurrentDateRange(), this reads the range for initScreen rather than the fragment's
 	 * current screen.
 	 */
 	protected String getDateRange() {
 		return DateRangeChanger.getCurrentDateRangeForMarketOverview(initScreen, selectedViewType, context);
 	}
 	
 	/**
 	 * Called before each addSymbolsListView; the re-add path there also detaches
 	 * marketViewListView from its parent on its own.
 	 */
 	protected void removeSymbolsListView() {
 		this.removeView(listView);
 	}
 	
	/**
	 * Drives both the header switch and the adapter switch; the values are those listed in
	 * addListHeaderLine.
	 */
	public abstract int getSelectedViewType();
	
	/**
	 * Key for the stored crypto sort order used when a column sort is reset.
	 */
	public abstract int getPageType();
	/**
	 * Key under which SortingUtil stores and reads the column sorting code.
	 */
	public abstract int getPageTypeForSorting();
	/**
	 * Criterion and ascending flag used when a counter wraps back to 0; subclasses may override
	 * both.
	 */
	public int getDefaultSortingType() {
		return 0;
	}
	public boolean getDefaultSortingAscDes() {
		return true;
	}
	
	public abstract String getPreferencesTag();
	public abstract String getAllPreferencesTag();

	public void sortByName() {
		sortByName(true);
	}
	
	public void sortByName(boolean sort) {
		sortByName(sort, true);
	}
	
	/**
	 * With sort true the counter advances and the code 0, 11 or 12 is stored. With sort false the
	 * current counter is reapplied without storing anything.
	 */
	public void sortByName(boolean sort, boolean changeIcon) {
		try	{
			if(sort) {
				// Pre-increment, then modulo 3. Example: 0 becomes 1, 1 becomes 2, and 2 becomes 3
				// % 3 = 0, back to the default order.
				sortByNameCounter = ++sortByNameCounter % 3;
			}
			// Reset: default order, then the stored crypto order, and for ConstituentsView the
			// screener order, each applied on top of the previous one.
			if (sortByNameCounter == 0) {
				if(sort) {
					SortingUtil.setSortingType(context.getApplicationContext(), getPageTypeForSorting(), 0);
				}
				listHeaderNameSortImageView.setImageResource(resId_drawable_no_sort);
				symbolsList.sortBy(getDefaultSortingType(), getDefaultSortingAscDes());
				setDefaultSorted();
				checkCryptoSort(SortingUtil.getCryptoSortingType(context, getPageType()));
				if (this instanceof ConstituentsView){
					((ConstituentsView)this).sortScreenerSymbols();
				}
			}
			if (sortByNameCounter == 1) {
				if(sort) {
					SortingUtil.setSortingType(context.getApplicationContext(), getPageTypeForSorting(), 11);
				}
				// With changeIcon false the list is still sorted ascending but the icon stays
				// neutral, as doInitialSorting needs for constituents.
				if (changeIcon) {
					listHeaderNameSortImageView.setImageResource(resId_drawable_sort_arrow_down);
				} else {
					listHeaderNameSortImageView.setImageResource(resId_drawable_no_sort);
				}
				symbolsList.sortBy(1, true);
				sorted = SORT_BY_NAME;
			}
			if (sortByNameCounter == 2) {
				if(sort) {
					SortingUtil.setSortingType(context.getApplicationContext(), getPageTypeForSorting(), 12);
				}
				listHeaderNameSortImageView.setImageResource(resId_drawable_sort_arrow_up);
				if (changeIcon) {
					symbolsList.sortBy(1, false);
				} else {
					listHeaderNameSortImageView.setImageResource(resId_drawable_no_sort);
				}
				sorted = SORT_BY_NAME;
			}

			// The list is rebuilt so that a new adapter shows the new order.
			removeSymbolsListView();
			addSymbolsListView();

			// The first column loses any sort arrow; the screener adapter shows its drop-down
			// arrow there instead, since that column picks the ranking.
			if (listHeaderFirstColumnSortImageView != null) {
				if (adapter instanceof ScreenerInConstituentsViewAdapter) {
					listHeaderFirstColumnSortImageView.setImageResource(R.drawable.drop_down_arrow);
				} else {
					listHeaderFirstColumnSortImageView.setImageResource(resId_drawable_no_sort);
				}
			}
			
		} catch (Exception e) {
			TTHandledException.action(this.getClass().getName() + " sortByName ", e);
		}
	}
	/**
	 * Marks the list as in its default order; subclasses may override this.
	 */
	public void setDefaultSorted(){
		sorted = SORT_NO_SORT;
	}
	
	public void sortByTicker() {
		sortByTicker(true);
	}
	
	/**
	 * Same cycle as sortByName, with the codes 0, 21 and 22; the icon is drawn on the same image
	 * view the name column uses.
	 */
	public void sortByTicker(boolean sort) {

		try
		{
			if(sort){
				sortByTickerCounter = ++sortByTickerCounter % 3;
			}

			if (sortByTickerCounter == 0) {
				if(sort){
					SortingUtil.setSortingType(context.getApplicationContext(), getPageTypeForSorting(), 0);
				}
				listHeaderNameSortImageView.setImageResource(resId_drawable_no_sort);
				symbolsList.sortBy(getDefaultSortingType(), getDefaultSortingAscDes());
				setDefaultSorted();
				checkCryptoSort(SortingUtil.getCryptoSortingType(context, getPageType()));
				if (this instanceof ConstituentsView){
					((ConstituentsView)this).sortScreenerSymbols();
				}
			}
			if (sortByTickerCounter == 1) {
				if(sort){
					SortingUtil.setSortingType(context.getApplicationContext(), getPageTypeForSorting(), 21);
				}
				listHeaderNameSortImageView.setImageResource(resId_drawable_sort_arrow_down);
				// sortBy receives criterion 4 for the ticker here, while sorted records
				// SORT_BY_TICKER.
				symbolsList.sortBy(4, true);
				sorted = SORT_BY_TICKER;
			}
			if (sortByTickerCounter == 2) {
				if(sort){
					SortingUtil.setSortingType(context.getApplicationContext(), getPageTypeForSorting(), 22);
				}
				listHeaderNameSortImageView.setImageResource(resId_drawable_sort_arrow_up);
				symbolsList.sortBy(4, false);	
				sorted = SORT_BY_TICKER;
			}
			removeSymbolsListView();
			addSymbolsListView();

			if (listHeaderFirstColumnSortImageView != null){
				if (adapter instanceof ScreenerInConstituentsViewAdapter){
					listHeaderFirstColumnSortImageView.setImageResource(R.drawable.drop_down_arrow);
				}
				else{
					listHeaderFirstColumnSortImageView.setImageResource(resId_drawable_no_sort);
				}
			}
		}
		catch (Exception e) {
			TTHandledException.action(this.getClass().getName() + " sortByTicker ", e);
		}
	}
	
	public void sortByChange() {
		sortByChange(true);
	}
	
	/**
	 * Same cycle with the codes 0, 31 and 32; counter 1 shows the up arrow and counter 2 the down
	 * arrow on the first-column icon.
	 */
	public void sortByChange(boolean sort) {
		try
		{
			if(sort){
				sortByChangeCounter = ++sortByChangeCounter % 3;
			}
			if (sortByChangeCounter == 0) {
				if(sort){
					SortingUtil.setSortingType(context.getApplicationContext(), getPageTypeForSorting(), 0);
				}
				listHeaderFirstColumnSortImageView.setImageResource(resId_drawable_no_sort);
				symbolsList.sortBy(getDefaultSortingType(), getDefaultSortingAscDes());
				setDefaultSorted();
				checkCryptoSort(SortingUtil.getCryptoSortingType(context, getPageType()));
			}
			if (sortByChangeCounter == 1) {
				if(sort){
					SortingUtil.setSortingType(context.getApplicationContext(), getPageTypeForSorting(), 31);
				}
				listHeaderFirstColumnSortImageView.setImageResource(resId_drawable_sort_arrow_up);
				symbolsList.sortBy(2, true);
				sorted = SORT_BY_CHANGE;
			}
			if (sortByChangeCounter == 2) {
				if(sort){
					SortingUtil.setSortingType(context.getApplicationContext(), getPageTypeForSorting(), 32);
				}
				listHeaderFirstColumnSortImageView.setImageResource(resId_drawable_sort_arrow_down);
				symbolsList.sortBy(2, false);
				sorted = SORT_BY_CHANGE;
			}
			removeSymbolsListView();
			addSymbolsListView();

			// Only one column shows an arrow at a time, so the name/ticker icon is reset after a
			// change sort.
			listHeaderNameSortImageView.setImageResource(resId_drawable_no_sort);
			
		} catch (Exception e) {
			TTHandledException.action(this.getClass().getName() + " sortByChange ", e);
		}
	}
	
	// maps the stored crypto sorting type to the sort criterion of the symbols list
	private void checkCryptoSort(int sortingType) {
		// Each listed stored code maps to a fixed criterion number. Any other code, including 0
		// after a reset, passes criterion 0; every call passes false as the first argument.
		switch(sortingType) {
		case 36:
			symbolsList.sortCryptoCoins(false, 6);
			break;
		case 37:
			symbolsList.sortCryptoCoins(false, 7);
			break;
		case 38:
			symbolsList.sortCryptoCoins(false, 8);
			break;
		case 39:
			symbolsList.sortCryptoCoins(false, 9);
			break;
		case 40:
			symbolsList.sortCryptoCoins(false, 10);
			break;
		case 43:
			symbolsList.sortCryptoCoins(false, 20);
			break;
		case 44:
			symbolsList.sortCryptoCoins(false, 29);
			break;
		case 45:
			symbolsList.sortCryptoCoins(false, 30);
			break;
		case 46:
			symbolsList.sortCryptoCoins(false, 31);
			break;
		case 47:
			symbolsList.sortCryptoCoins(false, 32);
			break;
		default:
			symbolsList.sortCryptoCoins(false, 0);
			break;
		}
	}
	
	/**
	 * Maps a screen number to a preference key suffix and a default view type. Example: colorType
	 * 3 reads "pricepage_CURRENCIES" with default 0. The market overview (0) defaults to 3, and a
	 * number not listed reads "pricepage_" with default 0.
	 */
	public void initSelectedViewType(int colorType) {
		int viewType = 0;
		String preferenceName = "";
		switch (colorType) {
	 		case 0:
	 			preferenceName = "MARKET_OVERVIEW";
	 			viewType = 3;
	 			break;
	 		case 1:
	 			preferenceName = "COMMODITIES";
	 			viewType = 0;
	 			break;
	 		case 2:
	 			preferenceName = "INDICES";
	 			viewType = 0;
	 			break;
	 		case 3:
	 			preferenceName = "CURRENCIES";
	 			viewType = 0;
		 		break;
	 		case 4:
	 			preferenceName = "INTEREST_RATES";
	 			viewType = 0;
	 			break;
	 		case 5:
	 			preferenceName = "BONDS";
	 			viewType = 0;
	 			break;
	 		case 6:
	 			preferenceName = "ETFS";
	 			viewType = 0;
	 			break;
		 	case 7:
		 		preferenceName = "HOT_STOCKS";
		 		viewType = 0;
		 		break;
		 	case 8:
		 		preferenceName = "CRYPTO";
		 		viewType = 0;
		 		break;
		 	case 9:
		 		preferenceName = "CONSTITUENTS";
		 		viewType = 0;
		 		break;
		 	case 11:
		 		preferenceName = "WATCHLIST";
		 		viewType = 0;
			 	break;
		 	case 12:
		 		preferenceName = "PORTFOLIO";
		 		viewType = 0;
			 	break;
		}
		// The stored view type wins over the default whenever it exists in the preferences.
		int savedViewType = TTPreferenceManager.getPreferences(context).getInt("pricepage_" + preferenceName, viewType);
		if ((GlobalSettings.currentUserExist() && GlobalSettings.getCurrentUser().isProwebUser()) ||
				(savedViewType != 6 &&
				 savedViewType != 13 &&
				 savedViewType != 12)){   // view types 6, 13 and 12 are kept only for proweb users
			selectedViewType = savedViewType;
		} else {
			selectedViewType = 0;
		}
	}
	
	/**
	 * This view reports no details page type.
	 */
	@Override
	public SymbolDetailsFragment.DetailsPageType getPageID() {
		return null;
	} 
}
