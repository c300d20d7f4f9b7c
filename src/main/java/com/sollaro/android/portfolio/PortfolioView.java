/*
 * Shows the symbols or positions of one portfolio as a list, in one of several layouts chosen per
 * portfolio. The layout number comes from a static table keyed by portfolio id and defaults to 7.
 * addListHeaderLine builds the matching header, and addSymbolsListView builds the matching
 * adapter, registers it for push updates and wires row clicks back to the market fragment. Layout
 * 7 differs from the others: its rows are portfolio positions, re-ordered by the name or ticker
 * sort counters in sortForLastChangeBuyingRateName/Ticker. After its first layout pass it may show
 * a one-time popup anchored on the first row's buy/sell image.
 */
package com.sollaro.android.portfolio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sollaro.android.R;
import com.sollaro.android.customcomponents.DateRangeHeaderLine;
import com.sollaro.android.market.MarketActivity;
import com.sollaro.android.market.headerlines.BidAskHighLowHeaderLine;
import com.sollaro.android.market.headerlines.ChangeLastHeaderLine;
import com.sollaro.android.market.headerlines.IsinLastHeaderLine;
import com.sollaro.android.market.headerlines.LargeLayoutsHeaderLine;
import com.sollaro.android.market.headerlines.LastChangeBuyingRateHeaderLine;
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
import com.sollaro.android.model.Portfolio;
import com.sollaro.android.model.PortfolioPosition;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.onboarding.PopupDialog;
import com.sollaro.android.util.DateRangeChanger;
import com.sollaro.android.util.NameTickerUtil;
import com.sollaro.android.util.SortingUtil;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.util.Util;

import java.util.Hashtable;

/**
 * Market view that lists the symbols and positions of a single portfolio.
 */
public class PortfolioView extends MarketView {

	/**
	 * Maps portfolio id to the chosen layout number. It is static, so every PortfolioView in the
	 * process shares it. setSelectedViewType writes it and getSelectedViewType reads it; a missing
	 * id means layout 7.
	 */
	public static Hashtable<String, Integer> storedPfViewTypes = new Hashtable<String, Integer>();

	/**
	 * Filled by addSymbolsListView from the holder. The layouts other than 7 get their adapters
	 * from it, and it is also used to resolve which symbol a clicked row belongs to.
	 */
	SymbolsList cleanList;
	/**
	 * Holds the layout 7 adapter, which is replaced on every re-sort. onStornoPositions forwards
	 * to whichever instance is current.
	 */
	private PortfolioViewAdapter activePortfolioViewAdapter;

	private int resId_string_portfolios;
	private int resId_color_black;
	private int resId_dimen_list_view_divider_height;
	private int resId_layout_limits_list_element;
	private int resId_id_sortName;
	private int resId_drawable_no_sort;
	private int resId_drawable_sort_arrow_down;
	private int resId_drawable_sort_arrow_up;
	private int resId_market_headline_divider;
	/**
	 * Turns true on the first layout change after a layout 7 build. showPopupDialog does nothing
	 * until it is true, so the row views it measures exist and have positions.
	 */
	private boolean layoutLoaded = false;
	/**
	 * Preference key. Once stored as true, neither the layout listener nor showPopupDialog shows
	 * the buy/sell popup again.
	 */
	private static String PORTFOLIO_BUY_SELL_POPUP_KEY = "portfolio_buy_sell_popup_done";

	public Portfolio portfolio;
	private final PortfolioFragment mHolder;

	@Override
	protected void setResourceIds() {
		// The base class resolves its own ids first; the fields below only add the ids this
		// subclass needs.
		super.setResourceIds();
		final String pfx = context.getPackageName();
		resId_string_portfolios = R.string.tt_portfolios;
		resId_color_black = R.color.tt_black;
		resId_dimen_list_view_divider_height = R.dimen.tt_list_view_divider_height;

		resId_layout_limits_list_element = R.layout.tt_limits_list_element;

		resId_id_sortName = R.id.tt_sortName;

		resId_drawable_no_sort = R.drawable.tt_no_sort;
		resId_drawable_sort_arrow_down = R.drawable.tt_sort_arrow_down;
		resId_drawable_sort_arrow_up = R.drawable.tt_sort_arrow_up;

		resId_market_headline_divider = R.layout.tt_market_headline_underline;
	}

	/**
	 * pf must not be null here, because pf.symbolsList is read before anything else. The -1 view
	 * type is a placeholder that the first getSelectedViewType call overwrites.
	 */
	public PortfolioView(PortfolioFragment pricePageHolder, Portfolio pf, int pageType) {
		super(pricePageHolder, pf.symbolsList, pageType);
		portfolio = pf;
		this.selectedViewType = -1;
		mHolder = pricePageHolder;
		biggerPeriodListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Direction 0 asks DateRangeChanger for the next range for this portfolio. The
				// list is redrawn only when it reports that the range actually changed.
				if (DateRangeChanger.changeDateRangeForPortfolio(0, mMarketFragment.getCurrentScreen(), context, mHolder, selectedViewType)) {
					changeTheDateRange();
				}
			}
		};

		smallerPeriodListener = new View.OnClickListener() {
			public void onClick(View view) {
				// Same as the listener above but with direction 1; the redraw again depends on the
				// returned flag.
				if (DateRangeChanger.changeDateRangeForPortfolio(1, mMarketFragment.getCurrentScreen(), context, mHolder, selectedViewType)) {
					changeTheDateRange();
				}
			}
		};

		// The footer carries no data object and is added as not selectable, so tapping it does not
		// reach the item click listener.
		listView.addFooterView(footerViewPortfolio, null, false);
	}

	private String getPfName() {
		// Without a portfolio, the pager shows the generic portfolios label instead of a name.
		if (portfolio == null) {
			return context.getResources().getString(resId_string_portfolios);
		}
		return portfolio.name;
	}

	@Override
	protected String getCurrentDateRange() {
		// The range is looked up per current screen and holder, so different portfolio pages can
		// keep different ranges.
		return DateRangeChanger.getCurrentDateRangeForPortfolio(mMarketFragment.getCurrentScreen(), context, mHolder);
	}

	@Override
	public String getPagerControlName() {
		return getPfName();
	}

	@Override
	public String getPreferencesTag() {
		return "";
	}

	@Override
	public String getAllPreferencesTag() {
		return "";
	}

	@Override
	protected void addSymbolsListView() {
		// Rebuilds the list for the current layout. Nothing is added at all when there is no
		// holder, when the holder returns no list, or when the data has not been fetched yet.
		UpdatableBaseAdapter adapter = null;
		cleanList = null;
		if (mHolder != null) {
			cleanList = mHolder.getCleanSymbolsListForNavigation(null);
		}
		if (cleanList == null) {
			return;
		}
		// Layout 7 is skipped here because its ordering comes from the sort counters applied to
		// positions in sortForLastChangeBuyingRateName.
		if (getSelectedViewType() != 7) {
			checkSymbolsListSort(cleanList);
		}
		if (symbolsList.areDataFetched()) {
			// The saved selector is restored on every rebuild, because layout 1 replaces it with
			// black and that change would otherwise carry over to other layouts.
			listView.setSelector(savedSelector);
			// Each case installs its adapter on the list and sets it as activeIPushMessageHandler,
			// so incoming price pushes reach the adapter that is on screen. Layouts 0, 4, 5, 6, 7
			// and 13 use the dimension divider height; 1, 2 and 3 use no divider.
			switch (getSelectedViewType()) {
			case 0:
				adapter = new ChangeLastListViewAdapter(cleanList, context, mNameTickerViewKey);
				listView.setAdapter(adapter);
				activeIPushMessageHandler = adapter;
				adapter.showDrawable = false;
				listView.setDividerHeight(context.getResources().getDimensionPixelOffset(resId_dimen_list_view_divider_height));
				break;
			case 1:
				String dateRangeQuoteboard = getCurrentDateRange();
				adapter = new QuoteboardListViewAdapter(cleanList, context, dateRangeQuoteboard);
				listView.setAdapter(adapter);
				listView.setDividerHeight(0);
				listView.setSelector(resId_color_black);
				activeIPushMessageHandler = adapter;
				break;
			case 2:
				String dateRangeChart = getCurrentDateRange();
				adapter = new ChartListViewAdapter(cleanList, dateRangeChart, context, MarketActivity.chartStyleIsChanged);
				listView.setAdapter(adapter);
				listView.setDividerHeight(0);
				activeIPushMessageHandler = adapter;
				break;
			case 3:
				final String dateRangePerformance = getCurrentDateRange();
				// The view's symbolsList is sorted by performance over the current range before
				// the adapter is built over cleanList.
				symbolsList.sortListByPerformance(dateRangePerformance);
				adapter = new PerformanceViewAdapter(cleanList, dateRangePerformance, context);
				listView.setAdapter(adapter);
				listView.setDividerHeight(0);
				activeIPushMessageHandler = adapter;
				break;
			case 4:
				adapter = new TimeDateLastViewAdapter(cleanList, context, mNameTickerViewKey);
				listView.setAdapter(adapter);
				activeIPushMessageHandler = adapter;
				adapter.showDrawable = false;
				listView.setDividerHeight(context.getResources().getDimensionPixelOffset(resId_dimen_list_view_divider_height));
				break;
			case 5:
				adapter = new VolumeLastListViewAdapter(cleanList, context, mNameTickerViewKey);
				listView.setAdapter(adapter);
				activeIPushMessageHandler = adapter;
				adapter.showDrawable = false;
				listView.setDividerHeight(context.getResources().getDimensionPixelOffset(resId_dimen_list_view_divider_height));
				break;
			case 6:
				adapter = new BidAskHighLowViewAdapter(cleanList, context, mNameTickerViewKey);
				listView.setAdapter(adapter);
				activeIPushMessageHandler = adapter;
				adapter.showDrawable = false;
				listView.setDividerHeight(context.getResources().getDimensionPixelOffset(resId_dimen_list_view_divider_height));
				break;
			case 9:
				adapter = new LargeFontViewAdapter(context, cleanList, mNameTickerViewKey);
				listView.setAdapter(adapter);
				activeIPushMessageHandler = adapter;
				break;
			case 10:
				adapter = new ExtraLargeFontViewAdapter(context, cleanList, mNameTickerViewKey);
				listView.setAdapter(adapter);
				activeIPushMessageHandler = adapter;
				break;
			// The local adapter stays null in this case. The setPricePageHolder call below and the
			// later notifyDataSetChanged therefore do not reach it;
			// sortForLastChangeBuyingRateName fills it and puts it on the list.
			case 7:
				activePortfolioViewAdapter = new PortfolioViewAdapter(resId_layout_limits_list_element, mHolder, getNameOrTicker());
				sortForLastChangeBuyingRateName(activePortfolioViewAdapter);
				activeIPushMessageHandler = activePortfolioViewAdapter;

				listView.setDividerHeight(context.getResources().getDimensionPixelOffset(resId_dimen_list_view_divider_height));
				break;
			case 13:
				adapter = new IsinLastListViewAdapter(cleanList, context, mNameTickerViewKey);
				listView.setAdapter(adapter);
				activeIPushMessageHandler = adapter;
				adapter.showDrawable = false;
				listView.setDividerHeight(context.getResources().getDimensionPixelOffset(resId_dimen_list_view_divider_height));
				break;
			// Other numbers, such as 8, 11 or 12, leave the adapter null and do not replace the
			// list's current adapter.
			default:
				break;
			}
			if (adapter != null) {
				adapter.setPricePageHolder(mHolder);
			}
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
					// fix for the separators here
					Symbol symbol = symbolsList.getVisibleSymbolAt(position); // default value, overridden in the switch if needed
					switch (getSelectedViewType()) {
					case 0:
						symbol = cleanList.getVisibleSymbolWithoutSeparatorsAt(position);
						break;
					case 2:
						break;
					case 3:
						symbol = cleanList.getVisibleSymbolSortedByPerformaceAt(position);
						break;
					case 1:
						break;
					case 4:
						symbol = cleanList.getVisibleSymbolWithoutSeparatorsAt(position);
						break;
					case 5:
						symbol = cleanList.getVisibleSymbolWithoutSeparatorsAt(position);
						break;
					case 6:
						symbol = cleanList.getVisibleSymbolWithoutSeparatorsAt(position);
						break;
					case 9:
					case 10:
					case 13:
						symbol = cleanList.getVisibleSymbolWithoutSeparatorsAt(position);
						break;
					case 7:
						break;
					default:
						break;
					}
					// Without a market fragment the click is ignored. Layout 3 reports the symbol
					// through the performance-sorted variant of the callback.
					if (mMarketFragment != null) {
						if (getSelectedViewType() == 3) {
							mMarketFragment.symbolSelectedSortedByPerformance(symbol, symbolsList);
						} else {
							mMarketFragment.symbolSelected(symbol, symbolsList);
						}
					}
				}
			});
			// A view can have only one parent, and addView on a view that is still attached throws
			// IllegalStateException, so the list container is detached first.
			if (marketViewListView.getParent() != null) {
				ViewGroup marketListParent = (ViewGroup) marketViewListView.getParent();
				marketListParent.removeView(marketViewListView);
			}
			LinearLayout.LayoutParams cellViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			this.addView(marketViewListView, cellViewParams);

			if (getSelectedViewType() == 7) {
				// The listener removes itself on its first call, so the popup check runs at most
				// once per rebuild and not on every later relayout.
				listView.addOnLayoutChangeListener(new OnLayoutChangeListener() {

					@Override
					public void onLayoutChange(View changedView, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
						listView.removeOnLayoutChangeListener(this);
						layoutLoaded = true;
						boolean doNotShowAgain = TTPreferenceManager.getPreferences(mHolder.getActivity()).getBoolean(PORTFOLIO_BUY_SELL_POPUP_KEY, false);
						boolean isOldUser = Util.isOldApplicationUser(mHolder.getActivity().getApplicationContext());
						// The popup is shown only to users who have not dismissed it before and
						// who are not flagged as old users; showPopupDialog repeats both checks.
						if (!doNotShowAgain && !isOldUser) {
							showPopupDialog();
						}
					}
				});
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

	}

	/**
	 * Static and shared by every instance. showPopup sets it, and it must be true together with
	 * layoutLoaded before the popup can appear.
	 */
	public static boolean topDialogClosed = false;

	/**
	 * Finds the buy/sell image in the first row and anchors a popup on it, then records the
	 * preference so the popup will not appear again. It returns silently when the list is empty or
	 * a flag is false. It assumes the row's root is a RelativeLayout whose first child is a
	 * LinearLayout holding the image at index 3; if the row is built differently, the casts fail.
	 */
	public void showPopupDialog() {
		boolean doNotShowAgain = TTPreferenceManager.getPreferences(mHolder.getActivity()).getBoolean(PORTFOLIO_BUY_SELL_POPUP_KEY, false);
		boolean isOldUser = Util.isOldApplicationUser(mHolder.getActivity().getApplicationContext());
		if (!doNotShowAgain && !isOldUser) {
			if (listView.getCount() == 0) {
				return;
			}
			if (topDialogClosed && layoutLoaded) {

				// If row 0 is scrolled out of view, this builds a new row from the adapter instead
				// of returning the visible one.
				View tmpView = getViewByPosition(0, listView);
				if (tmpView != null) {
					RelativeLayout topLayout = (RelativeLayout) tmpView;
					if (topLayout.getChildAt(0) != null) {
						LinearLayout linear = (LinearLayout) topLayout.getChildAt(0);
						if (linear.getChildAt(3) != null) {
							ImageView sellBuyView = (ImageView) linear.getChildAt(3);
							String text = getResources().getString(R.string.portfolio_buy_sell_popup_text);

							int[] locationPx = new int[2];
							sellBuyView.getLocationInWindow(locationPx);
							int[] loc = new int[2];
							sellBuyView.getLocationOnScreen(loc);

							int statusHeight = Util.getStatusBarHeight(mHolder.getActivity().getApplicationContext());

							Integer centerX = Integer.valueOf(loc[0]);
							// The Y anchor is moved up by the status bar height, for example
							// screen y 300 with a 72 px status bar gives 228.
							Integer centerY = Integer.valueOf(loc[1] - statusHeight);

							int widthF = sellBuyView.getWidth();
							int heightF = sellBuyView.getHeight();

							Integer width = Integer.valueOf(widthF);
							Integer height = Integer.valueOf(heightF);

							// The popup is told to place itself below and to the right of the
							// anchor rectangle given by position, width and height.
							PopupDialog pd = PopupDialog.newInstance(mHolder.getActivity(), "portfoliobuyselldialog", "bottom", "right", text,
									centerX, centerY, width, height, null, null);
							pd.show(mHolder.getActivity().getSupportFragmentManager(), "tag");
							// The flag is stored and committed right after show, so a popup that
							// has been shown once is never shown again, even if the user never
							// interacts with it.
							TTPreferenceManager.getPreferences(mHolder.getActivity()).putBoolean(PORTFOLIO_BUY_SELL_POPUP_KEY, true);
							TTPreferenceManager.getPreferences(mHolder.getActivity()).commit();
						}
					}
				}

			}
		}
	}

	/**
	 * Passing false blocks the popup until a later call passes true; passing true also tries to
	 * show it at once.
	 */
	public void showPopup(boolean show1stPopup) {
		PortfolioView.topDialogClosed = show1stPopup;
		showPopupDialog();
	}

	/**
	 * Left empty, so this view never inserts or removes separators itself.
	 */
	@Override
	protected void checkSeparators(boolean useSeparators) {
	}

	public View getViewByPosition(int pos, ListView listView) {
		// Returns the attached child when pos is on screen, otherwise a newly built row. Example:
		// first visible 5 with 4 children gives last 8; pos 6 maps to child 1, while pos 0 is
		// built by adapter.getView(0, null, listView).
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	@Override
	public int getSelectedViewType() {
		// Recomputed on every call from the static table, which overwrites the field. A value
		// written straight to selectedViewType therefore only survives if it was also stored
		// through setSelectedViewType.
		if (portfolio != null && storedPfViewTypes.get(portfolio.id) != null) {
			selectedViewType = storedPfViewTypes.get(portfolio.id).intValue();
		} else {
			selectedViewType = 7;
		}

		return selectedViewType;
	}

	@Override
	public int getPageTypeForSorting() {
		// A numeric portfolio id becomes the sorting key, for example "42" gives 42. A missing
		// portfolio, or an id that parseInt rejects (including null), falls back to getPageType(),
		// which is 12.
		if (portfolio == null) {
			return getPageType();
		} else {
			int pageType = 0;
			try {
				pageType = Integer.parseInt(portfolio.id);
			} catch (Exception e) {
				return getPageType();
			}
			return pageType;
		}
	}

	/**
	 * portfolio must be non-null, and Hashtable throws NullPointerException for a null key, so
	 * portfolio.id must be set as well.
	 */
	public void setSelectedViewType(int selectedViewType) {
		this.selectedViewType = selectedViewType;
		storedPfViewTypes.put(portfolio.id, Integer.valueOf(selectedViewType));
	}

	@Override
	public int getPageType() {
		// Fixed page type for every portfolio view; getPageTypeForSorting uses it as a fallback.
		return 12;
	}

	public void onStornoPositions(PortfolioPosition pp) {
		// Does nothing until a layout 7 build or re-sort has created an adapter.
		if (activePortfolioViewAdapter != null && activePortfolioViewAdapter instanceof PortfolioViewAdapter) {
			activePortfolioViewAdapter.onStorno(0, pp);
		}
	}

	/**
	 * Sorts the given list according to the active sort column and counter
	 */
	private void checkSymbolsListSort(SymbolsList cleanList) {
		// sorted picks the column: 1 is name (key 1), 3 is ticker (key 4) and 2 is the first data
		// column (key 2). Each counter cycles 0, 1, 2: 0 re-sorts by key 0 with the no-sort icon,
		// 1 sorts ascending and 2 sorts descending. The first column's arrow icons are the reverse
		// of the name and ticker ones.
		try {
			if (sorted == 1) {
				if (sortByNameCounter == 0) {
					listHeaderNameSortImageView.setImageResource(resId_drawable_no_sort);
					cleanList.sortBy(0, true);
				}
				if (sortByNameCounter == 1) {
					listHeaderNameSortImageView.setImageResource(resId_drawable_sort_arrow_down);
					cleanList.sortBy(1, true);
				}
				if (sortByNameCounter == 2) {
					listHeaderNameSortImageView.setImageResource(resId_drawable_sort_arrow_up);
					cleanList.sortBy(1, false);
				}
			}
			if (sorted == 3) {
				if (sortByTickerCounter == 0) {
					listHeaderNameSortImageView.setImageResource(resId_drawable_no_sort);
					cleanList.sortBy(0, true);
				}
				if (sortByTickerCounter == 1) {
					listHeaderNameSortImageView.setImageResource(resId_drawable_sort_arrow_down);
					cleanList.sortBy(4, true);
				}
				if (sortByTickerCounter == 2) {
					listHeaderNameSortImageView.setImageResource(resId_drawable_sort_arrow_up);
					cleanList.sortBy(4, false);
				}

			}
			if (sorted == 2) {
				if (sortByChangeCounter == 0) {
					listHeaderFirstColumnSortImageView.setImageResource(resId_drawable_no_sort);
					cleanList.sortBy(0, true);
				}
				if (sortByChangeCounter == 1) {
					listHeaderFirstColumnSortImageView.setImageResource(resId_drawable_sort_arrow_up);
					cleanList.sortBy(2, true);
				}
				if (sortByChangeCounter == 2) {
					listHeaderFirstColumnSortImageView.setImageResource(resId_drawable_sort_arrow_down);
					cleanList.sortBy(2, false);
				}

			}
		} catch (Exception e) {
			// Any exception, for example a header that set no sort image view, is passed to
			// TTHandledException.action and swallowed, so the list keeps whatever order was
			// reached.
			TTHandledException.action(getClass().getName() + " checkSymbolsListSort ", e);
		}
	}

	/**
	 * Returns the stored name-or-ticker sorting setting for this portfolio
	 */
	private boolean getNameOrTicker() {
		// The stored choice is read with the portfolio-specific sorting key and 0 as the third
		// argument.
		return SortingUtil.getSortingTypeNameOrTicker(context, getPageTypeForSorting(), 0);
	}

	/**
	 * Sort the symbols list depending on the activated sort button
	 */
	@Override
	public void sortByName(boolean swapOrder) {
		// Outside layout 7 the base class does the sorting. With swapOrder the counter advances
		// and wraps, for example 2 becomes 3 % 3 = 0, and the name column is recorded as the
		// active choice.
		if (getSelectedViewType() != 7) {
			super.sortByName(swapOrder);
			return;
		}
		if (swapOrder) {
			sortByNameCounter++;
			sortByNameCounter = sortByNameCounter % 3;
			NameTickerUtil.setNameOrTicker(context, getPageTypeForSorting(), Symbol.NAME);
		}
		// No sort
		if (sortByNameCounter % 3 == 0) {
			// The sorting type codes 10, 11 and 12 mean none, ascending and descending for name,
			// and they are stored under this portfolio's sorting key.
			SortingUtil.setSortingType(context.getApplicationContext(), getPageTypeForSorting(), 10);
		}
		// Ascending
		if (sortByNameCounter % 3 == 1) {
			SortingUtil.setSortingType(context.getApplicationContext(), getPageTypeForSorting(), 11);
			ImageView sortButtonImageView = (ImageView) findViewById(resId_id_sortName);
			sortButtonImageView.setImageResource(resId_drawable_sort_arrow_down);
		}
		// Descending
		if (sortByNameCounter % 3 == 2) {
			SortingUtil.setSortingType(context.getApplicationContext(), getPageTypeForSorting(), 12);
			ImageView sortButtonImageView = (ImageView) findViewById(resId_id_sortName);
			sortButtonImageView.setImageResource(resId_drawable_sort_arrow_up);
		}

		// A new adapter is built for every sort, because the fill step only adds rows; reusing the
		// old adapter would duplicate the positions. The fill step also sets the new adapter on
		// the list.
		activePortfolioViewAdapter = new PortfolioViewAdapter(resId_layout_limits_list_element, mHolder, getNameOrTicker());
		PortfolioViewAdapter adapter = activePortfolioViewAdapter;
		sortForLastChangeBuyingRateName(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sort the symbols list depending on the activated sort button
	 */
	@Override
	public void sortByTicker(boolean swapOrder) {
		// Mirrors sortByName for the ticker counter, and records the ticker column as the active
		// choice.
		if (getSelectedViewType() != 7) {
			super.sortByTicker(swapOrder);
			return;
		}
		if (swapOrder) {
			sortByTickerCounter++;
			sortByTickerCounter = sortByTickerCounter % 3;
			NameTickerUtil.setNameOrTicker(context, getPageTypeForSorting(), Symbol.TICKER);
		}
		// No sort
		if (sortByTickerCounter % 3 == 0) {
			// Codes 20, 21 and 22 mean none, ascending and descending for ticker, under the same
			// sorting key.
			SortingUtil.setSortingType(context.getApplicationContext(), getPageTypeForSorting(), 20);
		}
		// Ascending
		if (sortByTickerCounter % 3 == 1) {
			ImageView sortButtonImageView = (ImageView) findViewById(resId_id_sortName);
			sortButtonImageView.setImageResource(resId_drawable_sort_arrow_down);
			SortingUtil.setSortingType(context.getApplicationContext(), getPageTypeForSorting(), 21);
		}
		// Descending
		if (sortByTickerCounter % 3 == 2) {
			ImageView sortButtonImageView = (ImageView) findViewById(resId_id_sortName);
			sortButtonImageView.setImageResource(resId_drawable_sort_arrow_up);
			SortingUtil.setSortingType(context.getApplicationContext(), getPageTypeForSorting(), 22);
		}

		// A new adapter is built here too, and sortForLastChangeBuyingRateTicker installs it on
		// the list.
		activePortfolioViewAdapter = new PortfolioViewAdapter(resId_layout_limits_list_element, mHolder, getNameOrTicker());
		PortfolioViewAdapter adapter = activePortfolioViewAdapter;

		sortForLastChangeBuyingRateTicker(adapter);
		adapter.notifyDataSetChanged();
	}

	/*
	 * Fills the given adapter with the current portfolio's positions ordered by the name sort state and sets it on the list.
	 */
	private void sortForLastChangeBuyingRateName(PortfolioViewAdapter adapter) {

		// Positions are turned into symbols so that SymbolsList can sort them. A position without
		// a symbol gets a placeholder that carries only its name, so it can still be sorted and
		// matched.
		SymbolsList sortedList = new SymbolsList("PortfolioSymbolsList");
		Portfolio pf = null;

		if (mHolder != null) {
			pf = mHolder.getCurrentPortfolio();

		}
		if (pf == null) {
			// Without a current portfolio the adapter stays empty and is never set on the list, so
			// the previous rows remain.
			return;
		}
		for (PortfolioPosition position : pf.getPositions()) {
			if (position.symbol == null) {
				Symbol symbol = new Symbol();
				symbol.setName(position.name);
				sortedList.addSymbol(symbol);

			} else {
				sortedList.addSymbol(position.symbol);
			}
		}

		// No sort
		if (sortByNameCounter % 3 == 0) {
			 ((ImageView) findViewById(resId_id_sortName)).setImageResource(resId_drawable_no_sort);
			// Counter 0 re-sorts by key 0 and shows the no-sort icon; 1 and 2 sort by name,
			// ascending and descending.
			sortedList.sortBy(0, true);
		}
		// Ascending
		if (sortByNameCounter % 3 == 1) {
			 ((ImageView) findViewById(resId_id_sortName)).setImageResource(resId_drawable_sort_arrow_down);
			sortedList.sortBy(1, true);
		}
		// Descending
		if (sortByNameCounter % 3 == 2) {
			 ((ImageView) findViewById(resId_id_sortName)).setImageResource(resId_drawable_sort_arrow_up);
			sortedList.sortBy(1, false);
		}

		// Rebuilds position order from the sorted symbols. Positions with a symbol match by id and
		// the others match by name, both ignoring case. Example: positions B (id x2) and A (id x1)
		// sorted ascending give [A, B], so A is added first.
		for (int ind = 0; ind < sortedList.getSymbolsCount(); ind++) {
			for (PortfolioPosition pp : pf.getPositions()) {
				if (pp.symbol != null) {
					if (pp.symbol.id.equalsIgnoreCase(sortedList.getSymbolAt(ind).id)) {
						adapter.add(pp);
					}
				} else {// Not subscribed pp portfolio position which has set only name property
					if (pp.name.equalsIgnoreCase(sortedList.getSymbolAt(ind).getName())) {
						adapter.add(pp);
					}
				}
			}
		}

		// The adapter is set only after it has been filled, so the list's first layout already
		// shows all rows.
		listView.setAdapter(adapter);
	}

	/*
	 * Fills the given adapter with the current portfolio's positions ordered by the ticker sort state and sets it on the list.
	 */
	private void sortForLastChangeBuyingRateTicker(PortfolioViewAdapter adapter) {

		// Same steps as the name variant, but it uses the ticker counter and sort key 4.
		SymbolsList sortedList = new SymbolsList("PortfolioSymbolsList");
		Portfolio pfTick = null;

		if (mHolder != null) {
			pfTick = mHolder.getCurrentPortfolio();

		}
		if (pfTick == null) {
			return;
		}
		for (PortfolioPosition pp : pfTick.getPositions()) {
			if (pp.symbol == null) {
				Symbol symbol = new Symbol();
				symbol.setName(pp.name);
				sortedList.addSymbol(symbol);
			} else {
				sortedList.addSymbol(pp.symbol);
			}
		}

		// No sort
		if (sortByTickerCounter % 3 == 0) {
			((ImageView) findViewById(resId_id_sortName)).setImageResource(resId_drawable_no_sort);
			// Counter 0 re-sorts by key 0; 1 and 2 sort by ticker, ascending and descending.
			sortedList.sortBy(0, true);
		}
		// Ascending
		if (sortByTickerCounter % 3 == 1) {
			((ImageView) findViewById(resId_id_sortName)).setImageResource(resId_drawable_sort_arrow_down);
			sortedList.sortBy(4, true);
		}
		// Descending
		if (sortByTickerCounter % 3 == 2) {
			((ImageView) findViewById(resId_id_sortName)).setImageResource(resId_drawable_sort_arrow_up);
			sortedList.sortBy(4, false);
		}

		// Maps the sorted symbols back to positions exactly as the name variant does, matching by
		// id or by placeholder name.
		for (int ind = 0; ind < sortedList.getSymbolsCount(); ind++) {
			for (PortfolioPosition pp : pfTick.getPositions()) {
				if (pp.symbol != null) {
					if (pp.symbol.id.equalsIgnoreCase(sortedList.getSymbolAt(ind).id)) {
						adapter.add(pp);
					}
				} else {// Not subscribed pp portfolio position which has set only name property
					if (pp.name.equalsIgnoreCase(sortedList.getSymbolAt(ind).getName())) {
						adapter.add(pp);
					}
				}
			}
		}

		// Installs the filled adapter, which replaces any earlier one on the list.
		listView.setAdapter(adapter);
	}

	@Override
	public void addListHeaderLine(int col) {
		// The layout and range are read once, so every branch uses the same values.
		final int viewType = getSelectedViewType();
		final String dateRange = getCurrentDateRange();
		// Writes the stored name-or-ticker choice back through NameTickerUtil before any header is
		// built.
		NameTickerUtil.setNameOrTicker(context, getPageTypeForSorting(), getNameOrTicker());
		// Layouts 1, 2 and 3 share a date-range header built with the current range. The others
		// use column headers and expose their sort image views to checkSymbolsListSort. Layout 7's
		// header exposes none, because its icon is looked up by id instead.
		switch (viewType) {
		case 1:
			dateRangeViewHederline = new DateRangeHeaderLine(context.getApplicationContext());
			headerLine = dateRangeViewHederline.getHeaderLine(this, null, null, dateRange, viewType);
			break;
		case 0:
			ChangeLastHeaderLine changeLast = new ChangeLastHeaderLine(this);
			headerLine = changeLast.getHeaderLine(0);
			listHeaderNameSortImageView = changeLast.getListHeaderNameSortImageView();
			listHeaderFirstColumnSortImageView = changeLast.getListHeaderFirstColumnSortImageView();
			break;
		case 2:
			dateRangeViewHederline = new DateRangeHeaderLine(context.getApplicationContext());
			headerLine = dateRangeViewHederline.getHeaderLine(this, null, null, dateRange, viewType);
			break;
		case 3:
			dateRangeViewHederline = new DateRangeHeaderLine(context.getApplicationContext());
			headerLine = dateRangeViewHederline.getHeaderLine(this, null, null, dateRange, viewType);
			break;
		case 9:
			LargeLayoutsHeaderLine largeFont = new LargeLayoutsHeaderLine(this);
			headerLine = largeFont.getHeaderLine(9);
			listHeaderNameSortImageView = largeFont.getListHeaderNameSortImageView();
			listHeaderFirstColumnSortImageView = largeFont.getListHeaderFirstColumnSortImageView();
			break;
		case 4:
			TimeDateLastHeaderLine timeDateLast = new TimeDateLastHeaderLine(this);
			headerLine = timeDateLast.getHeaderLine();
			listHeaderNameSortImageView = timeDateLast.getListHeaderNameSortImageView();
			break;
		case 5:
			VolumeLastHeaderLine volumeLast = new VolumeLastHeaderLine(this);
			headerLine = volumeLast.getHeaderLine();
			listHeaderNameSortImageView = volumeLast.getListHeaderNameSortImageView();
			break;
		case 6:
			BidAskHighLowHeaderLine bidAskHighLow = new BidAskHighLowHeaderLine(this);
			headerLine = bidAskHighLow.getHeaderLine();
			listHeaderNameSortImageView = bidAskHighLow.getListHeaderNameSortImageView();
			break;
		case 10:
			LargeLayoutsHeaderLine extraLargeFont = new LargeLayoutsHeaderLine(this);
			headerLine = extraLargeFont.getHeaderLine(10);
			listHeaderNameSortImageView = extraLargeFont.getListHeaderNameSortImageView();
			listHeaderFirstColumnSortImageView = extraLargeFont.getListHeaderFirstColumnSortImageView();
			break;
		case 7:
			LastChangeBuyingRateHeaderLine lastChangeBuyingRate = new LastChangeBuyingRateHeaderLine(this);
			headerLine = lastChangeBuyingRate.getHeaderLine();
			break;
		case 13:
			IsinLastHeaderLine isinLastHeaderLine = new IsinLastHeaderLine(this);
			headerLine = isinLastHeaderLine.getHeaderLine(13);
			listHeaderNameSortImageView = isinLastHeaderLine.getListHeaderNameSortImageView();
			break;
		default:
			break;
		}
		LinearLayout.LayoutParams headerLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The header and its underline are added together, and only when a header exists.
		if (headerLine != null) {
			this.addView(headerLine, headerLineParams);
			LinearLayout.LayoutParams headerLineUnderlineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Inflated without a parent; the layout params passed to addView below decide its
			// size.
			LinearLayout headerLineUnderline = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resId_market_headline_divider, null);
			this.addView(headerLineUnderline, headerLineUnderlineParams);
		}

	}

	@Override
	public void onRefresh() {
		// mHolder must be non-null; the refresh is handed to the holder together with the refresh
		// layout.
		mHolder.onRefresh(refreshLayout);
	}

}
