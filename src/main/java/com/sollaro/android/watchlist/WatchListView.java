/*
 * Renders one watchlist as a market page: a header line and a symbol list whose columns depend on
 * the selected view type. The constructor passes the watchlist's symbols and id to MarketView and
 * wires the period buttons to shift the watchlist's date range, which then triggers
 * changeTheDateRange. addListHeaderLine and addSymbolsListView switch on the same view-type values
 * to pick a matching header and adapter. The adapter also becomes the push-message handler and
 * gets the fragment as price-page holder. The watchlist id is the sorting key, and item taps open
 * the tapped symbol together with its list.
 */
package com.sollaro.android.watchlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.sollaro.android.R;
import com.sollaro.android.customcomponents.DateRangeHeaderLine;
import com.sollaro.android.market.MarketActivity;
import com.sollaro.android.market.MarketFragment;
import com.sollaro.android.market.headerlines.BidAskHighLowHeaderLine;
import com.sollaro.android.market.headerlines.ChangeLastHeaderLine;
import com.sollaro.android.market.headerlines.IsinLastHeaderLine;
import com.sollaro.android.market.headerlines.LargeLayoutsHeaderLine;
import com.sollaro.android.market.headerlines.TimeDateLastHeaderLine;
import com.sollaro.android.market.headerlines.VolumeLastHeaderLine;
import com.sollaro.android.market.listviewadapters.BidAskHighLowViewAdapter;
import com.sollaro.android.market.listviewadapters.ChangeLastListViewAdapter;
import com.sollaro.android.market.listviewadapters.ChartListViewAdapter;
import com.sollaro.android.market.listviewadapters.ExtraLargeFontViewAdapter;
import com.sollaro.android.market.listviewadapters.IsinLastListViewAdapter;
import com.sollaro.android.market.listviewadapters.LargeFontViewAdapter;
import com.sollaro.android.market.listviewadapters.PerformanceViewAdapter;
import com.sollaro.android.market.listviewadapters.QuoteboardListViewAdapter;
import com.sollaro.android.market.listviewadapters.TimeDateLastViewAdapter;
import com.sollaro.android.market.listviewadapters.UpdatableBaseAdapter;
import com.sollaro.android.market.listviewadapters.VolumeLastListViewAdapter;
import com.sollaro.android.market.views.MarketView;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.model.WatchList;
import com.sollaro.android.util.DateRangeChanger;
import com.sollaro.android.util.NameTickerUtil;
import com.sollaro.android.util.SortingUtil;
import com.sollaro.android.util.Util;

public class WatchListView extends MarketView {

	/**
	 * Pager title used when watchlist is null; a run of spaces, not an empty string.
	 */
	public static final String emptyStringWatchlist = "                           ";
	/**
	 * Source of the id used for sorting and date ranges and of the pager name; set once in the
	 * constructor.
	 */
	WatchList watchlist;
	/**
	 * Receives pull-to-refresh requests in onRefresh.
	 */
	MarketFragment marketFragment;

	@Override
	protected void setResourceIds() {
		super.setResourceIds();
	}

	public WatchListView(MarketFragment marketFragment, final WatchList wl) {
		// wl is dereferenced here, so it must not be null even though later methods handle a null
		// watchlist.
		super(marketFragment, wl.symbolList, wl.id);
		watchlist = wl;
		// -1 marks no view type chosen yet; getSelectedViewType turns it into 0 on first read.
		selectedViewType = -1;
		this.marketFragment = marketFragment;

		biggerPeriodListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes 0 from this button and 1 from the smaller-period one; the page reloads
				// through changeTheDateRange only when DateRangeChanger reports success.
				boolean success = DateRangeChanger.changeDateRangeForWatchList(0, context, wl.id, selectedViewType);
				if (success) {
					changeTheDateRange();
				}
			}
		};
		smallerPeriodListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean success = DateRangeChanger.changeDateRangeForWatchList(1, context, wl.id, selectedViewType);
				if (success) {
					changeTheDateRange();
				}
			}
		};

		// 100 dp bottom padding with clipToPadding off lets rows scroll into the padding, so the
		// last row can rise 100 dp above the list's bottom edge.
		listView.setPadding(0, 0, 0, Util.convertDpToPixel(100, mMarketFragment.getActivity()));
		listView.setClipToPadding(false);
	}
	
	public int getSelectedViewType() {
		// Normalises the unset value -1 to 0 once, so callers reading through this method default
		// to the change/last layout of case 0.
		if(selectedViewType < 0) selectedViewType = 0;
		return selectedViewType;
	}
	
	public int getPageTypeForSorting() {
		// The watchlist id keys the sort settings; with no watchlist it falls back to 11, the same
		// value getPageType returns.
		return watchlist == null ? 11 : watchlist.id;
	}
	
	@Override
	public String getPreferencesTag() {
		return "";
	}
	
	@Override
	public String getAllPreferencesTag() {
		return "";
	}
	
	public void setSelectedViewType(int selectedViewType) {
		this.selectedViewType = selectedViewType;
	}

	private String getWLName() {
		return watchlist == null ? emptyStringWatchlist : watchlist.name;
	}
	
	@Override
	public String getPagerControlName() {
		return getWLName();
	}

	private boolean getNameOrTicker() {
		// True unless the stored sorting type for this watchlist is 20, 21 or 22; e.g. type 21
		// gives false and type 5 gives true. The result feeds NameTickerUtil.
		int type = SortingUtil.getSortingType(context, getPageTypeForSorting());
		boolean nameOrTicker = true;
		if (type == 22 ||
				type == 21 ||
				type == 20) {
			
			nameOrTicker = false;
		}
		return nameOrTicker;
	}
	
	@Override
	public void addListHeaderLine(int position) {
		NameTickerUtil.setNameOrTicker(context, getPageTypeForSorting(), getNameOrTicker());
		int selectedViewType = getSelectedViewType();
		
		// A null watchlist is looked up with id -1.
		String currentDateRange = DateRangeChanger.getCurrentDateRangeForWatchList(context, watchlist!=null?watchlist.id:-1, selectedViewType);
		
		// Cases 1, 2 and 3 share a DateRangeHeaderLine showing the current range. The other cases
		// use column-specific headers and store their sort-indicator image views in the inherited
		// fields, with 0, 9 and 10 also storing the first-column one. A value with no case, such
		// as 7, leaves headerLine as it was.
		switch(selectedViewType) {
		case 1:
			dateRangeViewHederline = new DateRangeHeaderLine(context.getApplicationContext());
			headerLine = dateRangeViewHederline.getHeaderLine(this, null, null, currentDateRange, selectedViewType);
			break;
		case 2:
			dateRangeViewHederline = new DateRangeHeaderLine(context.getApplicationContext());
			headerLine = dateRangeViewHederline.getHeaderLine(this, null, null, currentDateRange, selectedViewType);
			break;
		case 3:
			dateRangeViewHederline = new DateRangeHeaderLine(context.getApplicationContext());
			headerLine = dateRangeViewHederline.getHeaderLine(this, null, null, currentDateRange, selectedViewType);
			break;
		case 0:
			ChangeLastHeaderLine changeLastHederLine = new ChangeLastHeaderLine(this);
			headerLine = changeLastHederLine.getHeaderLine(0);
			listHeaderNameSortImageView = changeLastHederLine.getListHeaderNameSortImageView();
			listHeaderFirstColumnSortImageView = changeLastHederLine.getListHeaderFirstColumnSortImageView();
			break;
		case 4:
			TimeDateLastHeaderLine timeDateLastHeaderLine = new TimeDateLastHeaderLine(this);
			headerLine = timeDateLastHeaderLine.getHeaderLine();
			listHeaderNameSortImageView = timeDateLastHeaderLine.getListHeaderNameSortImageView();
			break;
		case 5:
			VolumeLastHeaderLine volumeLastHeaderLine = new VolumeLastHeaderLine(this);
			headerLine = volumeLastHeaderLine.getHeaderLine();
			listHeaderNameSortImageView = volumeLastHeaderLine.getListHeaderNameSortImageView();
			break;
		case 6:
			BidAskHighLowHeaderLine bidAskHeaderLine = new BidAskHighLowHeaderLine(this);
			headerLine = bidAskHeaderLine.getHeaderLine();
			listHeaderNameSortImageView = bidAskHeaderLine.getListHeaderNameSortImageView();
			break;
		case 13:
			IsinLastHeaderLine isinLastHeaderLine = new IsinLastHeaderLine(this);
			headerLine = isinLastHeaderLine.getHeaderLine(13);
			listHeaderNameSortImageView = isinLastHeaderLine.getListHeaderNameSortImageView();
			break;
		case 9:
			LargeLayoutsHeaderLine largeFontHeaderLine = new LargeLayoutsHeaderLine(this);
			// One LargeLayoutsHeaderLine class serves both 9 and 10; the view type passed in picks
			// the layout.
			headerLine = largeFontHeaderLine.getHeaderLine(9);
			listHeaderNameSortImageView = largeFontHeaderLine.getListHeaderNameSortImageView();
			listHeaderFirstColumnSortImageView = largeFontHeaderLine.getListHeaderFirstColumnSortImageView();
			break;
		case 10:
			LargeLayoutsHeaderLine extraLargeFontHeaderLine = new LargeLayoutsHeaderLine(this);
			headerLine = extraLargeFontHeaderLine.getHeaderLine(10);
			listHeaderNameSortImageView = extraLargeFontHeaderLine.getListHeaderNameSortImageView();
			listHeaderFirstColumnSortImageView = extraLargeFontHeaderLine.getListHeaderFirstColumnSortImageView();
			break;
		}
		
		LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

		// If no case matched and headerLine was still null, neither a header nor an underline is
		// added.
		if (headerLine != null) {
			addView(headerLine, lp);

			//The headerLine is being drawn, we also have to draw the line which gets displayed under it
			LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout headLineUnderline = (LinearLayout) inflater.inflate(R.layout.tt_market_headline_underline,null);
			addView(headLineUnderline, lp2);
		}
	}



	@Override
	protected String getCurrentDateRange() {
		// Reached from addSymbolsListView's cases 1 to 3, after getSelectedViewType has already
		// set the type to at least 0.
		return DateRangeChanger.getCurrentDateRangeForWatchList(context, watchlist.id, selectedViewType);
	}
	
	@Override
	protected void addSymbolsListView() {
		// Builds nothing until the symbols list reports its data as fetched.
		if(symbolsList.areDataFetched()) {
			// The saved selector is restored first because case 1 overrides it with black; every
			// other case keeps the saved one.
			listView.setSelector(savedSelector);

			int selectedViewType = getSelectedViewType();
			UpdatableBaseAdapter mSymbolsListViewAdapter = null;
			
			// Cases 1 to 3 build adapters around the current date range and remove dividers. Cases
			// 0, 4, 5, 6 and 13 pass the sort key, use the standard divider height and turn the
			// row drawable off. Cases 9 and 10 pass mNameTickerViewKey and leave the divider
			// height alone. Each chosen adapter also becomes activeIPushMessageHandler.
			switch (selectedViewType) {
			case 1:
				String dateRangeForpagerAdapter = getCurrentDateRange();
				mSymbolsListViewAdapter = new QuoteboardListViewAdapter(symbolsList, context, dateRangeForpagerAdapter);
				
				listView.setAdapter(mSymbolsListViewAdapter);
				
				listView.setDividerHeight(0);
				listView.setSelector(R.color.tt_black);
				activeIPushMessageHandler = mSymbolsListViewAdapter;
				break;
				
			case 2:
				String dateRangeForListViewAdapter = getCurrentDateRange();
				mSymbolsListViewAdapter = new ChartListViewAdapter(symbolsList, dateRangeForListViewAdapter, context, MarketActivity.chartStyleIsChanged);
				listView.setAdapter(mSymbolsListViewAdapter);
				
				listView.setDividerHeight(0);
				activeIPushMessageHandler = mSymbolsListViewAdapter;
				break;
				
			case 3:
				String dateRangeForListViewAdapter2 = getCurrentDateRange();
				mSymbolsListViewAdapter = new PerformanceViewAdapter(symbolsList, dateRangeForListViewAdapter2, context);
				listView.setAdapter(mSymbolsListViewAdapter);
				
				listView.setDividerHeight(0);
				activeIPushMessageHandler = mSymbolsListViewAdapter;
				break;
			case 0:
				mSymbolsListViewAdapter = new ChangeLastListViewAdapter(symbolsList, context, getPageTypeForSorting());
				listView.setAdapter(mSymbolsListViewAdapter);
				activeIPushMessageHandler = mSymbolsListViewAdapter;
				listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.tt_list_view_divider_height));
				mSymbolsListViewAdapter.showDrawable = false;
				break;
			case 4:
				mSymbolsListViewAdapter = new TimeDateLastViewAdapter(symbolsList, context, getPageTypeForSorting());
				listView.setAdapter(mSymbolsListViewAdapter);
				activeIPushMessageHandler = mSymbolsListViewAdapter;
				listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.tt_list_view_divider_height));
				mSymbolsListViewAdapter.showDrawable = false;
				break;
			case 5:
				mSymbolsListViewAdapter = new VolumeLastListViewAdapter(symbolsList, context, getPageTypeForSorting());
				listView.setAdapter(mSymbolsListViewAdapter);
				activeIPushMessageHandler = mSymbolsListViewAdapter;
				listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.tt_list_view_divider_height));
				mSymbolsListViewAdapter.showDrawable = false;
				break;
			case 6:
				mSymbolsListViewAdapter = new BidAskHighLowViewAdapter(symbolsList, context, getPageTypeForSorting());
				listView.setAdapter(mSymbolsListViewAdapter);
				activeIPushMessageHandler = mSymbolsListViewAdapter;
				listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.tt_list_view_divider_height));
				mSymbolsListViewAdapter.showDrawable = false;
				break;
			case 13:
				mSymbolsListViewAdapter = new IsinLastListViewAdapter(symbolsList, context, getPageTypeForSorting());
				listView.setAdapter(mSymbolsListViewAdapter);
				activeIPushMessageHandler = mSymbolsListViewAdapter;
				listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.tt_list_view_divider_height));
				mSymbolsListViewAdapter.showDrawable = false;
				break;
			case 9:
				mSymbolsListViewAdapter = new LargeFontViewAdapter(context, symbolsList, mNameTickerViewKey);
				listView.setAdapter(mSymbolsListViewAdapter);
				activeIPushMessageHandler = mSymbolsListViewAdapter;
				break;
			case 10:
				mSymbolsListViewAdapter = new ExtraLargeFontViewAdapter(context, symbolsList, mNameTickerViewKey);
				listView.setAdapter(mSymbolsListViewAdapter);
				activeIPushMessageHandler = mSymbolsListViewAdapter;
				break;
			}
			
			// An unmatched view type leaves the adapter null, so neither holder nor click listener
			// is set and any earlier listener stays.
			if(mMarketFragment!=null && mSymbolsListViewAdapter!=null) {
				mSymbolsListViewAdapter.setPricePageHolder(mMarketFragment);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// In the performance view (3), positions follow the performance-sorted
						// order, so the symbol is looked up there instead.
						Symbol symbol = symbolsList.getVisibleSymbolAt(position);
						if(getSelectedViewType() == 3) {
							symbol = symbolsList.getVisibleSymbolSortedByPerformaceAt(position);
						}
						if (mMarketFragment != null) {
							if(WatchListView.this.selectedViewType == 3) {
								// A fresh list is filled with the performance-sorted visible
								// symbols before createSubordinateLists runs, so the symbol is
								// handed over with a list in the same order as the rows.
								SymbolsList sl = new SymbolsList("WatchlistPerformance");
								sl.symbolsVector.addAll(symbolsList.getVisibleSymbolsVectorSortedByPerformance());
								sl.createSubordinateLists();
								mMarketFragment.symbolSelected(symbol, sl);
							} else {
								mMarketFragment.symbolSelected(symbol, symbolsList);
							}
						}
					}
				});
			}
			
			// The list container may still be attached from an earlier build; Android throws when
			// adding a view that already has a parent, so it is detached first.
			if (marketViewListView.getParent()!=null)
				((ViewGroup) marketViewListView.getParent()).removeView(marketViewListView);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			
			this.addView(marketViewListView, lp);
		}
	}

	@Override
	public void onRefresh() {
		// Delegates to the fragment, passing the inherited refreshLayout.
		marketFragment.onRefresh(refreshLayout);
	}

	@Override
	protected void checkSeparators(boolean callPushHandleing) {}

	@Override
	public int getPageType() {
		// Fixed page type 11 for every watchlist, while sorting uses the watchlist id from
		// getPageTypeForSorting.
		return 11;
	}

}
