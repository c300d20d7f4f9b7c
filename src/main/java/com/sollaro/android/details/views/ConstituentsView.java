/*
 * Shows the constituents of the details fragment's current symbol as a MarketView list of page
 * type 9, and for logged-in pro web users lets the list be ranked by screener figures.
 * fetchSymbolGroup snapshots the sort state and starts a BackgroundSymbolGroupFetcherAsyncTask.
 * dataFetched takes a fetched list, installs it, replays the saved sort and, for data not from the
 * cache or from updateSymbols, starts a screener fetch. updateSymbols merges screener figures into
 * the listed symbols and feeds the result back through dataFetched under UPDATED_CONSTITUENTS,
 * which does not start another screener fetch. The ranking dialog, its handler and
 * sortScreenerSymbols share the static currentRankingCriteria, so every instance sees one ranking.
 */
package com.sollaro.android.details.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.details.adapters.ScreenerInConstituentsViewAdapter;
import com.sollaro.android.details.datafetching.BackgroundScreenerInConstituentsAsyncTask;
import com.sollaro.android.details.datafetching.BackgroundSymbolGroupFetcherAsyncTask;
import com.sollaro.android.market.views.MarketView;
import com.sollaro.android.model.Financials;
import com.sollaro.android.model.Quote;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.screener.ScreenerConstants;
import com.sollaro.android.util.DateRangeChanger;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ConstituentsView extends MarketView {
    /**
     * Source value for data coming from updateSymbols; dataFetched skips the screener fetch for it
     * and only then may re-sort by ranking.
     */
    public static final int UPDATED_CONSTITUENTS = 999; // 4 ProWeb Screener
    /**
     * Static, so the chosen ranking is shared by all instances and outlives any one view.
     */
    public static ScreenerConstants.Rankings currentRankingCriteria = ScreenerConstants.Rankings.marketcapTotal;
    public static int SELECTED_SYMBOLS_GROUP = 0;
    /**
     * Sort state captured by fetchSymbolGroup before a fetch and replayed in dataFetched once the
     * new list is in place.
     */
    public int oldSortingType = 0;
    public int oldSortByNameCounter = 0;
    public int oldSortByChangeCounter = 0;
    /**
     * Static and filled by every constructor; being a set, repeated fills leave it at the same 15
     * values.
     */
    public static Set<Integer> screenerInConstituentsSortOrders = new HashSet<>();
    public SymbolDetailsFragment mFragment;
    /**
     * Id of the symbol this view was built for; dataFetched drops results once the fragment's
     * current symbol has another id.
     */
    private final String symbolID;
    private BackgroundSymbolGroupFetcherAsyncTask backgroundSymbolGroupFetcherAsyncTask;
    private String[] rankingsStringArray;
    private final Vector<ScreenerConstants.Rankings> rankings = new Vector<>();
    DialogInterface.OnClickListener onChooseRankingClickHandler;

    public ConstituentsView(SymbolDetailsFragment detailsFragment, SymbolsList constituents) {
        super(detailsFragment, constituents, 9);
        symbolID = detailsFragment.currentSymbol.id;
        mFragment = detailsFragment;
        // Fills the shared sort-key set, requests the symbol group from the cache, then prepares
        // the ranking labels and the dialog handler that setRankingOnClickListener later uses.
        fillScreenerInConstituentsSortOrders();
        fetchSymbolGroup(HttpsDataServer.REQUEST_TYPE__CACHE);
        setRankings();
        setRankingsHandler();
    }

    /**
     * Holds every sort key sortScreenerSymbols passes to sortBy, plus 8.
     */
    private void fillScreenerInConstituentsSortOrders() {
        screenerInConstituentsSortOrders.add(9);
        screenerInConstituentsSortOrders.add(8);
        screenerInConstituentsSortOrders.add(10);
        screenerInConstituentsSortOrders.add(11);
        screenerInConstituentsSortOrders.add(12);
        screenerInConstituentsSortOrders.add(13);
        screenerInConstituentsSortOrders.add(14);
        screenerInConstituentsSortOrders.add(15);
        screenerInConstituentsSortOrders.add(16);
        screenerInConstituentsSortOrders.add(17);
        screenerInConstituentsSortOrders.add(18);
        screenerInConstituentsSortOrders.add(19);
        screenerInConstituentsSortOrders.add(20);
        screenerInConstituentsSortOrders.add(6);
        screenerInConstituentsSortOrders.add(2);
    }

    @Override
    public int getPageTypeForSorting() {
        return getPageType();
    }

    @Override
    public int getSelectedViewType() {
        // A negative value means not yet set; it is initialised lazily to this page's type 9 on
        // first read.
        if (selectedViewType < 0) {
            initSelectedViewType(9);
        }
        return selectedViewType;
    }

    @Override
    public String getPreferencesTag() {
        return "";
    }

    @Override
    protected void checkSeparators(boolean preferSorting) {
    }

    @Override
    public String getAllPreferencesTag() {
        return "";
    }

    public void fetchSymbolGroup(String requestType) {
        // The spinner is shown only when the constituents page is the one on screen.
        if (((SymbolDetailsFragment) mMarketFragment).currentPage == SymbolDetailsFragment.DetailsPageType.CONSTITUENTS) {
            ((SymbolDetailsFragment) mMarketFragment).addProgressBar();
        }

        // The snapshot is taken before the activity check, so it is updated even when no fetch
        // starts.
        oldSortingType = sorted;
        oldSortByNameCounter = sortByNameCounter;
        oldSortByChangeCounter = sortByChangeCounter;

        if (mMarketFragment.getActivity() == null) {
            return;
        }

        // Cancelling the previous fetch leaves only the newest task running.
        if (null != backgroundSymbolGroupFetcherAsyncTask) {
            backgroundSymbolGroupFetcherAsyncTask.cancel(true);
        }

        backgroundSymbolGroupFetcherAsyncTask = new BackgroundSymbolGroupFetcherAsyncTask((SymbolDetailsFragment) mMarketFragment, requestType);

        // Cache requests use execute, any other request type executeParallel.
        if (requestType.equals(HttpsDataServer.REQUEST_TYPE__CACHE))
            backgroundSymbolGroupFetcherAsyncTask.execute();
        else
            backgroundSymbolGroupFetcherAsyncTask.executeParallel(new Void[0]);
    }

    public void dataFetched(SymbolsList constituents, int source) {
        try {
            // Runs on every call, before the stale-symbol check; a failure here is reported and
            // does not stop the rest.
            TTActivity activity = (TTActivity) mFragment.getActivity();

            if (activity != null) {
                ((TTActivity) mFragment.getActivity()).showTokenExpiredDialog();
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " dataFetched", e);
        }

        // Ignores the result once the fragment's current symbol is no longer the one this view was
        // built for.
        if (!((SymbolDetailsFragment) mMarketFragment).currentSymbol.id.equals(symbolID)) {
            return;
        }

        ((SymbolDetailsFragment) mMarketFragment).constituentsFetched = true;

        // A null list is replaced with an empty one so symbolsList and currentSymbol.constituents
        // never become null here.
        if (constituents == null) {
            constituents = new SymbolsList("ConstituentsSymbolsList");
        }

        ((SymbolDetailsFragment) mMarketFragment).currentSymbol.constituents = constituents;
        symbolsList = constituents;
        dataReceived(source);

        // The counter is set one below the saved value before re-sorting, e.g. a saved counter of
        // 2 is set to 1 and sortByName then runs; a saved counter of 0 skips the re-sort.
        if (oldSortingType == 1) {
            if (oldSortByNameCounter != 0) {
                sortByNameCounter = oldSortByNameCounter - 1;
                sortByName();
            }
        }

        // The else belongs to this change-sort check, so push starts for server data only when the
        // saved sort type is not 2.
        if (oldSortingType == 2) {
            if (oldSortByChangeCounter != 0) {
                sortByChangeCounter = oldSortByChangeCounter - 1;
                sortByChange();
            }
        } else if (source == HttpResponse.FROM_SERVER) {
            ((SymbolDetailsFragment) mMarketFragment).startPush();
        }

        if (((SymbolDetailsFragment) mMarketFragment).currentPage == SymbolDetailsFragment.DetailsPageType.CONSTITUENTS) {
            ((SymbolDetailsFragment) mMarketFragment).removeProgressBar();
        }

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        // updateSymbols calls dataFetched with UPDATED_CONSTITUENTS, so this check keeps that call
        // from starting another screener fetch; cache data does not start one either.
        if (source != UPDATED_CONSTITUENTS && source != HttpResponse.FROM_CACHE) {
            fetchDataForScreenerView();
        }
        // The ranking sort is reapplied only for merged screener data, in view type 12, for a
        // logged-in pro web user.
        if (source == UPDATED_CONSTITUENTS && GlobalSettings.isProwebUserLoggedIn() && selectedViewType == 12) {
            sortScreenerSymbols();
        }
    }

    @Override
    public String getPagerControlName() {
        return context.getString(R.string.tt_pricepage);
    }

    @Override
    public String toString() {
        return "Constituents, " + symbolsList.getSymbolsCount();
    }

    @Override
    public SymbolDetailsFragment.DetailsPageType getPageID() {
        return SymbolDetailsFragment.DetailsPageType.CONSTITUENTS;
    }

    @Override
    protected String getDateRange() {
        return DateRangeChanger.getCurrentDateRangeForConstituents(context);
    }

    @Override
    protected String getCurrentDateRange() {
        return DateRangeChanger.getCurrentDateRangeForConstituents(context);
    }

    @Override
    protected String getCurrentDateRange(int heatMapViewType) {
        // The view type argument is ignored; all three date-range getters return the single
        // constituents range.
        return DateRangeChanger.getCurrentDateRangeForConstituents(context);
    }

    @Override
    public void changeTheDateRange() {
        super.changeTheDateRange();
    }

    @Override
    public View.OnClickListener getBiggerPeriodListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes 0 here and 1 in the smaller-period listener; the view is updated only
                // when the call returns true.
                if (DateRangeChanger.changeDateRangeForConstituents(0, context, selectedViewType)) {
                    changeTheDateRange();
                }
            }
        };
    }

    @Override
    public void addListHeaderLine(int heatMapViewType) {
        super.addListHeaderLine(heatMapViewType);
        int selectedViewType = getSelectedViewType();
        // For view type 3 a range of "max" is stepped with the same argument as the smaller-period
        // listener whenever the header is rebuilt.
        if (selectedViewType == 3 && getCurrentDateRange(heatMapViewType).equals("max")) {
            if (DateRangeChanger.changeDateRangeForConstituents(1, context, selectedViewType)) {
                changeTheDateRange();
            }
        }
    }

    @Override
    public View.OnClickListener getSmallerPeriodListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DateRangeChanger.changeDateRangeForConstituents(1, context, selectedViewType)) {
                    changeTheDateRange();
                }
            }
        };
    }

    @Override
    public void onRefresh() {
        // Refresh is handled by the fragment, which receives the refresh layout so it can be
        // stopped later.
        mFragment.onRefresh(refreshLayout);
    }

    private void fetchDataForScreenerView() {
        BackgroundScreenerInConstituentsAsyncTask backgroundScreenerInConstituentsAsyncTask = new BackgroundScreenerInConstituentsAsyncTask(this);
        backgroundScreenerInConstituentsAsyncTask.executeParallel(new Void[0]);
    }

    public void updateSymbols(Vector<Symbol> symbols) {
        // Null input leaves the list untouched and skips dataFetched.
        if (symbols == null) return;

        Vector<Symbol> updatedSymbolsNotNull = new Vector<>();
        // Indexes the fresh symbols by id; with duplicate ids the last one wins.
        Map<String, Symbol> newSymbolsMap = new HashMap<>();
        Symbol oldSymbolFromSymbolList;
        Symbol newSymbol;
        for (Symbol symbol : symbols) {
            newSymbolsMap.put(symbol.id, symbol);
        }

        Vector<Symbol> essentialSymbolsVector = symbolsList.getSymbolsList();
        // Walks the current list in its own order, copying fresh figures into the existing
        // objects; symbols absent from the input are dropped, e.g. current A, B, C with input C, A
        // yields A, C.
        for (Symbol symbol : essentialSymbolsVector) {
            oldSymbolFromSymbolList = symbol;

            if (newSymbolsMap.containsKey(oldSymbolFromSymbolList.id)) {
                newSymbol = newSymbolsMap.get(oldSymbolFromSymbolList.id);

                // Missing containers are created so the copies below cannot hit null on the old
                // side; the new symbol's financials and quote must be non-null.
                if(oldSymbolFromSymbolList.financials == null) {
                    oldSymbolFromSymbolList.financials = new Financials();
                }
                if(oldSymbolFromSymbolList.quote == null) {
                    oldSymbolFromSymbolList.quote = new Quote();
                }

                oldSymbolFromSymbolList.financials.setMarketCapTotal(newSymbol.financials.getMarketCapTotal());
                oldSymbolFromSymbolList.financials.marketCapFullValue = newSymbol.financials.marketCapFullValue;

                oldSymbolFromSymbolList.isin = newSymbol.isin;

                oldSymbolFromSymbolList.quote.changePercentFloat = newSymbol.quote.getChangePercentFloat();

                oldSymbolFromSymbolList.quote.setTotalTurnover(newSymbol.quote.getTotalTurnover());
                oldSymbolFromSymbolList.quote.totalTurnoverFullValue = newSymbol.quote.totalTurnoverFullValue;

                oldSymbolFromSymbolList.quote.setOperatingResult(newSymbol.quote.getOperatingResult());
                oldSymbolFromSymbolList.quote.operatingResultFullValue = newSymbol.quote.operatingResultFullValue;

                oldSymbolFromSymbolList.quote.setEbitda(newSymbol.quote.getEbitda());
                oldSymbolFromSymbolList.quote.ebitdaFullValue = newSymbol.quote.ebitdaFullValue;

                oldSymbolFromSymbolList.quote.setSales(newSymbol.quote.getSales());
                oldSymbolFromSymbolList.quote.salesFullValue = newSymbol.quote.salesFullValue;

                oldSymbolFromSymbolList.quote.setNetIncome(newSymbol.quote.getNetIncome());
                oldSymbolFromSymbolList.quote.netIncomeFullValue = newSymbol.quote.netIncomeFullValue;

                oldSymbolFromSymbolList.quote.setDividendYieldTTMFormatted(newSymbol.quote.getDividendYieldTTMValue());
                oldSymbolFromSymbolList.quote.dividendYieldTTMFullValue = newSymbol.quote.dividendYieldTTMFullValue;

                oldSymbolFromSymbolList.quote.setPBRatioMRQFormatted(newSymbol.quote.getPBRatioMRQ());

                oldSymbolFromSymbolList.quote.setNetMarginTTMFormated(newSymbol.quote.getNetMarginTTMValue());
                oldSymbolFromSymbolList.quote.netMarginTTMFullValue = newSymbol.quote.netMarginTTMFullValue;

                oldSymbolFromSymbolList.quote.setSharpeRatio1YFormatted(newSymbol.quote.getSharpeRatio1Y());
                oldSymbolFromSymbolList.quote.sharpeRatio1YFullValue = newSymbol.quote.sharpeRatio1YFullValue;

                oldSymbolFromSymbolList.quote.setSharpeRatio5YFormatted(newSymbol.quote.getSharpeRatio5Y());
                oldSymbolFromSymbolList.quote.sharpeRatio5YFullValue = newSymbol.quote.sharpeRatio5YFullValue;

                oldSymbolFromSymbolList.quote.setSharpeRatio10YFormatted(newSymbol.quote.getSharpeRatio10Y());
                oldSymbolFromSymbolList.quote.sharpeRatio10YFullValue = newSymbol.quote.sharpeRatio10YFullValue;

                oldSymbolFromSymbolList.quote.setPeRatioTTMFormatted(newSymbol.quote.getPERatioTTM());
                oldSymbolFromSymbolList.quote.peRatioTTMFullValue = newSymbol.quote.peRatioTTMFullValue;

                updatedSymbolsNotNull.add(oldSymbolFromSymbolList);
            }
        }

        // Replaces the list with only the matched symbols, then reruns dataFetched with the marker
        // source so it can re-sort by ranking without refetching.
        symbolsList.setSymbolsList(updatedSymbolsNotNull);

        dataFetched(symbolsList, UPDATED_CONSTITUENTS);
    }

    public void setRankings() {
        // The first 14 Rankings values are loaded once; the label array is rebuilt on every call
        // and stays index-aligned with rankings, so a dialog item id maps back through
        // rankings.get.
        if (rankings.size() == 0) {
            for (int i = 0; i < 14; ++i) {
                rankings.add(ScreenerConstants.Rankings.values()[i]);
            }
        }

        rankingsStringArray = new String[rankings.size()];
        for (int i = 0; i < rankings.size(); i++) {
            rankingsStringArray[i] = ScreenerConstants.Rankings.getRankingsArrayString(rankings.get(i), mFragment.getActivity().getApplicationContext());
        }
    }

    public void setRankingOnClickListener() {
        // Only a screener adapter gets the clickable ranking header.
        if (adapter instanceof ScreenerInConstituentsViewAdapter) {
            listHeaderFirstColumnTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the ranking column as active and dims the name and ticker headers; the
                    // BOLD and NORMAL tags record that state on the views.
                    TextView tv = (TextView) v;
                    tv.setTextColor(context.getResources().getColor(R.color.tt_white));
                    tv.setTypeface(null, Typeface.BOLD);
                    tv.setTag("BOLD");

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


                    AlertDialog.Builder builder = new AlertDialog.Builder(mFragment.getActivity(), AlertDialog.THEME_HOLO_DARK);
                    // The current ranking is pre-checked by its index in rankings; the same
                    // handler serves list items and the OK button.
                    builder.setSingleChoiceItems(rankingsStringArray, rankings.indexOf(currentRankingCriteria), onChooseRankingClickHandler).setPositiveButton(context.getString(R.string.tt_ok), onChooseRankingClickHandler);
                    builder.create();
                    builder.show();
                }
            });
        }
    }


    private void setRankingsHandler() {
        onChooseRankingClickHandler = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Item clicks pass the row index, which indexes rankings directly; picking the
                // active ranking leaves the dialog open, any other applies and dismisses it, and
                // OK only dismisses.
                if (id != DialogInterface.BUTTON_POSITIVE) {
                    ScreenerConstants.Rankings ranking = rankings.get(id);

                    if (!ranking.toString().equals(currentRankingCriteria.toString())) {
                        screenerCriteriaChanged(ranking);
                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                }
            }
        };
    }

    public void screenerCriteriaChanged(ScreenerConstants.Rankings ranking) {
        // The static criterion is updated first so sortScreenerSymbols and the header text both
        // read the new value.
        currentRankingCriteria = ranking;
        sortScreenerSymbols();
        setListHeaderFirstColumnText(currentRankingCriteria);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    public void sortScreenerSymbols() {
        // Does nothing unless a pro web user is logged in; each ranking maps to one sortBy key,
        // all with false as second argument, and a ranking with no case leaves the order as is.
        if (!GlobalSettings.isProwebUserLoggedIn()) return;
        try {
            switch (currentRankingCriteria) {
                case marketcapTotal:
                    symbolsList.sortBy(6, false);
                    break;
                case changePercent:
                    symbolsList.sortBy(2, false);
                    break;
                case totalTurnover:
                    symbolsList.sortBy(11, false);
                    break;
                case ebitda:
                    symbolsList.sortBy(12, false);
                    break;
                case operatingResult:
                    symbolsList.sortBy(13, false);
                    break;
                case sales:
                    symbolsList.sortBy(14, false);
                    break;
                case netIncome:
                    symbolsList.sortBy(15, false);
                    break;
                case dividendYieldTTM:
                    symbolsList.sortBy(16, false);
                    break;
                case PERatioTTM:
                    symbolsList.sortBy(17, false);
                    break;
                case PBRatioMRQ:
                    symbolsList.sortBy(18, false);
                    break;
                case netMarginTTM:
                    symbolsList.sortBy(19, false);
                    break;
                case sharpeRatio1Y:
                    symbolsList.sortBy(9, false);
                    break;
                case sharpeRatio5Y:
                    symbolsList.sortBy(10, false);
                    break;
                case sharpeRatio10Y:
                    symbolsList.sortBy(20, false);
                    break;
            }

            // The list view is torn down and rebuilt to show the new order, and the name column's
            // sort icon is reset to unsorted.
            removeSymbolsListView();
            addSymbolsListView();

            listHeaderNameSortImageView.setImageResource(resId_drawable_no_sort);
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " sortByChange ", e);
        }
    }

    @Override
    protected void addSymbolsListView() {
        super.addSymbolsListView();
        // A footer is added only when none is present, so rebuilds from sortScreenerSymbols do not
        // stack footers on the same list; it is not selectable.
        if (listView.getFooterViewsCount() == 0) {
            RelativeLayout footerView = (RelativeLayout) inflate(getContext(), R.layout.constituents_list_footer, null);
            listView.setFooterDividersEnabled(true);
            listView.addFooterView(footerView, null, false);
        }
    }

    @Override
    public int getPageType() {
        // The same 9 passed to the base constructor and used as the default view type.
        return 9;
    }
}
