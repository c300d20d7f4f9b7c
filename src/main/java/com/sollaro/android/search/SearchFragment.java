/*
 * Drives a symbol search screen that opens either as a full fragment from the market tab or as a
 * dialog for portfolio, watchlist, limits or chat, with the launching flow held in caller. Typing
 * schedules a delayed live search whose hits fill a flat list, while the search icon or Enter runs
 * a fuller search whose grouped hits fill an expandable list; an empty box shows earlier terms
 * loaded from and saved to preferences. Work runs in three kinds of background task, each built
 * with this fragment passed in, and the result overrides near the end fill the adapters and report
 * counts to analytics. The query, result lists and adapters are shared fields, so onCreateView
 * must run before any listener, search or result method touches them.
 */
package com.sollaro.android.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTFragment;
import com.sollaro.android.datamining.MatomoAnalytics;
import com.sollaro.android.model.Group;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTAlert;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

/**
 * Class implementing a search fragment.
 */

public class SearchFragment extends TTFragment implements ISearchFragment,
        ISearchAdapterHolder, IBackgroundSearchAsyncTaskCaller {

    /**
     * Flag to check if coming from Watchlist.
     */
    public static int FROM_WATCHLIST = 1;

    /**
     * Flag to check if coming from Portfolio.
     */
    public static int FROM_PORTFOLIO = 2;

    /**
     * Flag to check if coming from Limits.
     */
    public static int FROM_LIMITS = 3;

    /**
     * Flag to check if coming from Chat.
     */
    public static int FROM_CHAT = 4;

    /**
     * Flag to check if coming from Market.
     */
    public static int FROM_MARKET = 0;

    /**
     * Expandable list.
     */
    private ExpandableListView elv;

    /**
     * Symbol layout Id.
     */
    private int resIdLayoutSearchChild;

    /**
     * Live search layout Id.
     */
    private int resIdListLiveResults;

    /**
     * Group search layout Id.
     */
    private int resIdSearchExpandableListView;

    /**
     * Previously search terms layout Id.
     */
    private int resIdPreviouslySearchedTerms;

    /**
     * Resource Id for ttLogo.
     */
    protected int resId_id_ttLogo;

    /**
     * Resource Id for clear search cross.
     */
    private int resId_clear_search;

    /**
     * Resource Id for search string "min 3 chars".
     */
    private int resId_string_search_3chars;

    /**
     * Main Search component.
     */
    private EditText mainSearchEditText;

    /**
     * Search query.
     */
    private String query = "";

    /**
     * Symbol search results.
     */
    private Vector<Symbol> searchResultsVector = null;

    /**
     * New symbol search results.
     */
    private Vector<Symbol> newListItems = null;

    /**
     * Search results.
     */
    private ArrayList<Vector<Symbol>> results = null;

    /**
     * Previously searched terms.
     */
    private Vector<String> previouslySearchedTerms = null;

    /**
     * Previously searched terms ListView.
     */
    private ListView previouslySearchedTermsView = null;


    /**
     * Symbol Adapter.
     */
    private LiveViewAdapter liveViewAdapter;

    /**
     * Group Result Adapter.
     */
    private ExpandableListViewAdapter expandableListViewAdapter;

    /**
     * Previously Search Adapter.
     */
    private PreviouslySearchedTermsViewAdapter ePreviouslySearchedAdapter = null;

    /**
     * Symbol list view.
     */
    private ListView liveResultsView;

    /**
     * View for clear search cross.
     */
    private View clearSearchIcon;

    /**
     * Search progress bar.
     */
    private ProgressBar progressBar = null;

    /**
     * Flag to check if going to search for previous results.
     */
    private boolean searchForPrevious = false;

    /**
     * Flag that sets whether a Text Change action should be ignored.
     */
    private boolean ignoreTextChange = false;

    /**
     * Caller of the search (one of the FROM_* flags).
     */
    private int caller = FROM_MARKET;

    /**
     * Total Search Results Returned.
     */
    private int totalResultsForAnalytics = 0;

    /**
     * Enum for search type.
     */
    public enum SearchType {
        /**
         * LIVE is what the debounced typing path requests and WITHSTATISTICS_SHOW what an explicit
         * search requests; only WITHSTATISTICS_SHOW enforces the three-character minimum in
         * doSearch.
         */
        LIVE, WITHSTATISTICS, WITHSTATISTICS_SHOW
    }

    // asyncs //
    // search //
    private BackgroundSearchAsyncTask backgroundSearchAsyncTask;
    // more //
    private BackgroundSearchForMoreAsyncTask backgroundSearchForMoreAsyncTask;
    // group //
    private BackgroundGroupFetcherAsyncTask backgroundGroupFetcherAsyncTask;

    /**
     * Set Resource Ids.
     */
    protected void setResourceIds() {
        // The base ids are set first; every id below is read in onCreateView, so onCreate calls
        // this before any view exists.
        super.setResourceIds();
        resIdLayoutSearchChild = R.layout.tt_search_child_layout;
        resId_string_search_3chars = R.string.tt_search_3chars;
        resIdListLiveResults = R.id.tt_listLiveResults;
        resIdSearchExpandableListView = R.id.tt_searchExpandableListView;
        resIdPreviouslySearchedTerms = R.id.tt_listPreviouslySearchedTerms;
        resId_id_ttLogo = R.id.tt_ttlogo;
        resId_clear_search = R.id.clear_search;
    }

    /**
     * This method creates a new instance of SearchFragment.
     *
     * @param caller caller number
     * @return SearchFragment
     */
    public static SearchFragment newInstance(int caller) {
        // Building through here puts the caller in the argument bundle, which the overridden
        // setArguments reads at once, so the caller and dialog style are known before onCreate and
        // onCreateView run. Example: newInstance(FROM_WATCHLIST) sets caller to 1 and picks the
        // dialog style.
        SearchFragment searchFragment = new SearchFragment();
        Bundle bundle = new Bundle(1);
        bundle.putInt("caller", caller);
        searchFragment.setArguments(bundle);
        return searchFragment;
    }

    /**
     * Pending delayed live search.
     */
    ScheduledSearchThread scheduledSearchThread = null;

    /**
     * Runnable that performs a delayed live search.
     */
    class ScheduledSearchThread implements Runnable {

        /**
         * Flag to determine if the search should still be performed.
         */
        public boolean doSearch = true;

        /**
         * {@inheritDoc}
         */
        public void run() {
            // The flag is checked at run time because the posted runnable is not removed from the
            // Handler; a newer keystroke, an explicit search or the clear icon sets it false
            // instead. The search uses the query field as it stands when this runs, not the text
            // at posting time.
            if (doSearch) {
                doSearch(SearchType.LIVE, false);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ids must be in place before onCreateView inflates the layout and looks up views by them.
        setResourceIds();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setArguments(Bundle savedInstanceState) {
        // Reading the bundle here rather than in onCreate sets the caller as soon as newInstance
        // attaches arguments; without the key, caller keeps its FROM_MARKET default.
        if (savedInstanceState != null
                && savedInstanceState.containsKey("caller")) {
            caller = savedInstanceState.getInt("caller");
        }
        // Only portfolio, watchlist and limits get the dialog style, part-screen when
        // TTActivity.is10inchTablet is set and the black no-title theme otherwise; chat and market
        // keep the default style.
        if (caller == FROM_PORTFOLIO || caller == FROM_WATCHLIST
                || caller == FROM_LIMITS) {
            // set the dialog style //
            setStyle(
                    STYLE_NORMAL,
                    TTActivity.is10inchTablet ? R.style.Part_Screen_Dialog
                            : android.R.style.Theme_Black_NoTitleBar);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mainFragmentLayout = inflater.inflate(R.layout.tt_search, container,
                false);

        mainFragmentLayout.findViewById(resId_id_ttLogo).setOnClickListener(
                optionMenuTTLogoOnClickListener);

        mainSearchEditText = (EditText) mainFragmentLayout
                .findViewById(R.id.tt_search_query);
        // Focus is taken before the keyboard is requested later in this method, so the soft input
        // targets this field.
        mainSearchEditText.requestFocus();

        // check for search terms saved in shared preferences //
        String savedSearchTerms = TTPreferenceManager.getPreferences(
                this.getActivity()).getString("savedSearchTerms", "");

        // Saved terms are one string with each term followed by "__"; split drops the trailing
        // empty piece, so "abc__xyz__" loads as [abc, xyz]. An empty preference leaves
        // previouslySearchedTerms null until the first full search creates it.
        if (!savedSearchTerms.equals("")) {
            previouslySearchedTerms = new Vector<String>(
                    Arrays.asList(savedSearchTerms.split("__")));
        }

        searchResultsVector = new Vector<Symbol>();
        results = new ArrayList<Vector<Symbol>>();
        // All three adapters start empty and must exist before displayPreviouslySearchedTerms and
        // the text listeners run, since both clear and fill them.
        expandableListViewAdapter = new ExpandableListViewAdapter(
                SearchFragment.this, new ArrayList<>(),
                new ArrayList<>(), caller);
        liveViewAdapter = new LiveViewAdapter(SearchFragment.this,
                resIdLayoutSearchChild, new Vector<Symbol>());
        ePreviouslySearchedAdapter = new PreviouslySearchedTermsViewAdapter(
                SearchFragment.this, resIdLayoutSearchChild,
                new Vector<String>());

        liveResultsView = (ListView) mainFragmentLayout
                .findViewById(resIdListLiveResults);

        liveResultsView.setAdapter(liveViewAdapter);
        Util.setListView(getActivity().getApplicationContext(),
                liveResultsView);

        elv = (ExpandableListView) mainFragmentLayout
                .findViewById(resIdSearchExpandableListView);
        elv.setAdapter(expandableListViewAdapter);
        // The adapter is given its own list view, after it has been set as that view's adapter.
        expandableListViewAdapter.setElv(elv);
        elv.setDivider(getResources().getDrawable(R.drawable.tt_empty_divider));
        Util.setListView(getActivity().getApplicationContext(), elv);

        // Earlier terms are shown on open because the box starts empty and no text change has
        // fired yet.
        displayPreviouslySearchedTerms(mainFragmentLayout);

        setTextBoxListeners(mainFragmentLayout);

        // auto show keyboard //
        final InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT makes this a soft request, so the keyboard may not open on every device.
        imm.showSoftInput(mainSearchEditText, InputMethodManager.SHOW_IMPLICIT);

        // mainMenuButton and backButton are only used after this lookup.
        findFooterAndHeaderNavigationCommands();

        mainFragmentLayout.findViewById(R.id.tt_logo_imageView).setVisibility(
                View.GONE);

        mainMenuButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.VISIBLE);
        // The back button should not be active, if the search is started from market tab
        if (caller != FROM_MARKET) {
            // From the market tab the back button is made visible but gets no listener here;
            // buttonBack2 below handles going back in that mode.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden with the field's window token while the view is still
                    // attached, which is why it comes before dismiss.
                    imm.hideSoftInputFromWindow(mainSearchEditText.getWindowToken(), 0);
                    dismiss();
                }
            });
        }

        mainFragmentLayout.findViewById(R.id.tt_options_menu_button)
                .setVisibility(View.GONE);

        mainFragmentLayout.findViewById(R.id.tt_editImageView).setVisibility(
                View.GONE);
        TextView headerTextView = (TextView) mainFragmentLayout
                .findViewById(R.id.tt_headerTextView);

        // Each dialog caller gets its own header title; watchlist also tints the search area to
        // the field background colour.
        if (caller == FROM_PORTFOLIO) {
            headerTextView.setText(R.string.tt_add_to_portfolio);
        }

        if (caller == FROM_WATCHLIST) {
            headerTextView.setText(R.string.tt_addtowatchlist);
            mainFragmentLayout.findViewById(R.id.searchLayout)
                    .setBackgroundColor(
                            getActivity().getResources().getColor(
                                    R.color.search_field_background));
            mainSearchEditText.setBackgroundColor(getActivity()
                    .getResources().getColor(R.color.search_field_background));
        }

        if (caller == FROM_LIMITS) {
            headerTextView.setText(R.string.tt_addtolimits);
        }

        if (caller == FROM_CHAT) {
            headerTextView.setText(R.string.send_symbol);
        }

        // Market search hides the shared header and shows its own back arrow, which goes through
        // the activity's back handling instead of dismiss, since this mode has no dialog style.
        if (caller == FROM_MARKET) {
            mainFragmentLayout.findViewById(R.id.searchLayout).setBackgroundColor(
                    getActivity().getResources().getColor(R.color.app_header_background));
            mainSearchEditText.setBackgroundColor(
                    getActivity().getResources().getColor(R.color.app_header_background));
            mainFragmentLayout.findViewById(R.id.tt_headerContainer).setVisibility(View.GONE);

            ImageView buttonBack2 = (ImageView) mainFragmentLayout.findViewById(R.id.buttonBack2);
            buttonBack2.setVisibility(View.VISIBLE);
            buttonBack2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imm.hideSoftInputFromWindow(mainSearchEditText.getWindowToken(), 0);
                    ((TTActivity) getActivity()).onBackPressed();
                }
            });
        }

        View searchIcon = mainFragmentLayout
                .findViewById(R.id.search_icon);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same entry point as Enter on the keyboard.
                startSearch();
            }
        });

        clearSearchIcon = mainFragmentLayout.findViewById(resId_clear_search);
        clearSearchIcon.setVisibility(View.GONE);
        clearSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing stops the pending live search and any running main search before
                // emptying the text; the text change with an empty query that follows shows the
                // previous terms and hides this icon again.
                if (scheduledSearchThread != null) {
                    scheduledSearchThread.doSearch = false;
                }
                if (backgroundSearchAsyncTask != null) {
                    backgroundSearchAsyncTask.cancel(true);
                    removeProgressBar();
                }
                mainSearchEditText.getText().clear();
            }
        });

        // Footer navigation is hidden for every caller except the market tab.
        if (caller == FROM_PORTFOLIO || caller == FROM_WATCHLIST
                || caller == FROM_LIMITS || caller == FROM_CHAT) {
            mainFragmentLayout.findViewById(R.id.footerInclude).setVisibility(
                    View.GONE);
        }
        return mainFragmentLayout;
    }

    /**
     * Handle onDestroyView.
     */
    @Override
    public void onDestroyView() {
        // hide the keyboard //
        if (getView() != null) {
            // The keyboard is closed while the view still has a window token; super.onDestroyView
            // runs last so the view is still there for this.
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
        // All three task kinds are cancelled and their fields cleared, so a later search always
        // builds a fresh task.
        if (backgroundSearchAsyncTask != null) {
            backgroundSearchAsyncTask.cancel(true);
        }
        backgroundSearchAsyncTask = null;

        if (backgroundGroupFetcherAsyncTask != null) {
            backgroundGroupFetcherAsyncTask.cancel(true);
        }
        backgroundGroupFetcherAsyncTask = null;

        if (backgroundSearchForMoreAsyncTask != null) {
            backgroundSearchForMoreAsyncTask.cancel(true);
        }
        backgroundSearchForMoreAsyncTask = null;
        super.onDestroyView();
    }

    @Override
    protected void startPopupMenu(View v) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        // Every step sits in one try block, so a failure here is reported through
        // TTHandledException instead of escaping onResume.
        try {
            if (getView() != null) {
                if (!(mainSearchEditText == null)) {
                    if (mainSearchEditText.hasFocus()) {
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mainSearchEditText,
                                InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }

            super.onResume();

            // The push indicator follows GlobalSettings.pushStarted at each resume; INVISIBLE
            // keeps its space in the layout.
            if (GlobalSettings.pushStarted()) {
                mainFragmentLayout.findViewById(R.id.tt_push_indicator)
                        .setVisibility(View.VISIBLE);
            } else {
                mainFragmentLayout.findViewById(R.id.tt_push_indicator)
                        .setVisibility(View.INVISIBLE);
            }
            // The screen is tracked under the class's simple name, for example path
            // "SearchFragment/" with title "SearchFragment".
            String name = getClass().getSimpleName();
            MatomoAnalytics.trackScreen(getContext(), name + "/", name);
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " onResume ", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pauseFragment() {
        // The keyboard is only hidden when the field exists and holds focus, the same checks
        // onResume uses before showing it.
        if (getView() != null) {
            if (!(mainSearchEditText == null)) {
                if (mainSearchEditText.hasFocus()) {
                    hideSoftKeyboard(mainSearchEditText);
                }
            }
        }
    }

    @Override
    public void searchForMore(String searchString, Group group) {
        // Without an activity there is no context for the task, so the request is dropped.
        if (getActivity() == null) {
            return;
        }
        // Only one load-more task is kept; a new request cancels the older one. Its field is
        // separate from the group and main tasks, so those keep running.
        if (backgroundSearchForMoreAsyncTask != null) {
            backgroundSearchForMoreAsyncTask.cancel(true);
        }

        backgroundSearchForMoreAsyncTask = new BackgroundSearchForMoreAsyncTask(
                this);
        backgroundSearchForMoreAsyncTask.executeParallel(searchString, group);
    }

    @Override
    public void searchForPreviouslySearchedTerm(String term) {
        // setText fires afterTextChanged; the flag makes that one event skip clearing and live
        // scheduling, while query is still updated from the text, so startSearch below searches
        // this term.
        ignoreTextChange = true;
        mainSearchEditText.setText(term);
        // Tells onResult to take the symbols found by the full search as the live list, since no
        // live search ran for this term.
        searchForPrevious = true;
        startSearch();
    }

    @Override
    public void searchFetchGroup(String searchString, Group group) {
        if (getActivity() == null) {
            return;
        }
        // A group fetch replaces any running one; it is held apart from the load-more and main
        // tasks, which it does not cancel.
        if (backgroundGroupFetcherAsyncTask != null) {
            backgroundGroupFetcherAsyncTask.cancel(true);
        }
        backgroundGroupFetcherAsyncTask = new BackgroundGroupFetcherAsyncTask(
                this, getActivity().getApplicationContext(), searchString);
        backgroundGroupFetcherAsyncTask.executeParallel(group);
    }

    @Override
    public boolean searchSymbolSelectedAlt(Symbol symbol) {
        // The three dialog callers hand the symbol to the holder activity and close this screen,
        // and true reports the selection as taken. Market and chat get false and nothing is done
        // here.
        if (caller == FROM_PORTFOLIO || caller == FROM_WATCHLIST
                || caller == FROM_LIMITS) {
            if (getActivity() != null) {
                ((ISearchFragmentHolder) getActivity())
                        .searchSymbolSelectedAlt(symbol);
                // dismiss only runs with an activity present, but the search is tracked either
                // way.
                dismiss();
            }
            // reporting //
            MatomoAnalytics.trackSearch(getContext(), getSearchString(), caller, totalResultsForAnalytics);
            return true;
        }
        return false;
    }

    @Override
    public String getSearchString() {
        return query;
    }

    @Override
    public void searchSymbolSelected(Symbol symbol, SymbolsList symbolsList) {
        // The activity must implement ISearchFragmentHolder, otherwise the cast below throws
        // ClassCastException.
        if (getActivity() == null) {
            return;
        }
        ((ISearchFragmentHolder) getActivity()).searchSymbolSelected(symbol, symbolsList);
        // reporting //
        MatomoAnalytics.trackSearch(getContext(), getSearchString(), caller, totalResultsForAnalytics);
    }

    /**
     * Action Listeners for search fragment text fields.
     *
     * @param v view
     */
    private void setTextBoxListeners(View v) {
        mainSearchEditText.addTextChangedListener(new TextWatcher() {

            /**
             * {@inheritDoc}
             */
            public void afterTextChanged(Editable s) {
                // query is trimmed and stored before the ignore check, so even an ignored change
                // updates the term later searches use; "  ab " becomes "ab".
                query = s.toString();
                query = query.trim();
                // The flag is consumed by exactly one change, the one caused by setText in
                // searchForPreviouslySearchedTerm.
                if (ignoreTextChange) {
                    ignoreTextChange = false;
                } else {
                    // Clear all adapters //
                    clearAdapters();
                    // A non-empty query debounces the live search: the pending runnable is
                    // switched off and a new one posted 650 ms out, so typing a, ab, abc within
                    // that gap runs a single live search for abc.
                    if (query.length() > 0) {
                        elv.setVisibility(View.GONE);
                        liveResultsView.setVisibility(View.VISIBLE);
                        if (!(scheduledSearchThread == null)) {
                            scheduledSearchThread.doSearch = false;
                        }
                        scheduledSearchThread = new SearchFragment.ScheduledSearchThread();
                        // The Handler is created on the thread running the text listener, the UI
                        // thread, so the delayed run and the search it starts happen there too.
                        new Handler().postDelayed(scheduledSearchThread, 650);
                        clearSearchIcon.setVisibility(View.VISIBLE);
                    } else {
                        // An empty query after trimming shows the previous terms instead, so a box
                        // holding only spaces counts as empty.
                        displayPreviouslySearchedTerms(v);
                        clearSearchIcon.setVisibility(View.GONE);
                    }
                }
            }

            /**
             * {@inheritDoc}
             */
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            /**
             * {@inheritDoc}
             */
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        // key listeners //
        mainSearchEditText.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down Enter starts a search and is consumed; the matching key-up and
                // every other key go on to the field.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    startSearch();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Triggered when perform search is tapped.
     * Can be trigged from a search button or by the on-screen keyboard.
     */
    private void startSearch() {
        // The pending live search is switched off because, if it ran, searchFull would cancel this
        // fuller search's task in favour of a live one.
        if (!(scheduledSearchThread == null)) {
            scheduledSearchThread.doSearch = false;
        }

        // Grouped results are cleared so onResult starts from this search only; the live list is
        // left as is until results arrive.
        expandableListViewAdapter.clear();
        results.clear();
        elv.setVisibility(View.GONE);
        doSearch(SearchType.WITHSTATISTICS_SHOW, true);

        // hide keyboard //
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // getView supplies the window token, so this must run while the view exists.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Display previously searced terms on screen.
     *
     * @param v View
     */

    private void displayPreviouslySearchedTerms(View v) {
        // Both result lists are hidden and the term list is shown in their place.
        elv.setVisibility(View.GONE);
        liveResultsView.setVisibility(View.GONE);

        previouslySearchedTermsView = (ListView) v
                .findViewById(resIdPreviouslySearchedTerms);
        // Adapter and list setup repeat on every call, so this works both from onCreateView and
        // for each later empty query.
        previouslySearchedTermsView.setAdapter(ePreviouslySearchedAdapter);
        Util.setListView(getActivity().getApplicationContext(),
                previouslySearchedTermsView);

        ePreviouslySearchedAdapter.clear();
        if (previouslySearchedTerms != null
                && previouslySearchedTerms.size() > 0) {
            // Terms are listed newest first, the order addQueryToPreviousSearchTerms keeps.
            for (int i = 0; i < previouslySearchedTerms.size(); i++) {
                ePreviouslySearchedAdapter.add(previouslySearchedTerms.get(i));
            }
        }
        ePreviouslySearchedAdapter.notifyDataSetChanged();
        previouslySearchedTermsView.setVisibility(View.VISIBLE);
    }

    /**
     * Check the search criteria and if fulfilled perform search.
     *
     * @param _searchType           Search type to determine if live or with statistics
     * @param doSearchForPrevious   Should search for previous
     */
    private void doSearch(SearchType _searchType, boolean doSearchForPrevious) {
        // Abort search if search string is less than 3 characters //
        if (_searchType == SearchType.WITHSTATISTICS_SHOW && query.length() < 3) {
            // Shown only for an explicit search under three characters; a live search runs for any
            // non-empty query, so typing "ab" gets live hits but "ab" plus Enter only gets this
            // alert.
            TTAlert.show(getActivity(), getString(resId_string_search_3chars));
            return;
        }
        if (getActivity() != null) {
            // Both adapters get the query before the task starts, so they hold the term of the
            // search now running.
            expandableListViewAdapter.query = query;
            ePreviouslySearchedAdapter.query = query;
            searchFull(_searchType, query, doSearchForPrevious);
        }
    }

    /**
     * Create and execute {@link BackgroundSearchAsyncTask}.
     *
     * @param _searchType           Search type to determine if live or with statistics
     * @param searchString          Search string
     * @param doSearchForPrevious   Should search for previous
     */
    private void searchFull(SearchType _searchType, String searchString,
                            boolean doSearchForPrevious) {
        if (getActivity() == null) {
            return;
        }
        // Live and full searches share this one field, so any new search of either kind cancels
        // the one before it.
        if (backgroundSearchAsyncTask != null) {
            backgroundSearchAsyncTask.cancel(true);
        }

        backgroundSearchAsyncTask = new BackgroundSearchAsyncTask(this,
                getActivity().getApplicationContext(), _searchType, searchString,
                doSearchForPrevious);
        backgroundSearchAsyncTask.executeParallel();
    }

    /**
     * Clears all Search Adapters.
     */
    private void clearAdapters() {
        // Each adapter is cleared and refreshed, and the two holding a query get the current one,
        // so a text change leaves no stale rows.
        liveViewAdapter.clear();
        liveViewAdapter.notifyDataSetChanged();
        expandableListViewAdapter.clear();
        expandableListViewAdapter.notifyDataSetChanged();
        expandableListViewAdapter.query = query;
        ePreviouslySearchedAdapter.clear();
        ePreviouslySearchedAdapter.notifyDataSetChanged();
        ePreviouslySearchedAdapter.query = query;
    }

    /**
     * Stores search query in device storage to be displayed as previous search
     * term value.
     */
    private void addQueryToPreviousSearchTerms() {
        // The list is still null when no terms were saved at start-up.
        if (previouslySearchedTerms == null) {
            previouslySearchedTerms = new Vector<String>();
        }
        // check if item exists and move to first place //
        if (previouslySearchedTerms.contains(query)) {
            // Duplicates move to the front instead of repeating: [abc, xyz] plus xyz becomes [xyz,
            // abc]. The match uses equals, so Abc and abc are kept as two terms.
            previouslySearchedTerms.remove(query);
        }
        previouslySearchedTerms.add(0, query);
        // iterate shared pref //
        String pTermsVector = "";
        // Every term is joined with a trailing "__", the separator onCreateView splits on; [xyz,
        // abc] is stored as "xyz__abc__". Nothing here caps the list, so it grows with each new
        // term.
        Iterator<String> iterator = previouslySearchedTerms.iterator();
        while (iterator.hasNext()) {
            String searchTerm = iterator.next();
            pTermsVector = pTermsVector.concat(searchTerm + "__");
        }
        // persist value //
        if (!pTermsVector.equalsIgnoreCase("")) {
            TTPreferenceManager pref = TTPreferenceManager
                    .getPreferences(this.getActivity().getApplicationContext());
            // commit writes the string under savedSearchTerms, the key onCreateView reads back.
            pref.putString("savedSearchTerms", pTermsVector);
            pref.commit();

        }
    }

    /**
     * Remove progress bar from screen.
     */
    public void removeProgressBar() {
        // The bar is only touched while the fragment is attached.
        if (!isAdded()) {
            return;
        }
        progressBar.setVisibility(View.GONE);

    }

    @Override
    public void onPreExecute() {
        if (!isAdded()) {
            return;
        }
        // The bar is looked up once and reused; every later show or hide goes through this field.
        if (progressBar == null) {
            progressBar = (ProgressBar) getView().findViewById(
                    R.id.tt_marketProgressBar);
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMoreResult(Vector<Symbol> searchResultsVector) {
        removeProgressBar();
        if (!isAdded()) {
            return;
        }
        // The received vector replaces the field; each symbol is appended to the grouped list, and
        // a null or empty batch only refreshes it.
        newListItems = new Vector<Symbol>();
        newListItems = searchResultsVector;
        if (newListItems != null && newListItems.size() > 0)
            for (int i = 0; i < newListItems.size(); i++) {
                expandableListViewAdapter.addItem(newListItems.get(i));
            }
        expandableListViewAdapter.notifyDataSetChanged();
        // loadingMore is reset even for an empty batch.
        expandableListViewAdapter.loadingMore = false;
    }

    @Override
    public void onGroupResult(Group selectedGroup,
                              Vector<Symbol> searchResultsVector) {
        if (!isAdded()) {
            return;
        }
        // The fetched list joins results, and setGroupResults then walks every stored list, not
        // just this one.
        results.add(searchResultsVector);
        ePreviouslySearchedAdapter.clear();
        ePreviouslySearchedAdapter.notifyDataSetChanged();
        setGroupResults();
        elv.setVisibility(View.VISIBLE);
        liveResultsView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Show results on expandable listview.
     */
    private void setGroupResults() {
        // Each symbol is marked as on screen, but only those whose group string contains
        // "security" go into the grouped adapter; with groups "security" and "other", only the
        // first symbol is added.
        if (results.size() > 0) {
            for (int i = 0; i < results.size(); i++) {
                for (int j = 0; j < results.get(i).size(); j++) {
                    results.get(i).get(j).setOnScreen(true);
                    String group = results.get(i).get(j).group;
                    if (group.contains("security")) {
                        results.get(i).get(j).group = group;
                        expandableListViewAdapter.addItem(results.get(i).get(j));
                    }
                }
            }
            expandableListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Callback from the BackgroundTaskCompleted pertaining to a search for statistics only.
     */
    @Override
    public void onResult(ArrayList<Group> showGroupResultsOnScreenVector, Vector<Symbol> _results,
                         Vector<Symbol> symbolsFound) {
        // Reset tracking variables.
        totalResultsForAnalytics = 0;

        // Groups are handed over before setGroupResults adds their symbols below.
        expandableListViewAdapter.setGroups(showGroupResultsOnScreenVector);

        // After startSearch cleared results, this list is the only one it holds.
        results.add(_results);
        // For a term picked from the history no live search filled searchResultsVector, so the
        // symbols found here take its place; the flag is reset so later searches keep the live
        // list.
        if (searchForPrevious) {
            searchForPrevious = false;
            searchResultsVector = symbolsFound;
        }
        ePreviouslySearchedAdapter.clear();
        ePreviouslySearchedAdapter.notifyDataSetChanged();
        if (searchResultsVector != null && searchResultsVector.size() > 0) {
            liveViewAdapter.clear();
            for (Symbol symbol : searchResultsVector) {
                liveViewAdapter.add(symbol);
                // only 3 lines, whatever is the smaller //
                if (searchResultsVector.indexOf(symbol) == 2)
                    break;
            }
            liveViewAdapter.notifyDataSetChanged();
        }
        setGroupResults();
        // show anything //
        elv.setVisibility(View.VISIBLE);
        // Only this callback saves the query to the history, so live searches never add terms.
        liveResultsView.setVisibility(View.VISIBLE);
        // Add query to previous searches
        addQueryToPreviousSearchTerms();

        // Reporting
        for (Group group : showGroupResultsOnScreenVector) {
            // The total sums each group's member count, not the rows shown; groups of 4 and 7
            // report 11 while the live list shows at most three.
            totalResultsForAnalytics += group.getMembersCNT();
        }
        MatomoAnalytics.trackSearch(getContext(), getSearchString(), caller, totalResultsForAnalytics);

    }

    /**
     * Callback from the BackgroundTaskCompleted pertaining to a live search only.
     */
    @Override
    public void onLiveResult(Vector<Symbol> _searchResultsVector_) {
        try {
            // A failure in the activity call is reported and does not stop the results below from
            // being shown.
            TTActivity activity = (TTActivity) this.getActivity();
            if (activity != null)
                activity.showTokenExpiredDialog();
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " onLiveResult",
                    e);
        }

        // Reset tracking variables
        totalResultsForAnalytics = 0;
        searchResultsVector = _searchResultsVector_;
        // An empty result is tracked at once with zero; a non-empty count is only stored here and
        // sent when a symbol is picked.
        if (searchResultsVector.size() == 0) {
            // Report zero results
            MatomoAnalytics.trackSearch(getContext(), getSearchString(), caller, 0);
        }
        // The query check leaves the list empty when the box was cleared while the task ran,
        // keeping the history view in place.
        if (searchResultsVector.size() > 0 && query.length() > 0) {
            liveViewAdapter.clear();
            String previousType = "";
            for (int i = 0; i < searchResultsVector.size(); i++) {
                Symbol nextSymbol = searchResultsVector.get(i);
                nextSymbol.setOnScreen(true);
                String currentType = nextSymbol.typeID;
                // A heading row goes in each time typeID differs from the previous symbol's: types
                // A, A, B give heading A, two symbols, heading B, one symbol, so five rows for
                // three hits. Equal types share a heading only when they arrive next to each
                // other.
                if (!currentType.equals(previousType)) {
                    // Insert a heading column which indicates the asset type of the following security //
                    Symbol temporarySymbol = new Symbol();
                    temporarySymbol.isSeparator = true;
                    // The heading text is the string resource named "security_type_" followed by
                    // the type id.
                    temporarySymbol.setName(TTActivity.getStringResourceByName(
                            getActivity(), "security_type_" + currentType));
                    liveViewAdapter.add(temporarySymbol);
                }
                liveViewAdapter.add(nextSymbol);
                previousType = currentType;
            }
            liveViewAdapter.notifyDataSetChanged();
        }
        // The count excludes heading rows; it is the number of symbols received.
        totalResultsForAnalytics = searchResultsVector.size();
    }

    /**
     * Connectivity changes need no action on this screen; both overrides are empty.
     */
    @Override
    public void goingOffLine() {

    }

    @Override
    public void goingOnLine() {

    }

}
