/*
 * Shows the user's watchlists as pages of a ViewPager, with one WatchListView per WatchList, and a
 * header popup to switch, reorder or add lists. Loading runs in two stages. load starts a summary
 * task whose answer reaches watchlistSummaryFetched, which reconciles the pages in
 * checkWatchlistViews and requests symbols for the first list. Each symbol answer reaches
 * watchListFetched, which binds that list's symbols to its page. watchlistsHash records which list
 * ids have had symbols requested, so neighbouring pages are fetched only when the user starts
 * dragging. When no list exists, a default list is created and prefilled, then everything is
 * reloaded. currentWLScreen indexes both watchlists and watchlistViews, and code such as
 * watchListFetched relies on the two sharing positions.
 */
package com.sollaro.android.watchlist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.MenuCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTFragment;
import com.sollaro.android.customcomponents.TTPagerAdapter;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.datamining.ADS;
import com.sollaro.android.datamining.Action;
import com.sollaro.android.datamining.MatomoAnalytics;
import com.sollaro.android.market.IMarketFragmentHolder;
import com.sollaro.android.market.MarketFragment;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.model.WatchList;
import com.sollaro.android.onboarding.GotItDialog;
import com.sollaro.android.push.PushManagerService;
import com.sollaro.android.push.PushMessageHandler;
import com.sollaro.android.rateapp.RateApp;
import com.sollaro.android.ticker.footerticker.stockticker.StockTickerPushClient;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTAlert;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.util.Util;
import com.sollaro.android.watchlist.asynctasks.BackgroundWatchlistAddSymbolAsyncTask;
import com.sollaro.android.watchlist.asynctasks.BackgroundWatchlistAsyncTask;
import com.sollaro.android.watchlist.asynctasks.BackgroundWatchlistAsyncTaskRefreshSymbolList;
import com.sollaro.android.watchlist.asynctasks.BackgroundWatchlistCreateAsyncTask;
import com.sollaro.android.watchlist.asynctasks.BackgroundWatchlistPrefilleAsyncTask;
import com.sollaro.android.watchlist.asynctasks.BackgroundWatchlistRenameAsyncTask;
import com.sollaro.android.watchlist.asynctasks.WatchListSymbolListAsyncTask;
import com.sollaro.android.watchlist.editwatchlists.EditSingleWatchListFragment;
import com.sollaro.android.watchlist.editwatchlists.ReorderWatchlistsFragment;
import com.sollaro.android.widget.IWatchlistHolderForWidget;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Its IWatchListFragmentHolder methods are where list creation, deletion, reordering, edits and
 * symbol removal are reported back. The inner PrefillWL implements the same interface so that,
 * during a prefill, only the create result is acted on.
 */
public class WatchListFragment extends MarketFragment implements IWatchlistHolderForWidget, IWatchListFragmentHolder {

    /**
     * One page view per list, in pager order. watchListFetched and refreshWatchList read
     * watchlists at the same position as a view.
     */
    private Vector<WatchListView> watchlistViews = new Vector<WatchListView>();

    /**
     * Replaced as a whole by each non-null summary answer in watchlistSummaryFetched. Reordering
     * and deletion edit it in place.
     */
    private ArrayList<WatchList> watchlists = new ArrayList<WatchList>();

    /**
     * Preference flag that is set once the intro popup has been shown, so onResume shows it at
     * most once.
     */
    private static String WATCHLIST_POPUP_KEY = "watchlist_popup_done";
    /**
     * Page index captured by load before each request. checkWatchlistViews restores it when it is
     * still below the result size and falls back to 0 otherwise. -1 means nothing has been
     * captured yet.
     */
    private int savedCurrentScreen = -1;

    /**
     * Set by reorderWatchLists so that the next syncCurrentWatchlist skips its rename task.
     * syncCurrentWatchlist clears it again.
     */
    private boolean doNotRenameCurrentList = false;
    /**
     * A symbol picked while no list existed. It makes load skip the cache and is added to the
     * current list by watchlistSummaryFetched once a valid current list exists, then cleared.
     */
    private Symbol symbolToAdd = null;

    /**
     * When not empty, the next watchListFetched jumps to this watchlist id and then clears it.
     */
    private String watchlistId = "";

    /**
     * Maps each list id to whether its symbols have been requested. Every id is reset to false on
     * each non-empty summary and set to true by loadSingleWatchList and watchListFetched.
     */
    private Hashtable<Integer, Boolean> watchlistsHash = new Hashtable<Integer, Boolean>();
    /**
     * Scroll state of the current page's list, saved in onPause and consumed by watchListFetched.
     */
    Parcelable state;
    /**
     * The last summary task started by load, kept so that onDestroy can cancel it.
     */
    private BackgroundWatchlistAsyncTask backgroundWatchlistAsyncTask;
    private BackgroundWatchlistAsyncTaskRefreshSymbolList backgroundWatchlistAsyncTaskRefreshSymbolList;

    /**
     * The edit dialog most recently opened by editWatchListOnClickListener.
     */
    EditSingleWatchListFragment editWatchListFragment;

    private GotItDialog gotItDialog;

    private View editWatchlist;

    private AppCompatTextView headerTextView;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Sort settings that refreshWatchList re-applies after new symbols arrive: 1 is by name, 2 is
     * by change and 3 is by ticker. A counter of 0 means no re-sort.
     */
    private int oldSortingType = 0;
    private int oldSortByNameCounter = 0;
    private int oldSortByTickerCounter = 0;
    private int oldSortByChangeCounter = 0;

    /**
     * Set by prefillingDone. The next watchListFetched moves the pager and clears it, and
     * checkRetrievedWatchlistsCount uses it to end the prefilling guard.
     */
    boolean showPrefiled = false;

    /**
     * Set while a prefill runs, so a second load that finds no list does not start another one.
     * Cleared when a load after prefillingDone finds the lists: an answer asked before the list
     * was made can still arrive after the prefill and find none.
     */
    private boolean prefilling = false;

    /**
     * The id is only applied later, at the next watchListFetched, through showWatchlistById.
     */
    public void setWatchlistIdToShow(String watchlistId) {
        this.watchlistId = watchlistId;
    }

    /**
     * Builds the shared market layout with an empty pager. Pages are added only when
     * checkWatchlistViews handles the first summary, so the header stays blank until then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainFragmentLayout = inflater.inflate(R.layout.tt_market, null, false);
        mainFragmentLayout.findViewById(R.id.tt_pager_title_strip).setVisibility(View.GONE);
        pager = (ViewPager) mainFragmentLayout.findViewById(resId_id_pager);
        pager.setOnPageChangeListener(onPageChangeListener);
        pagerAdapter = new TTPagerAdapter();
        pager.setAdapter(pagerAdapter);

        mainFragmentLayout.findViewById(resId_id_options_menu_button).setOnClickListener(optionMenuOnClickListener);

        mainFragmentLayout.findViewById(resId_id_ttLogo).setOnClickListener(optionMenuTTLogoOnClickListener);
        headerTextView = (AppCompatTextView) mainFragmentLayout.findViewById(resId_id_headerTextView);
        headerTextView.setText("");
        // The edit control is made visible here but hidden again before returning.
        // setEditButtonVisibility decides its real state once data arrives.
        mainFragmentLayout.findViewById(resId_id_editSymbolListView).setVisibility(View.VISIBLE);
        editWatchlist = mainFragmentLayout.findViewById(resId_id_editSymbolListView);
        editWatchlist.setVisibility(View.VISIBLE);
        editWatchlist.setOnClickListener(editWatchListOnClickListener);

        // Each list becomes a menu item whose item id is the list id. The fixed reorder and add
        // items are inflated after them, and MenuPopupHelper is used so that their icons show.
        View.OnClickListener watchlistMenuOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu showMenu = new PopupMenu(requireActivity(), headerTextView);
                for (WatchList watchList : watchlists) {
                    showMenu.getMenu().add(
                            Menu.NONE,
                            watchList.id,
                            Menu.NONE,
                            watchList.name
                    );
                }
                showMenu.inflate(R.menu.watchlists_options_menu);
                MenuPopupHelper helper = new MenuPopupHelper(requireContext(),
                        (MenuBuilder) showMenu.getMenu(), headerTextView);
                helper.setForceShowIcon(true);
                MenuCompat.setGroupDividerEnabled(showMenu.getMenu(), true);

                showMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The item id is turned back into a list id. Items that match no list fall
                        // through to the title comparisons for reorder and add.
                        String id = String.valueOf(item.getItemId());
                        int selectedWl = Util.findWatchlistIndexById(watchlists, id);
                        if (selectedWl > -1) {
                            // The pager can have fewer pages than there are lists while pages are
                            // still being built, so the jump is skipped in that case.
                            if (selectedWl < pagerAdapter.getCount()) {
                                pager.setCurrentItem(selectedWl);
                                headerTextView.setText(item.getTitle().toString());
                            }
                        } else if (item.getTitle().toString().equals(getString(R.string.tt_reorder_watchlists))) {
                            showReorderWatchlistFragment();
                        } else if (item.getTitle().toString().equals(getString(R.string.tt_add_watchlist))) {
                            addNewsWatchlist();
                        }
                        return true;
                    }
                });

                helper.show();
            }};

        ImageView watchlistNamesList = (ImageView) mainFragmentLayout.findViewById(R.id.watchlistAndPortfolioNameList);
        watchlistNamesList.setVisibility(View.VISIBLE);
        headerTextView.setOnClickListener(watchlistMenuOnClickListener);
        watchlistNamesList.setOnClickListener(watchlistMenuOnClickListener);
        // A second page listener alongside onPageChangeListener. When a drag starts,
        // currentWLScreen is still the page being left, so loadPageData prefetches that page's
        // neighbours.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Guards against a position past the end of watchlists, for example right after a
                // deletion.
                if (watchlists.size() > position) {
                    WatchList wl = watchlists.get(position);
                    headerTextView.setText(wl.name);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    loadPageData();
                }
            }
        });
        // The add button stays invisible until setCreateDemoVisibile(false) runs for a non-empty
        // summary.
        findAddSymbolFloatingActionButton();
        mainFragmentLayout.findViewById(R.id.tt_addWatchListButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewsWatchlist();
            }
        });

        // RateApp is only started when watchlists are the configured startup screen.
        if (GlobalSettings.getCurrentStartupScreen(getActivity()) == GlobalSettings.StartupScreen.WATCHLISTS) {
            new RateApp((TTActivity) getActivity());
        }

        findFooterAndHeaderNavigationCommands();
        setWatchlistIconActive();
        editWatchlist.setVisibility(View.GONE);
        mainFragmentLayout.findViewById(R.id.tt_promotion).setVisibility(View.GONE);
        // Clears stale update flags at view creation, so onResume reloads only lists that were
        // flagged after this point.
        removeUpdatingInfos();
        return mainFragmentLayout;

    }

    /**
     * Removes every preference key starting with "updatedWL_" and then commits once with
     * commit(true).
     */
    private void removeUpdatingInfos() {
        TTPreferenceManager pref = TTPreferenceManager.getPreferences(getActivity().getApplicationContext());
        for (Map.Entry<String,?> k : pref.getAll().entrySet()) {
            String key = k.getKey();
            if (key.startsWith("updatedWL_")){
                pref.remove(key);
            }
        }
        pref.commit(true);
    }

    /**
     * The header follows the pager's current page. An index outside watchlists leaves the old text
     * in place.
     */
    private void setHeaderTextViewText() {
        if (pager.getCurrentItem() >= 0 && pager.getCurrentItem() < watchlists.size()) {
            headerTextView.setText(watchlists.get(pager.getCurrentItem()).name);
        }
    }

    /**
     * Opens the single-list editor for the current list, passing its symbols and the total number
     * of lists.
     */
    private final View.OnClickListener editWatchListOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (getActivity() == null) {
                return;
            }
            // Only opens the editor when currentWLScreen is valid for both watchlists and
            // watchlistViews, so that both get calls below succeed.
            if (editButtonVisibilityCheck()) {
                editWatchListFragment = EditSingleWatchListFragment.newInstance(
                        watchlists.get(currentWLScreen),
                        getCurrentWatchListSymbolsListForEdit(),
                        watchlists.size()
                );
                editWatchListFragment.show(
                        getActivity().getSupportFragmentManager(),
                        "edit_watchlists"
                );
            }
        }
    };

    /**
     * Reordering needs at least two lists; with zero or one this does nothing.
     */
    private void showReorderWatchlistFragment () {
        if (watchlists.size() < 2) {
            return;
        }
        ReorderWatchlistsFragment dialog = ReorderWatchlistsFragment.newInstance(watchlists);
        dialog.show(getActivity().getSupportFragmentManager(), "reorder_watchlist");
    }

    private void addNewsWatchlist () {
        AddWatchListFragment dialog = AddWatchListFragment.newInstance();
        dialog.show(getActivity().getSupportFragmentManager(), "add_new_watchlist");
    }

    /**
     * Keeps the button hidden until a summary with lists arrives. A tap is handed to the host
     * activity, which must implement IWatchListFragmentHolder, because this fragment's own
     * addSymbolToWatchList is empty.
     */
    private void findAddSymbolFloatingActionButton() {
        fab = (FloatingActionButton) mainFragmentLayout.findViewById(R.id.fab);
        fab.setVisibility(View.INVISIBLE);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((IWatchListFragmentHolder) getActivity()).addSymbolToWatchList();
            }
        });
    }

    /**
     * Fixed screen code that dataMining passes to Action.buildMarketsViewAction.
     */
    @Override
    public int getCurrentScreenForDataMining() {
        return 11;
    }

    @Override
    public void addSymbolToWatchList() {
    }

    /**
     * Cancels any summary task still running, so its callback does not arrive on a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        if (backgroundWatchlistAsyncTask != null) {
            backgroundWatchlistAsyncTask.cancel(true);
        }
        if (backgroundWatchlistAsyncTaskRefreshSymbolList != null) {
            backgroundWatchlistAsyncTaskRefreshSymbolList.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Static, so it is shared by every instance. resumeFragment reloads and clears it on the next
     * resume.
     */
    public static boolean addedExternaly = false;

    /**
     * On the call where init is still set, push is not started and init is only cleared. Every
     * later call starts push.
     */
    @Override
    public void resumeFragment() {

        if (addedExternaly) {
            load();
            addedExternaly = false;
        }

        if (!init) {
            startPush();
        }

        if (init) {
            init = false;
        }
    }

    /**
     * Loads the summaries when nothing is held yet, reloads any list flagged as updated, and shows
     * the intro popup once to new users.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            if (watchlists.size() == 0) {
                load();
            }

            TTPreferenceManager pref = TTPreferenceManager.getPreferences(getActivity().getApplicationContext());
            // Keys look like "updatedWL_<watchlist name>". Each flagged list is reloaded and its
            // flag removed. A flag with no matching list is only removed.
            // resumeFragment still runs because it is outside the try.
            for (Map.Entry<String,?> k : pref.getAll().entrySet()) {
                String key = k.getKey();
                if (key.startsWith("updatedWL_")){
                    // The prefix is stripped to get the list name. For example, "updatedWL_Tech"
                    // gives "Tech", which is then looked up by name.
                    String wlName = key.replaceAll("updatedWL_", "");
                    int wlIndex = Util.findWatchlistIndexByName(watchlists, wlName);
                    if (wlIndex >= 0) {
                        loadSingleWatchList(watchlists.get(wlIndex));
                    }
                    // The flag is removed and committed on every pass, including when no list has
                    // that name.
                    pref.remove(key);
                    pref.commit(true);
                }
            }

            // The popup is shown only when it has not been shown before and the user is not an old
            // application user. The flag is then stored so it will not show again.
            boolean doneShowingPopupToUser = (TTPreferenceManager.getPreferences(getActivity())).getBoolean(WATCHLIST_POPUP_KEY, false);
            boolean oldApplicationUser = Util.isOldApplicationUser(getActivity().getApplicationContext());
            if (!doneShowingPopupToUser && !oldApplicationUser) {
                showPopupDialog();
                TTPreferenceManager.getPreferences(getActivity()).putBoolean(WATCHLIST_POPUP_KEY, true);
                TTPreferenceManager.getPreferences(getActivity()).commit();
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " onResume " , e);
        }
        resumeFragment();
    }

    /**
     * Saves the scroll state of the current page. If there is no page at currentWLScreen, the get
     * throws and state keeps its previous value.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            state = watchlistViews.get(currentWLScreen).listView.onSaveInstanceState();
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Reloads the summaries when the connection returns. Going offline does nothing.
     */
    @Override
    public void goingOnLine() {
        load();
    }

    @Override
    public void goingOffLine() {
    }

    /**
     * True only when currentWLScreen lies inside both lists. For example, with 3 lists but only 2
     * pages built, index 2 gives false.
     */
    private boolean editButtonVisibilityCheck() {
        boolean visibility = false;
        try {
            if (watchlists.size() > 0) {
                if (currentWLScreen >= 0 && currentWLScreen < watchlists.size() && currentWLScreen < watchlistViews.size()) {
                    visibility = true;
                }
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " editButtonVisibilityCheck " , e);
        }
        return visibility;
    }

    private void setEditButtonVisibility() {
        if (editButtonVisibilityCheck())
            editWatchlist.setVisibility(View.VISIBLE);
        else
            editWatchlist.setVisibility(View.GONE);
    }

    // //// DATA MINING START //////////////////
    Action oldAction = null;

    /**
     * Sends a market-view Action for the current page. The first call always sends. Later calls
     * send only when the attributes JSON differs from the last one sent and is not empty, so
     * reselecting unchanged content is not reported twice.
     */
    public void dataMining() {
        if (watchlistViews.size() == 0) {
            return;
        }
        // An index past the built pages has nothing to report.
        if (watchlistViews.size() <= currentWLScreen) {
            return;
        }
        try
        {
            Action action = Action.buildMarketsViewAction(getCurrentSymbolsListForDataMining(currentWLScreen), getCurrentScreenForDataMining(), watchlistViews.elementAt(currentWLScreen).getSelectedViewType(), "ActionSourceWatchListFragment B " + getClass().getSimpleName());
            action.start = (new Date()).getTime();
            if (oldAction == null) {
                ADS.send(getActivity(), action);
                oldAction = action;
            } else if (!action.getActionAtributesJson().equals(oldAction.getActionAtributesJson())) {
                if (!action.getActionAtributesJson().equals("")) {
                    ADS.send(getActivity(), action);
                    oldAction = action;
                }
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " dataMining " , e);
        }
    }

    /**
     * Prefetches the pages on either side of currentWLScreen whose symbols were not yet requested.
     * For example, with 5 lists and currentWLScreen 2, lists 1 and 3 are loaded.
     */
    private void loadPageData(){

        // Page 0 has no left neighbour, and the second check skips the right neighbour of the last
        // page.
        if (currentWLScreen > 0) {
            WatchList wl = watchlists.get(currentWLScreen - 1);
            if (!watchlistsHash.get(wl.id)) {
                loadSingleWatchList(wl);
            }
        }

        if (currentWLScreen < watchlists.size() - 1) {
            WatchList wl = watchlists.get(currentWLScreen + 1);
            if (!watchlistsHash.get(wl.id)) {
                loadSingleWatchList(wl);
            }
        }
    }

    /**
     * Always bypasses the cache. The id is marked true as soon as the request starts, so a second
     * drag does not request it again before the answer comes.
     */
    private void loadSingleWatchList(WatchList wl) {
        WatchListSymbolListAsyncTask w = new WatchListSymbolListAsyncTask(getActivity().getApplicationContext(),  WatchListFragment.this, "no-cache", wl);
        w.executeParallel();
        watchlistsHash.put(wl.id, true);
    }

    // //// DATA MINING END //////////////////

    @Override
    protected void requestData() {
        // not needed for watchlist fragment
    }

    /**
     * A plain reload from the cache with no add, edit or id.
     */
    @Override
    public void load() {
        load(false, false, "");
    }

    @Override
    public void load(boolean performAdd, boolean performEdit, String id) {
        // Remembers the page on screen so that checkWatchlistViews can return to it when the
        // answer rebuilds the pages.
        savedCurrentScreen = currentWLScreen;

        try {
            // The cache is used unless a symbol is waiting to be added or the reload follows an
            // add or edit. Cache requests go through execute, all others through executeParallel.
            String requestType = HttpsDataServer.REQUEST_TYPE__CACHE;
            if (symbolToAdd != null) {
                requestType = "no-cache";
            }
            if (performAdd || performEdit) {
                 requestType = ("no-cache");
            }

            backgroundWatchlistAsyncTask = new BackgroundWatchlistAsyncTask(requestType, this, performEdit, id);
            if (requestType.equals(HttpsDataServer.REQUEST_TYPE__CACHE)) {
                backgroundWatchlistAsyncTask.execute(0);
            } else {
                backgroundWatchlistAsyncTask.executeParallel(0);
            }
            // The progress bar is removed again in watchlistSummaryFetched or through
            // removeWatchlistProgressBar.
            addProgressBar();

        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " load " , e);
        }
    }

    /**
     * Adds a chosen symbol to the current list and reports it to ADS.
     */
    @Override
    public void searchResultSelected(Symbol symbol) {
        try {
            // add symbol to watch list
            if (watchlists.size() == 0) {
                symbolToAdd = symbol;
                new BackgroundWatchlistCreateAsyncTask(getActivity().getApplicationContext(), WatchListFragment.this).executeParallel("Watchlist");
                return;
            }
            if (watchlists == null || watchlists.size() == 0 || currentWLScreen < 0 || currentWLScreen >= watchlists.size()) {
                return;
            }

            if(symbol == null || getActivity() == null) {
                return;
            }
            WatchList wl = watchlists.get(currentWLScreen);
            BackgroundWatchlistAddSymbolAsyncTask task = new BackgroundWatchlistAddSymbolAsyncTask(getActivity().getApplicationContext(), wl, currentWLScreen, this);
            task.executeParallel(symbol);
            Action action = Action.buildWatchlistAddAction(symbol, "ActionSourceWatchListFragment A2 " + getClass().getSimpleName());
            ADS.send(getActivity(), action);
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " searchResultSelected " , e);
        }
    }

    /**
     * Applies the view type to the current page and redraws it. The type is stored per list id,
     * for example under "selected_view_WATCHLIST_42" for id 42, so checkWatchlistViews restores it
     * when the page is built again.
     */
    @Override
    protected void changeView(int viewType) {
        try {
            if (watchlistViews == null || getActivity() == null) {
                return;
            }
            WatchListView view = watchlistViews.get(currentWLScreen);
            if (view != null) {
                view.setSelectedViewType(viewType);
                view.dataAreChanged();
                view.setSortIcons();
            }
            if (watchlists != null) {
                if (watchlists.get(currentWLScreen) != null) {
                    TTPreferenceManager.getPreferences(getActivity().getApplicationContext()).putInt("selected_view_WATCHLIST_" + watchlists.get(currentWLScreen).id, viewType);
                    TTPreferenceManager.getPreferences(getActivity().getApplicationContext()).commit();
                }
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " changeView " , e);
        }
    }

    /**
     * The watchlist screen is locked to portrait.
     */
    @Override
    protected void setScreenOrientation() {
        try {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            TTHandledException.action(this.getClass().getName() + " setScreenOrientation", e);
        }
    }

    /**
     * Returns early unless push is enabled and currentWLScreen is non-negative and either inside
     * watchlists or 0. With no lists and index 0, push still starts; with 2 lists and index 2, it
     * does not.
     */
    @Override
    public void startPush() {
        boolean pushEnabled = GlobalSettings.pushEnabled();
        boolean watchListsValid = watchlists.size() >= 0;
        boolean screenIndexValid = currentWLScreen >= 0;
        boolean screenIndexMinusWlListSize = currentWLScreen >= watchlists.size() && currentWLScreen != 0;

        if (!pushEnabled || !watchListsValid || !screenIndexValid || screenIndexMinusWlListSize) {
            return;
        }

        // The push handler is created once and reused on later starts.
        if (handler == null) {
            handler = new MyPushMessageHandler(this);
        }

        if (getActivity() == null) {
            return;
        }

        ((IMarketFragmentHolder) getActivity()).requestPushService(PushManagerService.PushActionType.START, this);
    }

    /**
     * Handles the summary answer. It first calls the activity's showTokenExpiredDialog, removes
     * the progress bar, and lets checkRetrievedWatchlistsCount start a prefill when nothing came
     * back.
     */
    @Override
    public void watchlistSummaryFetched(Context context, ArrayList<WatchList> result, int requestTypeIndex, boolean performAddSymbol, String id) {
        try {
            TTActivity ttActivity = (TTActivity) getActivity();
            if (ttActivity != null) {
                ((TTActivity) getActivity()).showTokenExpiredDialog();
            }
        } catch (Exception e) {
            TTHandledException.action(this.getClass().getName() + " watchlistSummaryFetched", e);
        }

        removeProgressBar();

        checkRetrievedWatchlistsCount(result);

        if (result!= null && getActivity() != null) {
            watchlists = result;

            // After an add, every existing page is dropped so that checkWatchlistViews rebuilds
            // all pages from the new result.
            if (performAddSymbol) {
                watchlistViews.clear();
            }

            checkWatchlistViews(result);

            // Resets the fetched flag of every id to false, then requests symbols for the first
            // list with the same cache policy as the summary: index 0 from the cache, any other
            // value without it.
            if (result.size() > 0){
                watchlistsHash.clear();
                for (int i = 0; i < result.size(); i++) {
                    watchlistsHash.put(result.get(i).id, false);
                }

                WatchList wl = result.get(0);
                if (!performAddSymbol) {
                    if (requestTypeIndex == 0) {
                        WatchListSymbolListAsyncTask w = new WatchListSymbolListAsyncTask(getActivity().getApplicationContext(),  WatchListFragment.this, HttpsDataServer.REQUEST_TYPE__CACHE, wl);
                        w.execute();
                    } else {

                        WatchListSymbolListAsyncTask w = new WatchListSymbolListAsyncTask(getActivity().getApplicationContext(),  WatchListFragment.this, "no-cache", wl);
                        w.executeParallel();
                    }
                } else {
                    // After an add with exactly one list, that list is bound directly instead of
                    // being fetched.
                    if (result.size() - 1 == 0) {
                        watchListFetched(getContext(), wl, "no-cache");
                    }
                }
            }
        }

        // Index 1 marks a non-cache answer, after which the adapter is told its pages may have
        // changed.
        if (requestTypeIndex == 1) {
            pagerAdapter.notifyDataSetChanged();
        }

        // A symbol parked by searchResultSelected is cloned, added to the current list and
        // reported, then cleared. Without a valid current list it stays parked for the next
        // summary.
        if ((symbolToAdd != null) && currentWLScreen >= 0 && currentWLScreen < watchlists.size()) {
            // add the pending symbol to the current list
            Symbol symbolClone = symbolToAdd.clone();
            WatchList wl = watchlists.get(currentWLScreen);

            BackgroundWatchlistAddSymbolAsyncTask task = new BackgroundWatchlistAddSymbolAsyncTask(getActivity().getApplicationContext(), wl, currentWLScreen, this);
            task.execute(symbolClone);
            Action action = Action.buildWatchlistAddAction(symbolClone, "ActionSourceWatchListFragment A2 " + getClass().getSimpleName());
            ADS.send(getActivity(), action);

            symbolToAdd = null;
        }
        setEditButtonVisibility();
        setHeaderTextViewText();

        // After an add, id must be a decimal list id, because it is parsed against each list in
        // turn. The pager jumps to the matching list and binds it, or to the last page when no
        // list matches.
        if (performAddSymbol) {
            for (int i = 0; i < watchlists.size(); i++) {
                WatchList wl = watchlists.get(i);
                if (wl.id == Integer.parseInt(id)) {
                    int selectedWlId = Util.findWatchlistIndexById(watchlists, String.valueOf(wl.id));
                    if (selectedWlId > -1) {
                        if (selectedWlId < pagerAdapter.getCount()) {
                            pager.setCurrentItem(selectedWlId);
                            headerTextView.setText(wl.name);
                            watchListFetched(getContext(), wl, "no-cache");
                        }
                    }
                    return;
                }
            }
            pager.setCurrentItem(pagerAdapter.getCount() - 1);
        }
    }

    /**
     * Keeps the swipe layout so that refreshWatchList and watchListFetched can stop its spinner.
     * Refresh code 1 reloads only the current list.
     */
    @Override
    public void onRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        refreshLayout = swipeRefreshLayout;
        decideOnId(1);
    }

    /**
     * An empty or null answer starts the default-list path. A non-empty answer after a finished
     * prefill (showPrefiled set) ends the prefilling guard and shows the add button.
     */
    private void checkRetrievedWatchlistsCount(ArrayList<WatchList> result) {
        if (result == null || result.size() <= 0) {
            setCreateDemoVisibile(true);
        } else {
            if (showPrefiled) {
                prefilling = false;
            }
            setCreateDemoVisibile(false);
        }
    }

    /**
     * Passing true hides the add button and starts a prefill. Passing false hides the
     * no-watchlists layout and shows the add button.
     */
    private void setCreateDemoVisibile(boolean visible) {
        if (visible) {
            fab.setVisibility(View.INVISIBLE);
            preFillWL(false);
        } else {
            mainFragmentLayout.findViewById(R.id.noWatchListsLayout).setVisibility(View.INVISIBLE);
            fab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The prefilling flag stops a second prefill while one runs. With no list, one is created
     * under a fixed default name, with PrefillWL receiving the create result. With a list, the
     * first list is filled directly.
     */
    private void preFillWL(boolean watchlistExists) {
        if (prefilling) {
            return;
        }
        prefilling = true;
        if (!watchlistExists) {
            String name = "baha watchlist";
            BackgroundWatchlistCreateAsyncTask task = new BackgroundWatchlistCreateAsyncTask(getActivity().getApplicationContext(), new PrefillWL());
            task.executeParallel(name);
        } else {
            addSymbolsToPrefilledWL(String.valueOf(watchlists.get(0).id));
        }
    }

    /**
     * Starts filling the list with this id, with this fragment as holder.
     */
    private void addSymbolsToPrefilledWL (String id) {
        new BackgroundWatchlistPrefilleAsyncTask(getActivity().getApplicationContext(), id ,this).executeParallel();
    }

    /**
     * The reload is only started here and answers later, so setting showPrefiled after load still
     * happens before the next watchListFetched reads it.
     */
    public void prefillingDone() {
        load();
        showPrefiled = true;
    }

    /**
     * Lets tasks that hold this fragment as a holder remove the progress bar.
     */
    @Override
    public void removeWatchlistProgressBar() {
        removeProgressBar();
    }

    /**
     * The public entry re-subscribes push when the page changes, runs analytics and updates add
     * icons.
     */
    @Override
    public void setActiveScreenIndex(int activeScreenId) {
        setActiveScreenIndex(activeScreenId, true, "no-cache", true);
    }

    /**
     * Requests symbols for the list at activeScreenId if its id is known and not yet requested,
     * runs analytics for non-cache calls, then makes the page current. An index past the built
     * pages falls back to 0: with 3 pages, 5 becomes 0.
     */
    private void setActiveScreenIndex(int activeScreenId, boolean checkPush, String requestType, boolean addedExternaly) {
        int activeScreenIndex;

        if (watchlists.size() > 0) {
            WatchList wl = watchlists.get(activeScreenId);
            if (wl != null) {
                // The containsKey check avoids unboxing a missing entry for ids outside the last
                // summary.
                if (watchlistsHash.containsKey(wl.id) && !watchlistsHash.get(wl.id)) {
                    loadSingleWatchList(wl);
                }
            }
        }

        if (requestType.equals("no-cache")) {
            dataMining();
        // analytics
            try {
                if( currentScreen >= 0) {
                    // When currentWLScreen is past the built pages, the last page is tracked
                    // instead.
                    if (currentWLScreen < watchlistViews.size())
                        MatomoAnalytics.trackScreen(getContext(), getClass().getSimpleName(), watchlistViews.elementAt(currentWLScreen));
                    else
                        MatomoAnalytics.trackScreen(getContext(), getClass().getSimpleName(), watchlistViews.elementAt(watchlistViews.size()-1));
                }
            }
            catch (Exception e) {
                TTHandledException.action(getClass().getName() + " setActiveScreenIndex" , e);
            }
        }

        if (watchlistViews.size() == 0) {
            return;
        }

        activeScreenIndex = activeScreenId;
        if (activeScreenId >= watchlistViews.size()) {
            activeScreenIndex = 0;
        }

        this.currentWLScreen = activeScreenIndex;
        removeProgressBar();

        if (checkPush) {
            // Push is re-subscribed only when the page really changed and push has started.
            // oldScreenIndex is updated in every case.
            if (oldScreenIndex != activeScreenIndex && GlobalSettings.pushStarted() && getActivity() != null) {
                ((IMarketFragmentHolder) getActivity()).requestPushService(PushManagerService.PushActionType.UNSUBSCRIBE_ALL_AND_SUBSCRIBE, this);
            }
        }
        oldScreenIndex = activeScreenIndex;
        checkRealTimeDataIcon();
        if (addedExternaly)
            setAddIconsVisibility(watchlistViews.get(currentWLScreen));
    }

    /**
     * Combines the current page's unique symbol numbers with the stock ticker's subscriptions.
     * Returns an empty list when no pages exist.
     */
    @Override
    public ArrayList<String> getSubscriptionList() {
        if (watchlistViews.size() > 0) {
            ArrayList<String> s = watchlistViews.get(currentWLScreen).symbolsList.getUniqueNumbersVector();
            s.addAll(StockTickerPushClient.getInstance().getSubscriptionList());
            return s;
        } else {
            return new ArrayList<String>();
        }
    }

    /**
     * Same request as loadSingleWatchList but without marking watchlistsHash.
     */
    private void refreshOneWatchlist(WatchList wl) {
        WatchListSymbolListAsyncTask w = new WatchListSymbolListAsyncTask(getActivity().getApplicationContext(), WatchListFragment.this, "no-cache", wl);
        w.executeParallel();
    }

    /**
     * Refreshes only the list on screen.
     */
    private void refreshData() {
        if (watchlists.size() > 0) {
            refreshOneWatchlist(watchlists.get(currentWLScreen));
        }
    }

    /**
     * The argument is used as a page index, not a list id. Index 0 also feeds the first page's
     * symbols to the stock ticker. The progress bar and swipe spinner are stopped even when an
     * exception was handled.
     */
    public void refreshWatchList(int watchlistId) {
        try {
            if (watchlistId == 0) {
                watchlistViews.elementAt(0).watchlist.symbolList.toTickerSymbolsArray(TTFragment.STOCK_TICKER_SYMBOLS_ARRAY);
                setTicker();
            }
            if (watchlistViews.size() > 0) {
                if (watchlistId >= 0 && watchlistId < watchlistViews.size()) {
                    // The page takes the symbols held in watchlists at the same index.
                    watchlistViews.get(watchlistId).symbolsList = watchlists.get(watchlistId).symbolList;

                    setAddIconsVisibility(watchlistViews.get(currentWLScreen).symbolsList);

                    // 1 = by name
                    if (oldSortingType == 1) {
                        // The saved counter is lowered by one, both in this field and in the view,
                        // before sorting. For example, a saved 3 leaves both at 2 before
                        // sortByName runs.
                        if (oldSortByNameCounter != 0) {
                            watchlistViews.get(watchlistId).sortByNameCounter = --oldSortByNameCounter;
                            watchlistViews.get(watchlistId).sortByName();
                        }
                    }
                    // 3 = by ticker
                    if (oldSortingType == 3) {
                        if (oldSortByTickerCounter != 0) {
                            watchlistViews.get(watchlistId).sortByTickerCounter = --oldSortByTickerCounter;
                            watchlistViews.get(watchlistId).sortByTicker();
                        }
                    }
                    // 2 = by change
                    if (oldSortingType == 2) {
                        if (oldSortByChangeCounter != 0) {
                            watchlistViews.get(watchlistId).sortByChangeCounter = --oldSortByChangeCounter;
                            watchlistViews.get(watchlistId).sortByChange();
                        }
                    }
                    watchlistViews.get(watchlistId).dataAreChanged();
                    watchlistViews.get(watchlistId).setSortIcons();
                }
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " refreshWatchList " , e);
        }
        removeProgressBar();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    // //////////////////
    // Options menu
    // //////////////////

    @Override
    protected void startPopupMenu(View view) {
        setViewTypesArray();
        PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.getMenuInflater().inflate(R.menu.tt_watchlist_menu, popup.getMenu());
        if (!GlobalSettings.isProwebUserLoggedIn()) {
            popup.getMenu().removeItem(R.id.tt_market_viewtype_isinlast);
        }
        MenuCompat.setGroupDividerEnabled(popup.getMenu(), true);
        int defaultSize = popup.getMenu().size() - viewTypesArray.length;
        for (int i = 0; i < viewTypesArray.length; i++) {
            // Entry 6 is shown grey with a blue " PRO" suffix for users who are not proweb users.
            if (i == 6) {
                if (GlobalSettings.getCurrentUser() == null || !GlobalSettings.getCurrentUser().isProwebUser()) {
                    SpannableString itemTitle = new SpannableString(viewTypesArray[i]);
                    itemTitle.setSpan(new ForegroundColorSpan(Color.GRAY), 0, itemTitle.length(), 0);
                    SpannableString suffix = new SpannableString(" PRO");
                    suffix.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue500)), 0, suffix.length(), 0);
                    CharSequence finalString = TextUtils.concat(itemTitle, suffix);

                    popup.getMenu().getItem(i + defaultSize).setTitle(finalString);
                } else {
                    popup.getMenu().getItem(i + defaultSize).setTitle(viewTypesArray[i]);
                }
            } else {
                popup.getMenu().getItem(i + defaultSize).setTitle(viewTypesArray[i]);
                }
        }
        popup.setOnMenuItemClickListener(new MyMenuClickListener());
        popup.show();
    }

    /**
     * Code 1 refreshes the current list. The add item goes to the host activity, or shows an alert
     * when there are no lists. Every other id is mapped to a view type and applied.
     */
    @Override
    protected void decideOnId(int itemId) {
        // 1 = refresh request
        if (itemId == 1) {
            refreshData();
        } else if (itemId == R.id.tt_market_add_to_watchlist) {
            if (watchlists.size() != 0)
                ((IWatchListFragmentHolder) getActivity()).addSymbolToWatchList();
            else
                TTAlert.show(getContext(), getContext().getString(R.string.no_watchlist));
        } else {
            int typeId = getSelectedViewTypeFromOptionsMenu(itemId);

            changeView(typeId);
        }
    }

    /**
     * The bid/ask view needs a proweb user. Other users get the preview info and the click is not
     * consumed.
     */
    private class MyMenuClickListener implements PopupMenu.OnMenuItemClickListener {
        public boolean onMenuItemClick(MenuItem item) {
            if (R.id.tt_market_viewtype_bidask == item.getItemId()) {
                if (GlobalSettings.getCurrentUser() == null || !GlobalSettings.getCurrentUser().isProwebUser()) {
                    previewBidAskProUserInfo();
                    return false;
                }
            }

            decideOnId(item.getItemId());
            return true;
        }
    }

    /**
     * Symbol taps go to the host activity with false as the third argument.
     */
    @Override
    public void symbolSelected(Symbol symbol, SymbolsList symbolsList) {
        ((IMarketFragmentHolder) getActivity()).symbolSelected(symbol, symbolsList, false);
    }

    private void showPopupDialog() {
        String dialogMessage = getResources().getString(R.string.watchlist_popup_text);
        int dialogWidth = (int) getResources().getDimension(R.dimen.popup_big_dialog_width);
        gotItDialog = GotItDialog.newInstance(getActivity(), "watchlistcenterdialog", null, dialogMessage, dialogWidth);
        gotItDialog.show(getActivity().getSupportFragmentManager(), "tag");
    }

    /**
     * Reconciles pages with the result by list id. Unmatched pages are removed, matched pages take
     * the new WatchList, and missing ones are appended. For example, pages for ids [5, 7] and
     * result [7, 9] give pages [7, 9]. New pages go at the end, so their order equals the result
     * order only when built from nothing.
     */
    private void checkWatchlistViews(ArrayList<WatchList> result) {
        try {
            // With no pages yet, the pager is cleared so that pages are built fresh in result
            // order.
            if (watchlistViews == null || watchlistViews.size() == 0) { // create screens
                pagerAdapter.clear(pager);
                watchlistViews = new Vector<WatchListView>();
            }
            ArrayList<WatchListView> watchListViewsForRemoval = new ArrayList<WatchListView>();

            // remove views from pager
            for (WatchListView view : watchlistViews) {
                boolean needToRemove = true;
                for (WatchList watchlist : result) {
                    if (view.watchlist.id == watchlist.id) {
                        view.watchlist = watchlist;
                        needToRemove = false;
                        break;
                    }
                }

                // Removal from the vector waits until after the loop, because removing during the
                // for-each would break the iteration.
                if (needToRemove) {
                    watchListViewsForRemoval.add(view);
                    pagerAdapter.removePage(pager, view);
                }
            }
            watchlistViews.removeAll(watchListViewsForRemoval);

            // add views to pager
            for (WatchList watchlist : result) {
                boolean exist = false;
                for (WatchListView view : watchlistViews) {
                    if (view.watchlist.id == watchlist.id) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    // currentWLScreen briefly points at the page being added and is overwritten
                    // below.
                    currentWLScreen = watchlistViews.size();
                    WatchListView view = new WatchListView(this, watchlist);
                    watchlistViews.add(view);
                    // -1 is read when no view type was saved for this list.
                    int viewType = TTPreferenceManager.getPreferences(getActivity().getApplicationContext()).getInt("selected_view_WATCHLIST_" + watchlist.id, -1);
                    view.setSelectedViewType(viewType);

                    addViewToPager(view);
                }
            }

            try {
                getView().findViewById(R.id.tt_pager_title_strip).setVisibility(View.GONE);
            } catch (Exception e) {
            }
            // Returns to the page saved by load when it is still in range. Add icons are not
            // updated for this activation.
            currentWLScreen = savedCurrentScreen >= 0 && savedCurrentScreen < result.size() ? savedCurrentScreen : 0;

            setActiveScreenIndex(currentWLScreen, true, "no-cache", false);

            if (pager != null) {
                pager.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " checkWatchlistViews " , e);
        }
    }

    /**
     * Refreshes pager titles and the header after a rename.
     */
    public void onRename(WatchList watchlist) {
        try {
            pagerAdapter.notifyDataSetChanged();
            setHeaderTextViewText();
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " onRename " , e);
        }
    }


    /**
     * Moves the entry in both lists, rebuilds the pager in the new order and activates the moved
     * list. For example, moving 0 to 2 in [A, B, C] gives [B, C, A].
     */
    @Override
    public void reorderWatchLists(int from, int to) {
        try {
            watchlists.add(to, watchlists.remove(from));
            watchlistViews.insertElementAt(watchlistViews.remove(from), to);

            pagerAdapter.clear(pager);
            for (WatchListView v : watchlistViews) {
                addViewToPager(v);
            }
            currentWLScreen = to;

            pager.setCurrentItem(currentWLScreen);
            headerTextView.setText(watchlists.get(currentWLScreen).name);

            setActiveScreenIndex(to);

            // The reorder must not trigger a rename in the next syncCurrentWatchlist.
            doNotRenameCurrentList = true;
            // The order is stored as ids joined by "_" with a trailing "_", per user id, using an
            // empty user id when there is no user. For example, ids 4, 9, 2 become "4_9_2_".
            StringBuffer passedString = new StringBuffer();
            for (WatchList wl : watchlists) {
                passedString.append(wl.id);
                passedString.append("_");
            }

            String currentUserId = GlobalSettings.currentUserExist() ? GlobalSettings.getCurrentUser().id : "";
            TTPreferenceManager.getPreferences(getActivity().getApplicationContext()).putString("customOrderWL" + currentUserId, passedString.toString());
            TTPreferenceManager.getPreferences(getActivity().getApplicationContext()).commit();
        } catch (Exception e) {
            TTHandledException.action(this.getClass().getName() + "reorderWatchlists", e);
        }

    }

    @Override
    public void handleDialogClose(DialogInterface dialog, String dialogName) {

    }

    /**
     * Copies the page's symbols back into the list and re-sorts them with sortBy(0, true) when the
     * page is sorted. Returns null when there is no valid current list.
     */
    private Vector<Symbol> getCurrentWatchListSymbolsListForEdit() {
        if (watchlists.size() > 0 && currentWLScreen >= 0 && currentWLScreen < watchlists.size()) {
            watchlists.get(currentWLScreen).symbolList = watchlistViews.get(currentWLScreen).symbolsList;
            if (watchlistViews.get(currentWLScreen).sorted != 0)
                watchlists.get(currentWLScreen).symbolList.sortBy(0, true);
            return watchlists.get(currentWLScreen).symbolList.getSymbolsList();
        }
        return null;
    }

    @Override
    public void onRemoveSymbols(Context context, WatchList watchlist, Vector<Symbol> symbolsArray) {
    }


    /**
     * Renames the current list unless a reorder just happened. After removals, it clears the sort
     * and reloads the list. A page that is still sorted is re-sorted by name with its counter
     * lowered first. The flag is cleared even when no list is valid.
     */
    @Override
    public void syncCurrentWatchlist(String newName, boolean doRemoveHappened) {
        if (watchlists.size() > 0 && currentWLScreen >= 0 && currentWLScreen < watchlists.size()) {
            WatchList currentWatchList = watchlists.get(currentWLScreen);
            if (!doNotRenameCurrentList) {
                if (getActivity() != null) {
                    BackgroundWatchlistRenameAsyncTask task = new BackgroundWatchlistRenameAsyncTask(currentWatchList, newName, WatchListFragment.this);
                    task.execute();
                }
            }
            if (doRemoveHappened){
                watchlistViews.get(currentWLScreen).sorted = 0;
                refreshOneWatchlist(currentWatchList);
            }
            if (watchlistViews.get(currentWLScreen).sorted != 0) {
                watchlistViews.get(currentWLScreen).sortByNameCounter--;
                watchlistViews.get(currentWLScreen).sortByName();
            }
        }
        if (doNotRenameCurrentList) {
            doNotRenameCurrentList = false;
        }
        setHeaderTextViewText();
    }

    /**
     * The first block removes the symbols by name from the current page. The second block, run
     * even if the first fails, makes wl's page current and reloads it.
     */
    @Override
    public void onRemoveSymbols(WatchList wl, Vector<Symbol> symbolsArray) {
        try {
            for (int index = 0; index < symbolsArray.size(); index++) {
                Symbol symb = symbolsArray.get(index);
                watchlistViews.get(currentWLScreen).symbolsList.removeSymbol(symb.getName());
                setAddIconsVisibility(watchlistViews.get(currentWLScreen));
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " onRemoveSymbols 1 " , e);
        }

        try {
            if (watchlistViews != null && watchlistViews.size() > 0) {
                for (WatchListView view : watchlistViews) {
                    if (view.watchlist.id == wl.id) {
                        currentWLScreen = watchlistViews.indexOf(view);
                        refreshOneWatchlist(wl);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " onRemoveSymbols 2 " , e);
        }
    }

    /**
     * Makes wl's page current and reloads its symbols.
     */
    public void onAddSymbols(WatchList wl) {
        if (watchlistViews != null && watchlistViews.size() > 0) {
            for (WatchListView view : watchlistViews) {
                if (view.watchlist.id == wl.id) {
                    currentWLScreen = watchlistViews.indexOf(view);
                    refreshOneWatchlist(wl);
                    setAddIconsVisibility(view);
                    break;
                }
            }
        }
    }

    /**
     * The string is passed on as load's id argument for an add-and-edit reload.
     */
    @Override
    public void onCreateWl(String newName) {
        load(true, true, newName);
    }

    /**
     * Resets to the first page, then removes the list and its page. When no lists remain, the
     * header is blanked with spaces. When the first page was deleted, it shows the new first list.
     * Any exception falls back to a full reload.
     */
    @Override
    public void onDeleteWl(final int watchlistId) {
        currentWLScreen = 0;
        savedCurrentScreen = 0;
        pager.setCurrentItem(0);
        try {
            for (int i =0; i< watchlists.size(); ++i) {
                WatchList wl = watchlists.get(i);
                if (wl.id == watchlistId) {
                    watchlists.remove(wl);
                    break;
                }
            }

            boolean needToSetHeaderWatchlistName = false;
            for (int i =0; i< watchlistViews.size(); ++i) {
                WatchListView view = watchlistViews.elementAt(i);
                if (view.watchlist.id == watchlistId) {
                    watchlistViews.remove(view);
                    pagerAdapter.removePage(pager, view);
                    pagerAdapter.notifyDataSetChanged();
                    if (i == 0) {
                        needToSetHeaderWatchlistName = true;
                    }
                    break;
                }
            }

            if (watchlists == null || watchlists.size() == 0) {
                setAddIconsVisibile();
                headerTextView.setText(
                        "                           "
                );
            }

            if (needToSetHeaderWatchlistName) {
                headerTextView.setText(
                        watchlists.get(0).name);
            }
        } catch (Exception e) {
            load();
        }
    }

    /**
     * Binds a fetched list to its page, starts push if it is the list on screen, and applies a
     * pending id jump, a needed prefill, the post-prefill page move and any saved scroll state.
     */
    @Override
    public void watchListFetched(Context context, WatchList wl, String requestTypeIndex) {
        try {
            TTActivity ttActivity = (TTActivity) getActivity();
            if (ttActivity != null) {
                ((TTActivity) getActivity()).showTokenExpiredDialog();
            }
        } catch (Exception e) {
            TTHandledException.action(this.getClass().getName() + " watchlistSummaryFetched", e);
        }

        if (getActivity() == null) {
            return;
        }
        watchlistsHash.put(wl.id, true);
        for (WatchListView view: watchlistViews) {
            if (view.watchlist.id == wl.id ) {
                int index = watchlistViews.indexOf(view);

                // The symbols are read from watchlists at the page's index, not from wl, so the
                // two lists must share positions.
                view.symbolsList = watchlists.get(index).symbolList;

                view.dataAreChanged();

                watchlists.get(index).dataFetched = true;
            }
        }

        // Push uses the current page's symbols, so it only starts when the fetched list is the one
        // on screen.
        if (wl.index == currentWLScreen) {
            startPush();
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        setEditButtonVisibility();
        if (!watchlistId.isEmpty()) {
            showWatchlistById(watchlistId);
            watchlistId = "";
        }

        // A single list with one of the two default names is prefilled when empty. Otherwise the
        // add button is shown.
        if (watchlists.size() == 1) {
            WatchList wlPassed = watchlists.get(0);
            if (wlPassed.name.equalsIgnoreCase("baha watchlist") || wlPassed.name.equalsIgnoreCase("watchlist")) {
                if (wlPassed.symbolList.getSymbolsCount() == 0) {
                    preFillWL(true);
                } else {
                    setCreateDemoVisibile(false);
                }
            }
        }

        // After a prefill, the pager moves to page 1, is retried once, and falls back to page 0.
        if (showPrefiled) {
            showPrefiled = false;
            try {
                pager.setCurrentItem(1);
            } catch (Exception e) {
                try {
                    pager.setCurrentItem(1);
                } catch (Exception e2) {
                    pager.setCurrentItem(0);
                }
            }
        }
        // The saved scroll position is restored once, when the page on screen is fetched.
        if (state != null && watchlistViews.get(currentWLScreen).watchlist.id == wl.id){
            watchlistViews.get(currentWLScreen).listView.onRestoreInstanceState(state);
            state = null;
        }
    }

    private void setAddIconsVisibility(WatchListView view) {
        setAddIconsVisibility(view.symbolsList);
    }

    private void setAddIconsVisibile() {
    }

    private void setAddIconsVisibility(SymbolsList symbolsList) {
    }


    /**
     * Looks the id up among the lists and jumps to it only when its page exists. Exceptions are
     * ignored.
     */
    public void showWatchlistById (String watchlistId) {
        try {
            int selectedWl = Util.findWatchlistIndexById(watchlists, String.valueOf(watchlistId));

            if(selectedWl > -1) {
                if (selectedWl < pagerAdapter.getCount()) {
                    pager.setCurrentItem(selectedWl);
                    WatchList wlViewed = watchlists.get(selectedWl);
                    currentWLScreen = selectedWl;
                    headerTextView.setText(wlViewed.name);
                }
            }
        }
        catch (Exception ex){

        }
    }

    /**
     * Returns the page's symbol ids as JSON, or "" when no pages exist or reading fails.
     */
    @Override
    protected String getCurrentSymbolsListForDataMining(int index) {
        if (watchlistViews.size() > 0) {
            try {
                return watchlistViews.get(index).symbolsList.getJSONSymbolsId();
            } catch (Exception e) {
                TTHandledException.action(getClass().getName() + " getCurrentSymbolsListForDataMining " , e);
            }
        }
        return "";
    }

    public void checkBidAskHighLowAvailability() {
        if (GlobalSettings.getCurrentUser() != null) {
            if (GlobalSettings.getCurrentUser().isProwebUser()) {
            }
        }
    }

    /**
     * Handles push messages for the current page. When the fragment is not visible and the stock
     * ticker is off, it unsubscribes and drops the message.
     */
    class MyPushMessageHandler extends PushMessageHandler {
        public MyPushMessageHandler(MarketFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isVisible() && getActivity() != null && !GlobalSettings.stockTickerEnabled) {
                ((IMarketFragmentHolder) getActivity()).requestPushService(PushManagerService.PushActionType.UNSUBSCRIBE, WatchListFragment.this);
                return;
            }

            if (msg.what == -2) { // successfully connected
                setPushIcon(View.VISIBLE);
                return;
            } else if (msg.what == -1) { // connection broken
                setPushIcon(View.INVISIBLE);
                try {
                    watchlistViews.get(currentWLScreen).postInvalidate();
                } catch (Exception e) {
                    TTHandledException.action(getClass().getName() + " handleMessage 1 " , e);
                }
                return;
            }
            // Any message other than the two status codes carries field updates in its bundle.
            Bundle b = msg.getData();

            try {
                setPushIcon(View.VISIBLE);

                if (watchlistViews.size() == 0) {
                    return;
                }
                if (watchlistViews.size() >= currentWLScreen) {
                    watchlistViews.get(currentWLScreen).updateFIDs(b);
                }

            } catch (Exception e) {
                TTHandledException.action(getClass().getName() + " handleMessage 2 " , e);
            }
        }
    }

    /**
     * Holder used only while creating the default list. Every callback except onCreateWl is
     * ignored, and onCreateWl treats its argument as the new list's id and starts filling it.
     */
    class PrefillWL implements IWatchListFragmentHolder{

        @Override
        public void addSymbolToWatchList() {

        }

        @Override
        public void load() {

        }

        @Override
        public void load(boolean performAdd, boolean performEdit, String id) {

        }

        @Override
        public void onRemoveSymbols(WatchList wl, Vector<Symbol> symbolsArray) {

        }

        @Override
        public void onRemoveSymbols(Context context, WatchList watchlist, Vector<Symbol> symbolsArray) {

        }

        @Override
        public void syncCurrentWatchlist(String newName, boolean doRemoveHappened) {

        }

        @Override
        public void reorderWatchLists(int prevPosition, int newPosition) {

        }

        @Override
        public void onDeleteWl(int watchlistId) {

        }

        @Override
        public void onCreateWl(String newName) {
            addSymbolsToPrefilledWL(newName);
        }
    }
}
