/*
 * Shows the user's price limits as a list, fetches them in the background, and keeps the rows
 * sorted and updated by push messages. fetchLimits starts a background task that is handed the
 * hosting activity as ILimitsFragmentHolder, and its result arrives in onLimitsFetched.
 * onLimitsFetched copies the symbols into the shared symbolsList, links each Limit to its Symbol,
 * starts push and calls sortOnFetch. The sort methods reorder symbolsList, and updateLimitsView
 * then builds a new adapter in that symbol order. Sort state is a per-column click counter taken
 * modulo 3 and stored through SortingUtil; the list or visual layout choice is stored in a
 * preference.
 */
package com.sollaro.android.limits;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.datamining.ADS;
import com.sollaro.android.datamining.Action;
import com.sollaro.android.datamining.MatomoAnalytics;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.market.IMarketFragmentHolder;
import com.sollaro.android.market.MarketFragment;
import com.sollaro.android.model.Limit;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.push.PushManagerService;
import com.sollaro.android.push.PushMessageHandler;
import com.sollaro.android.ticker.footerticker.stockticker.StockTickerPushClient;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.NameTickerUtil;
import com.sollaro.android.util.SortingUtil;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.util.Util;

import java.util.ArrayList;
import java.util.Date;

/**
 * Swipe-to-refresh reaches onRefresh, which refetches the same way resumeFragment and goingOnLine
 * do.
 */
public class LimitsFragment extends MarketFragment implements
        SwipeRefreshLayout.OnRefreshListener {


    // interface to the Activity that hosts the fragment
    public interface ILimitsFragmentHolder {

        void removeLimitsProgressBar();

        void addSymbolToLimits();

        void symbolSelected(Symbol symbol, SymbolsList symbolsList);

        void onLimitsFetched(ArrayList<Limit> limits, SymbolsList symbolsList);

        void cancelCreateLimit();

    }

    private ListView listView;

    /**
     * Layout and view ids assigned in setResourceIds; each holds 0 until that override has run.
     */
    private int resIdLayoutLimits;
    private int resIdLayoutLimitsListElement;

    private int resIdFirstColumnName;
    private int resIdListViewLimits;
    private int resIdSortName;

    private int resIdLimitsAlert;
    private int resIdRelativeLayoutLimitsNameSortIcon;
    private int resIdListName;
    private int resIdListTicker;
    private int resIdChangeperc;
    private int resIdNoSort;
    private int resIdSortArrowDown;
    private int resIdSortArrowUp;
    private int resIdStringLimits;

    // saved scroll position of the list.
    private int position = 0, top = 0;

    /**
     * Rows are taken from this list. onLimitsFetched replaces it with the fetched list, and
     * updateLimitsView refills it from limitsForEditLimits before every rebuild.
     */
    private ArrayList<Limit> limits = new ArrayList<>();
    /**
     * Copy of the last non-empty fetch result. updateLimitsView clears limits and restores it from
     * here, so sorting again and again keeps every fetched entry.
     */
    private final ArrayList<Limit> limitsForEditLimits = new ArrayList<>();
    // limit selected for editing
    private Limit limit;
    /**
     * Column mode handed to each new LimitsViewAdapter, either Symbol.NAME or Symbol.TICKER.
     */
    private boolean nameOrTicker;
    /**
     * Symbols of the fetched limits. Their order after sortBy sets the row order, and the same
     * list feeds push subscriptions, navigation and analytics. onLimitsFetched refills this
     * instance rather than replacing it.
     */
    private SymbolsList symbolsList = new SymbolsList("Limits");
    /**
     * updateLimitsView replaces this with a new instance on each call; the push handler and
     * onEnabled work on whichever instance is current.
     */
    private LimitsViewAdapter limitsAdapter;

    private View headerLine;
    private View visualHeaderLine;

    /**
     * Persisted under the key activeAdapterIsVisualLimitsAdapter. Here it only switches which
     * header is shown; both modes use the same limitsAdapter.
     */
    public boolean activeAdapterIsVisualLimitsAdapter = false;

    protected SwipeRefreshLayout refreshLayout;

    /**
     * Sort state fields.
     */
    private boolean sortByName = false, sortByTicker = false;

    /**
     * Counts name-column clicks, and its value modulo 3 picks the state: 0 is original order, 1
     * ascending, 2 descending. Starting from 0, three clicks give 1, 2 and 3, which returns to
     * original order.
     */
    private int sortByNameCounter = 0;

    /**
     * On click listener for sort by name functionality.
     */
    private final View.OnClickListener sortByNameOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The flags are set before sortByName(true), which advances the counter and stores the
            // new sort type.
            sortByName = true;
            sortByTicker = false;
            sortByName(true);
        }

    };

    /**
     * Ticker counterpart of sortByNameCounter, with the same modulo-3 cycle.
     */
    private int sortByTickerCounter = 0;

    /**
     * On click listener for sort by ticker functionality.
     */
    private final View.OnClickListener sortByTickerOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            sortByName = false;
            sortByTicker = true;
            sortByTicker(true);
        }
    };

    /**
     * Name and ticker column headers.
     */
    private TextView tvName, tvTicker;

    private View optionsMenuButton;

    private ILimitsFragmentHolder mHolder;

    private BackgroundLimitsAsyncTask backgroundLimitsAsyncTask;

    private BackgroundLimitsDeleteAsyncTask backgroundLimitsDeleteAsyncTask;

    /**
     * Creates a new instance of the LimitsFragment.
     */
    public LimitsFragment() {
    }

    @Override
    protected void setResourceIds() {
        // super runs first so the base-class ids exist before the Limits-specific ones are set.
        super.setResourceIds();
        resIdLayoutLimits = R.layout.tt_limits;
        resIdLayoutLimitsListElement = R.layout.tt_limits_list_element;
        resIdFirstColumnName = R.id.tt_firstColumnName;
        resIdListViewLimits = R.id.tt_listViewLimits;
        resIdSortName = R.id.tt_sortName;
        resIdLimitsAlert = R.id.tt_limitsAlert;
        resIdRelativeLayoutLimitsNameSortIcon = R.id.tt_relativeLayoutLimitsNameSortIcon;
        resIdListName = R.id.tt_listName;
        resIdListTicker = R.id.tt_listTicker;
        resIdChangeperc = R.string.tt_changeperc;
        resIdNoSort = R.drawable.tt_no_sort;
        resIdSortArrowDown = R.drawable.tt_sort_arrow_down;
        resIdSortArrowUp = R.drawable.tt_sort_arrow_up;
        resIdStringLimits = R.string.tt_limits;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Check that the activity implements the interface
        try {
            // getActivity() already returns the attaching activity at this point, so a host that
            // lacks the interface fails at once with a message naming it.
            mHolder = (ILimitsFragmentHolder) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ILimitsFragmentHolder");
        }
    }


    @SuppressLint({"ClickableViewAccessibility", "CommitPrefEdits"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // Read before the header lines below are shown or hidden, so the stored layout choice
        // applies from the first draw.
        activeAdapterIsVisualLimitsAdapter = TTPreferenceManager.getPreferences().getBoolean("activeAdapterIsVisualLimitsAdapter", false);

        mainFragmentLayout = inflater.inflate(resIdLayoutLimits, container, false);

        // The first column header combines two strings as "last/change%"; the null check allows
        // layouts that lack this view.
        TextView tvChangePerc = mainFragmentLayout.findViewById(resIdFirstColumnName);
        if (tvChangePerc != null) {
			String changePer = getResources().getString(resId_string_last) + "/" + getResources().getString(resIdChangeperc);
			tvChangePerc.setText(changePer);
		}

        // Instantiate the custom LimitsViewAdapter and use it.
        limitsAdapter = new LimitsViewAdapter(this, resIdLayoutLimitsListElement, Symbol.NAME);
        nameOrTicker = true;

        // The back button is shown only when the static tablet flag is false.
        if (!SollaRoStartActivity.is10inchTablet) {
            mainFragmentLayout.findViewById(R.id.buttonBack).setVisibility(View.VISIBLE);
        }

        mainFragmentLayout.findViewById(R.id.mainMenuImageView).setVisibility(View.GONE);

        headerLine = mainFragmentLayout.findViewById(R.id.tt_relativeLayoutLimitsListHeader);
        visualHeaderLine = mainFragmentLayout.findViewById(R.id.visualHeader);

        // The refresh spinner uses a background color from resources and the platform holo blue.
        refreshLayout = mainFragmentLayout.findViewById(R.id.swipe_container);
        // Implement swipe to refresh
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.tt_swipe_to_refresh_background_color));
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);

        listView = mainFragmentLayout.findViewById(resIdListViewLimits);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        View footerView = layoutInflater.inflate(R.layout.list_view_footer_watchlist, null, false);
        // The footer is added before setAdapter, which older ListView versions require, and is
        // passed as not selectable.
        listView.addFooterView(footerView, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView,
                    int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

                // Every scroll callback turns refresh back on, so swipe-to-refresh stays usable
                // after scrolling.
                refreshLayout.setEnabled(true);
            }
        });

        listView.setAdapter(limitsAdapter);

        // Exactly one of the two header lines is visible, according to the stored layout choice.
        if (activeAdapterIsVisualLimitsAdapter) {
            visualHeaderLine.setVisibility(View.VISIBLE);
            headerLine.setVisibility(View.GONE);
        } else {
            visualHeaderLine.setVisibility(View.GONE);
            headerLine.setVisibility(View.VISIBLE);
        }

        Util.setListView(getActivity().getApplicationContext(), listView);

        /* register click listener for change sorting */
        mainFragmentLayout.findViewById(resIdSortName).setOnClickListener(sortByNameOnClickListener);
        // The sort icon container and the name label (below) share the same name-sort listener as
        // the sort icon.
        mainFragmentLayout.findViewById(resIdRelativeLayoutLimitsNameSortIcon).setOnClickListener(sortByNameOnClickListener);
        tvName = mainFragmentLayout.findViewById(resIdListName);
        tvName.setOnClickListener(sortByNameOnClickListener);

        // The two calls apply the highlight of the stored sort type to the headers. Because each
        // call also writes nameOrTicker, that field ends as Symbol.TICKER after the second one.
        setNameTickerTextViewTypeFace(tvName, Symbol.NAME);

        tvTicker = mainFragmentLayout.findViewById(resIdListTicker);
        tvTicker.setOnClickListener(sortByTickerOnClickListener);

        setNameTickerTextViewTypeFace(tvTicker, Symbol.TICKER);

        // The edit-list button of the base layout is hidden on this screen, and the options menu
        // button is shown in its place.
        mainFragmentLayout.findViewById(resId_id_editSymbolListView).setVisibility(View.GONE);

        optionsMenuButton = mainFragmentLayout.findViewById(resId_id_options_menu_button);
        optionsMenuButton.setVisibility(View.VISIBLE);
        optionsMenuButton.setOnClickListener(optionMenuOnClickListener);

        mainFragmentLayout.findViewById(resId_id_ttLogo).setOnClickListener(optionMenuTTLogoOnClickListener);
        TextView headerTextView = mainFragmentLayout.findViewById(resId_id_headerTextView);
        headerTextView.setText(resIdStringLimits);

        // The floating button asks the host to add a symbol; the navigation commands come from the
        // base class.
        findAddSymbolFloatingActionButton();
        findFooterAndHeaderNavigationCommands();

        return mainFragmentLayout;
    }

    @Override
    public void onResume() {
        // Errors from super.onResume or the refresh reset are logged, so the analytics calls below
        // still run.
        try {
            super.onResume();
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            TTHandledException.action(this.getClass().getName() + " onResume", e);
        }
        // Reports the limits overview with tab code "2" each time the screen resumes.
        dataMining("2");

        String cls = this.getClass().getSimpleName();
        MatomoAnalytics.trackScreen(getContext(), cls + "/", cls);

    }

    @Override
    public void onDestroy() {
        // Both background tasks are cancelled with interruption and their references dropped
        // before the fragment is torn down.
        if (backgroundLimitsAsyncTask != null) {
            backgroundLimitsAsyncTask.cancel(true);
        }
        backgroundLimitsAsyncTask = null;
        if(backgroundLimitsDeleteAsyncTask != null) {
            backgroundLimitsDeleteAsyncTask.cancel(true);
        }
        backgroundLimitsDeleteAsyncTask = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void startPopupMenu(View v) {
        // The limits menu is inflated here, and selections go to MyMenuClickListener.
        PopupMenu popup = new PopupMenu(getActivity(), v);

        popup.getMenuInflater().inflate(R.menu.limits_options_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new MyMenuClickListener());
        popup.show();
    }

    private class MyMenuClickListener implements PopupMenu.OnMenuItemClickListener {

        @SuppressLint("CommitPrefEdits")
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            // Runs for every menu item before the id checks: the same adapter is set again and
            // redrawn, and preferences are committed even for other ids.
            listView.setAdapter(limitsAdapter);

            Util.setListView(getActivity().getApplicationContext(), listView);

            limitsAdapter.notifyDataSetChanged();

            // Plain list mode: the column header is shown and the visual header is hidden, and the
            // choice is written to preferences.
            if (R.id.limits_view == item.getItemId()) {
                activeAdapterIsVisualLimitsAdapter = false;
                headerLine.setVisibility(View.VISIBLE);
                visualHeaderLine.setVisibility(View.GONE);
                TTPreferenceManager.getPreferences().putBoolean("activeAdapterIsVisualLimitsAdapter", activeAdapterIsVisualLimitsAdapter);
            }
            // Visual mode: the opposite headers are shown, and the choice is stored under the same
            // key.
            if (R.id.limits_view_visual == item.getItemId()) {
                activeAdapterIsVisualLimitsAdapter = true;
                TTPreferenceManager.getPreferences().putBoolean("activeAdapterIsVisualLimitsAdapter", activeAdapterIsVisualLimitsAdapter);
                headerLine.setVisibility(View.GONE);
                visualHeaderLine.setVisibility(View.VISIBLE);
            }

            listView.invalidate();
            // commit persists the putBoolean calls made above.
            TTPreferenceManager.getPreferences().commit();
            return true;
        }
    }

    @Override
    public void resumeFragment() {

        // Every resume refetches, which clears the current rows first.
        fetchLimits();

    }

    private void findAddSymbolFloatingActionButton() {
        // The fab field comes from the base class, and its click goes to the host's
        // addSymbolToLimits.
        fab = mainFragmentLayout.findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ILimitsFragmentHolder mCallback = (ILimitsFragmentHolder) getActivity();
                mCallback.addSymbolToLimits();
            }
        });

    }

    @Override
    public void goingOnLine() {
        // Coming back online refetches so the list matches the server again.
        fetchLimits();
    }

    @Override
    public void goingOffLine() {

    }

    /**
     * nameTicker says which column tv belongs to. tv is made bold and white when the stored sort
     * type belongs to that column, otherwise normal and gray, and the tag records which style it
     * got. With SORTING_DEFAULT the view keeps its layout style.
     */
    protected void setNameTickerTextViewTypeFace(TextView tv, boolean nameTicker) {
        nameOrTicker = nameTicker;
        int stype = SortingUtil.getSortingType(getActivity(), NameTickerUtil.LIMITS);
        if (stype == SortingUtil.SORTING_DEFAULT) {
            return;
        }

        try {
            if (nameTicker) {
                if (stype == SortingUtil.SORTING_NAME_ASCENDING || stype == SortingUtil.SORTING_NAME_DESCENDING) {
                    tv.setTypeface(null, Typeface.BOLD);
                    tv.setTextColor(getResources().getColor(R.color.tt_white));
                    tv.setTag("BOLD");
                } else {
                    tv.setTypeface(null, Typeface.NORMAL);
                    tv.setTextColor(getResources().getColor(R.color.tt_inactive_name_ticker_gray_color));
                    tv.setTag("NORMAL");
                }
            } else {
                if (stype == SortingUtil.SORTING_TICKER_ASCENDING || stype == SortingUtil.SORTING_TICKER_DESCENDING) {
                    tv.setTypeface(null, Typeface.BOLD);
                    tv.setTextColor(getResources().getColor(R.color.tt_white));
                    tv.setTag("BOLD");
                } else {
                    tv.setTypeface(null, Typeface.NORMAL);
                    tv.setTextColor(getResources().getColor(R.color.tt_inactive_name_ticker_gray_color));
                    tv.setTag("NORMAL");
                }
            }
        } catch (Exception e) {
            TTHandledException.action(this.getClass().getName() + " setNameTickerTextViewTypeFace", e);
        }
    }

    void showQuickAction(View anchor, Limit limit) {
        // The stored limit is what showEditLimitDialog passes to the dialog. The scroll position
        // is saved first so the next onLimitsFetched can restore it.
        this.limit = limit;
        calculateExactPosition();
        showEditLimitDialog();
    }

    // ////////////////////////////////// Sorting methods
    // /////////////////////////////////

    private void sortOnFetch() {

        // retrieve preference on sort key
        int stype = SortingUtil.getSortingType(getActivity(), NameTickerUtil.LIMITS);
        // set the different variables to the appropriate value for keeping the view sorted
        if (stype == SortingUtil.NAME_DEFAULT) {
            // Maps the stored sort type back onto the counters so the next click continues the
            // cycle. For example, SORTING_NAME_DESCENDING sets sortByNameCounter to 2, and a click
            // then moves it to 3, which is original order. A type that matches none of these
            // leaves the flags and counters unchanged.
            sortByName = true;
            sortByNameCounter = 0;
        }

        if (stype == SortingUtil.SORTING_NAME_ASCENDING) {
            sortByName = true;
            sortByNameCounter = 1;
        }

        if (stype == SortingUtil.SORTING_NAME_DESCENDING) {
            sortByName = true;
            sortByNameCounter = 2;
        }

        if (stype == SortingUtil.TICKER_DEFAULT) {
            sortByName = false;
            sortByTickerCounter = 0;
        }

        if (stype == SortingUtil.SORTING_TICKER_ASCENDING) {
            sortByName = false;
            sortByTickerCounter = 1;
        }

        if (stype == SortingUtil.SORTING_TICKER_DESCENDING) {
            sortByName = false;
            sortByTickerCounter = 2;
        }

        // The default type chooses name sorting and resets both counters, so the list keeps its
        // original order.
        if (stype == SortingUtil.SORTING_DEFAULT) {
            sortByName = true;
            sortByTickerCounter = 0;
            sortByNameCounter = 0;
        }

        // Ticker is the complement of name, so exactly one sort runs. It runs with clicked false,
        // so the stored preference is not rewritten.
        sortByTicker = !sortByName;
        if (sortByName) {
            sortByName(false);
        }

        if (sortByTicker) {
            sortByTicker(false);
        }
    }

    /**
     * Sort the list by name.
     */
    private void sortByName(boolean clicked) {

        // Dims the ticker header and highlights the name header. The null checks cover headers
        // that have not been found yet.
        if (tvTicker != null) {
            tvTicker.setTypeface(null, Typeface.NORMAL);
            tvTicker.setTag("NORMAL");
            tvTicker.setTextColor(getResources().getColor(R.color.tt_inactive_name_ticker_gray_color));
        }
        if (tvName != null) {
            tvName.setTypeface(null, Typeface.BOLD);
            tvName.setTag("BOLD");
            tvName.setTextColor(getResources().getColor(R.color.tt_white));
        }

        // Only a click advances the counter and stores the matching sort type. A call from
        // sortOnFetch reuses the counter it was given.
        if (clicked) {
            sortByNameCounter++;
            // store the sort state selected by the click
            if (sortByNameCounter % 3 == 0) {
                SortingUtil.setSortingType(getActivity(), NameTickerUtil.LIMITS, SortingUtil.NAME_DEFAULT);
            }
            if (sortByNameCounter % 3 == 1) {
                SortingUtil.setSortingType(getActivity(), NameTickerUtil.LIMITS, SortingUtil.SORTING_NAME_ASCENDING);
            }
            if (sortByNameCounter % 3 == 2) {
                SortingUtil.setSortingType(getActivity(), NameTickerUtil.LIMITS, SortingUtil.SORTING_NAME_DESCENDING);
            }
        }
        // This is an alias of the field, not a copy, so sortBy reorders the shared symbolsList
        // that updateLimitsView walks.
        SymbolsList symbolList = symbolsList;
        // set button graphic on appropriate for view reaction on click
        // (> to v)
        if (sortByNameCounter % 3 == 0) {
            ((ImageView) getView().findViewById(resIdSortName))
                    .setImageDrawable(getResources().getDrawable(resIdNoSort));
            // State 0 pairs the no-sort icon with the original order; states 1 and 2 sort by name
            // ascending or descending.
            symbolList.sortBy(SymbolsList.ORIGINAL_ORDER, true);
        }
        // State 1 shows the down arrow and sorts names ascending; state 2 shows the up arrow and
        // sorts descending. getView() must be non-null here.
        if (sortByNameCounter % 3 == 1) {
            ((ImageView) getView().findViewById(resIdSortName))
                    .setImageDrawable(getResources().getDrawable(resIdSortArrowDown));
            symbolList.sortBy(SymbolsList.ORDER_BY_NAME, true);
        }

        if (sortByNameCounter % 3 == 2) {
            ((ImageView) getView().findViewById(resIdSortName))
                    .setImageDrawable(getResources().getDrawable(resIdSortArrowUp));
            symbolList.sortBy(SymbolsList.ORDER_BY_NAME, false);
        }

        // The rows are rebuilt from the reordered symbols in name mode.
        updateLimitsView(Symbol.NAME);
    }

    /**
     * Sort the list by ticker.
     */
    private void sortByTicker(boolean clicked) {

        // Mirror of sortByName, with the ticker header highlighted and the name header dimmed.
        if (tvName != null) {
            tvName.setTypeface(null, Typeface.NORMAL);
            tvName.setTag("NORMAL");
            tvName.setTextColor(getResources().getColor(R.color.tt_inactive_name_ticker_gray_color));
        }
        if (tvTicker != null) {
            tvTicker.setTypeface(null, Typeface.BOLD);
            tvTicker.setTag("BOLD");
            tvTicker.setTextColor(getResources().getColor(R.color.tt_white));
        }

        // A click cycles the ticker counter and stores TICKER_DEFAULT, ascending or descending to
        // match.
        if (clicked) {

            sortByTickerCounter++;
            // store the sort state selected by the click
            if (sortByTickerCounter % 3 == 0) {
                SortingUtil.setSortingType(getActivity(), NameTickerUtil.LIMITS, SortingUtil.TICKER_DEFAULT);
            }
            if (sortByTickerCounter % 3 == 1) {
                SortingUtil.setSortingType(getActivity(), NameTickerUtil.LIMITS, SortingUtil.SORTING_TICKER_ASCENDING);
            }
            if (sortByTickerCounter % 3 == 2) {
                SortingUtil.setSortingType(getActivity(), NameTickerUtil.LIMITS, SortingUtil.SORTING_TICKER_DESCENDING);
            }
        }
        // The arrow shown is set on the same resIdSortName image that name sorting uses.
        SymbolsList symbolList = symbolsList;

        // set button graphic on appropriate for view reaction on click
        // ( > to v)
        if (sortByTickerCounter % 3 == 0) {
            ((ImageView) getView().findViewById(resIdSortName))
                    .setImageDrawable(getResources().getDrawable(resIdNoSort));
            symbolList.sortBy(SymbolsList.ORIGINAL_ORDER, true);
        }
        if (sortByTickerCounter % 3 == 1) {
            ((ImageView) getView().findViewById(resIdSortName))
                    .setImageDrawable(getResources().getDrawable(resIdSortArrowDown));
            // Ticker sorting uses ORDER_BY_TICKER; state 2 reverses it.
            symbolList.sortBy(SymbolsList.ORDER_BY_TICKER, true);
        }
        // State 2 shows the up arrow and sorts tickers descending.
        if (sortByTickerCounter % 3 == 2) {
            ((ImageView) getView().findViewById(resIdSortName))
                    .setImageDrawable(getResources().getDrawable(resIdSortArrowUp));
            symbolList.sortBy(SymbolsList.ORDER_BY_TICKER, false);
        }

        // The rows are rebuilt from the reordered symbols in ticker mode.
        updateLimitsView(Symbol.TICKER);
    }

    /**
     * Does the view update after sort action was chosen.
     */
    private void updateLimitsView(boolean nameOrTickerType) {
        // The mode is stored before the activity check, so it is kept even when no rebuild
        // happens.
        nameOrTicker = nameOrTickerType;
        if (getActivity() == null) {
            return;
        }

        // limits is restored from the stable copy before each rebuild, so the row set comes from
        // the last fetch and not from earlier adapter contents.
        limits.clear();
        limits.addAll(limitsForEditLimits);

        // A fresh adapter is created each time, so rows are not added twice to the old one.
        limitsAdapter = new LimitsViewAdapter(this, resIdLayoutLimitsListElement, nameOrTicker);

        // fill adapter with limits according to sort preference
        for (int i = 0; i < symbolsList.getSymbolsCount(); i++) {
            // For each symbol in sorted order, every limit whose id matches it, ignoring case, is
            // appended. Example: symbols [B, A] and limits [A1 of A, B1 of B, B2 of B] give the
            // rows B1, B2, A1. A limit with no matching symbol is left out, and a limit is added
            // once for each symbol that carries its id.
            for (int j = 0; j < limits.size(); j++) {
                if (limits.get(j).id.equalsIgnoreCase(symbolsList.getSymbolAt(i).id)) {
                    limitsAdapter.add(limits.get(j));
                }
            }
        }
        // The new adapter must be set on the list, because the list still holds the previous
        // instance.
        listView.setAdapter(limitsAdapter);
        limitsAdapter.notifyDataSetChanged();
    }

    private void showEditLimitDialog() {
        // The dialog edits the limit stored by showQuickAction and is shown under the tag
        // edit_limit; nothing is shown once the activity is gone or finishing.
        if (getActivity() == null) {
            return;
        }
        if (!getActivity().isFinishing()) {
            EditLimitDialogFragment alert = EditLimitDialogFragment.newInstance(limit);
            alert.show(getActivity().getSupportFragmentManager(), "edit_limit");
        }
    }

    public void deleteLimit(Limit limit) {
        // The remove action is reported before the guards, so it is sent even when no delete task
        // starts. The symbol it names is the one linked in onLimitsFetched.
        Action action = Action.buildLimitAddRemoveAction(Action.VERB_REMOVE, limit.symbol, "ActionSourceLimitsFragment " + "A1" + " " + this.getClass().getSimpleName());
        ADS.send(getActivity(), action);

        if (mHolder == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // Each delete replaces the stored task reference; earlier delete tasks are cancelled only
        // in onDestroy.
        backgroundLimitsDeleteAsyncTask = new BackgroundLimitsDeleteAsyncTask(mHolder, getActivity().getApplicationContext());
        backgroundLimitsDeleteAsyncTask.executeParallel(limit);

    }

    @Override
    public void startPush() {
        // Push starts only when it is enabled globally and there is at least one symbol to
        // subscribe to.
        if (!(GlobalSettings.pushEnabled())
                || symbolsList == null || symbolsList.getSymbolsCount() == 0
                )
        {
            return;
        }

        // The handler is created once and reused by later calls.
        if (handler == null) {
            handler = new MyPushMessageHandler(this);
        }

        ((IMarketFragmentHolder) getActivity()).requestPushService(PushManagerService.PushActionType.START, this);
    }

    @Override
    public ArrayList<String> getSubscriptionList() {

        // The derived lists are rebuilt before the unique numbers are read, so the numbers reflect
        // the current symbols.
        symbolsList.createSubordinateLists();
        // The symbols of the footer stock ticker are appended to this list, so one subscription
        // covers both; entries found in both lists are not removed here.
        ArrayList<String> symbols = symbolsList
                .getUniqueNumbersVector();

        // add the symbols for the stock ticker
        symbols.addAll(StockTickerPushClient
                .getInstance().getSubscriptionList());

        return symbols;
    }

    class MyPushMessageHandler extends PushMessageHandler {

        public MyPushMessageHandler(MarketFragment mp) {
            super(mp);
        }

        @Override
        public void handleMessage(Message msg) {
            // super handles the message first; the code below then acts on the fragment's own
            // state.
            super.handleMessage(msg);

            // While the fragment is not visible, it asks the host to unsubscribe it and ignores
            // the message.
            if (!isVisible() && getActivity() != null) {
                ((IMarketFragmentHolder) getActivity())
                        .requestPushService(
                                PushManagerService.PushActionType.UNSUBSCRIBE,
                                LimitsFragment.this);
                return;
            }

            // what -2 only shows the push icon. what -1 hides it and redraws the rows. Any other
            // value is treated as a data bundle for the adapter.
            if (msg.what == -2) {
                setPushIcon(View.VISIBLE);
                return;
            }

            if (msg.what == -1) {
                setPushIcon(View.INVISIBLE);
                limitsAdapter.notifyDataSetChanged();
                return;
            }

            setPushIcon(View.VISIBLE);

            // handles the message
            Bundle b = msg.getData();

            // A failure while applying one update is logged and not thrown, so later messages are
            // still handled.
            try {
                limitsAdapter.handleBundlePushMessage(b);
            } catch (Exception e) {

                TTHandledException.action(this.getClass().getName() + " handleMessage", e);
            }
        }
    }

    @Override
    public void searchResultSelected(final Symbol symbol) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        if (symbol != null) {
            // Root symbols cannot take a limit and get a toast instead. Other symbols open the
            // create-limit dialog with the label "Alerts".
            if ((symbol.isRootSymbol())) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.alert_cant_be_added), Toast.LENGTH_LONG).show();
            } else {
                CreateLimitDialogFragment alert = CreateLimitDialogFragment.newInstance(symbol, "Alerts");
                alert.show(getActivity().getSupportFragmentManager(), "create_limit");
            }
        }
    }

    public void fetchLimits() {
        if (getActivity() == null) {
            return;
        }

        // Old rows are cleared at once, so only the progress bar shows while the fetch runs.
        if (limitsAdapter != null) {
            limitsAdapter.clear();
        }

        addProgressBar();

        // A running fetch is cancelled before a new one starts. If mHolder is null, the method
        // returns after the progress bar has been added.
        if (backgroundLimitsAsyncTask != null) {
            backgroundLimitsAsyncTask.cancel(true);
        }

        // create asynchronous task for limits fetching
        if (mHolder == null) {
            return;
        }
        backgroundLimitsAsyncTask = new BackgroundLimitsAsyncTask(mHolder, getActivity().getApplicationContext());
        backgroundLimitsAsyncTask.executeParallel();
    }

    @Override
    public void symbolSelected(Symbol symbol, SymbolsList symbolsList) {
        // The static detail level is reset before navigating. The list passed on is the cleaned
        // list built from the fragment's own symbols, not the symbolsList argument.
        SymbolDetailsFragment.detailsLevel = 0;

        if (getActivity() != null) {
            ((ILimitsFragmentHolder) getActivity()).symbolSelected(symbol, getCleanSymbolsListForNavigation());
        }
    }

    @Override
    protected void requestData() {
    }

    /**
     * Keeps the first symbol with fetched data for each id, ignoring case. A symbol without data
     * does not block a later symbol with the same id. Example: [A without data, A with data, B
     * with data, a with data] gives [A with data, B].
     */
    SymbolsList getCleanSymbolsListForNavigation() {
        SymbolsList symbolsListWithDataFields = new SymbolsList("Limits");
        boolean symbolAlreadyInList;

        for (int i = 0; i < symbolsList.getSymbolsCount(); i++) {
            symbolAlreadyInList = false;
            for (int j = 0; j < symbolsListWithDataFields.getSymbolsCount(); j++) {
                if (symbolsListWithDataFields.getSymbolAt(j).id.equalsIgnoreCase(symbolsList.getSymbolAt(i).id)) {
                    symbolAlreadyInList = true;
                    break;
                }
            }
            if (!symbolAlreadyInList) {
                if (symbolsList.getSymbolAt(i).dataAreFetched) {
                    symbolsListWithDataFields.addSymbol(symbolsList.getSymbolAt(i));
                }
            }
        }

        // The derived lists are built so the navigation target can use them right away.
        symbolsListWithDataFields.createSubordinateLists();

        return symbolsListWithDataFields;
    }

    /**
     * Callback from BackgroundLimitsAsyncTask .
     *
     */
    public void onLimitsFetched(ArrayList<Limit> limits, SymbolsList symbolsList) {

        // The token-expired check runs before the detach check; if the cast or dialog fails, the
        // error is logged and the results are still applied.
        try {
            TTActivity tta = (TTActivity) getActivity();
            if (tta != null) {
                tta.showTokenExpiredDialog();
            }
        } catch (Exception e) {
            TTHandledException.action(this.getClass().getName() + " onLimitsFetched", e);
        }

        if (isDetached() || getActivity() == null) {
            return;
        }

        // The fetched symbols are copied into the existing symbolsList instance, so other code
        // that holds this field sees the update.
        this.symbolsList.emptySymbolsData();
        for (int i = 0; i < symbolsList.getSymbolsCount(); i++) {
            Symbol symbol = symbolsList.getSymbolAt(i);
            this.symbolsList.addSymbol(symbol);
        }
        this.symbolsList.createSubordinateLists();

        if (limits.size() > 0) {
            // The fetched list object itself is kept, not a copy.
            this.limits = limits;
            for (Limit limit : limits) {
                // Each limit is linked to the symbol found by its id, and that symbol takes the
                // limit's id and is marked on screen. A limit with no matching symbol keeps
                // whatever symbol it already had.
                Symbol symbol = this.symbolsList.getSymbolByTTS(limit.id);
                if (symbol == null) {
                    continue;
                }
                symbol.id = limit.id;
                symbol.setOnScreen(true);
                limit.symbol = symbol;
            }
            // The copy that later sorts rebuild from is updated only when the fetch returned
            // limits.
            limitsForEditLimits.clear();
            limitsForEditLimits.addAll(this.limits);
            // Push starts only after symbolsList holds the new symbols, because startPush does
            // nothing when it is empty.
            startPush();

            // WORKAROUND for blank symbols
            for (int i = 0; i < this.symbolsList.getSymbolsCount(); i++) {
                // A symbol with an empty name takes the first non-empty name found on another
                // symbol with the same id. getName() must not return null here.
                if (this.symbolsList.getSymbolAt(i).getName().equalsIgnoreCase("")) {
                    for (int j = 0; j < this.symbolsList.getSymbolsCount(); j++) {
                        if (this.symbolsList.getSymbolAt(i).id.equalsIgnoreCase(this.symbolsList.getSymbolAt(j).id)) {
                            if (!this.symbolsList.getSymbolAt(j).getName().equalsIgnoreCase("")) {
                                this.symbolsList.getSymbolAt(i).setName(this.symbolsList.getSymbolAt(j).getName());
                                break;
                            }
                        }
                    }
                }
            }

            // sortOnFetch rebuilds the adapter from the restored sort state, so the rows are
            // filled here and not in the loop above.
            sortOnFetch();

            // Only the list-mode header line is switched here; the visual header keeps the state
            // set earlier.
            if (!activeAdapterIsVisualLimitsAdapter) {
                headerLine.setVisibility(View.VISIBLE);
            } else {
                headerLine.setVisibility(View.GONE);
            }
            getView().findViewById(resIdLimitsAlert).setVisibility(View.GONE);
            getView().findViewById(R.id.tt_listViewLimits).setVisibility(View.VISIBLE);

        } else {
            // No limits: the alert view replaces the list and the header, and the current adapter
            // is emptied.
            getView().findViewById(resIdLimitsAlert).setVisibility(View.VISIBLE);
            headerLine.setVisibility(View.GONE);
            getView().findViewById(R.id.tt_listViewLimits).setVisibility(View.GONE);
            limitsAdapter.clear();
            limitsAdapter.notifyDataSetChanged();
        }

        // The progress bar and refresh spinner are cleared on both branches.
        removeProgressBar();

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        // Restores the scroll position last saved by onPause or showQuickAction.
        listView.setSelectionFromTop(position, top);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position is saved on pause so the next fetch can return to the same row.
        calculateExactPosition();
    }

    /**
     * Does the view update after limit enable action.
     */
    public void onEnabled(Limit limit) {
        // Only the current rows are redrawn; no refetch happens.
        limitsAdapter.notifyDataSetChanged();
        removeProgressBar();
    }

    private void calculateExactPosition() {

        // save the location and position of list for later reference.
        position = listView.getFirstVisiblePosition();
        // top is the first visible row's offset from the list padding. For example, row 5 at top
        // -30 with padding 8 gives position 5 and top -38, and setSelectionFromTop(5, -38) puts it
        // back there. An empty list gives top 0.
        View v = listView.getChildAt(0);
        top = v == null ? 0 : (v.getTop() - listView.getPaddingTop());


    }

    @Override
    public void onRefresh() {
        // A swipe refetches the same way a resume does.
        fetchLimits();
    }

    public void dataMining(String tab) {
        // The tab code goes into the source string, so onResume's "2" gives
        // "ActionSourceLimitsFragment B2 LimitsFragment". The action carries the current symbol
        // ids as JSON and its start time in epoch milliseconds.
        Action action = Action.buildLimitOverviewAction(symbolsList.getJSONSymbolsId(), "ActionSourceLimitsFragment " + "B" + tab + " " + this.getClass().getSimpleName());

        action.start = new Date().getTime();
        ADS.send(getActivity(), action);
    }
}
