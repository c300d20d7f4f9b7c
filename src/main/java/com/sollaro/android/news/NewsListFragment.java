/*
 * Hosts a swipeable set of news list pages and an economic calendar page in one fragment, and
 * drives a shared toolbar that switches between a normal header and a per-page search field. The
 * page objects are built once by createPages and given the hosting activity as their holder in
 * onAttach. They are then added to a fresh pager adapter, whose order defines the page index
 * constants. The page change listener stores the selected index in currentPage, which every click
 * handler, showHeader and the tracking code read to pick the page, search field and search flag
 * they act on. The resume and pause callbacks register and unregister, in pairs, a
 * shared-preferences listener that recomputes the news language id and refreshes every news page.
 */
package com.sollaro.android.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.calendar.CalendarPage;
import com.sollaro.android.customcomponents.TTFragment;
import com.sollaro.android.customcomponents.TTPagerAdapter;
import com.sollaro.android.datamining.MatomoAnalytics;
import com.sollaro.android.model.KeywordElement;
import com.sollaro.android.news.likes.NewsLikesKt;
import com.sollaro.android.onboarding.PopupDialog;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.MultilingualNewsUtils;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.util.Util;

/**
 * mainFragmentLayout, backButton and mainMenuButton are not declared in this class and are reached
 * as fields of the TTFragment superclass; every use of backButton and mainMenuButton outside
 * searchByKeyword checks them for null first.
 */
@SuppressWarnings("WeakerAccess")
public class  NewsListFragment extends TTFragment {

    /**
     * Steps through the cycle NORMAL, LARGE, EXTRALARGE, SMALL and back to NORMAL on each tap of
     * the text size button, and is persisted under the "newstextsize" preference. onCreateView
     * reloads it from preferences, falling back to NORMAL when reading fails.
     */
    private String currentTextSize = "NORMAL";

    /**
     * Each page is built once by createPages and reused when the view is recreated, because
     * createPages only builds the ones that are still null.
     */
    public CalendarPage calendarPage;
    public NewsListPage newsPage;
    public NewsListPage techNewsPage;
    public NewsListPage cryptoNewsPage;
    public NewsListPage conflictsNewsPage;
    public NewsListPage notificationsNewsPage;

    /**
     * Category arguments passed to the NewsListPage constructor; the tech and crypto values are
     * digit strings, while the two marker values are not.
     */
    public static String CATEGORY_TECHNOLOGY = "52";
    public static String CATEGORY_CRYPTO = "54";
    public static String CATEGORY_CONFLICT_NEWS = "CONFLICT_NEWS"; // category differs from real categories where the string is digit
    public static String CATEGORY_FRESHEST_NEWS = "FRESHEST_NEWS"; // category differs from real categories where the string is digit

    private TextView headerTextView;

    private EditText searchNewsEditText;
    private EditText searchTechNewsEditText;
    private EditText searchFreshNewsEditText;
    private EditText searchCryptoNewsEditText;

    private InputMethodManager inputMethodManager;

    private ImageView textSizeButton;

    private ImageView clearSearch;
    private View searchButton;

    /**
     * Index of the selected pager page. Only onPageSelected changes it during use, and
     * onCreateView resets it to 0 for a new pager. Handlers compare it against the constants below
     * to choose which page, edit text and search flag they act on.
     */
    private int  currentPage=0;

    /**
     * Static, so one value is shared by every instance of this fragment; onResume consumes it and
     * sets it back to false.
     */
    public static boolean userChanged = false;

    /**
     * These indices match the order in which addAllPages adds pages when isProwebUserLoggedIn is
     * true: news 0, notifications 1, tech 2, crypto 3, conflicts 4, calendar 5. Without login the
     * conflicts page is left out, so the calendar sits at 4; showHeader and
     * getCurrentPageForTracking handle that shift. No page is ever added at TRENDING_PAGE.
     */
    private final int NEWS_PAGE = 0;
    private final int NOTIFICATIONS_NEWS_PAGE = 1;
    private final int TECH_NEWS_PAGE = 2;
    private final int CRYPTO_NEWS_PAGE = 3;
    private final int CONFLICTS_NEWS_PAGE = 4;
    private final int CALENDAR_PAGE = 5;
    private final int TRENDING_PAGE = 6;

    /**
     * Each flag is true while its page shows its search field instead of the normal header. The
     * search button or searchByKeyword sets it, the back button clears it, and showHeader reads
     * it. The conflicts and calendar pages have no flag.
     */
    private boolean NEWS_PAGE_IN_SEARCH_STATE = false;
    private boolean TECH_NEWS_PAGE_IN_SEARCH_STATE = false;
    private boolean CRYPTO_NEWS_PAGE_IN_SEARCH_STATE = false;
    private boolean FRESHEST_NEWS_IN_SEARCH_STATE = false;
    /**
     * Kept in a field so that unregister removes the same instance that was registered;
     * SharedPreferences holds its change listeners only weakly, so this field also keeps the
     * lambda reachable while it is registered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;
    private Button bahaRadioButton;
    protected TTPagerAdapter pagerAdapter;
    private ViewPager pager;

    /**
     * Preference flag keys for one-time popups. The calendar key turns true as soon as onResume
     * has scheduled that popup, so it is scheduled at most once while the preference stays stored.
     */
    private static String SCROLL_LIST_DIALOG_POPUP_KEY = "scroll_list_dialog_popup_done";
    private static String ECONOMIC_CALENDAR_TOP_POPUP_KEY = "economic_calendar_popup_done";

    /**
     * Static and shared by every instance; the preferences listener replaces the default through
     * the synchronized setter whenever the active-shifts preference changes.
     */
    private static String newsLanguageId = "2";

    /**
     * A static synchronized method locks on the class object, so concurrent writers are serialized
     * before they replace the shared static id.
     */
    public static synchronized void setNewsLanguageId(String newsLanguageId) {

        NewsListFragment.newsLanguageId = newsLanguageId;
    }

    /**
     * Builds the pages if they are still missing, and loads the read-news set from storage before
     * any page view is created. When the fragment has arguments, the main news page switches to
     * NAVIGATION mode and takes a symbol, category ids and a search term from them. A failure
     * while reading them is reported through TTHandledException, and the fragment keeps any values
     * already assigned.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android calls onAttach before onCreate, so this call normally finds every page already
        // built and changes nothing.
        createPages((TTActivity)getActivity());
        GlobalSettings.loadReadNewsHashSetFromStorage();

        if( this.getArguments()!=null ){
            // Set before the try block, so the page stays in NAVIGATION mode even if reading one
            // of the arguments throws.
            newsPage.myType = NewsListPage.NewsFragmentType.NAVIGATION;
            try{
                newsPage.mySymbol = this.getArguments().getParcelable("symbol");
                newsPage.selectedNewsCategoriesIds = this.getArguments().getStringArray("categories");
                newsPage.searchString = this.getArguments().getString("search_term");
            } catch (Exception e){
                TTHandledException.action(this.getClass().getName() + " onCreate ", e);
            }
        }
    }

    /**
     * Each of the five news pages gets the activity as its INewsFragmentHolder; the calendar page
     * gets no holder. An activity that does not implement the interface makes attachment fail at
     * once, with a ClassCastException whose message names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //noinspection ConstantConditions
        createPages((TTActivity)activity);
        try {

            newsPage.mHolder = (INewsFragmentHolder) activity;
            techNewsPage.mHolder = (INewsFragmentHolder) activity;
            conflictsNewsPage.mHolder = (INewsFragmentHolder) activity;
            cryptoNewsPage.mHolder = (INewsFragmentHolder) activity;
            notificationsNewsPage.mHolder = (INewsFragmentHolder) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement INewsFragmentHolder");
        }
    }

    /**
     * Inflates the layout with no parent, wires the pager and the toolbar controls, adds the pages
     * and finally restores the saved text size. The anonymous handlers registered here read fields
     * such as currentPage, clearSearch and the edit texts only when they fire, not at
     * registration.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainFragmentLayout = inflater.inflate(R.layout.tt_news_and_calendar, null);

        FragmentActivity activity = getActivity();
        Window window = activity.getWindow();
        // Makes the window pan instead of resizing when the keyboard opens; this setting applies
        // to the whole activity window, not only to this fragment.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // A newly built pager starts on its first page, so the tracked index is reset to match.
        currentPage = 0;
        headerTextView = mainFragmentLayout.findViewById(R.id.tt_headerTextView);
        if(headerTextView != null)
            headerTextView.setText(getActivity().getString(R.string.tt_news));
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);


        pager = (ViewPager) mainFragmentLayout.findViewById(R.id.mainPager);
        // A new adapter is created for each view; the pages are added to it later by addAllPages.
        pagerAdapter = new TTPagerAdapter();
        pager.setAdapter(pagerAdapter);
        // This listener is the only thing that keeps currentPage in step with what the pager
        // shows.
        pager.addOnPageChangeListener(onPageChangeListener);
        PagerTabStrip pagerTabStrip = (PagerTabStrip) mainFragmentLayout.findViewById(R.id.tt_pager_title_strip);
        pagerTabStrip.setTabIndicatorColor(getActivity().getResources().getColor(R.color.tab_indicator_color));
        pagerTabStrip.setDrawFullUnderline(false);

        searchButton = mainFragmentLayout.findViewById(R.id.tt_searchImageView);
        // Puts the current page into search mode by setting the fragment's flag and the page's own
        // search state and requesting the keyboard. Pages without a branch here, conflicts and
        // calendar, only get the showHeader call.
        if(searchButton != null)
            searchButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(currentPage==NEWS_PAGE){
                                NEWS_PAGE_IN_SEARCH_STATE = true;
                                newsPage.setNewsPageInSearchState(true);
                                inputMethodManager.showSoftInput(searchNewsEditText, InputMethodManager.SHOW_IMPLICIT);
                            }

                            if(currentPage==TECH_NEWS_PAGE){
                                TECH_NEWS_PAGE_IN_SEARCH_STATE = true;
                                techNewsPage.setNewsPageInSearchState(true);
                                inputMethodManager.showSoftInput(searchTechNewsEditText, InputMethodManager.SHOW_IMPLICIT);
                            }

                            if(currentPage==CRYPTO_NEWS_PAGE){
                                CRYPTO_NEWS_PAGE_IN_SEARCH_STATE = true;
                                cryptoNewsPage.setNewsPageInSearchState(true);
                                inputMethodManager.showSoftInput(searchCryptoNewsEditText, InputMethodManager.SHOW_IMPLICIT);
                            }

                            if(currentPage==NOTIFICATIONS_NEWS_PAGE){
                                FRESHEST_NEWS_IN_SEARCH_STATE = true;
                                notificationsNewsPage.setNewsPageInSearchState(true);
                                inputMethodManager.showSoftInput(searchNewsEditText, InputMethodManager.SHOW_IMPLICIT);
                            }
                            // showHeader then swaps the toolbar into its search layout, focuses
                            // the page's field and forces the keyboard open.
                            showHeader();
                        }
                    });

        searchNewsEditText = mainFragmentLayout.findViewById(R.id.searchNews);
        // Shows the clear icon while the field has text. When the text becomes empty, whether by
        // deleting it or by the clear icon calling setText(""), the main page drops its searched
        // keyword id and its search string.
        if(searchNewsEditText != null)
            searchNewsEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if(!searchNewsEditText.getText().toString().equals("")){

                    clearSearch.setVisibility(View.VISIBLE);
                }
                else{
                    clearSearch.setVisibility(View.INVISIBLE);
                    newsPage.removeSearchedKeyWordId();
                    newsPage.removeSearchString();
                }
            }
        });

        // Same behaviour as the main news watcher, applied to the tech page's field and the tech
        // page.
        searchTechNewsEditText = mainFragmentLayout.findViewById(R.id.searchTechNews);
        if(searchTechNewsEditText != null)
            searchTechNewsEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if(!searchTechNewsEditText.getText().toString().equals("")){

                    clearSearch.setVisibility(View.VISIBLE);
                }
                else{
                    clearSearch.setVisibility(View.INVISIBLE);
                    techNewsPage.removeSearchedKeyWordId();
                    techNewsPage.removeSearchString();
                }
            }
        });

        // Same behaviour as the main news watcher, applied to the crypto page's field and the
        // crypto page.
        searchCryptoNewsEditText = mainFragmentLayout.findViewById(R.id.searchCryptoNews);
        if(searchCryptoNewsEditText != null)
            searchCryptoNewsEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if(!searchCryptoNewsEditText.getText().toString().equals("")){

                    clearSearch.setVisibility(View.VISIBLE);
                }
                else{
                    clearSearch.setVisibility(View.INVISIBLE);
                    cryptoNewsPage.removeSearchedKeyWordId();
                    cryptoNewsPage.removeSearchString();
                }
            }
        });

        searchFreshNewsEditText = (EditText) mainFragmentLayout.findViewById(R.id.searchFastNews);
        // This watcher only toggles the clear icon. The notifications page keeps its search string
        // and keyword id until the back button resets them.
        if(searchFreshNewsEditText != null)
            searchFreshNewsEditText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    if(!searchFreshNewsEditText.getText().toString().equals("")){
                        clearSearch.setVisibility(View.VISIBLE);
                    }
                    else{
                        clearSearch.setVisibility(View.INVISIBLE);
                    }
                }
            });

        findFooterAndHeaderNavigationCommands();

        // Called before addAllPages, as part of the toolbar setup that comes before the pages are
        // added.
        setNewsIconActive();

        // Adds the pages to the new adapter in the order the index constants assume.
        addAllPages();

        // Leaves search mode on the current page. It empties the page's search string, sets
        // searchPerformedFlag, clears the page's search state and keyword id, shows the language
        // notice if it is due, and reloads the page with getData. The edit text keeps its text
        // here. On the conflicts and calendar pages only showHeader runs.
        if(backButton != null)
            backButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if(currentPage==NEWS_PAGE){
                            NEWS_PAGE_IN_SEARCH_STATE = false;
                            newsPage.searchString = "";
                            newsPage.searchPerformedFlag = true;
                            newsPage.setNewsPageInSearchState(false);
                            newsPage.searchedKeywordID = null;
                            checkLanguage();
                            newsPage.getData();
                        }

                        if(currentPage==TECH_NEWS_PAGE){
                            TECH_NEWS_PAGE_IN_SEARCH_STATE = false;
                            techNewsPage.searchString = "";
                            techNewsPage.searchPerformedFlag = true;
                            techNewsPage.setNewsPageInSearchState(false);
                            techNewsPage.searchedKeywordID = null;
                            checkLanguage();
                            techNewsPage.getData();
                        }

                        if(currentPage==CRYPTO_NEWS_PAGE){
                            CRYPTO_NEWS_PAGE_IN_SEARCH_STATE = false;
                            cryptoNewsPage.searchString = "";
                            cryptoNewsPage.searchPerformedFlag = true;
                            cryptoNewsPage.setNewsPageInSearchState(false);
                            cryptoNewsPage.searchedKeywordID = null;
                            checkLanguage();
                            cryptoNewsPage.getData();
                        }

                        if(currentPage==NOTIFICATIONS_NEWS_PAGE){
                            FRESHEST_NEWS_IN_SEARCH_STATE = false;
                            notificationsNewsPage.searchString = "";
                            notificationsNewsPage.searchPerformedFlag = true;
                            notificationsNewsPage.setNewsPageInSearchState(false);
                            notificationsNewsPage.searchedKeywordID = null;
                            checkLanguage();
                            notificationsNewsPage.getData();
                        }
                        // Runs after the flag has been cleared, so showHeader restores the normal
                        // toolbar for the current page.
                        showHeader();
                    }
                });

        clearSearch = mainFragmentLayout.findViewById(R.id.clear_search);
        // Clears the current page's field. setText("") fires that field's text watcher, which for
        // the news, tech and crypto pages also clears the page's search string and keyword id. On
        // the conflicts page there is no field, so only the icon is hidden.
        if(clearSearch != null)
            clearSearch.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if(currentPage==NEWS_PAGE){
                            searchNewsEditText.setText("");
                            clearSearch.setVisibility(View.INVISIBLE);
                        }
                        if(currentPage==TECH_NEWS_PAGE){
                            searchTechNewsEditText.setText("");
                            clearSearch.setVisibility(View.INVISIBLE);

                        }
                        if(currentPage==CONFLICTS_NEWS_PAGE){
                            clearSearch.setVisibility(View.INVISIBLE);
                        }
                        if(currentPage==CRYPTO_NEWS_PAGE){
                            searchCryptoNewsEditText.setText("");
                            clearSearch.setVisibility(View.INVISIBLE);
                        }
                        if(currentPage==NOTIFICATIONS_NEWS_PAGE){
                            searchFreshNewsEditText.setText("");
                            clearSearch.setVisibility(View.INVISIBLE);
                        }
                    }
                });
        // Attached after all four edit texts have been looked up, because it null-checks each of
        // them.
        setEditTextsListeners();

        textSizeButton = mainFragmentLayout.findViewById(R.id.tt_textSize);
        // Moves the size one step along the cycle; an unknown stored value restarts at NORMAL. For
        // example, starting from NORMAL, four taps give LARGE, EXTRALARGE, SMALL and then NORMAL
        // again. The new value is committed before onResume is called directly, which re-runs the
        // whole resume sequence: listener re-registration, the language check and a refresh of
        // every news page.
        if(textSizeButton != null)
            textSizeButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        switch(currentTextSize){
                            case "NORMAL":
                                currentTextSize = "LARGE";
                                break;
                            case "LARGE":
                                currentTextSize = "EXTRALARGE";
                                break;
                            case "SMALL":
                                currentTextSize = "NORMAL";
                                break;
                            case "EXTRALARGE":
                                currentTextSize = "SMALL";
                                break;
                            default:
                                currentTextSize = "NORMAL";
                        }
                        TTPreferenceManager preferenceManager = TTPreferenceManager.getPreferences(getContext());
                        preferenceManager.putString("newstextsize", currentTextSize);
                        preferenceManager.commit();
                        onResume();
                    }
                });

        // Read after the view has been built; if the stored value cannot be read as a string, the
        // size falls back to NORMAL.
        TTPreferenceManager preferenceManager = TTPreferenceManager.getPreferences(getContext());
        try {
            currentTextSize = preferenceManager.getString("newstextsize", "NORMAL");
        }
        catch (Exception e){
            currentTextSize = "NORMAL";
        }

        return mainFragmentLayout;
    }

    /**
     * The conflicts page is added only while isProwebUserLoggedIn is true, so without login the
     * calendar becomes the fifth page, at index 4. The calendar is always added last, and no
     * trending page is added.
     */
    private void addAllPages() {
        pagerAdapter.addPage(newsPage);
        pagerAdapter.addPage(notificationsNewsPage);
        pagerAdapter.addPage(techNewsPage);
        pagerAdapter.addPage(cryptoNewsPage);
        if(GlobalSettings.isProwebUserLoggedIn()){
            pagerAdapter.addPage(conflictsNewsPage);
        }
        pagerAdapter.addPage(calendarPage);
    }

    /**
     * Removes any earlier registration first, so repeated onResume calls, including those from the
     * text size button, leave this fragment with a single registered listener. The listener
     * ignores null keys, which the platform can pass when preferences are cleared, and every key
     * other than NEWS_WRITERS_ACTIVE_SHIFTS, compared ignoring case. On a match it derives a
     * language id from the stored shifts value and the cached language code, stores it in the
     * shared static field, and refreshes all five news pages.
     */
    private void registerNewsWriterActiveShiftsListener() {
        unregisterNewsWriterActiveShiftsListener();
        onSharedPreferenceChangeListener = (sharedPreferences, key) -> {
            if(key != null && key.equalsIgnoreCase("NEWS_WRITERS_ACTIVE_SHIFTS")) {
                // requireContext throws when the fragment is not attached; onPause unregisters
                // this listener, so it normally fires only while the fragment is resumed.
                String cachedNewsLanguageCode = MultilingualNewsUtils.getInstance(requireContext()).getCachedNewsLanguageCode();
                String newsLanguageId = MultilingualNewsUtils.getInstance(requireContext()).decideNewsLanguageId(sharedPreferences.getString(key, null), cachedNewsLanguageCode);
                setNewsLanguageId(newsLanguageId);
                newsPage.onRefresh();
                techNewsPage.onRefresh();
                conflictsNewsPage.onRefresh();
                cryptoNewsPage.onRefresh();
                notificationsNewsPage.onRefresh();

            }         };

        TTPreferenceManager.getSharedPreferences().registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    /**
     * Does nothing before the first registration; otherwise removes the listener instance held in
     * the field.
     */
    private void unregisterNewsWriterActiveShiftsListener() {
        if(onSharedPreferenceChangeListener != null) {
            TTPreferenceManager.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
        }
    }

    /**
     * Restores the toolbar for the current page and hides the keyboard for the main search field.
     * It then writes back the read-news set that onCreate loaded, and unregisters the preferences
     * listener so it cannot fire while the fragment is paused; onResume registers it again.
     */
    public void onPause() {
        super.onPause();
        showHeader();

        if(searchNewsEditText!=null)
            inputMethodManager.hideSoftInputFromWindow(searchNewsEditText.getWindowToken(), 0);

        GlobalSettings.saveReadNewsHashSetToStorage(getContext());

        unregisterNewsWriterActiveShiftsListener();
    }

    /**
     * Registers the listener, runs the language check and refreshes every news page before calling
     * super.onResume. After that call it updates the push indicator, reports the screen to
     * analytics and handles a pending userChanged. The text size button calls this method
     * directly, so all of these steps run again on each tap.
     */
    public void onResume() {
        registerNewsWriterActiveShiftsListener();

        checkLanguage();
        newsPage.onRefresh();
        techNewsPage.onRefresh();
        conflictsNewsPage.onRefresh();
        cryptoNewsPage.onRefresh();
        notificationsNewsPage.onRefresh();

        // The liked-news set is reloaded on every resume, so likes stored while the fragment was
        // away are picked up.
        NewsLikesKt.loadLikedNewsSetFromStorage(requireContext());
        // The flag is stored right after the popup is scheduled, not after it is shown, so the
        // popup is not offered again even if the pre-draw callback never runs.
        if (!TTPreferenceManager.getPreferences(getActivity()).getBoolean(ECONOMIC_CALENDAR_TOP_POPUP_KEY, false)) {
                    showEconomicCalendarDialog();
                    TTPreferenceManager.getPreferences(getActivity()).putBoolean(ECONOMIC_CALENDAR_TOP_POPUP_KEY, true);
                    TTPreferenceManager.getPreferences(getActivity()).commit();
        }

        // Stops any refresh spinner on the main news page. A failure is reported and does not stop
        // the rest of onResume.
        try {
            if (newsPage.refreshLayout != null)
                newsPage.refreshLayout.setRefreshing(false);
        } catch (Exception e) {
            TTHandledException.action(this.getClass().getName() + " onResume ", e);
        }
        // Sends an opening event only for the main and notifications pages; see
        // sendOpeningDataMining.
        sendOpeningDataMining();



        super.onResume();

        View pushIndicatorImageRef = mainFragmentLayout.findViewById(R.id.tt_push_indicator);
        if (pushIndicatorImageRef != null) {
            // The push indicator is shown only while push is running.
            if (GlobalSettings.pushStarted()) {
                pushIndicatorImageRef.setVisibility(View.VISIBLE);
            } else {
                pushIndicatorImageRef.setVisibility(View.INVISIBLE);
            }
        }

        try{
            // Reports a screen path made of the class's simple name and the page label, with the
            // label also as title. For example, on index 0 it sends "NewsListFragment/NEWS_PAGE"
            // and "NEWS_PAGE". Failures are reported and do not stop the rest of onResume.
            MatomoAnalytics.trackScreen(getContext(),this.getClass().getSimpleName() + "/" + getCurrentPageForTracking(), getCurrentPageForTracking());

        } catch (Exception e){
            TTHandledException.action(this.getClass().getName() + " onResume ", e);
        }

        // Nothing in this class sets userChanged to true. The host must be a
        // SollaRoStartActivity on 10-inch tablets and a NewsActivity otherwise, or the cast
        // fails. The flag is cleared afterwards so the login refresh runs once.
        if(userChanged){
            if(SollaRoStartActivity.is10inchTablet){
                ((SollaRoStartActivity)getActivity()).refreshOnLogin();
            } else{
                ((NewsActivity)getActivity()).refreshOnLogin();
            }
            userChanged = false;
        }
    }

    /**
     * Rebuilds the pager so that its page list matches the new login state. The pager is detached
     * from the old adapter with setAdapter(null), given the new one, and filled by addAllPages,
     * which adds or omits the conflicts page. currentPage is not reset here. Only the main news
     * page receives its own refreshOnLogin call.
     */
    public void refreshOnLogin(){
        pagerAdapter = new TTPagerAdapter();
        pager.setAdapter(null);
        pager.setAdapter(pagerAdapter);
        addAllPages();

        newsPage.refreshOnLogin();
    }

    /**
     * Maps currentPage to a label for analytics. With login, the index constants apply directly.
     * Without login the mapping follows the shorter page list, so a logged-out user on the
     * calendar, at index 4, is reported as CALENDAR_PAGE rather than CONFLICTS_NEWS_PAGE, and
     * index 5 as TRENDING_PAGE. Any other index is reported as NEWS_PAGE.
     */
    public String getCurrentPageForTracking(){
        String result;
        if(GlobalSettings.isProwebUserLoggedIn()){
            switch (currentPage){
                case TECH_NEWS_PAGE: result = "TECH_NEWS_PAGE"; break;
                case CALENDAR_PAGE: result = "CALENDAR_PAGE"; break;
                case CRYPTO_NEWS_PAGE: result = "CRYPTO_NEWS_PAGE"; break;
                case NOTIFICATIONS_NEWS_PAGE: result = "NOTIFICATIONS_NEWS_PAGE"; break;
                case CONFLICTS_NEWS_PAGE: result = "CONFLICTS_NEWS_PAGE"; break;
                case TRENDING_PAGE: result = "TRENDING_PAGE"; break;
                // default sits just above the NEWS_PAGE case and falls through into it, so an
                // index with no case of its own is labelled NEWS_PAGE.
                default:
                case NEWS_PAGE: result = "NEWS_PAGE";
            }
        } else{
            // Without the conflicts page every following page shifts one position to the left.
            if(currentPage == NOTIFICATIONS_NEWS_PAGE){
                result = "NOTIFICATIONS_NEWS_PAGE";
            }
            else if(currentPage == TECH_NEWS_PAGE){
                result = "TECH_NEWS_PAGE";
            }
            else if(currentPage == CRYPTO_NEWS_PAGE){
                result = "CRYPTO_NEWS_PAGE";
            }
            else if(currentPage == 4){
                result = "CALENDAR_PAGE";
            }
            else if(currentPage == 5){
                result = "TRENDING_PAGE";

            }else {
                result = "NEWS_PAGE";
            }
        }

        return result;
    }

    protected void startPopupMenu(View v){

    }

    /**
     * Redraws every news list that already has an adapter; pages whose adapter has not been built
     * yet are skipped, and the calendar page is not touched.
     */
    @Override
    public void resumeFragment() {
        if (newsPage.newsListAdapter != null) newsPage.newsListAdapter.notifyDataSetChanged();
        if (techNewsPage.newsListAdapter != null) techNewsPage.newsListAdapter.notifyDataSetChanged();
        if (conflictsNewsPage.newsListAdapter != null) conflictsNewsPage.newsListAdapter.notifyDataSetChanged();
        if (cryptoNewsPage.newsListAdapter != null) cryptoNewsPage.newsListAdapter.notifyDataSetChanged();
        if (notificationsNewsPage.newsListAdapter != null) notificationsNewsPage.newsListAdapter.notifyDataSetChanged();
    }

    /**
     * No action is taken when connectivity is lost; pages keep what they have already loaded.
     */
    @Override
    public void goingOffLine() {

    }

    /**
     * Reloads the main, tech, crypto and notifications pages and the calendar when connectivity
     * returns; the conflicts page is not reloaded here.
     */
    @Override
    public void goingOnLine() {

        newsPage.getData();
        techNewsPage.getData();
        cryptoNewsPage.getData();
        calendarPage.getData();
        notificationsNewsPage.getData();
    }

    /**
     * After the superclass teardown, cancels the main news page's four fetch and search tasks with
     * cancel(true) and clears each reference, whether or not a task existed. The tasks of the
     * other pages are not touched here.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        if (newsPage.newsDataFetcherAsyncTask != null)
            newsPage.newsDataFetcherAsyncTask.cancel(true);
        newsPage.newsDataFetcherAsyncTask = null;
        if (newsPage.getMoreNewsDataFetcherAsyncTask != null)
            newsPage.getMoreNewsDataFetcherAsyncTask.cancel(true);
        newsPage.getMoreNewsDataFetcherAsyncTask = null;
        if (newsPage.newsSearchAsyncTask != null)
            newsPage.newsSearchAsyncTask.cancel(true);
        newsPage.newsSearchAsyncTask = null;
        if (newsPage.getMoreNewsSearchAsyncTask != null)
            newsPage.getMoreNewsSearchAsyncTask.cancel(true);
        newsPage.getMoreNewsSearchAsyncTask = null;
    }


    /**
     * Builds each page only while its field is still null, so calls from both onAttach and
     * onCreate, or after the view is recreated, keep the same page objects and their state. The
     * main page gets an empty category string, the other news pages get the category constants,
     * and the calendar page is built from the activity alone.
     */
    private void createPages(TTActivity activity) {

        if(newsPage==null){
            newsPage = new NewsListPage(activity, "");
        }

        if(calendarPage==null){
            calendarPage = new CalendarPage(activity);
        }

        if(techNewsPage==null){
            techNewsPage = new NewsListPage(activity, CATEGORY_TECHNOLOGY);
        }

        if(conflictsNewsPage==null){
            conflictsNewsPage = new NewsListPage(activity, CATEGORY_CONFLICT_NEWS);
        }

        if(cryptoNewsPage==null){
            cryptoNewsPage = new NewsListPage(activity, CATEGORY_CRYPTO);
        }
        if(notificationsNewsPage==null){
            notificationsNewsPage = new NewsListPage(activity, CATEGORY_FRESHEST_NEWS);
        }
    }

    /**
     * Rebuilds the toolbar for currentPage. Every branch sets the title, back button, menu button,
     * all four search fields, search button, clear icon, text size button and logo explicitly, so
     * the result depends only on the page and its search flag, not on the previous layout. Search
     * mode shows the back button and the page's own field, hides the menu and title, focuses the
     * field and forces the keyboard, and shows the clear icon only when the field has text.
     */
    private void showHeader(){
        // Index 5 is the calendar with login. Without login the calendar sits at index 4, which
        // equals CONFLICTS_NEWS_PAGE, so onPageSelected(4) for a logged-out user takes this
        // branch. It hides every search control, using GONE for the search button and clear icon
        // so they free their space.
        if(currentPage==CALENDAR_PAGE || (currentPage==CONFLICTS_NEWS_PAGE && !GlobalSettings.isProwebUserLoggedIn())){
            // Any failure to find or update the logo is ignored, so the rest of the toolbar still
            // updates.
            try{
                if(mainFragmentLayout.findViewById(R.id.tt_logo_imageView)!=null)
                    mainFragmentLayout.findViewById(R.id.tt_logo_imageView).setVisibility(View.VISIBLE);
            } catch (Exception e){}
            if(headerTextView!=null)
                headerTextView.setVisibility(View.VISIBLE);
            if(backButton!=null)
                backButton.setVisibility(View.INVISIBLE);
            if(mainMenuButton!=null)
                mainMenuButton.setVisibility(View.VISIBLE);
            if(searchNewsEditText!=null)
                searchNewsEditText.setVisibility(View.INVISIBLE);
            if(searchTechNewsEditText!=null)
                searchTechNewsEditText.setVisibility(View.INVISIBLE);
            if(searchCryptoNewsEditText!=null)
                searchCryptoNewsEditText.setVisibility(View.INVISIBLE);
            if(searchFreshNewsEditText!=null)
                searchFreshNewsEditText.setVisibility(View.INVISIBLE);
            if(searchButton!=null)
                searchButton.setVisibility(View.GONE);
            if(clearSearch!=null)
                clearSearch.setVisibility(View.GONE);
            if(searchTechNewsEditText!=null)
                inputMethodManager.hideSoftInputFromWindow(searchNewsEditText.getWindowToken(), 0);
            if(searchTechNewsEditText!=null)
                inputMethodManager.hideSoftInputFromWindow(searchTechNewsEditText.getWindowToken(), 0);
            if(textSizeButton!=null)
                textSizeButton.setVisibility(View.GONE);

        }
        else if(currentPage==NEWS_PAGE){
            if(NEWS_PAGE_IN_SEARCH_STATE){
                if(headerTextView!=null)
                    headerTextView.setVisibility(View.INVISIBLE);
                if(backButton!=null)
                    backButton.setVisibility(View.VISIBLE);
                if(mainMenuButton!=null)
                    mainMenuButton.setVisibility(View.INVISIBLE);
                if(searchNewsEditText!=null)
                    searchNewsEditText.setVisibility(View.VISIBLE);
                if(searchTechNewsEditText!=null)
                    searchTechNewsEditText.setVisibility(View.INVISIBLE);
                if(searchCryptoNewsEditText!=null)
                    searchCryptoNewsEditText.setVisibility(View.INVISIBLE);
                if(searchFreshNewsEditText!=null)
                    searchFreshNewsEditText.setVisibility(View.INVISIBLE);
                if(searchButton!=null)
                    searchButton.setVisibility(View.GONE);
                // requestFocus comes before showSoftInput because the input method can only attach
                // to the focused view.
                if(searchTechNewsEditText!=null){
                    searchNewsEditText.requestFocus();
                    inputMethodManager.showSoftInput(searchNewsEditText, InputMethodManager.SHOW_FORCED);
                }
                try{
                    if(mainFragmentLayout.findViewById(R.id.tt_logo_imageView)!=null)
                        mainFragmentLayout.findViewById(R.id.tt_logo_imageView).setVisibility(View.INVISIBLE);
                } catch (Exception e){}
                // The clear icon follows the field's current text, because the back button does
                // not clear the text and re-entering search mode can show a field that still holds
                // the earlier query.
                if(clearSearch!=null)
                    if(searchNewsEditText.getText().toString().isEmpty()){
                        clearSearch.setVisibility(View.INVISIBLE);
                    }
                    else{
                        clearSearch.setVisibility(View.VISIBLE);
                    }
                if(textSizeButton!=null)
                    textSizeButton.setVisibility(View.GONE);

            }
            else{
                try{
                    if(mainFragmentLayout.findViewById(R.id.tt_logo_imageView)!=null)
                        mainFragmentLayout.findViewById(R.id.tt_logo_imageView).setVisibility(View.VISIBLE);
                } catch (Exception e){}
                if(headerTextView!=null)
                    headerTextView.setVisibility(View.VISIBLE);
                if(backButton!=null)
                    backButton.setVisibility(View.INVISIBLE);
                if(mainMenuButton!=null)
                    mainMenuButton.setVisibility(View.VISIBLE);
                if(searchNewsEditText!=null)
                    searchNewsEditText.setVisibility(View.INVISIBLE);
                if(searchTechNewsEditText!=null)
                    searchTechNewsEditText.setVisibility(View.INVISIBLE);
                if(searchCryptoNewsEditText!=null)
                    searchCryptoNewsEditText.setVisibility(View.INVISIBLE);
                if(searchFreshNewsEditText!=null)
                    searchFreshNewsEditText.setVisibility(View.INVISIBLE);
                if(searchButton!=null)
                    searchButton.setVisibility(View.VISIBLE);
                if(clearSearch!=null)
                    clearSearch.setVisibility(View.INVISIBLE);
                if(searchTechNewsEditText!=null)
                    inputMethodManager.hideSoftInputFromWindow(searchNewsEditText.getWindowToken(), 0);
                if(textSizeButton!=null)
                    textSizeButton.setVisibility(View.VISIBLE);

            }
        }
        else if(currentPage==NOTIFICATIONS_NEWS_PAGE){
            if(FRESHEST_NEWS_IN_SEARCH_STATE){
                if(headerTextView!=null)
                    headerTextView.setVisibility(View.INVISIBLE);
                if(backButton!=null)
                    backButton.setVisibility(View.VISIBLE);
                if(mainMenuButton!=null)
                    mainMenuButton.setVisibility(View.INVISIBLE);
                if(searchFreshNewsEditText!=null)
                    searchFreshNewsEditText.setVisibility(View.VISIBLE);
                if(searchNewsEditText!=null)
                    searchNewsEditText.setVisibility(View.INVISIBLE);
                if(searchTechNewsEditText!=null)
                    searchTechNewsEditText.setVisibility(View.INVISIBLE);
                if(searchCryptoNewsEditText!=null)
                    searchCryptoNewsEditText.setVisibility(View.INVISIBLE);
                if(searchButton!=null)
                    searchButton.setVisibility(View.GONE);
                if(searchFreshNewsEditText!=null){
                    searchFreshNewsEditText.requestFocus();
                    inputMethodManager.showSoftInput(searchFreshNewsEditText, InputMethodManager.SHOW_FORCED);
                }
                try{
                    if(mainFragmentLayout.findViewById(R.id.tt_logo_imageView)!=null)
                        mainFragmentLayout.findViewById(R.id.tt_logo_imageView).setVisibility(View.INVISIBLE);
                } catch (Exception e){}
                if(clearSearch!=null)
                    if(searchFreshNewsEditText.getText().toString().isEmpty()){
                        clearSearch.setVisibility(View.INVISIBLE);
                    }
                    else{
                        clearSearch.setVisibility(View.VISIBLE);
                    }
                if(textSizeButton!=null)
                    textSizeButton.setVisibility(View.GONE);

            }
            else{
                try{
                    if(mainFragmentLayout.findViewById(R.id.tt_logo_imageView)!=null)
                        mainFragmentLayout.findViewById(R.id.tt_logo_imageView).setVisibility(View.VISIBLE);
                } catch (Exception e){}
                if(headerTextView!=null)
                    headerTextView.setVisibility(View.VISIBLE);
                if(backButton!=null)
                    backButton.setVisibility(View.INVISIBLE);
                if(mainMenuButton!=null)
                    mainMenuButton.setVisibility(View.VISIBLE);
                if(searchNewsEditText!=null)
                    searchNewsEditText.setVisibility(View.INVISIBLE);
                if(searchTechNewsEditText!=null)
                    searchTechNewsEditText.setVisibility(View.INVISIBLE);
                if(searchCryptoNewsEditText!=null)
                    searchCryptoNewsEditText.setVisibility(View.INVISIBLE);
                if(searchFreshNewsEditText!=null)
                    searchFreshNewsEditText.setVisibility(View.INVISIBLE);
                if(searchButton!=null)
                    searchButton.setVisibility(View.GONE);
                if(clearSearch!=null)
                    clearSearch.setVisibility(View.INVISIBLE);
                if(searchTechNewsEditText!=null)
                    inputMethodManager.hideSoftInputFromWindow(searchNewsEditText.getWindowToken(), 0);
                if(textSizeButton!=null)
                    textSizeButton.setVisibility(View.VISIBLE);

            }
        }
        else if(currentPage==TECH_NEWS_PAGE){
            if(TECH_NEWS_PAGE_IN_SEARCH_STATE){
                try{
                    if(mainFragmentLayout.findViewById(R.id.tt_logo_imageView)!=null)
                        mainFragmentLayout.findViewById(R.id.tt_logo_imageView).setVisibility(View.INVISIBLE);
                } catch (Exception e){}
                if(headerTextView!=null)
                    headerTextView.setVisibility(View.INVISIBLE);
                if(backButton!=null)
                    backButton.setVisibility(View.VISIBLE);
                if(mainMenuButton!=null)
                    mainMenuButton.setVisibility(View.INVISIBLE);
                if(searchNewsEditText!=null)
                    searchNewsEditText.setVisibility(View.INVISIBLE);
                if(searchFreshNewsEditText!=null)
                    searchFreshNewsEditText.setVisibility(View.INVISIBLE);
                searchTechNewsEditText.setVisibility(View.VISIBLE);
                if(searchCryptoNewsEditText!=null)
                    searchCryptoNewsEditText.setVisibility(View.INVISIBLE);
                if(searchButton!=null)
                    searchButton.setVisibility(View.GONE);
                if(searchTechNewsEditText!=null)
                    searchTechNewsEditText.requestFocus();
                if(searchTechNewsEditText!=null)
                    inputMethodManager.showSoftInput(searchTechNewsEditText, InputMethodManager.SHOW_FORCED);
                if(clearSearch!=null)
                    if(searchTechNewsEditText.getText().toString().isEmpty()){
                        clearSearch.setVisibility(View.INVISIBLE);
                    }
                    else{
                        clearSearch.setVisibility(View.VISIBLE);
                    }
                if(textSizeButton!=null)
                    textSizeButton.setVisibility(View.GONE);


            }
            else{
                try{
                    if(mainFragmentLayout.findViewById(R.id.tt_logo_imageView)!=null)
                        mainFragmentLayout.findViewById(R.id.tt_logo_imageView).setVisibility(View.VISIBLE);
                } catch (Exception e){}
                if(headerTextView!=null)
                    headerTextView.setVisibility(View.VISIBLE);
                if(backButton!=null)
                    backButton.setVisibility(View.INVISIBLE);
                if(mainMenuButton!=null)
                    mainMenuButton.setVisibility(View.VISIBLE);
                if(searchNewsEditText!=null)
                    searchNewsEditText.setVisibility(View.INVISIBLE);
                if(searchTechNewsEditText!=null)
                    searchTechNewsEditText.setVisibility(View.INVISIBLE);
                if(searchCryptoNewsEditText!=null)
                    searchCryptoNewsEditText.setVisibility(View.INVISIBLE);
                if(searchFreshNewsEditText!=null)
                    searchFreshNewsEditText.setVisibility(View.INVISIBLE);
                if(searchButton!=null)
                    searchButton.setVisibility(View.VISIBLE);
                if(clearSearch!=null)
                    clearSearch.setVisibility(View.INVISIBLE);
                if(searchTechNewsEditText!=null)
                    inputMethodManager.hideSoftInputFromWindow(searchTechNewsEditText.getWindowToken(), 0);
                if(textSizeButton!=null)
                    textSizeButton.setVisibility(View.VISIBLE);

            }

        }
        else if(currentPage==CONFLICTS_NEWS_PAGE){
            try{
                if(mainFragmentLayout.findViewById(R.id.tt_logo_imageView)!=null)
                    mainFragmentLayout.findViewById(R.id.tt_logo_imageView).setVisibility(View.VISIBLE);
            } catch (Exception e){}
            if(headerTextView!=null)
                headerTextView.setVisibility(View.VISIBLE);
            if(backButton!=null)
                backButton.setVisibility(View.INVISIBLE);
            if(mainMenuButton!=null)
                mainMenuButton.setVisibility(View.VISIBLE);
            if(searchNewsEditText!=null)
                searchNewsEditText.setVisibility(View.INVISIBLE);
            if(searchTechNewsEditText!=null)
                searchTechNewsEditText.setVisibility(View.INVISIBLE);
            if(searchCryptoNewsEditText!=null)
                searchCryptoNewsEditText.setVisibility(View.INVISIBLE);
            if(searchFreshNewsEditText!=null)
                searchFreshNewsEditText.setVisibility(View.INVISIBLE);
            if(searchButton!=null)
                searchButton.setVisibility(View.INVISIBLE);
            if(clearSearch!=null)
                clearSearch.setVisibility(View.INVISIBLE);
            if(searchTechNewsEditText!=null)
                inputMethodManager.hideSoftInputFromWindow(searchTechNewsEditText.getWindowToken(), 0);
            if(textSizeButton!=null)
                textSizeButton.setVisibility(View.VISIBLE);

        }
        else if(currentPage==CRYPTO_NEWS_PAGE){
            if(CRYPTO_NEWS_PAGE_IN_SEARCH_STATE){
                try{
                    if(mainFragmentLayout.findViewById(R.id.tt_logo_imageView)!=null)
                        mainFragmentLayout.findViewById(R.id.tt_logo_imageView).setVisibility(View.INVISIBLE);
                } catch (Exception e){}
                if(headerTextView!=null)
                    headerTextView.setVisibility(View.INVISIBLE);
                if(backButton!=null)
                    backButton.setVisibility(View.VISIBLE);
                if(mainMenuButton!=null)
                    mainMenuButton.setVisibility(View.INVISIBLE);
                if(searchNewsEditText!=null)
                    searchNewsEditText.setVisibility(View.INVISIBLE);
                if(searchFreshNewsEditText!=null)
                    searchFreshNewsEditText.setVisibility(View.INVISIBLE);
                if(searchTechNewsEditText!=null)
                    searchTechNewsEditText.setVisibility(View.INVISIBLE);
                if(searchCryptoNewsEditText!=null)
                    searchCryptoNewsEditText.setVisibility(View.VISIBLE);
                if(searchButton!=null)
                    searchButton.setVisibility(View.GONE);
                if(searchCryptoNewsEditText!=null)
                    searchCryptoNewsEditText.requestFocus();
                if(searchCryptoNewsEditText!=null)
                    inputMethodManager.showSoftInput(searchCryptoNewsEditText, InputMethodManager.SHOW_FORCED);
                if(clearSearch!=null)
                    if(searchCryptoNewsEditText.getText().toString().isEmpty()){
                        clearSearch.setVisibility(View.INVISIBLE);
                    }
                    else{
                        clearSearch.setVisibility(View.VISIBLE);
                    }
                if(textSizeButton!=null)
                    textSizeButton.setVisibility(View.GONE);


            }
            else{
                try{
                    if(mainFragmentLayout.findViewById(R.id.tt_logo_imageView)!=null)
                        mainFragmentLayout.findViewById(R.id.tt_logo_imageView).setVisibility(View.VISIBLE);
                } catch (Exception e){}
                if(headerTextView!=null)
                    headerTextView.setVisibility(View.VISIBLE);
                if(backButton!=null)
                    backButton.setVisibility(View.INVISIBLE);
                if(mainMenuButton!=null)
                    mainMenuButton.setVisibility(View.VISIBLE);
                if(searchNewsEditText!=null)
                    searchNewsEditText.setVisibility(View.INVISIBLE);
                if(searchTechNewsEditText!=null)
                    searchTechNewsEditText.setVisibility(View.INVISIBLE);
                if(searchCryptoNewsEditText!=null)
                    searchCryptoNewsEditText.setVisibility(View.INVISIBLE);
                if(searchFreshNewsEditText!=null)
                    searchFreshNewsEditText.setVisibility(View.INVISIBLE);
                if(searchButton!=null)
                    searchButton.setVisibility(View.VISIBLE);
                if(clearSearch!=null)
                    clearSearch.setVisibility(View.INVISIBLE);
                if(searchCryptoNewsEditText!=null)
                    inputMethodManager.hideSoftInputFromWindow(searchCryptoNewsEditText.getWindowToken(), 0);
                if(textSizeButton!=null)
                    textSizeButton.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Gives each search field two triggers that run the same search: the keyboard's search action
     * and a hardware Enter key-down. Both copy the field's text into the page's searchString, hide
     * the keyboard, set searchPerformedFlag and call searchNews. An empty field still starts a
     * search, with an empty string.
     */
    private void setEditTextsListeners() {
        if(searchNewsEditText!=null)
            searchNewsEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Other editor actions return false, so the field's default handling still applies
                // to them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    newsPage.searchString = v.getText().toString();
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    newsPage.searchPerformedFlag = true;
                    newsPage.searchNews();
                    handled = true;
                }
                return handled;
            }
        });

        // The key listener consumes only the Enter key-down event; every other key, and the Enter
        // key-up, is passed on to the field.
        if(searchNewsEditText!=null)
            searchNewsEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    newsPage.searchString = searchNewsEditText.getText().toString();
                    inputMethodManager.hideSoftInputFromWindow(searchNewsEditText.getWindowToken(), 0);
                    newsPage.searchPerformedFlag = true;
                    newsPage.searchNews();
                    return true;
                }
                return false;
            }
        });

        if(searchTechNewsEditText!=null)
            searchTechNewsEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    techNewsPage.searchString = v.getText().toString();
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    techNewsPage.searchPerformedFlag = true;
                    techNewsPage.searchNews();
                    handled = true;
                }
                return handled;
            }
        });

        if(searchTechNewsEditText!=null)
            searchTechNewsEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    techNewsPage.searchString = searchTechNewsEditText.getText().toString();
                    inputMethodManager.hideSoftInputFromWindow(searchTechNewsEditText.getWindowToken(), 0);
                    techNewsPage.searchPerformedFlag = true;
                    techNewsPage.searchNews();
                    return true;
                }
                return false;
            }
        });

        if(searchCryptoNewsEditText!=null)
            searchCryptoNewsEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    cryptoNewsPage.searchString = v.getText().toString();
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    cryptoNewsPage.searchPerformedFlag = true;
                    cryptoNewsPage.searchNews();
                    handled = true;
                }
                return handled;
            }
        });

        if(searchCryptoNewsEditText!=null)
            searchCryptoNewsEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    cryptoNewsPage.searchString = searchCryptoNewsEditText.getText().toString();
                    inputMethodManager.hideSoftInputFromWindow(searchCryptoNewsEditText.getWindowToken(), 0);
                    cryptoNewsPage.searchPerformedFlag = true;
                    cryptoNewsPage.searchNews();
                    return true;
                }
                return false;
            }
        });


        if(searchFreshNewsEditText!=null)
            searchFreshNewsEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        notificationsNewsPage.searchString = v.getText().toString();
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        notificationsNewsPage.searchPerformedFlag = true;
                        notificationsNewsPage.searchNews();
                        handled = true;
                    }
                    return handled;
                }
            });

        if(searchFreshNewsEditText!=null)
            searchFreshNewsEditText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // If the event is a key-down event on the "enter" button
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                            (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        notificationsNewsPage.searchString = searchFreshNewsEditText.getText().toString();
                        inputMethodManager.hideSoftInputFromWindow(searchFreshNewsEditText.getWindowToken(), 0);
                        notificationsNewsPage.searchPerformedFlag = true;
                        notificationsNewsPage.searchNews();
                        return true;
                    }
                    return false;
                }
            });
    }

    /**
     * On 10-inch tablets the keyword search always targets the main news page. The pager is moved
     * there first, and the search runs only if currentPage equals NEWS_PAGE when checked, which
     * depends on the page listener having already run. On other devices the search runs on
     * whichever news page is showing: the keyword name goes into that page's field and the toolbar
     * is switched to search mode directly. On the conflicts and calendar pages nothing happens.
     */
    public void searchByKeyword(KeywordElement keyword){
        if(SollaRoStartActivity.is10inchTablet){
            if(currentPage!=NEWS_PAGE)
                pager.setCurrentItem(NEWS_PAGE);
            if(currentPage==NEWS_PAGE){
                // The tablet path passes the keyword name as a second argument and leaves the
                // fragment's search flags and toolbar unchanged.
                newsPage.searchKeywordData(keyword, keyword.keywordName);
            }
        }
        else{
            // The literal indices below equal NEWS_PAGE, TECH_NEWS_PAGE, CRYPTO_NEWS_PAGE and
            // NOTIFICATIONS_NEWS_PAGE. backButton, mainMenuButton, searchButton and headerTextView
            // are used here without null checks.
            ImageView logo = mainFragmentLayout.findViewById(R.id.tt_logo_imageView);
            if(currentPage==0){
                // setText comes first, so the field's watcher, which clears the page's keyword id
                // on empty text, runs before searchKeywordData sets the keyword; a non-empty name
                // only shows the clear icon.
                searchNewsEditText.setText(keyword.keywordName);
                searchNewsEditText.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                mainMenuButton.setVisibility(View.INVISIBLE);
                searchButton.setVisibility(View.GONE);
                headerTextView.setVisibility(View.INVISIBLE);
                newsPage.searchKeywordData(keyword);
                newsPage.setNewsPageInSearchState(true);
                NEWS_PAGE_IN_SEARCH_STATE = true;
                if(logo!=null)
                    logo.setVisibility(View.INVISIBLE);
            }
            if(currentPage==2){
                searchTechNewsEditText.setText(keyword.keywordName);
                searchTechNewsEditText.setVisibility(View.VISIBLE);
                mainMenuButton.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
                headerTextView.setVisibility(View.INVISIBLE);
                if(logo!=null)
                    logo.setVisibility(View.INVISIBLE);
                techNewsPage.searchKeywordData(keyword);
                techNewsPage.setNewsPageInSearchState(true);
                TECH_NEWS_PAGE_IN_SEARCH_STATE = true;
            }
            if(currentPage==3){
                searchCryptoNewsEditText.setText(keyword.keywordName);
                searchCryptoNewsEditText.setVisibility(View.VISIBLE);
                mainMenuButton.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
                headerTextView.setVisibility(View.INVISIBLE);
                if(logo!=null)
                    logo.setVisibility(View.INVISIBLE);
                cryptoNewsPage.searchKeywordData(keyword);
                cryptoNewsPage.setNewsPageInSearchState(true);
                CRYPTO_NEWS_PAGE_IN_SEARCH_STATE = true;

            }
            if(currentPage==1){
                searchFreshNewsEditText.setText(keyword.keywordName);
                searchFreshNewsEditText.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                mainMenuButton.setVisibility(View.INVISIBLE);
                searchButton.setVisibility(View.GONE);
                headerTextView.setVisibility(View.INVISIBLE);
                notificationsNewsPage.searchKeywordData(keyword);
                notificationsNewsPage.setNewsPageInSearchState(true);
                FRESHEST_NEWS_IN_SEARCH_STATE = true;
                if(logo!=null)
                    logo.setVisibility(View.INVISIBLE);

            }
        }
    }

    /**
     * Only onPageSelected does any work; the scroll callbacks are left empty.
     */
    protected final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {

            // Stored first, because showHeader and the tracking call below both read it.
            currentPage = i;
            // Runs on every page selection, whichever page was chosen.
            calendarPage.dataMining("6");
            showHeader();

            try{
                // For example, selecting index 2 with login sends
                // "NewsListFragment/TECH_NEWS_PAGE" with the title "2".
                MatomoAnalytics.trackScreen(getContext(), "NewsListFragment/" + getCurrentPageForTracking(), "" + currentPage);
            } catch (Exception e){

                // Inside this anonymous listener, this.getClass() names the listener class, not
                // the fragment.
                TTHandledException.action(this.getClass().getName() + " OnPageChangeListener ", e);
            }

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };


    /**
     * Does nothing when the calendar page has not been built. Otherwise it defers the popup until
     * the calendar page is about to draw, when its position and size are known, and anchors the
     * popup at that page's left edge, top and width.
     */
    private void showEconomicCalendarDialog() {
        if (calendarPage != null) {
                String screenerBodyText = getResources().getString(R.string.economic_calendar_popup_text);
                // The callback first removes itself, so the popup is built on the first pre-draw
                // only.
                calendarPage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        calendarPage.getViewTreeObserver().removeOnPreDrawListener(this);

                        int[] location = new int[2];
                        calendarPage.getLocationInWindow(location);
                        int statusBarHeight = Util.getStatusBarHeight(getActivity().getApplicationContext());
                        Integer theLeftXCoordinate = location[0];
                        // Converts the window position to an offset below the status bar; for
                        // example, a top of 600 with a 72 pixel status bar gives 528.
                        Integer theTopYCoordinate = (location[1]) - statusBarHeight;
                        Integer width = calendarPage.getWidth();
                        Integer height = calendarPage.getHeight();


                        PopupDialog dialog = PopupDialog.newInstance(getActivity(),
                                "calendartopdialog",
                                "bottom",
                                "right",
                                screenerBodyText,
                                theLeftXCoordinate,
                                theTopYCoordinate,
                                width,
                                0,
                        null,
                                null);
                        dialog.show(getActivity().getSupportFragmentManager(), "tag");


                        // Returning true lets the pending draw go ahead.
                        return true;
                    }
                });

        }

    }

    /**
     * Only indices 0 and 1 send an event, and the notifications index sends it through the
     * calendar page; every other page sends nothing.
     */
    public void sendOpeningDataMining(){
        switch (currentPage){
            case NEWS_PAGE: newsPage.dataMining("2"); break;
            case NOTIFICATIONS_NEWS_PAGE: calendarPage.dataMining("4"); break;
        }
    }

    /**
     * Shows a one-time notice for five news language codes. Each code has its own stored flag,
     * which is set and committed as soon as its message is chosen, so the dialog appears at most
     * once per code. For example, with code "17" and its flag unset, the message is set, the flag
     * committed and the dialog shown; the next call finds the flag and shows nothing. Any other
     * code leaves the message empty, and no dialog is built.
     */
    private void checkLanguage(){
        String currentLanguage = GlobalSettings.getCurrentLanguageCodeForMainNews(getActivity());
        String message = "";
        if(currentLanguage .equals("1") && !TTPreferenceManager.getPreferences().getBoolean("messageShownDE", false)){
            message = getActivity().getString(R.string.missing_german_news);
            TTPreferenceManager.getPreferences().putBoolean("messageShownDE", true);
            TTPreferenceManager.getPreferences().commit();
        }
        if(currentLanguage .equals("3") && !TTPreferenceManager.getPreferences().getBoolean("messageShownFR", false)){
            message = getActivity().getString(R.string.missing_french_news);
            TTPreferenceManager.getPreferences().putBoolean("messageShownFR", true);
            TTPreferenceManager.getPreferences().commit();
        }
        if(currentLanguage .equals("4") && !TTPreferenceManager.getPreferences().getBoolean("messageShownES", false)){
            message = getActivity().getString(R.string.missing_spanish_news);
            TTPreferenceManager.getPreferences().putBoolean("messageShownES", true);
            TTPreferenceManager.getPreferences().commit();
        }
        if(currentLanguage .equals("5") && !TTPreferenceManager.getPreferences().getBoolean("messageShownIT", false)){
            message = getActivity().getString(R.string.missing_italian_news);
            TTPreferenceManager.getPreferences().putBoolean("messageShownIT", true);
            TTPreferenceManager.getPreferences().commit();
        }
        if(currentLanguage .equals("17") && !TTPreferenceManager.getPreferences().getBoolean("messageShownRU", false)){
            message = getActivity().getString(R.string.missing_russian_news);
            TTPreferenceManager.getPreferences().putBoolean("messageShownRU", true);
            TTPreferenceManager.getPreferences().commit();
        }

        if (!message.isEmpty()) {
            // The positive button has no listener, so tapping it only dismisses the dialog.
            new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(getString(R.string.tt_ok), null).show();
        }
    }
}
