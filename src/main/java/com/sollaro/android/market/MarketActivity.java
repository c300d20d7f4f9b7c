/*
 * Hosts the market screens and swaps fragments into one container. The fragment to show is chosen
 * from the device orientation and the current market page's view type. The `fragment` field holds
 * whichever fragment was last chosen, and the lifecycle hooks and the login and onboarding
 * callbacks act on it. onStart binds to PushManagerService and onStop unbinds from it. Push
 * requests made before the binding completes are queued and replayed when the service connects.
 * Watchlist callbacks are forwarded to the fragment tagged "WatchList", symbol selections open
 * SymbolDetailsActivity, and each news category keeps its own page counter.
 */
package com.sollaro.android.market;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import androidx.drawerlayout.widget.DrawerLayout;

import com.sollaro.android.TTActivity;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.broadcastgcm.serviceregistration.ServiceRegistrationAsyncTask;
import com.sollaro.android.broadcastgcm.serviceregistration.TokenServiceFactory;
import com.sollaro.android.customcomponents.ShowUrlContentFragment;
import com.sollaro.android.details.SymbolDetailsActivity;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.details.SymbolDetailsFullScreenChartFragment;
import com.sollaro.android.information.InformationActivity;
import com.sollaro.android.limits.LimitsFragment;
import com.sollaro.android.login.LoginFragment;
import com.sollaro.android.market.views.MarketView;
import com.sollaro.android.model.Portfolio;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.model.WatchList;
import com.sollaro.android.news.INewsCounterOwner;
import com.sollaro.android.news.NewsListFragment;
import com.sollaro.android.onboarding.MyDialogCloseListener;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.push.IPushServiceConsumer;
import com.sollaro.android.push.PushManagerService;
import com.sollaro.android.rateapp.TellAFriend;
import com.sollaro.android.screener.ScreenerFragment;
import com.sollaro.android.search.ISearchFragmentHolder;
import com.sollaro.android.search.SearchFragment;
import com.sollaro.android.util.DateRangeChanger;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.watchlist.IWatchListFragmentHolder;
import com.sollaro.android.watchlist.WatchListFragment;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Implements the holder interfaces so that hosted fragments can call back into the activity.
 * Several of these callbacks have empty bodies here, so calling them has no effect in this class.
 */
public class MarketActivity extends TTActivity implements IMarketFragmentHolder, ISearchFragmentHolder, IWatchListFragmentHolder, SymbolDetailsFragment.ISymbolDetailsFragmentHolder, INewsCounterOwner, MyDialogCloseListener, LoginFragment.ILoginFragmentHolder {


    /**
     * The fragment most recently passed to replaceFragment by initMarketFragment,
     * showFullScreenChart or flipSymbolDetailsFragment. Resume, pause, user-interaction, login and
     * dialog handling all act on whatever it holds at that moment.
     */
    protected MarketFragment fragment;
    /**
     * The "Markets" fragment captured in onConfigurationChanged. initMarketFragment reads its
     * current screen when it switches to the full-screen quote board.
     */
    protected MarketFragment marketFragment;
    /**
     * Holds one queued push request from the time requestPushService runs until the service
     * connects. A second early request replaces the action, but it replaces the consumer only if
     * the new consumer is non-null.
     */
    private PushManagerService.PushActionType pendingAction;
    private IPushServiceConsumer pendingConsumer;

    public static String lastChartStyleRequested = "";
    public static boolean chartStyleIsChanged = false;
    public static boolean chartStyleIsChangedFromOtherActivity = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts in the portrait markets fragment, whatever the actual orientation is.
        initViews();
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
            Intent startIntent = new Intent(this, PushManagerService.class);

            // Binding happens in onStart and unbinding in onStop, so the service is held only
            // while the activity is visible. mBound is set true straight after bindService so that
            // onStop unbinds even if onServiceConnected has not run yet.
            bindService(startIntent, mConnection, Context.BIND_AUTO_CREATE);
            mBound = true;
        } catch (Exception e) {
            TTHandledException.action(this.getClass().getName() + " onStart", e);
        }

            // Handles a deep-link URI carrying a symbolId query parameter. For example, a URI with
            // symbolId=X builds a one-symbol list holding a Symbol whose id is X, and passes both
            // to the fragment. The method returns early, without clearing the data, when there is
            // no URI, no parameter or no fragment. Clearing the data at the end stops the same
            // symbol from being reopened on the next onStart.
            Uri data = getIntent().getData();
            if (data == null) return;
            // Get parameter value from the URI.
            String paramId = data.getQueryParameter("symbolId");

            if (paramId == null) return;
            if (fragment == null) return;
            Symbol symbol = new Symbol();
            symbol.id = paramId;
            SymbolsList symbolsList = new SymbolsList(paramId);
            symbolsList.addSymbol(symbol);
            fragment.symbolSelected(symbol, symbolsList);

            // Remove data from the intent after it is no longer needed.
            getIntent().setData(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tell-a-friend banner countdown is set up only for fragments outside the listed
        // full-screen, details, limits, portfolio and screener types.
        if (fragment != null) {
            if (fragment instanceof SymbolDetailsFragment || fragment instanceof LimitsFragment ||
                    fragment instanceof MetalMatrixFragment || fragment instanceof QuoteBoardFullScreenFragment ||
                    fragment instanceof PortfolioFragment || fragment instanceof ScreenerFragment) {
                //don't show because we are in limits and symbol details or in metalsmatrix
            } else {
                fragment.setupCountDownTimerForTellAFriendBanner();
            }

        }

    }

    private boolean mBound = false;
    private PushManagerService pushManagerService;
    /**
     * Connection shared by bindService and unbindService. It fills in pushManagerService, which
     * requestPushService checks to decide between queueing a request and handling it at once.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            if (service instanceof PushManagerService.PushManagerServiceBinder) {
                // Any other binder type is ignored, which leaves pushManagerService null, so
                // requests keep being queued.
                PushManagerService.PushManagerServiceBinder binder = (PushManagerService.PushManagerServiceBinder) service;
                pushManagerService = binder.getService();
                mBound = true;

                // Replays the queued request once, then clears it so that a reconnect does not run
                // it again. The request is replayed only when both the action and the consumer
                // were stored.
                if (pendingAction != null && pendingConsumer != null) {
                    pushManagerService.handle(pendingAction, pendingConsumer);

                    pendingAction = null;
                    pendingConsumer = null;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the bound flag is cleared here; pushManagerService keeps its last reference.
            mBound = false;
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Unbind from the service
            if (mBound) {
                unbindService(mConnection);
                mBound = false;
            }
        } catch (Exception e) {
            TTHandledException.action(this.getClass().getName() + " onStop", e);
        }
    }

    protected void initViews() {
        // A view type of -1 matches no quote-board value, and portrait always selects the
        // "Markets" fragment.
        initMarketFragment(Configuration.ORIENTATION_PORTRAIT, -1, null, false);
    }

    /**
     * Landscape with selectedViewType VIEW_TYPE_QOUTEBOARD gives the full-screen quote board.
     * Landscape with any other value gives a matrix, where cryptoMatrix true selects the crypto
     * matrix and false the metals matrix. Portrait gives the markets fragment. Any other
     * orientation keeps the current fragment and re-adds it under the "Markets" tag.
     */
    private void initMarketFragment(int orientation, int selectedViewType, SymbolsList symbolsList, boolean cryptoMatrix) {

        String tag = null;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (selectedViewType == MarketConstants.VIEW_TYPE_QOUTEBOARD) {
                tag = "QuoteBoardFullScreen";
                // Stores the markets fragment's current screen under the "callerScreen" preference
                // before switching to the full-screen quote board.
                if (marketFragment != null) {
                    int currentScreen = marketFragment.getCurrentScreen();
                    TTPreferenceManager pref = TTPreferenceManager.getPreferences(this);
                    pref.putInt("callerScreen", currentScreen);
                    pref.commit();
                }
                // Reuses an existing full-screen quote board and gives it the new list. A new
                // instance is built only when none exists and the list is non-null.
                fragment = (MarketFragment) getSupportFragmentManager().findFragmentByTag("QuoteBoardFullScreen");
                if (fragment == null) {
                    if (symbolsList != null) {
                        fragment = QuoteBoardFullScreenFragment.newInstance(symbolsList);
                    }

                } else {
                    ((QuoteBoardFullScreenFragment) fragment).symbolListChange(symbolsList);
                }
            } else {
                if (cryptoMatrix) {
                    tag = "CryptoMatrix";
                    // The crypto matrix is always created fresh from the supplied list.
                    fragment = CryptoMatrixFragment.newInstance(symbolsList);
                } else {
                    tag = "MetalsMatrix";
                    fragment = (MarketFragment) getSupportFragmentManager().findFragmentByTag("MetalsMatrix");
                    fragment = new MetalMatrixFragment();
                }
            }
        } else {
            tag = "Markets";
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Reusing the fragment the manager still holds under "Markets" keeps its state
                // when the screen rotates back to portrait.
                fragment = (MarketFragment) getSupportFragmentManager().findFragmentByTag("Markets");
                if (fragment == null) {
                    fragment = new MarketFragment();
                }
            }
        }

        // Every branch ends here. The tag passed in is what onConfigurationChanged later reads
        // through getVisibleFragment().getTag() to decide how to react.
        replaceFragment(fragment, false, tag);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch restarts the banner countdown (cancel followed by start resets it) and closes
        // a banner that is already showing.
        if (fragment != null) {
            if (TellAFriend.showTellAFriend && fragment.tellAFriendBannerTimer != null) {
                fragment.tellAFriendBannerTimer.cancel();
                fragment.tellAFriendBannerTimer.start();
            }
            if (fragment.bannerIsVisible == true) {
                fragment.closingAnimationTellAFriendBanner();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the banner countdown while the activity is paused. onResume sets it up again.
        if (fragment != null && fragment.tellAFriendBannerTimer != null) {
            fragment.tellAFriendBannerTimer.cancel();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks run in this order: the SymbolDetailsActivity subclass ignores rotation, 10-inch
        // tablets pin the current orientation with NOSENSOR, and onboarding forces portrait. After
        // those, the visible fragment's tag decides what happens.
        if (this instanceof SymbolDetailsActivity)
            return;
        if (SollaRoStartActivity.is10inchTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            return;
        } else {
            if (GlobalSettings.onBoardingActive) {
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                return;
            } else {
                try {
                    // Only the "Markets" fragment reacts to landscape. The two symbol-details tags
                    // and "Portfolio" keep their layout, and any other tag is sent back to
                    // portrait.
                    if (getVisibleFragment().getTag().equals("Markets")) {
                        marketFragment = (MarketFragment) getVisibleFragment();
                        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            try {
                                // Falls back to 0 (VIEW_TYPE_CHANGE_LAST) when the pager adapter
                                // is missing.
                                int currentViewType = 0;
                                if (marketFragment.pagerAdapter != null) {
                                    currentViewType = ((MarketView) marketFragment.pagerAdapter.getPage(marketFragment.currentScreen)).selectedViewType;
                                }
                                // For example, the Commodities page (1) showing change/last (0)
                                // gives true and goes to the metals matrix. The Currencies page
                                // (3) showing the quote board (1) gives false and goes to the
                                // full-screen quote board.
                                boolean notQuoteBoardOrChart = currentViewType != MarketConstants.VIEW_TYPE_QOUTEBOARD && currentViewType != MarketConstants.VIEW_TYPE_CHART_VIEW;
                                if (marketFragment.currentScreen == MarketConstants.COMMODITIES && notQuoteBoardOrChart) {
                                    // Commodities outside quote board and chart view go to the
                                    // metals matrix (cryptoMatrix false).
                                    flipMarketFragment(Configuration.ORIENTATION_LANDSCAPE, null, false);
                                } else if ((marketFragment.currentScreen == MarketConstants.CURRENCIES || marketFragment.currentScreen == MarketConstants.CRYPTO) && notQuoteBoardOrChart) {
                                    // Currencies and crypto go to the crypto matrix (cryptoMatrix
                                    // true), using the current screen's list.
                                    initMarketFragment(Configuration.ORIENTATION_LANDSCAPE, -1, marketFragment.getCurrentSymbolsList(marketFragment.currentScreen), true);
                                } else if (!(SollaRoStartActivity.is10inchTablet) && currentViewType == MarketConstants.VIEW_TYPE_QOUTEBOARD) {
                                    // The quote-board date range for the current screen is set
                                    // before flipping to the full-screen board.
                                    DateRangeChanger.getCurrentDateRangeForMarketOverview(marketFragment.getCurrentScreen(), MarketConstants.VIEW_TYPE_QOUTEBOARD, this);
                                    flipFullScreenFragment(Configuration.ORIENTATION_LANDSCAPE, currentViewType, marketFragment.getCurrentSymbolsList(marketFragment.currentScreen));
                                } else if (!(SollaRoStartActivity.is10inchTablet) && !(SollaRoStartActivity.is10inchTablet) && currentViewType == MarketConstants.VIEW_TYPE_CHART_VIEW) {
                                    // The chart view opens a full-screen landscape chart of the
                                    // current page's list.
                                    showFullScreenChart(marketFragment.getCurrentSymbolsList(marketFragment.currentScreen), newConfig.orientation);
                                } else {
                                    // Every other case asks for portrait and then for NOSENSOR, so
                                    // the layout stays put and stops following the sensor.
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                                }
                            } catch (Exception e) {
                                TTHandledException.action(this.getClass().getName() + "into MarketFragment  onConfigurationChanged", e);
                            }
                        }
                    } else if (getVisibleFragment().getTag().equals("SymbolDetailsPortrait")) {
                        return;
                    } else if (getVisibleFragment().getTag().equals("SymbolDetailsLandscape")) {
                        return;
                    } else if (getVisibleFragment().getTag().equals("Portfolio")) {
                        return;
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        return;
                    }
                } catch (Exception e) {
                    TTHandledException.action(this.getClass().getName() + "into MarketFragment  onConfigurationChanged", e);
                }
            }
        }
    }

    @Override
    protected void refreshOnLogin() {
        // Login refresh goes to the current fragment only. The next method does the same for
        // removing all aliases.
        if (fragment != null) {
            fragment.refreshOnLogin();
        }
    }

    @Override
    protected void refreshOnRemoveAllAliases() {
        if (fragment != null) {
            fragment.refreshOnRemoveAllAliases();
        }
    }

    @Override
    public void flipMarketFragment(int orientation, SymbolsList symbolsList, boolean cryptoMatrix) {
        // Passing -1 means a landscape request always builds a matrix here and never the quote
        // board.
        initMarketFragment(orientation, -1, symbolsList, cryptoMatrix);
    }

    @Override
    public void flipFullScreenFragment(int orientation, int selctedViewType, SymbolsList symbolsList) {
        // cryptoMatrix is false here, so landscape gives the full-screen quote board only when the
        // view type is VIEW_TYPE_QOUTEBOARD, and the metals matrix otherwise.
        initMarketFragment(orientation, selctedViewType, symbolsList, false);
    }

    @Override
    public void showFullScreenChart(SymbolsList symbolsList, int orientation) {
        String tag = "SymbolDetailsPortrait";
        // Portrait re-adds the current fragment under the "SymbolDetailsPortrait" tag. Landscape
        // builds a new chart for the first visible non-separator symbol, together with the visible
        // symbol ids, so symbolsList must be non-null in that case.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tag = "SymbolDetailsLandscape";
            if (getSupportFragmentManager().findFragmentByTag("SymbolDetailsLandscape") != null) {
                // Removes any earlier landscape chart first. commitAllowingStateLoss lets this run
                // even after the activity state has been saved.
                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("SymbolDetailsLandscape")).commitAllowingStateLoss();
            }
            fragment = SymbolDetailsFullScreenChartFragment.newInstance(symbolsList.getVisibleSymbolWithoutSeparatorsAt(0), symbolsList.getVisibleSymbolsIdsList(), false);
            if (mDrawerLayout != null) {
                // Locks the navigation drawer closed while the full-screen chart is showing.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
        replaceFragment(fragment, false, tag);
    }

    // ISymbolDetailsFragmentHolder
    @Override
    public void symbolDetailsFragmentFail() {

    }


    @Override
    public void symbolSelected(Symbol symbol, SymbolsList symbolsList, boolean isNewsRelevantSymbol) {
        // The short form opens the details page with no quote-board flag, no page type and the
        // unsorted list order.
        symbolSelected(symbol, symbolsList, isNewsRelevantSymbol, false, null, false);
    }

    @Override
    public void symbolSelected(Symbol symbol, SymbolsList symbolsList, boolean isNewsRelevantSymbol, boolean isQuoteBoardFullScreen, SymbolDetailsFragment.DetailsPageType detailsPageType, boolean isSortPerformanceView) {
        // Symbol details open in their own activity, and the fragment here is left unchanged.
        // isSortPerformanceView chooses between the visible ids ordered by performance and their
        // plain visible order. The "DetailsPageType" extra is added only when a page type is
        // given.
        Intent intent = new Intent(getApplicationContext(), SymbolDetailsActivity.class);
        intent.putExtra("newsRelevantSymbol", isNewsRelevantSymbol);
        intent.putExtra("symbol", symbol);
        if (!isSortPerformanceView) {
            intent.putStringArrayListExtra("symbols_list", symbolsList.getVisibleSymbolsIdsList());
        } else {
            intent.putStringArrayListExtra("symbols_list", symbolsList.getVisibleSymbolsIdsListSortedByPerformance());
        }
        intent.putExtra("quoteboard_fullscreen", isQuoteBoardFullScreen);
        if (detailsPageType != null) {
            intent.putExtra("DetailsPageType", detailsPageType);
        }
        startActivity(intent);
    }

    // ISearchFragmentHolder
    @Override
    public void searchSymbolSelected(Symbol symbol, SymbolsList symbolsList) {

    }

    @Override
    public int requestPushService(PushManagerService.PushActionType action, IPushServiceConsumer consumer) {
        // Returns -1 and queues the request while the service is unbound. Once bound, it returns
        // the result of handle directly.
        if (pushManagerService == null) {
            pendingAction = action;
            if (consumer != null)
                pendingConsumer = consumer;
            return -1;
        } else {
            return pushManagerService.handle(action, consumer);
        }
    }

    @Override
    public void startInformation() {
        startActivity(new Intent(this, InformationActivity.class));
    }

    // IWatchListFragmentHolder
    @Override
    public void addSymbolToWatchList() {
        // Opens the search dialog in watchlist mode, tagged "Search".
        SearchFragment.newInstance(SearchFragment.FROM_WATCHLIST).show(getSupportFragmentManager(), "Search");
    }


    @Override
    public void visibleSymbolsChanged(int selectedViewType) {
        // Looks up the "Markets" fragment by tag rather than using the field. Nothing happens if
        // that fragment is not in the manager.
        MarketFragment marketFragment = (MarketFragment) getSupportFragmentManager().findFragmentByTag("Markets");
        if (marketFragment != null) {
            marketFragment.setSymbolsListChanged(selectedViewType);
        }
    }

    @Override
    public void setAppMenuAndContainers(boolean appMenu, boolean topContainer, boolean bottomContainer) {

    }


    @Override
    public void onRemoveSymbols(Context context, WatchList watchList, Vector<Symbol> symbolsToRemove) {

    }

    @Override
    public void onRemoveSymbols(WatchList watchList, Vector<Symbol> symbolsToRemove) {
        // This method and the watchlist methods after it look up the fragment tagged "WatchList"
        // and forward the call unchanged. Each does nothing when that fragment is absent.
        WatchListFragment fragment = (WatchListFragment) getSupportFragmentManager().findFragmentByTag("WatchList");
        if (fragment != null) {
            fragment.onRemoveSymbols(watchList, symbolsToRemove);
        }
    }

    @Override
    public void syncCurrentWatchlist(String watchListId, boolean downloadFromServer) {
        WatchListFragment fragment = (WatchListFragment) getSupportFragmentManager().findFragmentByTag("WatchList");
        if (fragment != null) {
            fragment.syncCurrentWatchlist(watchListId, downloadFromServer);
        }
    }

    @Override
    public void onCreateWl(String alias) {
        WatchListFragment fragment = (WatchListFragment) getSupportFragmentManager().findFragmentByTag("WatchList");
        if (fragment != null) {
            fragment.onCreateWl(alias);
        }
    }

    @Override
    public void onDeleteWl(int position) {
        WatchListFragment fragment = (WatchListFragment) getSupportFragmentManager().findFragmentByTag("WatchList");
        if (fragment != null) {
            fragment.onDeleteWl(position);
        }
    }

    @Override
    public void load(boolean fromPosition, boolean forceRequest, String createdItemName) {
        WatchListFragment fragment = (WatchListFragment) getSupportFragmentManager().findFragmentByTag("WatchList");
        if (fragment != null) {
            fragment.load(fromPosition, forceRequest, createdItemName);
        }
    }

    @Override
    public void load() {
        WatchListFragment fragment = (WatchListFragment) getSupportFragmentManager().findFragmentByTag("WatchList");
        if (fragment != null) {
            fragment.load();
        }
    }

    @Override
    public void reorderWatchLists(int fromPosition, int toPosition) {
        WatchListFragment fragment = (WatchListFragment) getSupportFragmentManager().findFragmentByTag("WatchList");
        if (fragment != null) {
            fragment.reorderWatchLists(fromPosition, toPosition);
        }
    }


    @Override
    public void setSymbolDetailsFragment(boolean addOrRemove, int orientation, Symbol symbol, ArrayList<String> symbolsIdsList, boolean isNewsRelevant, SymbolDetailsFragment.DetailsPageType detailsPageType) {

    }

    @Override
    public void flipSymbolDetailsFragment(int orientation, Symbol symbol, ArrayList<String> symbolsList) {
        // Only portrait changes the fragment. Any other value re-adds the current fragment under the
        // "Markets" tag.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Reuses the "Markets" fragment if the manager still holds it, and creates a new one
            // otherwise.
            fragment = (MarketFragment) getSupportFragmentManager().findFragmentByTag("Markets");
            if (fragment == null) {
                fragment = new MarketFragment();
            }
        }
        replaceFragment(fragment, false, "Markets");
    }

    @Override
    public void symbolChanged(Symbol symbol) {

    }



    @Override
    public void showAddToLimits(Symbol symbol) {

    }

    @Override
    public void showAddToPortfolio(Portfolio portfolio, Symbol symbol) {

    }

    @Override
    public void setLoginView(LoginFragment.LoginAction action) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles the result of permission request code 100. When the first permission is granted,
        // news notifications are enabled, all topics are subscribed and registration runs in
        // parallel. A denial or an empty result array disables notifications.
        if (requestCode == 100) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                GlobalSettings.newsNotificationEnabled = true;
                TokenServiceFactory.subscribeToAllTopics(getBaseContext());
                // start async registration task only if the user accepts the permission request
                ServiceRegistrationAsyncTask serviceRegistrationAsyncTask = new ServiceRegistrationAsyncTask(this.getBaseContext());
                serviceRegistrationAsyncTask.executeParallel();

            } else {
                GlobalSettings.newsNotificationEnabled = false;
            }
        }
    }

    @Override
    public void handleDialogClose(DialogInterface dialog, Activity activity, String className) {
        // Dialog close and onboarding close are passed to the current fragment, so `fragment` must
        // be set when these are called.
        fragment.handleDialogClose(dialog, className);
    }

    @Override
    public void handleOnBoardingClose() {
        fragment.handleOnBoardingClose();
    }

    @Override
    public void startShowUrlContentActivity(String url) {
        // The URL is shown in a dialog fragment tagged "ShowURLContent", not in a separate
        // activity.
        ShowUrlContentFragment.newInstance(url).show(getSupportFragmentManager(), "ShowURLContent");
    }

    //        counters
    private int pagerCounter = 1;
    /**
     * Each known news category has its own page counter starting at 1. Any unrecognised category
     * shares pagerCounter.
     */
    private int pagerCounter_CATEGORY_TECHNOLOGY = 1;
    private int pagerCounter_CATEGORY_CRYPTO = 1;
    private int pagerCounter_CATEGORY_FASTEST = 1;
    private int pagerCounter_CATEGORY_CONFLICTS = 1;

    @Override
    public int getNewsPagerCount(String category) {
        int pageCount;
        // category must be non-null, because equals is called on it. The same holds for the
        // increment and reset methods below.
        if (category.equals(NewsListFragment.CATEGORY_TECHNOLOGY)) {
            pageCount = pagerCounter_CATEGORY_TECHNOLOGY;
        } else if (category.equals(NewsListFragment.CATEGORY_CRYPTO)) {
            pageCount = pagerCounter_CATEGORY_CRYPTO;
        } else if (category.equals(NewsListFragment.CATEGORY_FRESHEST_NEWS)) {
            pageCount = pagerCounter_CATEGORY_FASTEST;
        } else if (category.equals(NewsListFragment.CATEGORY_CONFLICT_NEWS)) {
            pageCount = pagerCounter_CATEGORY_CONFLICTS;
        } else {
            pageCount = pagerCounter;
        }
        return pageCount;
    }

    @Override
    public int incrementAndGetNewsPagerCount(String category) {
        int pageCount;
        if (category.equals(NewsListFragment.CATEGORY_TECHNOLOGY)) {
            // Increments before reading, so the first call after a reset returns 2.
            pagerCounter_CATEGORY_TECHNOLOGY++;
            pageCount = pagerCounter_CATEGORY_TECHNOLOGY;
        } else if (category.equals(NewsListFragment.CATEGORY_CRYPTO)) {
            pagerCounter_CATEGORY_CRYPTO++;
            pageCount = pagerCounter_CATEGORY_CRYPTO;
        } else if (category.equals(NewsListFragment.CATEGORY_FRESHEST_NEWS)) {
            pagerCounter_CATEGORY_FASTEST++;
            pageCount = pagerCounter_CATEGORY_FASTEST;
        } else if (category.equals(NewsListFragment.CATEGORY_CONFLICT_NEWS)) {
            pagerCounter_CATEGORY_CONFLICTS++;
            pageCount = pagerCounter_CATEGORY_CONFLICTS;
        } else {
            pagerCounter++;
            pageCount = pagerCounter;
        }
        return pageCount;
    }

    @Override
    public void resetNewsPager(String category) {
        // Resetting sets the counter back to 1, which is the first page.
        if (category.equals(NewsListFragment.CATEGORY_TECHNOLOGY)) {
            pagerCounter_CATEGORY_TECHNOLOGY = 1;
        } else if (category.equals(NewsListFragment.CATEGORY_CRYPTO)) {
            pagerCounter_CATEGORY_CRYPTO = 1;
        } else if (category.equals(NewsListFragment.CATEGORY_FRESHEST_NEWS)) {
            pagerCounter_CATEGORY_FASTEST = 1;
        } else if (category.equals(NewsListFragment.CATEGORY_CONFLICT_NEWS)) {
            pagerCounter_CATEGORY_CONFLICTS = 1;
        } else {
            pagerCounter = 1;
        }
    }

}
