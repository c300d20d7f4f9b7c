/*
 * Shows market quote lists as nine swipeable MarketView pages: overview, commodities, indices,
 * currencies, interest rates, bonds, ETFs, hot stocks and crypto. Their pager positions 0 to 8
 * also serve as page ids, request codes and preference selectors throughout the class. requestData
 * starts one background fetch per page, using the page index as the request code, and onResult
 * routes each result back to its page and marks that page fetched. Every page change goes through
 * setActiveScreenIndex, which updates the toolbar, analytics, progress bar and push subscription
 * and stores the index for resumeFragment. Live push updates reach the visible page through
 * MyPushMessageHandler.
 */
package com.sollaro.android.market;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.MenuCompat;
import androidx.fragment.app.FragmentResultListener;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.broadcastgcm.NotificationsRuntimePermission;
import com.sollaro.android.charting.chartengine.LicenseManager;
import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.connection.NetworkConnectionInfo;
import com.sollaro.android.customcomponents.TTFragment;
import com.sollaro.android.customcomponents.TTPagerAdapter;
import com.sollaro.android.datafetching.CoinsDataFetcher;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.datamining.ADS;
import com.sollaro.android.datamining.Action;
import com.sollaro.android.datamining.MatomoAnalytics;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.develeopment.Mock;
import com.sollaro.android.login.LoginActivity;
import com.sollaro.android.login.LoginFragment;
import com.sollaro.android.market.views.BondsView;
import com.sollaro.android.market.views.CommoditiesView;
import com.sollaro.android.market.views.CryptoView;
import com.sollaro.android.market.views.CurrenciesView;
import com.sollaro.android.market.views.EtfsView;
import com.sollaro.android.market.views.HotStocksView;
import com.sollaro.android.market.views.IndicesView;
import com.sollaro.android.market.views.InterestRatesView;
import com.sollaro.android.market.views.MarketOverviewView;
import com.sollaro.android.market.views.MarketView;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.onboarding.GotItDialog;
import com.sollaro.android.onboarding.OnBoarding;
import com.sollaro.android.onboarding.PopupDialog;
import com.sollaro.android.onboarding.PopupDialogFixedPosition;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.push.IPushServiceConsumer;
import com.sollaro.android.push.PushManagerService;
import com.sollaro.android.push.PushMessageHandler;
import com.sollaro.android.rateapp.EnableNewsNotificationTask;
import com.sollaro.android.rateapp.RateApp;
import com.sollaro.android.screener.ScreenerFragment;
import com.sollaro.android.ticker.footerticker.stockticker.StockTickerPushClient;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.NetworkConnectionUtil;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.util.Util;
import com.sollaro.android.watchlist.WatchListFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Also serves as the base for other list screens. Several methods test whether this is a
 * WatchListFragment, PortfolioFragment, ScreenerFragment or SymbolDetailsFragment and then skip or
 * change steps. The protected resId_ fields and hooks such as logoutAndReload let subclasses
 * supply their own layout and behaviour while reusing the flow here.
 */
public class MarketFragment extends TTFragment implements IPushServiceConsumer { // extends TTFragment

    /**
     * True until the first resumeFragment call. That call clears it without starting push, so push
     * is started from resumeFragment only on later resumes.
     */
    protected boolean init = true;
    /**
     * Set when startPush runs before the fragment has an activity. onActivityCreated then performs
     * the deferred start and clears the flag.
     */
    private boolean startPush = false;

    protected ViewPager pager;
    protected TTPagerAdapter pagerAdapter;
    protected FloatingActionButton fab;
    private GotItDialog gotItDialog;
    protected PushMessageHandler handler;
    /**
     * Page index seen by the previous setActiveScreenIndex call. Because it starts at -1, the
     * first call always differs from a real page, so push is resubscribed at least once when push
     * is enabled.
     */
    protected int oldScreenIndex = -1;

    /**
     * Index of the visible page, following the order in which onCreateView adds pages. It is
     * restored from saved state and then overwritten from the "current_market_screen" preference
     * in resumeFragment.
     */
    protected int currentScreen = 0;

    private MarketView marketOverviewView;
    private CommoditiesView commoditiesView;
    private IndicesView indicesView;
    private CurrenciesView currenciesView;
    InterestRatesView interestRatesView;
    private CryptoView cryptoView;
    private BondsView bondsView;
    private EtfsView etfsView;
    private HotStocksView hotStocksView;
    private View editSymbolList;
    private View optionsMenuButton;

    /**
     * Per-page flags, set in onResult when a result arrives while the fragment is visible.
     * setActiveScreenIndex shows the progress bar for a page whose flag is still false. onResume
     * fetches again while the overview flag is false and the last known connection is down.
     */
    private boolean overviewDataFetched = false;
    private boolean indicesDataFetched = false;
    private boolean currenciesDataFetched = false;
    private boolean cryptoDataFetched = false;
    private boolean interestRatesDataFetched = false;
    private boolean bondsDataFetched = false;
    private boolean hotStocksDataFetched = false;
    private boolean commoditiesDataFetched = false;
    private boolean etfsDataFetched = false;
    /**
     * Created in onCreateView and handed to OnBoarding. onPause dismisses its updating dialogs so
     * they do not outlive the visible fragment.
     */
    private RateApp rateApp;
    /**
     * Static so that refreshOnLogin, which the parent activity calls, can tell whether
     * onActivityCreated has already run and fetched data once.
     */
    public static boolean MARKET_FRAGMENT_ACTIVITY_IS_CREATED = false;
    /**
     * Static flag that can be read from other screens. Nothing in this class reads or writes it.
     */
    public static boolean CurrencyCalculatorDataLoaded = false;
    /**
     * Kept in a field so that the clickable spans inside the dialog, and checkBidAskHighLowToShow,
     * can dismiss the dialog built by previewBidAskProUserInfo.
     */
    private AlertDialog bidAskProUserInfoDialog;
    private View searchView;
    private View currencyCalculatorView;
    /**
     * Preference keys that mark one-time popups as shown. Each key is written true right after its
     * popup is handled, so a popup appears at most once per installation state.
     */
    private static String POPUP_KEY = "popup_done";
    private PopupDialog popupDialog;
    private static String MARKET_CENTER_POPUP_KEY = "market_center_popup_done";
    private static String COMMODITIES_POPUP_KEY = "commodities_popup_done";
    public LottieAnimationView turnMeAnimation;

    private PopupDialogFixedPosition popupDialogFixedPosition;

    /**
     * Fragment tag of the symbol-list editor dialog. The edit click handler looks this tag up so
     * that a second copy of the dialog is not opened.
     */
    private static String EDIT_PAGE_SYMBOLS_LIST = "edit_page_symbols_list";

    /**
     * Set by onPageSelected and passed to the turn-me icon handlers of the commodities, currencies
     * and crypto pages, so each page can decide whether its icon applies.
     */
    protected int currentWLScreen;
    /**
     * Swipe layout remembered by onRefresh. setActiveScreenIndex stops its spinner on every page
     * change, so a refresh indicator never carries over to another page.
     */
    protected SwipeRefreshLayout refreshLayout;
    /**
     * Set by the fragment-result listener registered in onCreate. onResume consumes it and resets
     * it to false, so one alias change triggers one refresh.
     */
    public static boolean isAliasChanged = false;


// Resource Ids

    protected int resId_layout_market;
    protected int resId_id_pager;
    protected int resId_id_editSymbolListView;
    protected int resId_string_chgperc;
    protected int resId_string_last;
    protected int resId_string_quoteboard;
    protected int resId_string_chartmode;
    protected int resId_string_performanceview;
    private int resId_string_time;
    private int resId_string_date;
    private int resId_string_volume;
    private int resId_string_bid;
    private int resId_string_ask;
    private int resId_string_high;
    private int resId_string_low;
    protected int resId_id_headerTextView;
    private int resId_id_tt_logo_imageView;
    private int resId_id_push_indicator;
    protected int resId_id_market_refresh;
    protected int resId_id_market_report_wrong_value;
    private int resId_string_isin;

    protected int resId_drawable_ic_menu_performance;
    protected int resId_drawable_ic_chart_view;
    protected int resId_drawable_ic_menu_quoteboard;
    protected int resId_drawable_ic_menu_change_last;

    protected int resId_id_marketProgressBar;
    protected int resId_id_status_indicator_green;
    protected int resId_id_status_indicator_red;

    protected int resId_id_ttLogo;
    private int resId_id_conection_indicator;
    protected int resId_id_options_menu_button;
    protected int resId_id_search;
    protected int resId_id_currencyCalculator;

    /**
     * Copies layout, view, string and drawable ids into fields so that subclasses can override
     * this method and point the shared code at their own resources. onCreate calls it before
     * setViewTypesArray, because getViewTypesList reads these string ids.
     */
    @Override
    protected void setResourceIds() {
        super.setResourceIds();

        resId_layout_market = R.layout.tt_market;
        resId_id_pager = R.id.tt_pager;
        resId_id_editSymbolListView = R.id.tt_editImageView;
        resId_string_chgperc = R.string.tt_chgperc;
        resId_string_last = R.string.tt_last;
        resId_string_quoteboard = R.string.tt_quoteboard;
        resId_string_chartmode = R.string.tt_chartmode;
        resId_string_performanceview = R.string.tt_performanceview;
        resId_string_time = R.string.tt_time;
        resId_string_date = R.string.tt_date;
        resId_string_volume = R.string.tt_volume;
        resId_string_isin = R.string.tt_symbol_isin;

        resId_string_bid = R.string.tt_bid;
        resId_string_ask = R.string.tt_ask;
        resId_string_high = R.string.tt_high;
        resId_string_low = R.string.tt_low;
        resId_id_tt_logo_imageView = R.id.tt_logo_imageView;


        resId_id_headerTextView = R.id.tt_headerTextView;
        resId_id_push_indicator = R.id.tt_push_indicator;
        resId_id_market_refresh = R.id.tt_market_refresh;
        resId_id_market_report_wrong_value = R.id.tt_market_report_wrong_value;
        resId_drawable_ic_menu_performance = R.drawable.tt_ic_menu_performance;
        resId_drawable_ic_chart_view = R.drawable.tt_ic_chart_view;
        resId_drawable_ic_menu_quoteboard = R.drawable.tt_ic_menu_quoteboard;
        resId_drawable_ic_menu_change_last = R.drawable.tt_ic_menu_change_last;

        resId_id_marketProgressBar = R.id.tt_marketProgressBar;
        resId_id_status_indicator_red = R.id.tt_status_indicator_red;
        resId_id_status_indicator_green = R.id.tt_status_indicator_green;
        resId_id_conection_indicator = R.id.tt_connection_indicator;
        resId_id_options_menu_button = R.id.tt_options_menu_button;
        resId_id_search = R.id.tt_searchImageView;
        resId_id_currencyCalculator = R.id.tt_currencyCalculatorImageView;
        resId_id_ttLogo = R.id.tt_ttlogo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceIds();
        setViewTypesArray();
        // Listens for the "Change Alias in Market Fragment" result from sibling fragments. The
        // listener only stores the flag. The refresh itself happens on the next onResume, when the
        // view is back on screen.
        getParentFragmentManager()
                .setFragmentResultListener("Change Alias in Market Fragment", this, new FragmentResultListener() {
                    @Override
                    public void onFragmentResult(String requestKey, Bundle result) {
                        isAliasChanged = result.getBoolean("isAliasChanged");
                    }
                });

    }

    protected String[] viewTypesArray;

    /**
     * Copies getViewTypesList into an array with the same indexing. startPopupMenu calls this
     * again every time, because the entries depend on the current Pro Web login state.
     */
    protected void setViewTypesArray() {
        ArrayList<String> viewTypesArrList = getViewTypesList();
        viewTypesArray = new String[viewTypesArrList.size()];
        for (int i = 0; i < viewTypesArray.length; i++) {
            viewTypesArray[i] = viewTypesArrList.get(i);
        }
    }

    /**
     * Builds the labels of the view-type menu in display order, joining string resources, such as
     * change percent plus last price. For a user who is not logged in to Pro Web, the list has ten
     * entries: 0 to 5 are the base types, 6 is bid/ask plus high/low, and 7 to 9 are the three
     * font sizes. A Pro Web login adds ISIN/last after bid/ask, which moves the font entries to 8
     * to 10. In symbol details, that login also inserts rankings at index 6.
     */
    protected ArrayList<String> getViewTypesList() {    // todo: Is it correct to have viewTypesList instead of viewTypesArray?
        ArrayList<String> viewTypesList = new ArrayList<>();
        viewTypesList.add(getString(resId_string_chgperc) + ", " + getString(resId_string_last));
        viewTypesList.add(getString(resId_string_performanceview));
        viewTypesList.add(getString(resId_string_quoteboard));
        viewTypesList.add(getString(resId_string_chartmode));
        viewTypesList.add(getString(resId_string_time) + "/" + getString(resId_string_date)
                + ", " + getString(resId_string_last));
        viewTypesList.add(getString(resId_string_volume) + ", " + getString(resId_string_last));
        if (GlobalSettings.isProwebUserLoggedIn() && (this instanceof SymbolDetailsFragment)) {      // Rankings only for logged-in Pro Web users in symbol details
            viewTypesList.add(getString(R.string.tt_page_rankings));
        }
        viewTypesList.add(getString(resId_string_bid) + "/" + getString(resId_string_ask)
                + ", " + getString(resId_string_high) + "/" + getString(resId_string_low));
        if (GlobalSettings.isProwebUserLoggedIn()) {      // ISIN/Last only for logged-in Pro Web users
            viewTypesList.add(getString(resId_string_isin) + ", " + getString(resId_string_last));
        }
        viewTypesList.add(getString(R.string.normal_font_view));
        viewTypesList.add(getString(R.string.large_font_view));
        viewTypesList.add(getString(R.string.extra_large_font_view));

        return viewTypesList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Restores the page index written by onSaveInstanceState. resumeFragment may still replace
        // it with the value stored in preferences.
        if ( savedInstanceState != null ) {
            currentScreen = savedInstanceState.getInt("CurrentScreen");
        }

        mainFragmentLayout = inflater.inflate(resId_layout_market, container, false);

        // Applies the language stored under "storedLocale", or the device language if none is
        // stored. This runs before the pages are built so that their labels use it.
        TTPreferenceManager prefs = TTPreferenceManager.getPreferences(getActivity());
        String storedLocale = prefs.getString("storedLocale", Locale.getDefault().getLanguage());
        Locale loc = new Locale(storedLocale);

        GlobalSettings.setCurrentLocaleSettings(getActivity(), loc, false);

        turnMeAnimation = mainFragmentLayout.findViewById(R.id.turnMeAnimatedImage);
        turnMeAnimation.setRenderMode(RenderMode.HARDWARE);

        // The page-change listener drives setActiveScreenIndex. The adapter starts empty and is
        // filled by the addViewToPager calls below.
        pager = (ViewPager) mainFragmentLayout.findViewById(resId_id_pager);
        pager.setOnPageChangeListener(onPageChangeListener);
        pagerAdapter = new TTPagerAdapter();
        pager.setAdapter(pagerAdapter);
        PagerTabStrip pagerTabStrip = (PagerTabStrip) mainFragmentLayout.findViewById(R.id.tt_pager_title_strip);
        pagerTabStrip.setTabIndicatorColor(getActivity().getResources().getColor(R.color.tab_indicator_color));
        pagerTabStrip.setDrawFullUnderline(false);
        // The second child of the tab strip gets the interest-rates handler. That handler ignores
        // clicks unless page 4 is showing, so tapping this title elsewhere does nothing.
        View interestRatesTitleView = pagerTabStrip.getChildAt(1);
        interestRatesTitleView.setOnClickListener(interestRatesOnClickListener);

        editSymbolList = mainFragmentLayout.findViewById(resId_id_editSymbolListView);
        editSymbolList.setOnClickListener(editSymbolsListOnClickListener);

        optionsMenuButton = mainFragmentLayout.findViewById(resId_id_options_menu_button);
        mainFragmentLayout.findViewById(R.id.mainMenuImageView).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TTActivity) getActivity()).openDrawer();
                    }
                }
        );
        optionsMenuButton.setOnClickListener(optionMenuOnClickListener);
        mainFragmentLayout.findViewById(resId_id_ttLogo).setOnClickListener(optionMenuTTLogoOnClickListener);

        searchView = mainFragmentLayout.findViewById(resId_id_search);
        searchView.setVisibility(View.VISIBLE);
        searchView.setOnClickListener(searchOnClickListener);

        currencyCalculatorView = mainFragmentLayout.findViewById(resId_id_currencyCalculator);
        currencyCalculatorView.setVisibility(View.GONE);
        currencyCalculatorView.setOnClickListener(currencyCalculatorOnClickListener);

        // Pages are appended in this order, which fixes their indices: 0 overview, 1 commodities,
        // 2 indices, 3 currencies, 4 interest rates, 5 bonds, 6 ETFs, 7 hot stocks, 8 crypto.
        // requestData, onResult, getCurrentSymbolsList, changeView and setActiveScreenIndex all
        // depend on this numbering. Each page is bound to its list from the TTConfig singleton.
        marketOverviewView = new MarketOverviewView(this, TTConfig.getInstance(getActivity().getApplicationContext()).marketOverviewList);
        addViewToPager(marketOverviewView);

        commoditiesView = new CommoditiesView(this, TTConfig.getInstance(getActivity().getApplicationContext()).commoditiesViewList);
        addViewToPager(commoditiesView);

        indicesView = new IndicesView(this, TTConfig.getInstance(getActivity().getApplicationContext()).indicesViewList);
        addViewToPager(indicesView);

        currenciesView = new CurrenciesView(this, TTConfig.getInstance(getActivity().getApplicationContext()).currenciesViewList);
        addViewToPager(currenciesView);

        interestRatesView = new InterestRatesView(this, TTConfig.getInstance(getActivity().getApplicationContext()).interestRatesViewList);
        addViewToPager(interestRatesView);

        bondsView = new BondsView(this, TTConfig.getInstance(getActivity().getApplicationContext()).bondsViewList);
        addViewToPager(bondsView);

        etfsView = new EtfsView(this, TTConfig.getInstance(getActivity().getApplicationContext()).etfsViewList);
        addViewToPager(etfsView);

        hotStocksView = new HotStocksView(this, TTConfig.getInstance(getActivity().getApplicationContext()).hotStocksViewList);
        addViewToPager(hotStocksView);

        cryptoView = new CryptoView(this, TTConfig.getInstance(getActivity().getApplicationContext()).cryptoViewList);
        addViewToPager(cryptoView);

        // The push indicator starts hidden. checkPushIcon and the push handler show it once push
        // state is known.
        final View pushIndicator = mainFragmentLayout.findViewById(resId_id_push_indicator);
        pushIndicator.setVisibility(View.INVISIBLE);
        rateApp = new RateApp((TTActivity) getActivity());

        // Onboarding errors are reported through TTHandledException and swallowed, so the market
        // pages still open if onboarding fails.
        try {

            if (SollaRoStartActivity.is10inchTablet) {
                //tablet
                new OnBoarding((TTActivity) getActivity(), rateApp);
            } else {
                //phone
                new OnBoarding((TTActivity) getActivity(), rateApp);
            }

        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " onCreateView", e);
        }
        new EnableNewsNotificationTask(getActivity());

        // The notification rationale is offered only on Android 13 or later, where posting
        // notifications needs a runtime permission. It is also offered only after the terms of use
        // are stored as accepted, so it does not compete with the terms screen.
        if (TTPreferenceManager.getPreferences().getBoolean("TERMS_OF_USE_ACCEPTED", false) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            NotificationsRuntimePermission permission = new NotificationsRuntimePermission(getActivity());
            permission.showNotificationsRationaleOnBoardingDialog();
        }

        findAddSymbolFloatingActionButton();
        findFooterAndHeaderNavigationCommands();
        setMarketIconActive();

        Mock.doTheMock(getActivity());

        // hide second line for marketFragment
        if (this instanceof MarketFragment) {
            try {
                // Looks up the second header line and hides it if the layout has one. Any error is
                // ignored, because the line is optional.
                final View sl = mainFragmentLayout.findViewById(R.id.secondLine);
                if (sl != null) sl.setVisibility(View.GONE);
            } catch (Exception ignore) {};
        }

        return mainFragmentLayout;
    }

    /**
     * Looks up the floating add button and hides it for the market pages. The field stays
     * available to subclasses.
     */
    private void findAddSymbolFloatingActionButton() {
        fab = (FloatingActionButton) mainFragmentLayout.findViewById(R.id.fab);
        fab.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns early while the terms-of-use flag is set. Otherwise, for a user not flagged as an
     * old application user, it stores the market-center popup key as done, so this branch runs
     * only once.
     */
    public void handleOnBoardingClose() {

        if (GlobalSettings.termsOfUseShownFlag) {
            return;     // do not show Circus dialog on boarding marketFragment
        }

        boolean dialogDone = TTPreferenceManager.getPreferences(getActivity()).getBoolean(MARKET_CENTER_POPUP_KEY, false);
        boolean oldUser = Util.isOldApplicationUser(getActivity().getApplicationContext());
        if (!dialogDone && !oldUser) {
            TTPreferenceManager.getPreferences(getActivity()).putBoolean(MARKET_CENTER_POPUP_KEY, true);
            TTPreferenceManager.getPreferences(getActivity()).commit();
        }


    }

    /**
     * Registers the charting license from a string resource on every start. Errors are reported
     * and do not stop the fragment from starting.
     */
    @Override
    public void onStart() {
        try {
            super.onStart();
            String key = getString(R.string.tt_charting_license);
            LicenseManager.setLicence(getActivity().getApplicationContext(), key);
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " onStart", e);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Refreshes the connection state and the real-time and push icons. Watch lists skip
            // resumeFragment here and resume through their own code.
            setConnectionStatus(NetworkConnectionUtil.isOnline(getActivity().getApplicationContext()));
            checkRealTimeDataIcon();
            if (!(this instanceof WatchListFragment)) {
                resumeFragment();
            }
            checkPushIcon();

            // Fetches again, with the cache allowed, while the overview result has not arrived and
            // the previous connection info reports no connection.
            if (!overviewDataFetched && !networkConnectionViewModel.getPreviousNetworkConnectionInfo().isConnected()) {
                requestData();
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " onResume", e);
        }
        // These checks run outside the try block, so the bid/ask login follow-up and the Pro-only
        // view reset happen even if an earlier step threw.
        checkBidAskHighLowToShow();     // todo: check if needed
        checkProwebViewsAvailability();
        // Portfolio, screener and symbol-details screens leave the flag for another screen to
        // consume. A watch list refreshes its current page, and other screens call onAliasChanged.
        // Either way the flag is reset, so each change is handled once.
        if (MarketFragment.isAliasChanged && !(this instanceof PortfolioFragment) && !(this instanceof ScreenerFragment) && !(this instanceof SymbolDetailsFragment)) {

            if (this instanceof WatchListFragment) {
                onRefresh(refreshLayout);
                MarketFragment.isAliasChanged = false;
            } else {
                if (MarketFragment.isAliasChanged) {
                    onAliasChanged();
                    MarketFragment.isAliasChanged = false;
                }
            }
        }
    }

    @Override
    public void resumeFragment() {
        // Only the second and later resumes start push. The first resume just clears init.
        if (GlobalSettings.pushEnabled() && !init) {
            startPush();
        }

        if (init) {
            init = false;
        }

        // TODO: This should be revised !!!!!
        //TODO: possible null Pointer exception on Rotation if backgraound

        if(pager != null) {
            // The stored preference wins over the saved-state index. setActiveScreenIndex is also
            // called directly, because setCurrentItem may not fire onPageSelected when the pager
            // already shows that page. Without this call, the header, analytics and push
            // subscription would stay unset.
            currentScreen = TTPreferenceManager.getPreferences(getActivity()).getInt("current_market_screen", currentScreen);
            pager.setCurrentItem(currentScreen, true);
            setActiveScreenIndex(currentScreen);
        }

        // Phones lock orientation per page. 10-inch tablets keep whatever orientation the activity
        // allows.
        if (!SollaRoStartActivity.is10inchTablet){
            setScreenOrientation();
        }
        checkBidAskHighLowToShow();     // todo: check if needed
        checkProwebViewsAvailability();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both branches dismiss the rate-app dialogs before push is paused.
        if (SollaRoStartActivity.is10inchTablet) {
            if (rateApp != null)
                rateApp.dismissTheUpadatingDialogs();
        } else {
            if (rateApp != null)
                rateApp.dismissTheUpadatingDialogs();
        }
        pauseFragment();
    }

    @Override
    public void pauseFragment() {
        super.pauseFragment();
        // When push is enabled, this flags a push shutdown if the app went to the background, then
        // asks the holder activity to unsubscribe from all symbols. Activities that do not
        // implement IMarketFragmentHolder are left alone.
        if (getActivity() != null) {
            if (GlobalSettings.pushEnabled()) {
                try {
                    if (Util.isApplicationBroughtToBackground(getActivity().getApplicationContext())) {
                        GlobalSettings.pushKillRequested = true;
                    }
                    if (getActivity() instanceof IMarketFragmentHolder) {
                        ((IMarketFragmentHolder) getActivity()).requestPushService(PushManagerService.PushActionType.UNSUBSCRIBE_ALL, this);
                    }
                } catch (Exception e) {
                    TTHandledException.action(getClass().getName() + " pauseFragment", e);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The first fetch of all pages happens here, with the cache allowed, because requestData
        // needs getActivity(). This also performs any push start that startPush deferred, and sets
        // the static flag that refreshOnLogin reads.
        super.onActivityCreated(savedInstanceState);
        requestData();
        if (startPush) {
            startPush();
            startPush = false;
        }
        MARKET_FRAGMENT_ACTIVITY_IS_CREATED = true;
    }

    /**
     * Lets the user rotate when the current page shows quoteboard (1) or chart (2), or when the
     * page is commodities, currencies or crypto (1, 3, 8). Every other combination is locked to
     * portrait. Example: the overview page with view type 0 gives portrait, and switching it to
     * type 2 frees rotation. If the page lookup or cast throws, rotation is left to the user.
     */
    protected void setScreenOrientation() {

        try {
            int selected = ((MarketView) pagerAdapter.getPage(currentScreen)).selectedViewType;
            if (selected == 2 || selected == 1) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            } else if (currentScreen == 1) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            } else if (currentScreen == 3) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            } else if (currentScreen == 8) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            } else
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " setScreenOrientation", e);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    @Override
    protected void handleConnectionChanges(NetworkConnectionInfo networkConnectionInfo) {
        // After the base class handles a connectivity change, the real-time dots are updated,
        // since their state depends on being online.
        super.handleConnectionChanges(networkConnectionInfo);
        checkRealTimeDataIcon();
    }

    @Override
    public void goingOnLine() {
        // When connectivity returns, all pages are reloaded with "no-cache", so the data is fresh
        // rather than cached.
        requestData("no-cache");
    }

    @Override
    public void goingOffLine() {
        // When connectivity is lost, the spinner is removed, since no result will arrive to clear
        // it.
        removeProgressBar();
    }


    /**
     * Sends an analytics action for a page. The source text joins a fixed prefix, "B", the action
     * code and the runtime class name. Example: action "3" from a WatchListFragment gives
     * "ActionSourceMarketFragment B3 WatchListFragment". The start field is set to the current
     * time in epoch milliseconds.
     */
    public void dataMiningByPage(String action, MarketView marketView) {
        Action a = Action.buildMarketsViewAction(marketView,
                "ActionSourceMarketFragment B" + action + " " + this.getClass().getSimpleName());
        a.start = (new Date()).getTime();
        ADS.send(getActivity(), a);
    }

    /**
     * Works like dataMiningByPage but uses "C". It describes the current page by its JSON symbol
     * ids (an empty string on error), its page index and the chosen view type.
     */
    public void dataMiningByViewType(String action, int selectedViewType) {
        Action a = Action.buildMarketsViewAction(getCurrentSymbolsListForDataMining(currentScreen),
                getCurrentScreenForDataMining(), selectedViewType,
                "ActionSourceMarketFragment C" + action + " " + this.getClass().getSimpleName());
        a.start = (new Date()).getTime();
        ADS.send(getActivity(), a);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under "CurrentScreen" and read back in onCreateView.
        outState.putInt("CurrentScreen", currentScreen);

    }

    /**
     * Called from the parent activity. Refresh views in the login scenario
     */
    public void refreshOnLogin() {
        // Skips the no-cache reload if onActivityCreated has not run yet, because that method will
        // fetch on its own.
        if (MARKET_FRAGMENT_ACTIVITY_IS_CREATED) {
            requestData("no-cache");
        }

        // When the current page shows a Pro-only view type and isProwebUserLoggedIn holds,
        // decideOnId(1) runs. The value 1 matches neither the refresh id nor any menu id, so it
        // reaches the default branch of getSelectedViewTypeFromOptionsMenu and applies view type
        // 0.
        if (shouldChangeCurrentMarketViewScreenIfProWebUserLogout()) {
            decideOnId(1);
        }
        checkProwebViewsAvailability();
    }

    /**
     * Called from the parent activity. Refresh views in the logout scenario
     */
    public void refreshOnRemoveAllAliases() {
        // Reloads all pages with the cache allowed, so lists change back once the user's aliases
        // are removed.
        requestData();
    }


    protected void requestData() {
        // Ask for data, the cache may be used
        requestData(HttpsDataServer.REQUEST_TYPE__CACHE);
    }

    /**
     * Starts one background fetch per page. The integer passed to execute is the request code that
     * comes back to onResult and equals the page index. ETFs use 6 with the ETF group vector, and
     * crypto uses 8. The ticker list is fetched with code 14 only when tickerPossible allows;
     * onResult has no case for 14, so only its common final step runs. Every line needs an
     * attached activity.
     */
    private void requestData(String cacheControl) {
        new BackgroundSymbolsListDataFetcherAsyncTask(getActivity().getApplicationContext(), cacheControl, this, TTConfig.getInstance(getActivity().getApplicationContext()).marketOverviewList, MarketConstants.PAGES_NAME_OVERVIEW).execute(0);
        new BackgroundSymbolsListDataFetcherAsyncTask(getActivity().getApplicationContext(), cacheControl, this, TTConfig.getInstance(getActivity().getApplicationContext()).commoditiesViewList, MarketConstants.PAGES_NAME_COMMODITIES).execute(1);
        new BackgroundSymbolsListDataFetcherAsyncTask(getActivity().getApplicationContext(), cacheControl, this, TTConfig.getInstance(getActivity().getApplicationContext()).indicesViewList, MarketConstants.PAGES_NAME_INDICES).execute(2);
        new BackgroundSymbolsListDataFetcherAsyncTask(getActivity().getApplicationContext(), cacheControl, this, TTConfig.getInstance(getActivity().getApplicationContext()).currenciesViewList, MarketConstants.PAGES_NAME_CURRENCIES).execute(3);
        new BackgroundSymbolsListDataFetcherAsyncTask(getActivity().getApplicationContext(), cacheControl, this, TTConfig.getInstance(getActivity().getApplicationContext()).interestRatesViewList, MarketConstants.PAGES_NAME_INTERESTRATES).execute(4);
        new BackgroundSymbolsListDataFetcherAsyncTask(getActivity().getApplicationContext(), cacheControl, this, TTConfig.getInstance(getActivity().getApplicationContext()).bondsViewList, MarketConstants.PAGES_NAME_BONDS).execute(5);
        new BackgroundSymbolsListDataFetcherAsyncTask(getActivity().getApplicationContext(), cacheControl, this, TTConfig.getInstance(getActivity().getApplicationContext()).cryptoViewList, MarketConstants.PAGES_NAME_CRYPTO).execute(8);
        new BackgroundSymbolsListDataFetcherAsyncTask(getActivity().getApplicationContext(), cacheControl, this, TTConfig.getInstance(getActivity().getApplicationContext()).etfSymbolsGroupVector, true).execute(6);
        new BackgroundSymbolsListDataFetcherAsyncTask(getActivity().getApplicationContext(), cacheControl, this, TTConfig.getInstance(getActivity().getApplicationContext()).hotStocksViewList, MarketConstants.PAGES_NAME_HOTSTOCS).execute(7);
        if (Util.tickerPossible()) {
            new BackgroundSymbolsListDataFetcherAsyncTask(getActivity().getApplicationContext(), cacheControl, this, TTConfig.getInstance(getActivity().getApplicationContext()).defaultStockTickerList, "DefaultTicker").execute(14);
        }
        // request also the coins JSON
        CoinsDataFetcher coinsDataFetcher = new CoinsDataFetcher();
        coinsDataFetcher.fetchCoins(getActivity().getApplicationContext());
    }

    public void setSymbolsListChanged(int who) {

        // Accepts codes 0 to 8 only while attached. It re-sorts and redraws the page at
        // currentScreen. Code 0 additionally calls TTActivity.reset with the application context.
        if (who >= 0 && who <= 8 && getActivity() != null) {
            ((MarketView) pagerAdapter.getPage(currentScreen)).dataAreChanged();
            ((MarketView) pagerAdapter.getPage(currentScreen)).setSortIcons();
            ((MarketView) pagerAdapter.getPage(currentScreen)).doInitialSorting();
            if (who == 0) {
                TTActivity.reset(getActivity().getApplicationContext(), true, -1);
            }
        }
    }

    /**
     * Maps a page index to its TTConfig list in the same 0 to 8 order as the pager. Any other
     * index gets a fresh SymbolsList named "Error Symbols List", so this method itself never
     * returns null.
     */
    protected SymbolsList getCurrentSymbolsList(int screenId) {
        SymbolsList symbolsList;

        switch (screenId) {
            case 0:
                symbolsList = TTConfig.getInstance(getActivity().getApplicationContext()).marketOverviewList;
                break;

            case 1:
                symbolsList = TTConfig.getInstance(getActivity().getApplicationContext()).commoditiesViewList;
                break;

            case 2:
                symbolsList = TTConfig.getInstance(getActivity().getApplicationContext()).indicesViewList;
                break;

            case 3:
                symbolsList = TTConfig.getInstance(getActivity().getApplicationContext()).currenciesViewList;
                break;

            case 4:
                symbolsList = TTConfig.getInstance(getActivity().getApplicationContext()).interestRatesViewList;
                break;

            case 5:
                symbolsList = TTConfig.getInstance(getActivity().getApplicationContext()).bondsViewList;
                break;

            case 6:
                symbolsList = TTConfig.getInstance(getActivity().getApplicationContext()).etfsViewList;
                break;

            case 7:
                symbolsList = TTConfig.getInstance(getActivity().getApplicationContext()).hotStocksViewList;
                break;

            case 8:
                symbolsList = TTConfig.getInstance(getActivity().getApplicationContext()).cryptoViewList;
                break;

            default:
                symbolsList = new SymbolsList("Error Symbols List");

        }
        return symbolsList;
    }

    protected final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        // Updates the header, analytics and push for the newly selected page and records the index
        // for the turn-me icons. It then rechecks orientation on phones, because some pages allow
        // rotation and others do not.
        @Override
        public void onPageSelected(int index) {
            setActiveScreenIndex(index);
            currentWLScreen = index;

            if (commoditiesView != null)
                commoditiesView.handleTurnMeIconVisibility(currentWLScreen);

            if (currenciesView != null)
                currenciesView.handleTurnMeIconVisibility(currentWLScreen);

            if (cryptoView != null) cryptoView.handleTurnMeIconVisibility(currentWLScreen);

            if(!SollaRoStartActivity.is10inchTablet)
                setScreenOrientation();

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

    };

    private final View.OnClickListener interestRatesOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The title view this listener sits on belongs to the shared tab strip, so clicks are
            // ignored unless the interest-rates page (4) is current.
            if (currentScreen != 4) {    // { an ugly hack. put all in the interestRatesView class
                return;
            }

            InterestRatesOverviewDialogSelectionClickHandler interestRatesDialogSelectionClick = new InterestRatesOverviewDialogSelectionClickHandler();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
            // Single-choice dialog over the interest-rates groups, with the current group checked.
            // A tap on a choice goes to InterestRatesOverviewDialogSelectionClickHandler.
            builder.setSingleChoiceItems(interestRatesView.symbolsGroupArray, interestRatesView.selectedSymbolsGroup, interestRatesDialogSelectionClick);

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    };

    public final View.OnClickListener editSymbolsListOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            MarketView currView = (MarketView) pagerAdapter.getPage(currentScreen);
            // Allows only one editor at a time: a fragment already registered under this tag means
            // the dialog is open. The hot-stocks page (7) edits its list of markets, while every
            // other page edits its own symbol list. The preference tags let the dialog store the
            // choice per page.
            if (getActivity().getSupportFragmentManager().findFragmentByTag(EDIT_PAGE_SYMBOLS_LIST) == null) {
                if (currentScreen == 7) {
                    SymbolsChoiceListDialogFragment.
                            newInstance(TTConfig.getInstance(getActivity().getApplicationContext()).hotStocksMarketsList, currentScreen, currView.getPreferencesTag(), currView.getAllPreferencesTag()).
                            show(getActivity().getSupportFragmentManager(), EDIT_PAGE_SYMBOLS_LIST);
                } else {
                    SymbolsChoiceListDialogFragment.
                            newInstance(currView.symbolsList, currentScreen, currView.getPreferencesTag(), currView.getAllPreferencesTag()).
                            show(getActivity().getSupportFragmentManager(), EDIT_PAGE_SYMBOLS_LIST);
                }
            }
        }
    };

    /**
     * Hands off to the holder activity. setActiveScreenIndex shows this icon on every page except
     * currencies, where the calculator replaces it.
     */
    private final View.OnClickListener searchOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((IMarketFragmentHolder) getActivity()).startSearchFromMarketFragment();
        }
    };

    /**
     * Also hands off to the holder activity. The icon is visible only on the currencies page (3).
     */
    private final View.OnClickListener currencyCalculatorOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((IMarketFragmentHolder) getActivity()).startCurrencyCalculatorFromMarketFragment();
        }
    };

    /**
     * A value of -1 is DialogInterface.BUTTON_POSITIVE, which only dismisses the dialog. A list
     * position becomes the selected group and is stored under "INTEREST_RATES", so the choice
     * survives restarts, and then the group is reloaded.
     */
    class InterestRatesOverviewDialogSelectionClickHandler implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int clicked) {

            if (clicked == -1) {
                dialog.dismiss();
            } else {
                interestRatesView.selectedSymbolsGroup = clicked;

                TTPreferenceManager settings = TTPreferenceManager.getPreferences(getActivity().getApplicationContext());
                settings.putInt("INTEREST_RATES", interestRatesView.selectedSymbolsGroup);
                settings.commit();

                dialog.dismiss();
                interestRatesGroupChanged();
            }
        }

    }

    void interestRatesGroupChanged() {

        // The edit icon is shown only for group 0, whose visible symbols onResult takes from user
        // preferences. Other groups hide it.
        if (interestRatesView.selectedSymbolsGroup == 0) {
            getView().findViewById(resId_id_editSymbolListView).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(resId_id_editSymbolListView).setVisibility(View.GONE);
        }

        try {
            // Fetches page 4 with "no-cache" through executeParallel. Errors are reported, and the
            // adapter is still notified.
            new BackgroundSymbolsListDataFetcherAsyncTask(getActivity().getApplicationContext(), "no-cache", this, TTConfig.getInstance(getActivity().getApplicationContext()).interestRatesViewList, "InterestRates").executeParallel(4);
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " interestRatesGroupChanged", e);
        }
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * The one-argument form appends a page, so the order of calls defines page indices. The
     * two-argument form replaces the page at a given position.
     */
    protected void addViewToPager(View view) {
        pagerAdapter.addPage(view);
    }

    protected void addViewToPager(View view, int position) {
        pagerAdapter.setPage(view, position);
    }

    /**
     * Removes a page view from the adapter, which needs the pager for the removal.
     */
    protected void removePageView(ViewGroup pageView) {
        pagerAdapter.removePage(pager, pageView);
    }


    /**
     * While online, shows one of two status dots: -1 (which is also forced when there is no
     * current user) hides both, 1 shows green and 0 shows red. Other values leave the dots
     * unchanged. Offline hides both.
     */
    public void checkRealTimeDataIcon() {

        if (getView() != null) {
            ImageView red = (ImageView) getView().findViewById(resId_id_status_indicator_red);
            ImageView green = (ImageView) getView().findViewById(resId_id_status_indicator_green);

            if (red == null || green == null) {
                return;
            }

            if (NetworkConnectionUtil.isOnline(getContext())) {
                int rt = GlobalSettings.getRealTimeData();

                if (GlobalSettings.getCurrentUser() == null) {
                    rt = -1;
                }

                if (rt < 0) {
                    red.setVisibility(View.INVISIBLE);
                    green.setVisibility(View.INVISIBLE);
                } else if (rt == 1) {
                    red.setVisibility(View.INVISIBLE);
                    green.setVisibility(View.VISIBLE);
                } else if (rt == 0) {
                    red.setVisibility(View.VISIBLE);
                    green.setVisibility(View.INVISIBLE);
                }
            } else {
                red.setVisibility(View.INVISIBLE);
                green.setVisibility(View.INVISIBLE);
            }
        }

        // This runs whether or not a view exists. It calls logoutAndReload on every online check.
        if (NetworkConnectionUtil.isOnline(getContext())) {
            logoutAndReload();
        }
    }

    /**
     * Hook for subclasses, called from checkRealTimeDataIcon while the device is online. It does
     * nothing here.
     */
    protected void logoutAndReload() {
    }

    /**
     * Applies a view type to the current page, redraws it, and rechecks orientation on phones. It
     * stores the type under a per-page "pricepage_" key together with the current page index.
     * Example: type 2 on page 3 writes pricepage_CURRENCIES = 2 and current_market_screen = 3.
     * Indices outside 0 to 8 store only the page index. Errors are reported and the remaining
     * steps are skipped.
     */
    protected void changeView(int viewType) {
        try {
            TTPreferenceManager settings = TTPreferenceManager.getPreferences(getActivity().getApplicationContext());

            ((MarketView) pagerAdapter.getPage(currentScreen)).selectedViewType = viewType;
            ((MarketView) pagerAdapter.getPage(currentScreen)).dataAreChanged();
            ((MarketView) pagerAdapter.getPage(currentScreen)).setSortIcons();


            if(!SollaRoStartActivity.is10inchTablet)
                setScreenOrientation();

            switch (currentScreen) {
                case 0:
                    settings.putInt("pricepage_MARKET_OVERVIEW", viewType);
                    break;

                case 1:
                    settings.putInt("pricepage_COMMODITIES", viewType);
                    break;

                case 2:
                    settings.putInt("pricepage_INDICES", viewType);
                    break;

                case 3:
                    settings.putInt("pricepage_CURRENCIES", viewType);
                    break;

                case 4:
                    settings.putInt("pricepage_INTEREST_RATES", viewType);
                    break;

                case 5:
                    settings.putInt("pricepage_BONDS", viewType);
                    break;

                case 6:
                    settings.putInt("pricepage_ETFS", viewType);
                    break;

                case 7:
                    settings.putInt("pricepage_HOT_STOCKS", viewType);
                    break;

                case 8:
                    settings.putInt("pricepage_CRYPTO", viewType);
                    break;

            }
            settings.putInt("current_market_screen", currentScreen);
            settings.commit();

        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " changeView", e);
        }
    }

    /**
     * Receives the request code given to execute in requestData, decideOnId or
     * interestRatesGroupChanged. It first calls showTokenExpiredDialog on the activity.
     */
    public void onResult(int requestCode, int resultCode) throws Exception {
        try {
            if (((TTActivity) getActivity()) != null) {
                ((TTActivity) getActivity()).showTokenExpiredDialog();
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " onResult", e);
        }

        // Results that arrive while the fragment is not visible are dropped. Their fetched flag
        // stays false, so the page shows the progress bar when it is selected later.
        if (!isVisible()) {
            return;
        }
        switch (requestCode) {
            case 0:
                if (marketOverviewView != null) {
                    marketOverviewView.dataReceived(resultCode);
                }
                overviewDataFetched = true;
                break;
            case 1:
                if (commoditiesView != null) {
                    commoditiesView.dataReceived(resultCode);
                }
                commoditiesDataFetched = true;
                break;
            case 2:
                if (indicesView != null) {
                    indicesView.dataReceived(resultCode);
                }
                indicesDataFetched = true;
                break;
            case 3:
                if (currenciesView != null) {
                    currenciesView.dataReceived(resultCode);
                }
                currenciesDataFetched = true;
                break;
            case 4:
                // For interest rates, group 0 first applies the user's preferred visible symbols.
                // The page is redrawn without dataReceived, so resultCode is not used for this
                // page.
                if (interestRatesView.selectedSymbolsGroup == 0) {
                    interestRatesView.setUserPreferredVisibleSymbolsForInterestRatesOverview();
                }
                interestRatesView.dataAreChanged();
                interestRatesDataFetched = true;
                break;

            case 5:
                if (bondsView != null) {
                    bondsView.dataReceived(resultCode);
                }
                bondsDataFetched = true;
                break;

            case 6:
                // The ETF and hot-stocks pages are rebound to the list the config holds now,
                // before dataReceived, so they show the list as it stands after the fetch.
                etfsView.symbolsList = TTConfig.getInstance(getActivity().getApplicationContext()).etfsViewList;
                etfsView.dataReceived(resultCode);
                etfsDataFetched = true;
                break;

            case 7:
                hotStocksView.symbolsList = TTConfig.getInstance(getActivity().getApplicationContext()).hotStocksViewList;
                hotStocksView.dataReceived(resultCode);
                hotStocksDataFetched = true;
                break;

            case 8:
                if (cryptoView != null) {
                    cryptoView.dataReceived(resultCode);
                }
                cryptoDataFetched = true;
                break;
        }
        // Reset after every visible result, including codes that have no case, such as 14.
        MarketActivity.chartStyleIsChanged = false;

    }

    public void setPushIcon(int visible) {

        // Returns quietly when there is no view or indicator. The argument is a View visibility
        // constant.
        if (getView() == null) {
            return;
        }

         TextView pushIndicator = (TextView) getView().findViewById(resId_id_push_indicator);
        if (pushIndicator != null) {
            pushIndicator.setVisibility(visible);

        }
    }

    public void addProgressBar() {
        try {
            // Both spinner helpers return quietly before the view exists, so background results
            // and connectivity callbacks can call them at any time.
            if (getView() == null) {
                return;
            }

            ProgressBar pb = (ProgressBar) getView().findViewById(resId_id_marketProgressBar);
            if (pb == null) return;
            pb.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " addProgressBar", e);
        }
    }

    @Override
    public void setConnectionStatus(boolean status) {
        super.setConnectionStatus(status);
        // When offline, the spinner is hidden, since no pending fetch can complete to clear it.
        if (!status) {
            removeProgressBar();
        }
    }

    public void removeProgressBar() {
        try {
            if (getView() == null) {
                return;
            }

            ProgressBar pb = (ProgressBar) getView().findViewById(resId_id_marketProgressBar);
            if (pb == null) return;
            pb.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " removeProgressBar", e);
        }
    }

    public void startPush() {
        // Without an activity, the start is only recorded for onActivityCreated. Otherwise the
        // handler is created once and reused, and the holder activity is asked to start push.
        if (getActivity() == null) {
            startPush = true;
            return;
        }
        if (handler == null) {
            handler = new MyPushMessageHandler(this);
        }
        ((IMarketFragmentHolder) getActivity()).requestPushService(PushManagerService.PushActionType.START, this);
    }

    protected void setActiveScreenIndex(int i) {

        // Stops any swipe-refresh spinner, because the refresh belonged to the page being left.
        if(refreshLayout != null)
            refreshLayout.setRefreshing(false);

        ImageView logo = (ImageView) getView().findViewById(resId_id_tt_logo_imageView);
        // The logo opens the top-logo action until rating is marked done, and the options-logo
        // action afterwards.
        if (!TTPreferenceManager.getPreferences(getActivity().getApplicationContext()).getBoolean(RateApp.RATING_DONE_KEY, false)) {
            logo.setOnClickListener(topTTLogoOnClickListener);
        } else {
            logo.setOnClickListener(optionMenuTTLogoOnClickListener);
        }
        TextView tv = (TextView) getView().findViewById(resId_id_headerTextView);
        tv.setTextAppearance(getActivity().getApplicationContext(), R.style.normalText);
        tv.setTextSize(13);
        tv.setVisibility(View.INVISIBLE);
        // On phones, 30 dp of left padding is converted to pixels and rounded. Example: a density
        // of 2.0 gives 30 × 2 + 0.5 = 60.5, which is cast to 60 px.
        if (!SollaRoStartActivity.is10inchTablet) {
            float scale = getResources().getDisplayMetrics().density;
            tv.setPadding((int) (30 * scale + 0.5f), 0, 0, 0);
        }
        String s = "";
        // Picks the header title for the page and reports the page view to both analytics
        // channels. Bonds (5) reports only to MatomoAnalytics. The header itself stays invisible,
        // but its text is kept current.
        switch (i) {
            case 0:
                s = getActivity().getApplicationContext().getString(R.string.tt_marketoverview);
                dataMiningByPage("1", marketOverviewView);
                MatomoAnalytics.trackScreen(getContext(), this.getClass().getSimpleName(), marketOverviewView);
                break;

            case 1:
                s = getActivity().getApplicationContext().getString(R.string.tt_commodities);
                dataMiningByPage("2", commoditiesView);
                MatomoAnalytics.trackScreen(getContext(), this.getClass().getSimpleName(), commoditiesView);
                break;

            case 2:
                s = getActivity().getApplicationContext().getString(R.string.tt_indices);
                dataMiningByPage("3", indicesView);
                MatomoAnalytics.trackScreen(getContext(), this.getClass().getSimpleName(), indicesView);
                break;

            case 3:
                s = getActivity().getApplicationContext().getString(R.string.tt_currencies);
                dataMiningByPage("4", currenciesView);
                MatomoAnalytics.trackScreen(getContext(), this.getClass().getSimpleName(), currenciesView);
                break;

            case 4:
                s = getActivity().getApplicationContext().getString(R.string.tt_interestrates_android);
                dataMiningByPage("5", interestRatesView);
                MatomoAnalytics.trackScreen(getContext(), this.getClass().getSimpleName(), interestRatesView);
                break;

            case 5:
                s = getActivity().getApplicationContext().getString(R.string.tt_bonds);
                MatomoAnalytics.trackScreen(getContext(), this.getClass().getSimpleName(), bondsView);
                break;

            case 6:
                s = getActivity().getApplicationContext().getString(R.string.tt_etfs);
                dataMiningByPage("6", etfsView);
                MatomoAnalytics.trackScreen(getContext(), this.getClass().getSimpleName(), etfsView);
                break;

            case 7:
                s = getActivity().getApplicationContext().getString(R.string.tt_hotstocks);
                dataMiningByPage("7", hotStocksView);
                MatomoAnalytics.trackScreen(getContext(), this.getClass().getSimpleName(), hotStocksView);
                break;

            case 8:
                s = getContext().getString(R.string.tt_crypto);
                dataMiningByPage("8", cryptoView);
                MatomoAnalytics.trackScreen(getContext(), this.getClass().getSimpleName(), cryptoView);
                break;
        }
        tv.setText(s);

        // The index is persisted at once so that resumeFragment and changeView reopen the same
        // page after a restart.
        currentScreen = i;
        TTPreferenceManager settings = TTPreferenceManager.getPreferences(getActivity().getApplicationContext());
        settings.putInt("current_market_screen", currentScreen);
        settings.commit();

        getView().findViewById(resId_id_editSymbolListView).setVisibility(View.VISIBLE);
        logo.setVisibility(View.VISIBLE);

        boolean flag = false;

        // Sets the toolbar per page. Currencies (3) swaps search for the currency calculator, ETFs
        // (6) hide the edit icon, and interest rates keep edit only for group 0. Hot stocks (7)
        // keep the edit icon made visible above. The flag is true when the page has no result yet.
        switch (i) {
            case 0:
                if (this.optionsMenuButton != null) this.optionsMenuButton.setVisibility(View.VISIBLE);
                this.searchView.setVisibility(View.VISIBLE);
                this.currencyCalculatorView.setVisibility(View.GONE);
                this.editSymbolList.setVisibility(View.VISIBLE);
                flag = !overviewDataFetched;
                break;

            case 1:
                if (this.optionsMenuButton != null) this.optionsMenuButton.setVisibility(View.VISIBLE);
                this.searchView.setVisibility(View.VISIBLE);
                this.currencyCalculatorView.setVisibility(View.GONE);
                this.editSymbolList.setVisibility(View.VISIBLE);
                flag = !commoditiesDataFetched;
                break;

            case 2:
                if (this.optionsMenuButton != null) this.optionsMenuButton.setVisibility(View.VISIBLE);
                this.searchView.setVisibility(View.VISIBLE);
                this.currencyCalculatorView.setVisibility(View.GONE);
                this.editSymbolList.setVisibility(View.VISIBLE);
                flag = !indicesDataFetched;
                break;

            case 3:
                if (this.optionsMenuButton != null) this.optionsMenuButton.setVisibility(View.VISIBLE);
                this.searchView.setVisibility(View.GONE);
                this.currencyCalculatorView.setVisibility(View.VISIBLE);
                this.editSymbolList.setVisibility(View.VISIBLE);
                flag = !currenciesDataFetched;
                break;


            case 4:
                if (this.optionsMenuButton != null) this.optionsMenuButton.setVisibility(View.VISIBLE);
                this.searchView.setVisibility(View.VISIBLE);
                this.currencyCalculatorView.setVisibility(View.GONE);
                this.editSymbolList.setVisibility(View.VISIBLE);

                if (interestRatesView.selectedSymbolsGroup == 0) {
                    getView().findViewById(resId_id_editSymbolListView).setVisibility(View.VISIBLE);
                } else {
                    getView().findViewById(resId_id_editSymbolListView).setVisibility(View.GONE);
                }
                flag = !interestRatesDataFetched;
                break;

            case 5:
                if (this.optionsMenuButton != null) this.optionsMenuButton.setVisibility(View.VISIBLE);
                this.searchView.setVisibility(View.VISIBLE);
                this.currencyCalculatorView.setVisibility(View.GONE);
                this.editSymbolList.setVisibility(View.VISIBLE);
                flag = !bondsDataFetched;
                break;

            case 6:
                if (this.optionsMenuButton != null) this.optionsMenuButton.setVisibility(View.VISIBLE);
                this.searchView.setVisibility(View.VISIBLE);
                this.currencyCalculatorView.setVisibility(View.GONE);
                this.editSymbolList.setVisibility(View.GONE);
                flag = !etfsDataFetched;
                break;

            case 7:
                this.searchView.setVisibility(View.VISIBLE);
                this.currencyCalculatorView.setVisibility(View.GONE);
                if (this.optionsMenuButton != null) this.optionsMenuButton.setVisibility(View.VISIBLE);
                flag = !hotStocksDataFetched;
                break;

            case 8:
                if (this.optionsMenuButton != null) this.optionsMenuButton.setVisibility(View.VISIBLE);
                this.searchView.setVisibility(View.VISIBLE);
                this.currencyCalculatorView.setVisibility(View.GONE);
                this.editSymbolList.setVisibility(View.VISIBLE);
                flag = !cryptoDataFetched;
                break;
        }

        if (flag) {
            addProgressBar();
        } else {
            removeProgressBar();
        }

        // Only a real page change resubscribes push, replacing the old page's symbols with those
        // from getSubscriptionList.
        if (oldScreenIndex != currentScreen && GlobalSettings.pushEnabled())	{
            ((IMarketFragmentHolder) getActivity()).requestPushService(PushManagerService.PushActionType.UNSUBSCRIBE_ALL_AND_SUBSCRIBE, this);
            checkPushIcon();
        }

        oldScreenIndex = currentScreen;
        checkRealTimeDataIcon();

        // The commodities popup is shown once to users who are not flagged as old users, and the
        // key is stored right away so it does not repeat.
        if (i == 1) {
            boolean commoditiesPopupDone = TTPreferenceManager.getPreferences(getActivity()).getBoolean(COMMODITIES_POPUP_KEY, false);
            boolean oldUser = Util.isOldApplicationUser(getActivity().getApplicationContext());
            if (!commoditiesPopupDone && !oldUser) {
                showCommoditiesPopup();
                TTPreferenceManager.getPreferences(getActivity()).putBoolean(COMMODITIES_POPUP_KEY, true);
                TTPreferenceManager.getPreferences(getActivity()).commit();
            }
        }
    }

    /**
     * Positions a fixed popup using dimension resources converted to pixels and truncated to int.
     */
    private void showCommoditiesPopup() {
        String popupText = getResources().getString(R.string.commodities_popup_text);
        Integer x = (int) getResources().getDimension(R.dimen.commodities_popup_x);
        Integer y = (int) getResources().getDimension(R.dimen.commodities_popup_y);
        Integer width = (int) getResources().getDimension(R.dimen.commodities_popup_width);
        Integer height = (int) getResources().getDimension(R.dimen.commodities_popup_height);
        popupDialogFixedPosition = PopupDialogFixedPosition.newInstance(getActivity(), "commoditiespopup", "bottom", "left", popupText, x, y, width, height, null, null);
        popupDialogFixedPosition.show(getActivity().getSupportFragmentManager(),"tag");
    }

    public void handleDialogClose(DialogInterface dialog, String tag) {

        // Reacts only to the dialog tagged "firstdialog". The overview popup is then shown once,
        // to users who are not old users, anchored to the options-menu button.
        if (tag.equals("firstdialog")) {

            boolean dialogDone = TTPreferenceManager.getPreferences(getActivity()).getBoolean(POPUP_KEY, false);
            boolean oldUser = Util.isOldApplicationUser(getActivity().getApplicationContext());
            if (dialogDone || oldUser) return;

            ImageView optionsMenuImageView = (ImageView) getView().findViewById(R.id.tt_options_menu_button);
            if (optionsMenuImageView != null) {
                String popupText = getResources().getString(R.string.market_overview_popup_text);

                int[] loc = new int[2];
                optionsMenuImageView.getLocationInWindow(loc);
                int statusBarHeight = Util.getStatusBarHeight(getActivity().getApplicationContext());
                // Window coordinates include the status bar, so its height is subtracted. Example:
                // a button at y = 120 with a 48 px status bar is passed as y = 72.
                loc[1] = loc[1] - statusBarHeight;
                Integer x = loc[0];
                Integer y = loc[1];
                Integer width = optionsMenuImageView.getWidth();
                Integer height = optionsMenuImageView.getHeight();
                popupDialog = PopupDialog.newInstance(getActivity(), "topdialog", "bottom", "right", popupText, x, y, width, height, null, null);
                popupDialog.show(getActivity().getSupportFragmentManager(),"tag");
            }
            TTPreferenceManager.getPreferences(getActivity()).putBoolean(POPUP_KEY, true);
            TTPreferenceManager.getPreferences(getActivity()).commit();
        }
    }

    /**
     * Mirrors the global showPushIcon flag onto the indicator.
     */
    private void checkPushIcon() {
        if (GlobalSettings.showPushIcon) setPushIcon(TextView.VISIBLE);
        else setPushIcon(TextView.INVISIBLE);
    }



    /**
     * Delivers push messages to the visible page. Messages are dropped while the fragment is
     * hidden. -2 shows the push icon. -1 hides it and invalidates the current page. Any other
     * message carries field updates in its bundle, which go to the current page's updateFIDs.
     * Errors in each step are reported or ignored, so one bad message does not stop later ones.
     */
    class MyPushMessageHandler extends PushMessageHandler {

        public MyPushMessageHandler(MarketFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                if (!isVisible()) {
                    return;
                }
                if (msg.what == -2) {
                    setPushIcon(View.VISIBLE);
                } else if (msg.what == -1) {
                    setPushIcon(View.INVISIBLE);
                    try {
                        ((View) pagerAdapter.getPage(currentScreen)).postInvalidate();
                    } catch (Exception e) {
                        TTHandledException.action(getClass().getName() + " handleMessage 1", e);
                    }
                } else {
                    Bundle b = msg.getData();
                    setPushIcon(View.VISIBLE);
                    try {
                        ((MarketView) pagerAdapter.getPage(currentScreen)).updateFIDs(b);
                    } catch (Exception e) {
                        TTHandledException.action(getClass().getName() + " handleMessage 2", e);
                    }
                }
            } catch (Exception ignore) {};
        }
    }

    /**
     * Users without Pro Web status who pick bid/ask get the info dialog, and the click is not
     * consumed. Every other item goes to decideOnId.
     */
    private class MyMenuClickListener implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (R.id.tt_market_viewtype_bidask == item.getItemId() &&
                    (GlobalSettings.getCurrentUser() == null || !GlobalSettings.getCurrentUser().isProwebUser())) {
                previewBidAskProUserInfo();
                return false;
            } else {
                decideOnId(item.getItemId());
                return true;
            }
        }
    }

    @Override
    protected void startPopupMenu(View v) {
        // Labels are rebuilt first, so the menu matches the current login state.
        setViewTypesArray();
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        MenuInflater popupMenuInflater = popupMenu.getMenuInflater();
        // The bonds page uses its own menu. Its item 1 gets the first label, change percent plus
        // last price.
        if (currentScreen == 5) {
            popupMenuInflater.inflate(R.menu.markets_bonds_menu, popupMenu.getMenu());
            popupMenu.getMenu().getItem(1).setTitle(viewTypesArray[0]);
            MenuCompat.setGroupDividerEnabled(popupMenu.getMenu(), true);
        } else {
            Menu currentMenu = popupMenu.getMenu();
            popupMenuInflater.inflate(R.menu.tt_markets_menu, currentMenu);
            // The ISIN/last item is removed for non-Pro users, matching the label array, which
            // also lacks it, so both stay aligned.
            if (!GlobalSettings.isProwebUserLoggedIn()) {
                currentMenu.removeItem(R.id.tt_market_viewtype_isinlast);
            }
            MenuCompat.setGroupDividerEnabled(currentMenu, true);
            // Menu items before the view types are skipped by the offset. Example: a 12-item menu
            // and a 10-entry array put view type 0 at menu item 2.
            int offset = popupMenu.getMenu().size() - viewTypesArray.length;                                                      // index of the first view type item in the menu
            for (int i = 0; i < viewTypesArray.length; i++) {
                // Index 6 is the bid/ask plus high/low label when rankings are absent. For non-Pro
                // users it is greyed and followed by a blue " PRO" marker.
                if (i == 6) {
                    if (!GlobalSettings.isProwebUserLoggedIn()) {
                        SpannableString s = new SpannableString(viewTypesArray[i]);
                        s.setSpan(new ForegroundColorSpan(Color.GRAY), 0, s.length(), 0);
                        SpannableString proGroupSpannable = new SpannableString(" PRO");
                        proGroupSpannable.setSpan(new ForegroundColorSpan(this.getResources().getColor(com.sollaro.android.R.color.blue500)), 0, proGroupSpannable.length(), 0);
                        CharSequence charSequence = TextUtils.concat(s, proGroupSpannable);
                        popupMenu.getMenu().getItem(i + offset).setTitle(charSequence);
                    } else {
                        popupMenu.getMenu().getItem(i + offset).setTitle(viewTypesArray[i]);
                    }
                } else {
                    popupMenu.getMenu().getItem(i + offset).setTitle(viewTypesArray[i]);
                }

            }
        }

        popupMenu.setOnMenuItemClickListener(new MyMenuClickListener());
        popupMenu.show();
    }

    /**
     * True only when the current page shows bid/ask high/low, ISIN/last or the screener view, and
     * isProwebUserLoggedIn returns true. Without a MarketView page, all three checks stay false.
     */
    private boolean shouldChangeCurrentMarketViewScreenIfProWebUserLogout() {
        boolean isBidAskHighLow = false;
        boolean isIsinLast = false;
        boolean isScreener = false;
        if (pagerAdapter != null && pagerAdapter.getPage(currentScreen) instanceof MarketView) {
            isBidAskHighLow = ((MarketView) pagerAdapter.getPage(currentScreen)).selectedViewType == MarketConstants.VIEW_TYPE_BIDASK_HIGHLOW;
            isIsinLast = ((MarketView) pagerAdapter.getPage(currentScreen)).selectedViewType == MarketConstants.VIEW_TYPE_ISIN_LAST;
            isScreener = ((MarketView) pagerAdapter.getPage(currentScreen)).selectedViewType == MarketConstants.VIEW_TYPE_SCREENER;
        }

        return !(!isBidAskHighLow && !isIsinLast && !isScreener) &&
                GlobalSettings.isProwebUserLoggedIn();
    }

    /**
     * Set when the login link in the bid/ask info dialog is tapped. checkBidAskHighLowToShow then
     * switches to bid/ask after a Pro Web login and clears the flag.
     */
    public static boolean callLoginForBidAskHighLow = false;
    /**
     * Builds the bid/ask Pro information dialog from a layout and turns three pieces of text into
     * links: login in the secondary header, a web address in the footer, and contact us in the
     * footer.
     */
    protected void previewBidAskProUserInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.bid_ask_prouser_info, null, false);
        builder.setView(dialogLayout);
        AlertDialog bahaDialog = builder.create();
        String primaryHeaderString = ((TextView) dialogLayout.findViewById(R.id.pro_info_bid_ask_primary_header)).getText().toString().trim();
        TextView secondaryHeaderTextView = dialogLayout.findViewById(R.id.pro_info_secondary_header);
        String secondaryHeaderString = secondaryHeaderTextView.getText().toString().trim();
        SpannableString secondaryHeaderSpan = new SpannableString(secondaryHeaderString);
        TextView footerTextView = dialogLayout.findViewById(R.id.pro_info_footer);
        String footerString;
        footerString = getResources().getString(R.string.pro_info_footer_1) + " "
                + getResources().getString(R.string.pro_info_footer_2);
        SpannableString footerSpan = new SpannableString(footerString);

        // secondary header. find the index of last login. there is no chance that login substring happens earlier than this secondary header
        String linkedString = getContext().getResources().getString(R.string.login_substring).toLowerCase().trim();
        // Each link is found by its last occurrence. If the text does not occur, start and end
        // both become the text length, which gives an empty span at the end. Example: with a
        // 40-character header and no match, the span is 40 to 40, and no text is clickable.
        int startPos = secondaryHeaderString.toLowerCase().lastIndexOf(linkedString);
        int endPos = startPos + linkedString.length();
        if (-1 == startPos) {
            startPos = secondaryHeaderString.length();
            endPos = startPos;
        }

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // On 10-inch tablets the activity switches to its login view in place. On phones,
                // LoginActivity is brought to the front without animation.
                MarketFragment.callLoginForBidAskHighLow = true;

                if (SollaRoStartActivity.is10inchTablet) {
                    ((SollaRoStartActivity) getActivity()).setLoginView(LoginFragment.LoginAction.LOGIN);
                    bidAskProUserInfoDialog.dismiss();
                } else {
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(loginIntent);
                }
            }
        };
        secondaryHeaderSpan.setSpan(clickableSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondaryHeaderTextView.setText(secondaryHeaderSpan);
        secondaryHeaderTextView.setMovementMethod(LinkMovementMethod.getInstance());
        secondaryHeaderTextView.setHighlightColor(Color.TRANSPARENT);

        linkedString = getContext().getResources().getString(R.string.baha_com).toLowerCase().trim();
        final String bahaLink = linkedString;
        startPos = footerString.lastIndexOf(linkedString);
        endPos = startPos + linkedString.length();
        if (-1 == startPos) {
            startPos = footerString.length();
            endPos = startPos;
        }
        ClickableSpan clickableSpan3 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = bahaLink;
                Uri link = Uri.parse(url);
                // A scheme is added when the resource text has none, so ACTION_VIEW receives an
                // absolute https address. FLAG_ACTIVITY_NEW_TASK allows the start from the
                // context.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "https://" + url;
                    link = Uri.parse(url);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, link);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                requireContext().startActivity(intent);
                bidAskProUserInfoDialog.dismiss();
            }
        };
        footerSpan.setSpan(clickableSpan3, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // footer. find the index of the contact us substring
        linkedString = getContext().getResources().getString(R.string.contact_us).toLowerCase().trim();
        startPos = footerString.toLowerCase().lastIndexOf(linkedString);
        endPos = startPos + linkedString.length();
        if (-1 == startPos) {
            startPos = footerString.length();
            endPos = startPos;
        }
        ClickableSpan clickableSpanContactUs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // ACTION_SENDTO with a mailto: URI limits the chooser to mail apps. The recipient,
                // subject and body all come from string resources.
                final Intent email = new Intent(Intent.ACTION_SENDTO);
                email.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                email.setType("text/plain");
                email.setData(Uri.parse("mailto:"));
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(com.sollaro.android.R.string.tt_mail_android_address)});
                email.putExtra(Intent.EXTRA_SUBJECT, getString(com.sollaro.android.R.string.tt_mail_android_subject));
                email.putExtra(Intent.EXTRA_TEXT, getString(com.sollaro.android.R.string.tt_mail_android_body));
                startActivity(Intent.createChooser(email, getString(com.sollaro.android.R.string.tt_send_mail)));
                bidAskProUserInfoDialog.dismiss();
            }
        };
        footerSpan.setSpan(clickableSpanContactUs, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        footerTextView.setText(footerSpan);
        footerTextView.setMovementMethod(LinkMovementMethod.getInstance());
        footerTextView.setHighlightColor(Color.TRANSPARENT);

        builder.setView(dialogLayout);

        // The dialog is built after all spans are set and stored in the field that the link
        // handlers dismiss.
        bidAskProUserInfoDialog = builder.create();

        bidAskProUserInfoDialog.show();
    }


    protected void decideOnId(int id) {

        // A negative page index means no page is active, so the call does nothing.
        if (currentScreen < 0) {
            return;
        }

        // The refresh id reloads only the current page with "no-cache" through executeParallel.
        // The ETF page uses the ETF group vector. Other pages pass their list, its name and the
        // interest-rates group. Any other id is treated as a menu choice and mapped to a view
        // type.
        if (id == resId_id_market_refresh) {
            if (currentScreen == 6) {
                new BackgroundSymbolsListDataFetcherAsyncTask(getActivity().getApplicationContext(), "no-cache", this, TTConfig.getInstance(getActivity().getApplicationContext()).etfSymbolsGroupVector, false).executeParallel(6);
            } else {
                new BackgroundSymbolsListDataFetcherAsyncTask(getActivity().getApplicationContext(), "no-cache", this, getCurrentSymbolsList(currentScreen), getCurrentSymbolsList(currentScreen).listName, true).executeParallel(currentScreen, interestRatesView.selectedSymbolsGroup);
            }
        } else {
            int viewType = getSelectedViewTypeFromOptionsMenu(id);
            changeView(viewType);
        }

    }

    /**
     * Maps menu ids to view-type numbers, which differ from label positions. For example,
     * performance view is label 1 but type 3, and bid/ask is type 6. Most choices also report to
     * analytics. Screener (12), bonds inflation (8) and the large font sizes (9, 10) do not.
     * Unknown ids fall back to 0 and are reported as 0.
     */
    protected int getSelectedViewTypeFromOptionsMenu(int id) {
        switch (id) {
            case R.id.tt_market_viewtype_normal:
                return 0;
            case R.id.tt_market_viewtype_chart:
                dataMiningByViewType("1", 2);
                MatomoAnalytics.trackScreen(getContext(), this.getClass().getSimpleName(), getCurrentScreenForDataMining(), 2);
                return 2;
            case R.id.tt_market_viewtype_tt_quoteboard:
                dataMiningByViewType("6", 1);
                MatomoAnalytics.trackScreen(getContext(), this.getClass().getSimpleName(), getCurrentScreenForDataMining(), 1);
                return 1;
            case R.id.tt_market_viewtype_tt_chgperc:
                dataMiningByViewType("4", 0);
                MatomoAnalytics.trackScreen(getContext(), this.getClass().getSimpleName(), getCurrentScreenForDataMining(), 0);
                return 0;
            case R.id.tt_market_viewtype_tt_performanceview:
                dataMiningByViewType("5", 3);
                MatomoAnalytics.trackScreen(getContext(), this.getClass().getSimpleName(), getCurrentScreenForDataMining(), 3);
                return 3;
            case R.id.tt_market_viewtype_timelast:
                dataMiningByViewType("3", 4);
                MatomoAnalytics.trackScreen(getContext(), this.getClass().getSimpleName(), getCurrentScreenForDataMining(), 4);
                return 4;
            case R.id.tt_market_viewtype_volumelast:
                dataMiningByViewType("7", 5);
                MatomoAnalytics.trackScreen(getContext(), this.getClass().getSimpleName(), getCurrentScreenForDataMining(), 5);
                return 5;
            case R.id.tt_market_viewtype_buy_quote:
                dataMiningByViewType("8", 7);
                MatomoAnalytics.trackScreen(getContext(), this.getClass().getSimpleName(), getCurrentScreenForDataMining(), 7);
                return 7;
            case R.id.tt_market_viewtype_isinlast:
                dataMiningByViewType("13", 13);
                MatomoAnalytics.trackScreen(getContext(), this.getClass().getSimpleName(), getCurrentScreenForDataMining(), 13);
                return 13;
            case R.id.tt_market_viewtype_bidask:
                dataMiningByViewType("2", 6);
                MatomoAnalytics.trackScreen(getContext(), this.getClass().getSimpleName(), getCurrentScreenForDataMining(), 6);
                return 6;
            case R.id.tt_viewtype_screener:
                return 12;
            case R.id.tt_market_bonds_viewtype_inflation:
                return 8;
            case R.id.tt_market_value_viewtype_large:
                return 9;
            case R.id.tt_market_viewtype_extra_large:
                return 10;
            default:
                MatomoAnalytics.trackScreen(getContext(), this.getClass().getSimpleName(), getCurrentScreenForDataMining(), 0);
                return 0;
        }
    }

    /**
     * The symbolSelected overloads forward to the holder activity, filling the positional
     * arguments that the caller omits.
     */
    public void symbolSelected(Symbol symbol, SymbolsList symbolsList) {
        ((IMarketFragmentHolder) getActivity()).symbolSelected(symbol, symbolsList, false);
    }

    public void symbolSelectedSortedByPerformance(Symbol symbol, SymbolsList symbolsList) {
        ((IMarketFragmentHolder) getActivity()).symbolSelected(symbol, symbolsList, false, false, null, true);
    }

    public void symbolSelected(Symbol symbol, SymbolsList symbolsList,
                               boolean appendMode) {
        ((IMarketFragmentHolder) getActivity()).symbolSelected(symbol, symbolsList, false, appendMode, null, false);
    }

    public void symbolSelected(Symbol symbol, SymbolsList symbolsList, SymbolDetailsFragment.DetailsPageType detailsPageType) {
        ((IMarketFragmentHolder) getActivity()).symbolSelected(symbol, symbolsList, false, false, detailsPageType,false);
    }

    @Override
    public boolean getBarMode() {
        return false;
    }

    @Override
    public int getFidMask() {
        return 32736;
    }

    public int getCurrentScreen() {
        return currentScreen;
    }


    /**
     * Both matrix views ask the holder to show the market view in landscape. The crypto variant
     * also passes the current page's list.
     */
    public void setMetalsMatrixView() {
        ((IMarketFragmentHolder) getActivity()).flipMarketFragment(Configuration.ORIENTATION_LANDSCAPE, null, false);
    }

    public void setCryptoMatrixView() {
        ((IMarketFragmentHolder) getActivity()).flipMarketFragment(Configuration.ORIENTATION_LANDSCAPE, getCurrentSymbolsList(currentScreen), true);
    }

    /**
     * Returns null until the first startPush creates the handler.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public ArrayList<String> getSubscriptionList() {

        // Subscribes to the unique numbers of the current page's list plus the stock ticker's
        // subscription list, which is appended to the same vector.
        ArrayList<String> subscriptionsSymbolsString = getCurrentSymbolsList(currentScreen).getUniqueNumbersVector();

        subscriptionsSymbolsString.addAll(StockTickerPushClient.getInstance().getSubscriptionList());
        return subscriptionsSymbolsString;
    }


    /**
     * Search hits are opened with a new list named "SearchSymbolsList".
     */
    public void searchResultSelected(Symbol symbol) {
        ((IMarketFragmentHolder)getActivity()).symbolSelected(symbol, new SymbolsList("SearchSymbolsList"), false, true, null, false);
    }

    private boolean allDataFeched(){
        // True once seven page flags are set. The interest-rates and ETF flags are not part of
        // this check.
        return overviewDataFetched && indicesDataFetched && currenciesDataFetched && cryptoDataFetched && bondsDataFetched && hotStocksDataFetched && commoditiesDataFetched;
    }

    public int getCurrentScreenForDataMining() {
        return currentScreen;
    }

    protected String getCurrentSymbolsListForDataMining(int screenId) {
        try {
            // Returns the JSON symbol ids of the page's list. On error, it reports the exception
            // and returns an empty string.
            return getCurrentSymbolsList(screenId).getJSONSymbolsId();
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " getCurrentSymbolsListForDataMining", e);
        }
        return "";
    }

    public void onRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        // Remembers the swipe layout so setActiveScreenIndex can stop it, then reloads the current
        // page through the refresh id.
        this.refreshLayout = swipeRefreshLayout;
        decideOnId(resId_id_market_refresh);
    }

    private void checkBidAskHighLowToShow() {
        // Watch lists and portfolios only close a leftover info dialog. For other screens, a login
        // requested from that dialog that ends with a Pro Web user closes the dialog, applies
        // bid/ask (6) and clears the request flag.
        if (this instanceof WatchListFragment || this instanceof PortfolioFragment) {
            if (bidAskProUserInfoDialog != null && bidAskProUserInfoDialog.isShowing()) {
                bidAskProUserInfoDialog.dismiss();
            }
            return;
        }
        if (MarketFragment.callLoginForBidAskHighLow && GlobalSettings.currentUserExist() &&
                GlobalSettings.getCurrentUser().isProwebUser()) {
            if (bidAskProUserInfoDialog != null && bidAskProUserInfoDialog.isShowing()) {
                bidAskProUserInfoDialog.dismiss();
            }
            changeView(6);
            MarketFragment.callLoginForBidAskHighLow = false;
        }
    }

    public void checkProwebViewsAvailability() {
        // Applies only without a Pro Web login. Any page left on bid/ask (6) or ISIN/last (13) is
        // reset to view type 0, its header line is rebuilt for the current page, and the page is
        // redrawn.
        if (GlobalSettings.isProwebUserLoggedIn()) {
            return;
        }
        if (marketOverviewView != null && (marketOverviewView.selectedViewType == 6
                || marketOverviewView.selectedViewType == 13)) {
            marketOverviewView.selectedViewType = 0;
            marketOverviewView.removeListHeaderLine();
            marketOverviewView.addListHeaderLine(currentScreen);
            marketOverviewView.dataAreChanged();
        }
        if (commoditiesView != null && (commoditiesView.selectedViewType == 6
        || commoditiesView.selectedViewType == 13)) {
            commoditiesView.selectedViewType = 0;
            commoditiesView.removeListHeaderLine();
            commoditiesView.addListHeaderLine(currentScreen);
            commoditiesView.dataAreChanged();
        }
        if (indicesView != null && (indicesView.selectedViewType == 6
        || indicesView.selectedViewType == 13)) {
            indicesView.selectedViewType = 0;
            indicesView.removeListHeaderLine();
            indicesView.addListHeaderLine(currentScreen);
            indicesView.dataAreChanged();
        }
        if (currenciesView != null && (currenciesView.selectedViewType == 6
        || currenciesView.selectedViewType == 13)) {
            currenciesView.selectedViewType = 0;
            currenciesView.removeListHeaderLine();
            currenciesView.addListHeaderLine(currentScreen);
            currenciesView.dataAreChanged();
            currenciesView.dataAreChanged();
        }
        if (interestRatesView != null && (interestRatesView.selectedViewType == 6
        || interestRatesView.selectedViewType == 13)) {
            interestRatesView.selectedViewType = 0;
            interestRatesView.removeListHeaderLine();
            interestRatesView.addListHeaderLine(currentScreen);
            interestRatesView.dataAreChanged();
        }
        if (bondsView != null && (bondsView.selectedViewType == 6
        || bondsView.selectedViewType == 13)) {
            bondsView.selectedViewType = 0;
            bondsView.removeListHeaderLine();
            bondsView.addListHeaderLine(currentScreen);
            bondsView.dataAreChanged();
        }
        if (etfsView != null && (etfsView.selectedViewType == 6
        || etfsView.selectedViewType == 13)) {
            etfsView.selectedViewType = 0;
            etfsView.removeListHeaderLine();
            etfsView.addListHeaderLine(currentScreen);
            etfsView.dataAreChanged();
        }
        if (hotStocksView != null && (hotStocksView.selectedViewType == 6
        || hotStocksView.selectedViewType == 13)) {
            hotStocksView.selectedViewType = 0;
            hotStocksView.removeListHeaderLine();
            hotStocksView.addListHeaderLine(currentScreen);
            hotStocksView.dataAreChanged();
        }
        if (cryptoView != null && (cryptoView.selectedViewType == 6
        || cryptoView.selectedViewType == 13)) {
            cryptoView.selectedViewType = 0;
            cryptoView.removeListHeaderLine();
            cryptoView.addListHeaderLine(currentScreen);
            cryptoView.dataAreChanged();
        }
    }

    /**
     * Redraws the current page's rows for the new alias, clears the flag, and reloads the page
     * through onRefresh. Any exception is ignored, so the flag may stay set for a later resume.
     */
    public void onAliasChanged() {
        MarketView currView;
        try {
            currView = (MarketView) pagerAdapter.getPage(currentScreen);
            if (currView != null) {
                currView.adapter.notifyDataSetChanged();
            }
            MarketFragment.isAliasChanged = false;
            onRefresh(refreshLayout);
        } catch (Exception ignore) {
            ;
        }
    }
}
