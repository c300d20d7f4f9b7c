/*
 * Acts as the launcher screen and, on 10-inch tablets, as the single host that swaps feature
 * fragments in and out of its containers. onCreate picks a splash or start layout, initialises the
 * SDKs in use and starts SplashScreenAsyncTask. The deep-link, widget, alert-notification and
 * breaking-news checks each read the launch Intent. Each then either shows a fragment in place
 * (tablet) or starts a dedicated activity and finishes this one (phone). Fragments talk to each
 * other only through the holder callbacks implemented here, which find a sibling by a fixed tag
 * such as "Markets", "Watchlist", "Portfolio" or "SymbolDetailsPortrait" and forward the call. On
 * tablets a push service is bound in onStart and unbound in onStop, with one request buffered
 * until the binding connects.
 */
package com.sollaro.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.sollaro.android.broadcastgcm.NotificationsRuntimePermission;
import com.sollaro.android.broadcastgcm.serviceregistration.ServiceRegistrationAsyncTask;
import com.sollaro.android.broadcastgcm.serviceregistration.TokenServiceFactory;
import com.sollaro.android.calendar.CalendarFragment;
import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.currencycalculator.CurrencyCalculatorFragment;
import com.sollaro.android.customcomponents.ShowUrlContentFragment;
import com.sollaro.android.customcomponents.TTFragment;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.datamining.MatomoAnalytics;
import com.sollaro.android.details.SymbolDetailsActivity;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.details.SymbolDetailsFullScreenChartFragment;
import com.sollaro.android.information.InformationFragment;
import com.sollaro.android.limits.CreateLimitDialogFragment;
import com.sollaro.android.limits.LimitsActivity;
import com.sollaro.android.limits.LimitsFragment;
import com.sollaro.android.login.GetUserProfileBAT;
import com.sollaro.android.login.LoginActivity;
import com.sollaro.android.login.LoginFragment;
import com.sollaro.android.market.CryptoMatrixFragment;
import com.sollaro.android.market.IMarketFragmentHolder;
import com.sollaro.android.market.MarketActivity;
import com.sollaro.android.market.MarketFragment;
import com.sollaro.android.market.MetalMatrixFragment;
import com.sollaro.android.market.QuoteBoardFullScreenFragment;
import com.sollaro.android.model.BuySellProperties;
import com.sollaro.android.model.KeywordElement;
import com.sollaro.android.model.Limit;
import com.sollaro.android.model.News;
import com.sollaro.android.model.Portfolio;
import com.sollaro.android.model.PortfolioPosition;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.model.WatchList;
import com.sollaro.android.news.INewsCounterOwner;
import com.sollaro.android.news.INewsFragmentHolder;
import com.sollaro.android.news.NewsActivity;
import com.sollaro.android.news.NewsDetailsFragment;
import com.sollaro.android.news.NewsListFragment;
import com.sollaro.android.onboarding.MyDialogCloseListener;
import com.sollaro.android.portfolio.BuySellDialogFragment;
import com.sollaro.android.portfolio.PortfolioActivity;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.push.IPushServiceConsumer;
import com.sollaro.android.push.PushManagerService;
import com.sollaro.android.samsungqrscanner.asynctasks.ProcessQrCodeAsyncTask;
import com.sollaro.android.screener.ScreenerFragment;
import com.sollaro.android.search.ISearchFragmentHolder;
import com.sollaro.android.search.SearchFragment;
import com.sollaro.android.settings.StockMarketsSettingsFragment;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.StartCounter;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.util.Util;
import com.sollaro.android.watchlist.IWatchListFragmentHolder;
import com.sollaro.android.watchlist.WatchListActivity;
import com.sollaro.android.watchlist.WatchListFragment;
import com.sollaro.android.watchlist.asynctasks.WatchListSymbolListAsyncTask;
import com.sollaro.android.widget.IWatchlistHolderForWidget;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements the holder interfaces its fragments call back into, so fragments never reference each
 * other directly. Many callbacks look up the target fragment by tag and silently do nothing when
 * it is not registered or not added.
 */
public class SollaRoStartActivity extends TTActivity implements
        IMarketFragmentHolder,
        IWatchListFragmentHolder,
        LimitsFragment.ILimitsFragmentHolder,
        PortfolioFragment.IPortfolioFragmentHolder,
        InformationFragment.IInformationFragmentHolder,
        INewsFragmentHolder,
        SymbolDetailsFragment.ISymbolDetailsFragmentHolder,
        ScreenerFragment.IScreenerFragmentHolder,
        LoginFragment.ILoginFragmentHolder,
        ISearchFragmentHolder,
        IWatchlistHolderForWidget,
        CurrencyCalculatorFragment.ICurrencyFragmentHolder,
        INewsCounterOwner, MyDialogCloseListener {

    /**
     * Only the DEV value changes behaviour here: onCreate skips Sentry initialisation for it.
     */
    public enum BuildType {DEV, GOOGLE}
    /**
     * Fixed at class load from getBuildType, which returns GOOGLE, so the Sentry initialisation in
     * onCreate runs.
     */
    public static final BuildType BUILD_TYPE = getBuildType();
    /**
     * Static, so its value is shared by every instance of this activity in the process; onCreate
     * only reads it to choose between the splash and start layouts.
     */
    public static boolean showSplashScreen = true;
    /**
     * Set to true on every onCreate and not reset anywhere in this class.
     */
    public static boolean startedFromLauncherActivity = false;
    /**
     * When true, a back press on a tablet news detail pops the back stack instead of returning to
     * Markets; onBackPressed clears it after using it once.
     */
    public static boolean tabletNewsPopBackStack = false;
    /**
     * News id taken from a notification launch in onCreate. initFirstFragment opens that article
     * on tablets and then nulls the field, so the article is shown only once.
     */
    public static String newsNotificationIdTablet;
    /**
     * Set by setDeepLinkingFlag and checkDeepLinking when the launch URL uses the app's own
     * scheme; this class never clears it.
     */
    public static boolean isDeepLinking = false;
    /**
     * True while a smart TV deep link waits for the user to log in;
     * handleIsFromSmartTvDeepLinkingFlag clears it again after five minutes.
     */
    public static boolean isFromSmartTvDeepLinking = false;
    /**
     * Prepared auth-proxy URL that is kept when a smart TV link arrives with no user signed in, so
     * it can be processed after login.
     */
    public static String savedQRScannedValue = "";

    /**
     * Tags used both as fragment tags and as back-stack entry names for the landscape matrix
     * screens; onBackPressed pops by these names and also compares them against the bottom
     * back-stack entry.
     */
    private static final String CRYPTO_MATRIX_TAG = "CryptoMatrix";
    private static final String METALS_MATRIX_TAG = "MetalsMatrix";

    public static BuildType getBuildType() {
        return BuildType.GOOGLE;
    }

    /**
     * Set by symbolSelectedFromScreener so that back from symbol details returns to the screener
     * instead of popping; onBackPressed clears it once used.
     */
    public boolean symbolSelectedFromScreener = false;

    /**
     * Assigned when the binding connects and nulled on disconnect; while it is null,
     * requestPushService stores the request instead of running it.
     */
    private PushManagerService pushManagerService;
    /**
     * Records whether bindService succeeded, so onStop unbinds only when a binding exists and only
     * once.
     */
    private boolean mBound = false;
    /**
     * Only one request is buffered; a second call before the service connects overwrites the first
     * action, and also the consumer when that consumer is non-null.
     */
    private IPushServiceConsumer pendingConsumer;
    private PushManagerService.PushActionType pendingAction;
    /**
     * Widget launch data saved by checkIfAppIsStartedFromWidget and read again in
     * watchListFetched, after the asynchronous watchlist fetch completes.
     */
    private String fromWidgetSymbolId;
    private int fromWidgetWLId;

    @Override
    public void onCreate(Bundle _savedInstanceState) {
        // super.onCreate must run first so that the inherited TTActivity fields (is10inchTablet,
        // resIdLayout and the like) and the window exist before they are set below.
        super.onCreate(_savedInstanceState);

        // Any Throwable from Sentry initialisation is swallowed, so a failing crash-reporting
        // setup does not stop the activity from starting.
        if (BUILD_TYPE != BuildType.DEV) {
            try {
                Sentry.init();
            } catch (Throwable ignored) {
            }
        }

        startedFromLauncherActivity = true;

        // Resource flag for the tablet layout, read from the device's resource qualifiers. Every
        // later tablet-versus-phone branch in this class depends on it, so it must be set before
        // the layout is chosen.
        is10inchTablet = getResources().getBoolean(R.bool.is10InchTablet);

        if (is10inchTablet) {
            // Loads the rotation preference into GlobalSettings before any of the orientation
            // decisions below read it.
            initTableRotationSettings(getBaseContext());
        }

        // Two notification formats are accepted. The tablet one carries "NEWS_ID" and is tracked
        // as an opened notification; the other carries "News ID". In both cases the id ends up in
        // newsNotificationIdTablet, and the marker extra is removed so a later check on the same
        // Intent does not pick it up again.
        if (getIntent().hasExtra("STARTED_FROM_NOTIFICATION_TABLET")) {
            newsNotificationIdTablet = getIntent().getStringExtra("NEWS_ID");
            getIntent().removeExtra("STARTED_FROM_NOTIFICATION_TABLET");
            MatomoAnalytics.trackEvent(getApplicationContext(), "Notification event", "Notification open", "Notification open");
        } else if (getIntent().hasExtra("News ID")) {
            newsNotificationIdTablet = getIntent().getStringExtra("News ID");
            getIntent().removeExtra("News ID");
        }

        StartCounter.startActivityStarted(this);
        // Main fragment container id used by the inherited fragment helpers, such as
        // replaceFragment.
        resIdLayout = R.id.fragmentContainer;
        isBigResolutionScreen = Util.isScreenWithBigResolution(this);

        if (showSplashScreen) {

            // Splash path: on tablets the orientation is locked to landscape unless rotation is
            // enabled, and the stock ticker is disabled before the view is shown.
            View v = getLayoutInflater().inflate(R.layout.tt_splash_screen, null);

            if (is10inchTablet) {

                if (!GlobalSettings.tabletRotationEnabled) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                GlobalSettings.disableStockTicker(this);
            }

            setContentView(v);

        } else {

            // Non-splash path: the start layout gets the same landscape lock on tablets, but the
            // stock ticker setting is left unchanged.
            View v = getLayoutInflater().inflate(R.layout.tt_start, null);

            if (is10inchTablet && !GlobalSettings.tabletRotationEnabled) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            setContentView(v);
        }

        try {
            // A failure here is reported through TTHandledException and startup continues without
            // the Facebook SDK.
            FacebookSdk.sdkInitialize(this);
        } catch (Exception ex) {
            TTHandledException.action(this.getClass().getName() + " FacebookSdk.sdkInitialize ", ex);
        }
        // Started here; the remaining lines of onCreate do not wait for it to finish.
        new SplashScreenAsyncTask(this).executeParallel();

        runAppCenterFunctionality();

        // The AppsFlyer SDK is initialised with a key before start is called on the same instance;
        // start has to come after init.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, this);
        AppsFlyerLib.getInstance().start(this);
    }

    @Override
    public void onStart() {
        try {
            // Only tablets bind the push service. BIND_AUTO_CREATE creates the service if it is
            // not running, and mBound records whether the bind request was accepted so that onStop
            // knows to unbind.
            super.onStart();

            if (is10inchTablet) {
                Intent intent = new Intent(this, PushManagerService.class);
                mBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ex) {
            TTHandledException.action(this.getClass().getName() + " onStart", ex);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored Intent lets the later getIntent-based checks (deep link, widget,
        // notifications) see the newest launch data instead of the Intent the activity was first
        // created with.
        setIntent(intent);
    }

    @Override
    public void onBackPressed() {

        // Only tablets are handled here, and super is never called, so on phones a back press does
        // nothing in this method. The visible fragment decides the destination. Matrix screens pop
        // their tagged entry and go back to Markets. Symbol details go to the screener or to the
        // matrix named by the bottom back-stack entry. Top-level feature screens go to Markets,
        // and Markets itself starts the double-press exit. Anything else reruns initFirstFragment.
        Fragment currentVisibleFragment = getVisibleFragment();

        if (is10inchTablet) {

            if (currentVisibleFragment instanceof MetalMatrixFragment) {
                // POP_BACK_STACK_INCLUSIVE removes the named matrix entry itself as well as every
                // entry above it.
                getSupportFragmentManager().popBackStack(METALS_MATRIX_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                setMarketPortraitFragment();

            } else if (currentVisibleFragment instanceof CryptoMatrixFragment) {

                getSupportFragmentManager().popBackStack(CRYPTO_MATRIX_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                setMarketPortraitFragment();

            } else if (currentVisibleFragment instanceof SymbolDetailsFragment) {

                // Screener origin wins over the back-stack check; the flag is cleared so a later
                // back press from details falls through to the matrix or pop logic.
                if (symbolSelectedFromScreener) {
                    setScreenerFragment(Configuration.ORIENTATION_PORTRAIT);
                    symbolSelectedFromScreener = false;
                } else if (getSupportFragmentManager().getBackStackEntryAt(0).getName().equals(METALS_MATRIX_TAG)) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(METALS_MATRIX_TAG) == null ? new MetalMatrixFragment() : getSupportFragmentManager().findFragmentByTag(METALS_MATRIX_TAG);
                    replaceFirstFragment(fragment, false, 0, METALS_MATRIX_TAG);
                    setAppMenuAndContainers(false, true, !is10inchTablet);

                } else if (getSupportFragmentManager().getBackStackEntryAt(0).getName().equals(CRYPTO_MATRIX_TAG)) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(CRYPTO_MATRIX_TAG) == null ? new CryptoMatrixFragment() : getSupportFragmentManager().findFragmentByTag(CRYPTO_MATRIX_TAG);
                    replaceFirstFragment(fragment, false, 0, CRYPTO_MATRIX_TAG);
                    setAppMenuAndContainers(false, true, !is10inchTablet);

                } else {
                    popBackStack();
                }

            } else if (currentVisibleFragment instanceof PortfolioFragment ||
                    currentVisibleFragment instanceof ScreenerFragment ||
                    currentVisibleFragment instanceof WatchListFragment ||
                    currentVisibleFragment instanceof LimitsFragment) {
                setMarketPortraitFragment();

            } else if (currentVisibleFragment instanceof NewsDetailsFragment) {

                // A news detail that was pushed onto the back stack is popped once. Otherwise the
                // user goes back to Markets.
                if (tabletNewsPopBackStack) {
                    popBackStack();
                    tabletNewsPopBackStack = false;
                } else
                    setMarketPortraitFragment();

            } else if (currentVisibleFragment instanceof MarketFragment)
                closeApp();
            else
                initFirstFragment();
        }
    }

    /**
     * The first back press sets doubleBackToExitPressedOnce and shows a toast, and the Handler
     * clears the flag after 2000 ms. A second press while the flag is set removes the stored
     * BackgroundTime, runs onAppExit, finishes and ends the process. Example: presses at 0 ms and
     * 1500 ms exit the app; presses at 0 ms and 2500 ms only show the toast twice.
     */
    private void closeApp() {
        if (doubleBackToExitPressedOnce) {
            TTPreferenceManager.getPreferences(this).remove("BackgroundTime");
            onAppExit();
            onDestroy();
            finish();
            System.exit(0);
            killTheApp = true;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.click_back_again_to_exit), Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000L);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinds only when onStart bound the service, then resets the flag so a repeated stop
        // does not unbind twice.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (TTActivity.is10inchTablet) {

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Workaround entry; the saved state is cleared right after saving
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
        // Emptying the bundle after super has written into it also drops the fragment and view
        // state that super stored, so a recreated activity gets none of it back.
        outState.clear();
    }

    @Override
    public void refreshOnLogin() {
        // Tells already-attached fragments about a login. On tablets the "News" list reloads, and
        // any MarketFragment rechecks whether its web views are available. Exceptions are ignored.
        try {
            List<Fragment> tempFragments = getSupportFragmentManager().getFragments();
            if (tempFragments != null) {
                for (Fragment fragment : tempFragments) {
                    if (is10inchTablet && fragment != null && fragment.getTag() != null && fragment.getTag().equals("News")) {
                        ((NewsListFragment) fragment).refreshOnLogin();
                    } else if (fragment != null && fragment instanceof MarketFragment) {
                        ((MarketFragment) fragment).checkProwebViewsAvailability();
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // With rotation enabled, the activity is recreated so the layout for the new orientation
        // is inflated, and the soft keyboard is hidden. Otherwise landscape is requested again and
        // newConfig is overwritten to landscape before super, so the rest of the handling sees
        // landscape.
        if (GlobalSettings.tabletRotationEnabled) {

            recreate();

            InputMethodManager mgr = (InputMethodManager) getSystemService(SollaRoStartActivity.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);

        } else {

            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            newConfig.orientation = Configuration.ORIENTATION_LANDSCAPE;
        }

        super.onConfigurationChanged(newConfig);

    }

    private static void initTableRotationSettings(Context context) {
        TTPreferenceManager prefs = TTPreferenceManager.getPreferences(context);
        // Defaults to true when the preference has never been written.
        GlobalSettings.tabletRotationEnabled = prefs.getBoolean("TABLET_ROTATION_ENABLED", true);
    }

    /**
     * Only marks a launch as a deep link, without acting on it; a URL counts only when it starts
     * with the app's own scheme.
     */
    public void setDeepLinkingFlag() {

        Intent intent = getIntent();

        if (intent != null && intent.getData() != null) {
            String url = intent.getData().toString();

            if (!url.startsWith("sollaro://")) return;

            isDeepLinking = true;
        }
    }

    /**
     * Parses the launch URL and dispatches on substrings. More than one branch can match the same
     * URL, and each matching branch may start an activity and finish this one; only the news
     * branch returns early. On tablets most branches do nothing beyond setting isDeepLinking. All
     * exceptions are ignored, so a URL that fails to parse leaves the app on its normal start
     * path.
     */
    public void checkDeepLinking() {

        try {
            Intent intent = getIntent();

            if (intent != null && intent.getData() != null) {
                String url = intent.getData().toString();

                if (!url.startsWith("sollaro://")) return;

                isDeepLinking = true;

                try {

                    if (url.contains("token")) {

                        // Skips past "token=". For "...?token=abc" the index lands on 'a' and the
                        // token is "abc". Everything after that point is taken, including any
                        // later parameters.
                        int tokenStartIndex = url.indexOf("token") + "token=".length();

                        String token = url.substring(tokenStartIndex);

                        // Phones only: the token is stored as the user token together with a
                        // placeholder username, committed, and then used to fetch the user
                        // profile.
                        if (!is10inchTablet)
                            if (token != null && (!token.isEmpty())) {
                                TTPreferenceManager prefs = TTPreferenceManager.getPreferences(this);
                                prefs.putString("user_token", token);
                                prefs.putString("storedUsername", "   ");
                                prefs.commit(true);
                                new GetUserProfileBAT(this, token, "", true).executeParallel();
                            }
                    }
                } catch (Exception ignored) {

                }

                // A register link opens the login screen in sign-up mode as a fresh task, and this
                // activity finishes.
                if (url.contains("register") && !is10inchTablet) {

                    Intent i = new Intent(this.getApplicationContext(), LoginActivity.class);
                    i.putExtra("SIGNUP", ".");
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    this.startActivity(i);
                    finish();

                }

                // Cuts from the marker to the next '&' or to the end of the URL. Example:
                // "...?s=tts-42&x=1" gives "tts-42"; if there is no '&', the rest of the URL is
                // taken.
                if (url.contains("tts-")) {
                    int startIndex = url.indexOf("tts-");
                    int endIndex = url.indexOf("&", startIndex);

                    String TTSstring = url.substring(startIndex, endIndex < 0 ? url.length() : endIndex);

                    if (!is10inchTablet) {
                        Intent i = new Intent(this.getApplicationContext(), SymbolDetailsActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra("tts_string", TTSstring);
                        this.startActivity(i);
                        finish();
                    }
                }

                // Same extraction for the FU_ marker; the result is passed under the same
                // "tts_string" extra as the tts- case.
                if (url.contains("FU_")) {
                    int startIndex = url.indexOf("FU_");
                    int endIndex = url.indexOf("&", startIndex);

                    String TTSstring = url.substring(startIndex, endIndex < 0 ? url.length() : endIndex);

                    if (!is10inchTablet) {
                        Intent i = new Intent(this.getApplicationContext(), SymbolDetailsActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra("tts_string", TTSstring);
                        this.startActivity(i);
                        finish();
                    }
                }

                // Takes the value after "watchlistId=" up to the next '&' or the end. Example:
                // "...?watchlistId=7&a=b" gives "7".
                if (url.contains("watchlist")) {
                    int firstInstanceIndex = url.indexOf("watchlistId=");
                    int lastInstanceIndex = url.indexOf("&", firstInstanceIndex);
                    if (lastInstanceIndex < 0) lastInstanceIndex = url.length();

                    String watchlistId = url.substring(firstInstanceIndex + "watchlistId=".length(), lastInstanceIndex);

                    if (!is10inchTablet) {
                        Intent i = new Intent(this.getApplicationContext(), WatchListActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra("watchlistId", watchlistId);
                        this.startActivity(i);
                        finish();
                    }
                }

                // Returns after the news case on tablets too, so the smart TV check below never
                // runs for a URL that contains "news".
                if (url.contains("news")) {
                    if (!is10inchTablet) {
                        if (url.contains("id")) {
                            // Skips four characters from '?', that is "?id=". For example,
                            // "...news?id=123" yields "123".
                            String id = url.substring(url.indexOf("?") + 4);
                            Intent i = new Intent(this.getApplicationContext(), NewsActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.putExtra("NEWS_ID", id);
                            this.startActivity(i);
                            finish();
                            // finishAndRemoveTask also takes this task out of the recent-apps
                            // list, after the news screen has been started in its own cleared
                            // task.
                            finishAndRemoveTask();
                        } else {
                            Intent i = new Intent(this.getApplicationContext(), NewsActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            this.startActivity(i);
                            finish();
                            finishAndRemoveTask();
                        }
                    }
                    return;
                }

                if (url.contains("smarttv")) {
                    // Builds the auth-proxy URL by substituting the part after the smart TV prefix
                    // into the placeholder of the configured path. A signed-in user has it
                    // processed immediately. Otherwise the URL is saved, the flag is set for five
                    // minutes, and login is opened while this activity stays alive.
                    String authProxyBasePath = getResources().getString(R.string.tt_leading_server_authproxy_url);
                    String authProxyPath = getResources().getString(R.string.tt_samsungtv_url);
                    String authProxyUrl = authProxyBasePath + authProxyPath;
                    String preparedAuthProxyUrl = authProxyUrl.replace("__QRCodeValue_HOLDER__", url.replace("sollaro://smarttv/", ""));

                    if (!is10inchTablet) {

                        if (GlobalSettings.currentUserExist()) {
                            new ProcessQrCodeAsyncTask(this.getApplicationContext()).executeParallel(preparedAuthProxyUrl);
                        } else {
                            isFromSmartTvDeepLinking = true;
                            savedQRScannedValue = preparedAuthProxyUrl;
                            handleIsFromSmartTvDeepLinkingFlag();
                            this.startActivity(new Intent(this.getApplicationContext(), LoginActivity.class));
                        }
                    }
                }
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * The launch extras carry semicolon-separated symbol ids and a selected index. Example:
     * "A;B;C" with index 1 selects "B", which is used as both identification and id, and the full
     * list is passed along for paging. Tablets show portrait details in place; phones start
     * SymbolDetailsActivity in a new task, marked as news-relevant, and finish.
     */
    void checkIfAppIsStartedFromBreakingTheNews() {

        if (getIntent().hasExtra("STARTED_FROM_BREAKING_THE_NEWS") || getIntent().hasExtra("STARTED_FROM_CRYPTO_MARKETS")) {
            String symbolsIdString = getIntent().getStringExtra("SYMBOLS_ID_STRING");
            int selectedSymbolIndex = getIntent().getIntExtra("SELECTED_SYMBOL_INDEX", 0);

            ArrayList<String> symbolsIdList = new ArrayList<>();

            // StringTokenizer skips empty tokens, so "A;;B" yields two ids and the index refers to
            // that shorter list.
            StringTokenizer tokens = new StringTokenizer(symbolsIdString, ";");

            while (tokens.hasMoreTokens()) {
                symbolsIdList.add(tokens.nextToken());
            }

            Symbol selectedSymbol = new Symbol();

            selectedSymbol.identification = symbolsIdList.get(selectedSymbolIndex);
            selectedSymbol.id = symbolsIdList.get(selectedSymbolIndex);

            if (is10inchTablet)
                setSymbolDetailsFragment(true, Configuration.ORIENTATION_PORTRAIT, selectedSymbol, symbolsIdList, false, null);
            else {
                Intent intent = new Intent(getApplicationContext(), SymbolDetailsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("symbol", selectedSymbol);
                intent.putStringArrayListExtra("symbols_list", symbolsIdList);
                intent.putExtra("newsRelevantSymbol", true);
                intent.putExtra("quoteboard_fullscreen", false);
                startActivity(intent);
                finish();
            }
        }
    }

    void checkIfAppIsStartedFromWidget() {
        try {

            // A launch from recents carries the original Intent with its extras, so acting on it
            // here would repeat the earlier widget action.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0)
                return; // Activity was brought to front from history and not created

            if (getIntent().hasExtra("WIDGET_SELECTED_WATCHLIST")) {

                // Close any open symbol details screens
                SymbolDetailsFragment.detailsLevel = 0;

                // Each open details activity is finished and removed from ttActivities before the
                // static list is cleared, so no earlier details screen stays above the new one.
                Iterator<SymbolDetailsActivity> iterator = SymbolDetailsActivity.symbolDetailsActivities.iterator();

                while (iterator.hasNext()) {
                    SymbolDetailsActivity next = iterator.next();
                    next.finish();
                    ttActivities.remove(next);
                }

                SymbolDetailsActivity.symbolDetailsActivities.clear();

                // Save our data
                fromWidgetWLId = getIntent().getIntExtra("WIDGET_SELECTED_WATCHLIST", -1);
                fromWidgetSymbolId = getIntent().getStringExtra("WIDGET_SELECTED_SYMBOL_ID");

                // Without a symbol id nothing is opened, and the widget extras stay on the Intent
                // because the removal below is skipped.
                if (fromWidgetSymbolId == null || fromWidgetSymbolId.equals(""))
                    return;

                // Overview
                if (fromWidgetWLId < 0) {
                    // A negative watchlist id (-1 when the extra is absent) selects the market
                    // overview. The callback is installed before fetch so the cached result
                    // triggers it. It opens details for the widget's symbol only if the overview
                    // list contains that symbol.
                    TTConfig.getInstance(getApplicationContext()).marketOverviewList.mISymbolsListCallback = new SymbolsList.ISymbolsListCallback() {

                        @Override
                        public void onFetch(int responseCode) {

                            Symbol symbol = TTConfig.getInstance(getApplicationContext()).marketOverviewList.getSymbolByTTS(fromWidgetSymbolId);

                            if (symbol != null) {

                                if (is10inchTablet) {

                                    // On tablets this skips the call when portrait details are
                                    // already visible, which avoids stacking a second details
                                    // entry.
                                    if (getSupportFragmentManager().findFragmentByTag("SymbolDetailsPortrait") == null || !getSupportFragmentManager().findFragmentByTag("SymbolDetailsPortrait").isVisible())
                                        setSymbolDetailsFragment(false, Configuration.ORIENTATION_PORTRAIT, symbol, TTConfig.getInstance(getApplicationContext()).marketOverviewList.getVisibleSymbolsIdsList(), false, null);

                                } else {
                                    // On phones, any details activity that is open is finished
                                    // before a new one is started in its own task.
                                    Iterator<SymbolDetailsActivity> iterator = SymbolDetailsActivity.symbolDetailsActivities.iterator();
                                    while (iterator.hasNext()) iterator.next().finish();
                                    Intent i = new Intent(getApplicationContext(), SymbolDetailsActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.putExtra("symbol", symbol);
                                    i.putStringArrayListExtra("symbols_list", TTConfig.getInstance(getApplicationContext()).marketOverviewList.getVisibleSymbolsIdsList());
                                    startActivity(i);
                                    finish();
                                }
                            }
                        }
                    };

                    TTConfig.getInstance(getApplicationContext()).marketOverviewList.fetch(this, HttpsDataServer.REQUEST_TYPE__CACHE);
                    // WL
                } else {
                    // The fetch needs only the id. The result comes back through watchListFetched
                    // on this activity, which reads the saved fromWidgetSymbolId.
                    WatchList wl = new WatchList();
                    wl.id = fromWidgetWLId;
                    new WatchListSymbolListAsyncTask(getApplicationContext(), this, HttpsDataServer.REQUEST_TYPE__CACHE, wl).execute();
                }

                // Removing both extras turns a repeated check on the same Intent into a no-op.
                getIntent().removeExtra("WIDGET_SELECTED_WATCHLIST");
                getIntent().removeExtra("WIDGET_SELECTED_SYMBOL_ID");

            }
        } catch (Exception ex) {
            TTHandledException.action(this.getClass().getName() + " checkIfAppIsStartedFromWidget", ex);
        }
    }

    public boolean checkIfAppStartedFromAlertNotification() {
        // Returns true when the launch came from an alert notification and has been routed:
        // tablets show Limits in place, while phones start LimitsActivity and finish this
        // activity.
        if (getIntent().hasExtra("STARTED_FROM_ALERT_NOTIFICATION")) {
            if (is10inchTablet) {
                setLimitsFragment();
            } else {
                Intent intent = new Intent(getApplicationContext(), LimitsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
            return true;
        }

        return false;
    }

    public void searchByKeyword(KeywordElement element) {
        // Forwards a keyword search to the News list when one is registered; otherwise the search
        // is dropped.
        NewsListFragment fragment = (NewsListFragment) getSupportFragmentManager().findFragmentByTag("News");
        if (fragment != null) fragment.searchByKeyword(element);

    }

    @Override
    public void watchListFetched(Context context, WatchList list, String message) {
        try {
            // Failures from the inherited dialog are logged, and the symbol lookup below still
            // runs.
            showTokenExpiredDialog();
        } catch (Exception ex) {
            TTHandledException.action(this.getClass().getName() + " watchListFetched", ex);
        }

        // Looks up the symbol saved from the widget launch. When it is not in the fetched list,
        // the current screen stays as it is. Otherwise details open exactly as in the overview
        // path of checkIfAppIsStartedFromWidget.
        Symbol symbol = list.symbolList.getSymbolByTTS(fromWidgetSymbolId);

        if (symbol != null) {

            if (is10inchTablet) {

                if (getSupportFragmentManager().findFragmentByTag("SymbolDetailsPortrait") == null || !getSupportFragmentManager().findFragmentByTag("SymbolDetailsPortrait").isVisible())
                    setSymbolDetailsFragment(false, Configuration.ORIENTATION_PORTRAIT, symbol, list.symbolList.getVisibleSymbolsIdsList(), false, null);

            } else {
                Iterator<SymbolDetailsActivity> iterator = SymbolDetailsActivity.symbolDetailsActivities.iterator();
                while (iterator.hasNext()) iterator.next().finish();
                Intent i = new Intent(this.getApplicationContext(), SymbolDetailsActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("symbol", symbol);
                i.putStringArrayListExtra("symbols_list", list.symbolList.getVisibleSymbolsIdsList());
                this.startActivity(i);
                finish();
            }
        }

    }

    @Override
    public void removeWatchlistProgressBar() {
        // Looked up by tag, so the call is ignored when no Watchlist fragment is registered.
        WatchListFragment fragment = ((WatchListFragment) getSupportFragmentManager().findFragmentByTag("Watchlist"));
        if (fragment != null)
            fragment.removeProgressBar();
    }

    /**
     * Resets the background of every menu item except the selected one, then highlights the
     * selected one. If any of the twelve ids is missing from the layout, findViewById returns
     * null, and the exception is logged, leaving the remaining items unchanged.
     */
    private void setMenuItemViewSelected(Integer menuItemViewId) {
        try {
            Vector<Integer> menuItemViewIdsCollection = new Vector<Integer>();
            menuItemViewIdsCollection.add(R.id.tt_markets);
            menuItemViewIdsCollection.add(R.id.tt_watchlist);
            menuItemViewIdsCollection.add(R.id.tt_portfolio);
            menuItemViewIdsCollection.add(R.id.tt_news);
            menuItemViewIdsCollection.add(R.id.tt_login);
            menuItemViewIdsCollection.add(R.id.tt_screener);
            menuItemViewIdsCollection.add(R.id.tt_calendar);
            menuItemViewIdsCollection.add(R.id.tt_limits);
            menuItemViewIdsCollection.add(R.id.tt_currency_calculator);
            menuItemViewIdsCollection.add(R.id.tt_search);
            menuItemViewIdsCollection.add(R.id.tt_settings);
            menuItemViewIdsCollection.add(R.id.tt_information);

            Iterator<Integer> iterator = menuItemViewIdsCollection.iterator();

            while (iterator.hasNext()) {
                int currentMenuItemViewId = iterator.next();

                if (currentMenuItemViewId != menuItemViewId) {

                    this.findViewById(currentMenuItemViewId).setBackgroundResource(R.drawable.tt_column_menu_button);
                }
            }
            this.findViewById(menuItemViewId).setBackgroundResource(R.color.tt_list_item_pressed);
        } catch (Exception ex) {
            TTHandledException.action(this.getClass().getName() + " setMenuItemViewSelected", ex);
        }
    }

    @Override
    protected void setNavigationMenu() {
        // Tablet only. Every menu view that exists in the current layout gets a click listener.
        // Most listeners reuse the fragment already registered under the screen's tag and pass the
        // menu id, so the item is highlighted and any visible portrait details are popped.
        if (!is10inchTablet)
            return;

        try {
            View menuItem = this.findViewById(R.id.tt_markets);

            if (menuItem != null) {
                menuItem.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        setMarketPortraitFragment();
                    }
                });
            }

            menuItem = this.findViewById(R.id.tt_news);

            if (menuItem != null) {
                // In landscape the News item is hidden. In portrait it opens the news list in the
                // main container, through setNewsFragment(true).
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    menuItem.setVisibility(View.GONE);
                else {
                    menuItem.setVisibility(View.VISIBLE);
                    menuItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            setNewsFragment(true);
                        }
                    });
                }
            }

            menuItem = this.findViewById(R.id.tt_search);

            if (menuItem != null) {
                menuItem.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        setSearchFragment(false, true);
                    }
                });
            }

            menuItem = this.findViewById(R.id.tt_login);

            if (menuItem != null) {
                menuItem.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The action depends on the login state at the moment of the click, not
                        // when the listener was set up.
                        setLoginView(GlobalSettings.currentUserExist() ? LoginFragment.LoginAction.LOGOUT : LoginFragment.LoginAction.LOGIN);
                    }
                });
            }

            menuItem = this.findViewById(R.id.tt_watchlist);

            if (menuItem != null) {
                menuItem.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Fragment fragment = getSupportFragmentManager().findFragmentByTag("Watchlist") == null ? new WatchListFragment() : getSupportFragmentManager().findFragmentByTag("Watchlist");
                        replaceFirstFragment(fragment, false, R.id.tt_watchlist, "Watchlist");
                    }
                });
            }

            menuItem = this.findViewById(R.id.tt_limits);

            if (menuItem != null) {
                menuItem.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Fragment fragment = getSupportFragmentManager().findFragmentByTag("Limits") == null ? new LimitsFragment() : getSupportFragmentManager().findFragmentByTag("Limits");
                        replaceFirstFragment(fragment, false, R.id.tt_limits, "Limits");
                    }
                });
            }

            menuItem = findViewById(R.id.tt_portfolio);

            if (menuItem != null) {
                menuItem.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Fragment fragment = getSupportFragmentManager().findFragmentByTag("Portfolio") == null ? new PortfolioFragment() : getSupportFragmentManager().findFragmentByTag("Portfolio");
                        replaceFirstFragment(fragment, false, R.id.tt_portfolio, "Portfolio");
                    }
                });
            }

            menuItem = this.findViewById(R.id.tt_currency_calculator);

            if (menuItem != null) {
                menuItem.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Fragment fragment = getSupportFragmentManager().findFragmentByTag("CurrencyCalculator") == null ? new CurrencyCalculatorFragment() : getSupportFragmentManager().findFragmentByTag("CurrencyCalculator");
                        replaceFirstFragment(fragment, false, R.id.tt_currency_calculator, "CurrencyCalculator");
                    }
                });
            }

            menuItem = this.findViewById(R.id.tt_information);

            if (menuItem != null) {
                menuItem.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Fragment fragment = getSupportFragmentManager().findFragmentByTag("Information") == null ? new InformationFragment() : getSupportFragmentManager().findFragmentByTag("Information");
                        replaceFirstFragment(fragment, false, R.id.tt_information, "Information");
                    }
                });
            }

            menuItem = this.findViewById(R.id.tt_settings);

            if (menuItem != null) {
                menuItem.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        setSettingsFragment();
                    }
                });
            }

            menuItem = this.findViewById(R.id.tt_screener);

            if (menuItem != null) {
                menuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setScreenerFragment(Configuration.ORIENTATION_PORTRAIT);
                    }
                });
            }

            menuItem = this.findViewById(R.id.tt_calendar);

            if (menuItem != null) {
                menuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag("Calendar") == null ? new CalendarFragment() : getSupportFragmentManager().findFragmentByTag("Calendar");
                        replaceFirstFragment(fragment, false, R.id.tt_calendar, "Calendar");
                    }
                });
            }

            menuItem = this.findViewById(R.id.tt_cryptoMarkets);

            if (menuItem != null) {
                menuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCryptoMarketsApp();
                    }
                });
            }

            menuItem = this.findViewById(R.id.tt_btNews);

            if (menuItem != null) {
                menuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startBreakingTheNewsApp();
                    }
                });
            }

            menuItem = this.findViewById(R.id.currency_converter);

            if (menuItem != null) {
                menuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCurrencyConverterApp();
                    }
                });
            }

        } catch (Exception ex) {
            TTHandledException.action(this.getClass().getName() + " setNavigationMenu", ex);
        }
    }

    void initFirstFragment() {

        // Tablets first handle a pending notification article; otherwise they show the screen
        // chosen in the startup setting. Phones start the activity for that screen and finish this
        // one.
        GlobalSettings.StartupScreen startupScreen = GlobalSettings.getCurrentStartupScreen(this.getApplicationContext());

        if (is10inchTablet) {

            if (newsNotificationIdTablet != null) {

                // Builds a one-item news list from the notification id and opens it at index 0
                // with no selected symbol.
                String newsIds[] = {"-1"};
                ArrayList<News> newsList = new ArrayList<News>();
                News news = new News();
                news.id = newsNotificationIdTablet;
                newsList.add(news);
                showNewsDetails(null, newsIds, "", 0, newsList, 0);
                newsNotificationIdTablet = null;
            } else {
                // Markets is always installed first. For MARKET_OVERVIEW it is installed again;
                // for WATCHLISTS, PORTFOLIOS or ALERTS it is replaced. For NEWS or any other
                // value, Markets stays.
                setMarketPortraitFragment();

                if (startupScreen == GlobalSettings.StartupScreen.MARKET_OVERVIEW)
                    setMarketPortraitFragment();
                else if (startupScreen == GlobalSettings.StartupScreen.WATCHLISTS) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("Watchlist") == null ? new WatchListFragment() : getSupportFragmentManager().findFragmentByTag("Watchlist");
                    replaceFirstFragment(fragment, false, R.id.tt_watchlist, "Watchlist");
                } else if (startupScreen == GlobalSettings.StartupScreen.PORTFOLIOS) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("Portfolio") == null ? new PortfolioFragment() : getSupportFragmentManager().findFragmentByTag("Portfolio");
                    replaceFirstFragment(fragment, false, R.id.tt_portfolio, "Portfolio");
                } else if (startupScreen == GlobalSettings.StartupScreen.ALERTS) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("Limits") == null ? new LimitsFragment() : getSupportFragmentManager().findFragmentByTag("Limits");
                    replaceFirstFragment(fragment, false, R.id.tt_limits, "Limits");
                }
            }
        } else {
            Intent i = null;
            if (startupScreen == GlobalSettings.StartupScreen.MARKET_OVERVIEW)
                i = new Intent(this, MarketActivity.class);
            if (startupScreen == GlobalSettings.StartupScreen.WATCHLISTS)
                i = new Intent(this, WatchListActivity.class);
            if (startupScreen == GlobalSettings.StartupScreen.PORTFOLIOS)
                i = new Intent(this, PortfolioActivity.class);
            if (startupScreen == GlobalSettings.StartupScreen.ALERTS)
                i = new Intent(this, LimitsActivity.class);
            if (startupScreen == GlobalSettings.StartupScreen.NEWS)
                i = new Intent(this, NewsActivity.class);

            // REORDER_TO_FRONT brings an existing instance of the target activity forward instead
            // of creating a new one, and NO_ANIMATION suppresses the transition.
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.putExtra("selectedNavigationMenuItem", 0);
            startActivity(i);
            finish();
        }
    }

    void initSecondFragment() {
        // Fills the second container with the news list and leaves the menu highlight unchanged.
        setNewsFragment(false);
    }

    private void setNewsFragment(boolean replaceAll) {
        try {

            // The registered "News" instance is reused when there is one, so its loaded state is
            // kept.
            NewsListFragment fragment = (NewsListFragment) (getSupportFragmentManager().findFragmentByTag("News") == null ? new NewsListFragment() : getSupportFragmentManager().findFragmentByTag("News"));

            // replaceAll puts the list in the main container and highlights the News item.
            // Otherwise the list goes into the second container.
            if (replaceAll) {
                replaceFirstFragment(fragment, false, R.id.tt_news, "News");
            } else {

                // Skips the transaction once the activity is destroyed. commitAllowingStateLoss
                // lets it go through after state has been saved, and executePendingTransactions
                // applies it immediately.
                if (fragment != null && !isDestroyed) {

                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragmentContainer2, fragment, "News");
                    fragmentTransaction.commitAllowingStateLoss();
                    getSupportFragmentManager().executePendingTransactions();
                }
            }
        } catch (Exception ex) {
            TTHandledException.action(this.getClass().getName() + " setNewsFragment", ex);
        }
    }

    private void setScreenerFragment(int orientation) {
        // Separate tags per orientation keep portrait and landscape screener instances apart.
        // Example: ORIENTATION_LANDSCAPE gives "ScreenerLandscape", any other value gives
        // "ScreenerPortrait".
        String screenerTag = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? "ScreenerLandscape" : "ScreenerPortrait";
        ScreenerFragment fragment = (ScreenerFragment) getSupportFragmentManager().findFragmentByTag(screenerTag);
        replaceFirstFragment(fragment == null ? ScreenerFragment.newInstance() : fragment, false, R.id.tt_screener, screenerTag);
        // The menu and main container are shown and the landscape container is hidden; this
        // overrides the all-visible state set by replaceFirstFragment.
        setAppMenuAndContainers(true, true, false);
    }

    private void setLimitsFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("Limits") == null ? new LimitsFragment() : getSupportFragmentManager().findFragmentByTag("Limits");
        replaceFirstFragment(fragment, false, R.id.tt_limits, "Limits");
    }

    private void replaceFirstFragment(Fragment fragment, boolean addToBackStack, int menuItemId, String tag) {
        // A positive menu id highlights that item and pops visible portrait details first, so
        // switching screens from the menu leaves no details entry behind. An id of 0 skips both
        // steps.
        if (menuItemId > 0) {
            setMenuItemViewSelected(menuItemId);
            if (getSupportFragmentManager().findFragmentByTag("SymbolDetailsPortrait") != null && getSupportFragmentManager().findFragmentByTag("SymbolDetailsPortrait").isVisible()) {
                try {
                    popBackStack();
                } catch (Exception ex) {
                    TTHandledException.action(this.getClass().getName() + " replaceFirstFragment", ex);
                }
            }
        }

        if (!is10inchTablet) {
            // Phones are locked to portrait for every screen placed through this method.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        replaceFragment(fragment, addToBackStack, tag);
        // Shows the menu and both containers. Callers that need a different layout call
        // setAppMenuAndContainers again afterwards.
        setAppMenuAndContainers(true, true, true);
    }

    @Override
    protected void setLoginIcon() {
        // The label shows the user-data text when someone is signed in and the login text
        // otherwise.
        TextView menuItem = this.findViewById(R.id.tt_login);

        if (menuItem != null) {
            if (GlobalSettings.currentUserExist())
                menuItem.setText(R.string.tt_userdata);
            else
                menuItem.setText(R.string.tt_login);
        }
    }

    private void setMarketPortraitFragment() {
        // A raised ticker-changed flag forces a new MarketFragment instead of reusing the tagged
        // one; the flag is lowered afterwards in either case.
        if (GlobalSettings.stockTickerChangedFlagRaised)
            replaceFirstFragment(new MarketFragment(), false, R.id.tt_markets, "Markets");
        else
            replaceFirstFragment((getSupportFragmentManager().findFragmentByTag("Markets") == null ? new MarketFragment() : getSupportFragmentManager().findFragmentByTag("Markets")), false, R.id.tt_markets, "Markets");
        GlobalSettings.stockTickerChangedFlagRaised = false;
    }

    @Override
    public void flipMarketFragment(int orientation, SymbolsList symbolsList, boolean cryptoMatrix) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Shows the metals matrix unless cryptoMatrix is set. Tablets push the entry onto the
            // back stack under its tag so that onBackPressed can pop it. The menu is then hidden,
            // and on tablets the landscape container is hidden too.
            if (!cryptoMatrix)
                replaceFirstFragment(getSupportFragmentManager().findFragmentByTag(METALS_MATRIX_TAG) == null ? new MetalMatrixFragment() : getSupportFragmentManager().findFragmentByTag(METALS_MATRIX_TAG), is10inchTablet, 0, METALS_MATRIX_TAG);
            else
                replaceFirstFragment(getSupportFragmentManager().findFragmentByTag(CRYPTO_MATRIX_TAG) == null ? CryptoMatrixFragment.newInstance(symbolsList) : getSupportFragmentManager().findFragmentByTag(CRYPTO_MATRIX_TAG), is10inchTablet, 0, CRYPTO_MATRIX_TAG);
            setAppMenuAndContainers(false, true, !is10inchTablet);

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT)
            setMarketPortraitFragment();
    }

    @Override
    public void flipFullScreenFragment(int orientation, int pane, SymbolsList symbolList) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Creates a new full-screen quote board on every call; the landscape container is
            // hidden on tablets as for the matrices.
            replaceFirstFragment(QuoteBoardFullScreenFragment.newInstance(symbolList), is10inchTablet, 0, "QuoteBoardFullScreen");
            setAppMenuAndContainers(false, true, !is10inchTablet);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT)
            this.setMarketPortraitFragment();
    }

    @Override
    public void flipSymbolDetailsFragment(int orientation, Symbol selectedSymbol, ArrayList<String> symbolsIdsList) {

        // Phones leaving for landscape pop the portrait details first, so the full-screen chart
        // does not sit above them.
        if (!is10inchTablet && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.popBackStack();
        }

        // ORIENTATION_UNDEFINED is 0, so an undefined orientation leaves the screen unchanged.
        if (orientation > 0)
            setSymbolDetailsFragment(true, orientation, selectedSymbol, symbolsIdsList, false, null);
    }

    @Override
    public void flipScreenerFragment(int orientation) {
        setScreenerFragment(orientation);
    }

    @Override
    public void showFullScreenChart(SymbolsList symbolsList, int currentPage) {
        // Always starts the full-screen chart at the first visible symbol that is not a separator.
        setSymbolDetailsFragment(false, Configuration.ORIENTATION_LANDSCAPE, symbolsList.getVisibleSymbolWithoutSeparatorsAt(0), symbolsList.getVisibleSymbolsIdsList(), false, null);
    }

    @Override
    public void setAppMenuAndContainers(boolean appMenu, boolean portraitContainer, boolean landScapeContainer) {
        // Does nothing on phones. The landscape container is shown or hidden only while the device
        // is in landscape. The login label is refreshed each time, so it stays current after every
        // screen change.
        try {
            if (is10inchTablet) {
                View appMenuContainer = findViewById(R.id.appMenuContainer);
                appMenuContainer.setVisibility(appMenu ? View.VISIBLE : View.GONE);
                View portraitContainerObj = findViewById(R.id.fragmentContainer);
                portraitContainerObj.setVisibility(portraitContainer ? View.VISIBLE : View.GONE);

                int orientation = this.getBaseContext().getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    View landScapeContainerObj = findViewById(R.id.fragmentContainer2);
                    landScapeContainerObj.setVisibility(landScapeContainer ? View.VISIBLE : View.GONE);
                }
                //refresh log in icon
                setLoginIcon();
            }
        } catch (Exception ex) {
            TTHandledException.action(this.getClass().getName() + " setAppMenuAndContainers", ex);
        }
    }

    private void setSearchFragment(boolean addToBackStack, boolean selectMenuIndex) {
        // With selectMenuIndex false the id is 0, so neither the highlight nor the popping of
        // details happens.
        int menuItemId = selectMenuIndex ? R.id.tt_search : 0;
        SearchFragment fragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag("Search");
        replaceFirstFragment(fragment == null ? new SearchFragment() : fragment, addToBackStack, menuItemId, "Search");
    }

    public void setSettingsFragment() {
        Fragment fragment = (getSupportFragmentManager().findFragmentByTag("Settings") == null ? new StockMarketsSettingsFragment() : getSupportFragmentManager().findFragmentByTag("Settings"));
        replaceFirstFragment(fragment, false, R.id.tt_settings, "Settings");
    }

    @Override
    public void setSymbolDetailsFragment(boolean addToBackStack, int orientation, Symbol selectedSymbol, ArrayList<String> symbolsIdList, boolean isFromQuoteBoardFullScreen, SymbolDetailsFragment.DetailsPageType page) {

        // Stored in an inherited field before either branch, so the fragments created below can
        // read it.
        fromQuoteBoardFullScreen = isFromQuoteBoardFullScreen;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait details are always added to the back stack under "SymbolDetailsPortrait",
            // which back presses and symbolDetailsFragmentFail later pop.
            replaceFirstFragment(SymbolDetailsFragment.newInstance(selectedSymbol, symbolsIdList, false, page), true, 0, "SymbolDetailsPortrait");
        } else {

            // Remove existing landscape fragment
            if (getSupportFragmentManager().findFragmentByTag("SymbolDetailsLandscape") != null)
                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("SymbolDetailsLandscape")).commitAllowingStateLoss();

            // Replace with new one
            SymbolDetailsFullScreenChartFragment.newInstance(selectedSymbol, symbolsIdList, isFromQuoteBoardFullScreen).show(getSupportFragmentManager(), "SymbolDetailsLandscape");
            // Runs the show transaction immediately, so the dialog is attached before the
            // container visibility changes below.
            getSupportFragmentManager().executePendingTransactions();
        }
        // Example: portrait shows the menu and the landscape container; landscape hides both. The
        // main container stays visible in both cases.
        setAppMenuAndContainers(orientation == Configuration.ORIENTATION_PORTRAIT, true, orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    public void searchSymbolSelected(Symbol symbol, SymbolsList symbolsList) {

        // Acts only while a Search fragment is added. It passes the full id list, not just the
        // visible ids.
        if (getSupportFragmentManager().findFragmentByTag("Search") != null && getSupportFragmentManager().findFragmentByTag("Search").isAdded()) {
            setSymbolDetailsFragment(false, Configuration.ORIENTATION_PORTRAIT, symbol, symbolsList.getSymbolsIdsList(), false, null);
        }
    }

    @Override
    public void searchSymbolSelectedAlt(Symbol symbol) {
        try {
            // Treats the visible fragment as MarketFragment; a ClassCastException when another
            // screen is visible is logged and the selection is dropped.
            MarketFragment marketFragment = (MarketFragment) getVisibleFragment();
            if (marketFragment != null)
                marketFragment.searchResultSelected(symbol);
        } catch (Exception ex) {
            TTHandledException.action(this.getClass().getName() + " searchSymbolSelectedAlt", ex);
        }
    }

    @Override
    public void setLoginView(LoginFragment.LoginAction action) {

        // An existing login screen is removed for LOGIN and LOGOUT, so a fresh instance replaces
        // it, and an open web content dialog is dismissed. EDIT and SIGNUP are added to the back
        // stack so back returns to the previous login view.
        LoginFragment fragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag("Login");

        if (fragment != null) {
            TTFragment showUrlContentFragment = (TTFragment) getSupportFragmentManager().findFragmentByTag("ShowURLContent");
            if (showUrlContentFragment != null)
                showUrlContentFragment.dismissAllowingStateLoss();

            if (action == LoginFragment.LoginAction.LOGIN || action == LoginFragment.LoginAction.LOGOUT)
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        replaceFirstFragment(LoginFragment.newInstance(action), (action == LoginFragment.LoginAction.EDIT || action == LoginFragment.LoginAction.SIGNUP), R.id.tt_login, "Login");
        setLoginIcon();
    }

    @Override
    public void startShowUrlContentActivity(String url) {
        // Shown as a dialog tagged "ShowURLContent", which is the tag setLoginView uses to dismiss
        // it.
        ShowUrlContentFragment.newInstance(url).show(getSupportFragmentManager(), "ShowURLContent");
    }

    @Override
    public void showNewsDetails(Symbol selectedSymbol, String filteredIds[], String searchString, int selectedIndex, ArrayList<News> newsList, int category) {
        // A non-null symbol marks the news as relevant to that symbol. On tablets that also clears
        // the clean flag of the portrait details, so they keep their state.
        boolean newsRelevantSymbols = false;

        if (selectedSymbol != null)
            newsRelevantSymbols = true;

        if (is10inchTablet && getSupportFragmentManager().findFragmentByTag("SymbolDetailsPortrait") != null && selectedSymbol != null) {
            ((SymbolDetailsFragment) getSupportFragmentManager().findFragmentByTag("SymbolDetailsPortrait")).clean = false;
        }

        // Tablets push the detail on the back stack through the inherited replaceFragment, which
        // leaves the menu highlight unchanged. Phones go through replaceFirstFragment with the
        // symbol and search context as well.
        if (is10inchTablet)
            replaceFragment(NewsDetailsFragment.newInstance(selectedIndex, newsList, category, getClass().getSimpleName(), newsRelevantSymbols), true, "NewsDetailsFragment");
        else
            replaceFirstFragment(NewsDetailsFragment.newInstance(selectedIndex, newsList, category, selectedSymbol, filteredIds, searchString, getClass().getSimpleName(), newsRelevantSymbols), true, 0, "NewsDetails");
    }

    @Override
    public void symbolSelected(Symbol symbol, SymbolsList symbolsList) {
        symbolSelected(symbol, symbolsList, false, false, null, false);
    }

    @Override
    public void startSearchFromMarketFragment() {
        setSearchFragment(false, true);
    }

    @Override
    public void startCurrencyCalculatorFromMarketFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("CurrencyCalculator") == null ? new CurrencyCalculatorFragment() : getSupportFragmentManager().findFragmentByTag("CurrencyCalculator");
        replaceFirstFragment(fragment, false, R.id.tt_currency_calculator, "CurrencyCalculator");
    }

    @Override
    public void startInformation() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("Information") == null ? new InformationFragment() : getSupportFragmentManager().findFragmentByTag("Information");
        replaceFirstFragment(fragment, false, R.id.tt_information, "Information");
    }

    @Override
    public void symbolSelectedFromScreener(Symbol symbol, SymbolsList symbolsList, boolean addToBackStack) {
        // The flag must be set before details open so that onBackPressed returns to the screener.
        symbolSelectedFromScreener = true;
        symbolSelected(symbol, symbolsList, addToBackStack, false, null, false);
    }

    @Override
    public void symbolSelected(Symbol symbol, SymbolsList symbolsList, boolean addToBackStack) {
        symbolSelected(symbol, symbolsList, addToBackStack, false, null, false);
    }

    @Override
    public void symbolSelected(Symbol symbol, SymbolsList symbolsList, boolean addToBackStack, boolean isFromQuoteBoardFullScreen, SymbolDetailsFragment.DetailsPageType page, boolean clean) {
        fromQuoteBoardFullScreen = isFromQuoteBoardFullScreen;

        // Tablets always use portrait details. Phones use the current orientation, and any value
        // other than portrait or landscape, such as undefined or square, falls back to portrait.
        int orientation = Configuration.ORIENTATION_PORTRAIT;
        if (!is10inchTablet) {
            orientation = this.getResources().getConfiguration().orientation;
            if (orientation != Configuration.ORIENTATION_PORTRAIT && orientation != Configuration.ORIENTATION_LANDSCAPE)
                orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        setSymbolDetailsFragment(addToBackStack, orientation, symbol, symbolsList.getVisibleSymbolsIdsList(), isFromQuoteBoardFullScreen, page);
    }

    @Override
    public void showAddToPortfolio(Portfolio portfolio, Symbol symbol) {

        // Opens the buy/sell dialog for the given portfolio and symbol under the
        // "portfolio_buy_sell" tag.
        BuySellDialogFragment fragment = BuySellDialogFragment.newInstance(2, portfolio, symbol);
        fragment.show(getSupportFragmentManager(), "portfolio_buy_sell");
    }

    @Override
    public void showAddToLimits(Symbol symbol) {

        // The "SymbolDetails" argument is passed to the dialog together with the symbol.
        CreateLimitDialogFragment fragment = CreateLimitDialogFragment.newInstance(symbol, "SymbolDetails");
        fragment.show(getSupportFragmentManager(), "create_limit");
    }

    @Override
    public void screenerFragmentResumed() {

        // When the screener comes back into view, its layout is reapplied: menu shown, landscape
        // container hidden.
        if (getVisibleFragment() instanceof ScreenerFragment)
            setAppMenuAndContainers(true, true, false);
    }

    @Override
    public void switchToPortfolio() {

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("Portfolio") == null ? new PortfolioFragment() : getSupportFragmentManager().findFragmentByTag("Portfolio");
        replaceFirstFragment(fragment, false, R.id.tt_portfolio, "Portfolio");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void symbolDetailsFragmentFail() {
        // Removes the failed details entry by popping the back stack.
        popBackStack();
    }

    @Override
    public int requestPushService(PushManagerService.PushActionType action, IPushServiceConsumer consumer) {

        // While the service is not yet connected, the action and any non-null consumer are kept
        // and -1 is returned. onServiceConnected runs the request later, but only if both were
        // kept.
        if (pushManagerService == null) {
            pendingAction = action;

            if (consumer != null)
                pendingConsumer = consumer;
            return -1;
        }

        return pushManagerService.handle(action, consumer);
    }

    @Override
    public void addSymbolToLimits() {
        // Opens search as a dialog in limits mode; the chosen symbol is handled by the Search
        // fragment.
        SearchFragment.newInstance(SearchFragment.FROM_LIMITS).show(getSupportFragmentManager(), "Search");
    }

    @Override
    public void cancelCreateLimit() {
        LimitsFragment fragment = (LimitsFragment) getSupportFragmentManager().findFragmentByTag("Limits");

        // Only an added Limits fragment has its progress bar removed.
        if (fragment != null && fragment.isAdded())
            fragment.removeProgressBar();
    }

    @Override
    public void onLimitsFetched(ArrayList<Limit> limits, SymbolsList symbolsList) {

        LimitsFragment fragment = (LimitsFragment) getSupportFragmentManager().findFragmentByTag("Limits");

        // Results are delivered only while the Limits fragment is visible; results arriving while
        // it is hidden are dropped.
        if (fragment != null && fragment.isVisible())
            fragment.onLimitsFetched(limits, symbolsList);
    }

    @Override
    public void removeLimitsProgressBar() {
        LimitsFragment fragment = (LimitsFragment) getSupportFragmentManager().findFragmentByTag("Limits");

        if (fragment != null && fragment.isVisible())
            fragment.removeProgressBar();
    }

    @Override
    public void addSymbolToPortfolio() {
        SearchFragment.newInstance(SearchFragment.FROM_PORTFOLIO).show(getSupportFragmentManager(), "Search");
    }

    @Override
    public void onDoneBuySell(Portfolio portfolio, BuySellProperties properties) {
        PortfolioFragment fragment = (PortfolioFragment) getSupportFragmentManager().findFragmentByTag("Portfolio");

        if (fragment != null && fragment.isAdded()) {
            fragment.onDoneBuySell(portfolio, properties);
            replaceFirstFragment(fragment, false, 0,"Portfolio");
        }
    }

    @Override
    public void onTransactionCompleted(Portfolio portfolio) {
        // Like the other portfolio callbacks below, this forwards only while the Portfolio
        // fragment is added.
        PortfolioFragment fragment = (PortfolioFragment) getSupportFragmentManager().findFragmentByTag("Portfolio");

        if (fragment != null && fragment.isAdded())
            fragment.onTransactionCompleted(portfolio);
    }

    @Override
    public void onPortfolioCreated(Portfolio portfolio) {
        PortfolioFragment fragment = (PortfolioFragment) getSupportFragmentManager().findFragmentByTag("Portfolio");

        if (fragment != null && fragment.isAdded())
            fragment.onPortfolioCreated(portfolio);
    }

    @Override
    public void setWaiting() {
        PortfolioFragment fragment = (PortfolioFragment) getSupportFragmentManager().findFragmentByTag("Portfolio");

        if (fragment != null && fragment.isAdded())
            fragment.setWaiting();
    }

    @Override
    public void onPortfolioRenamed() {
        PortfolioFragment fragment = (PortfolioFragment) getSupportFragmentManager().findFragmentByTag("Portfolio");

        if (fragment != null && fragment.isAdded())
            fragment.onPortfolioRenamed();
    }

    @Override
    public void reorderPortfolios(int from, int to) {
        PortfolioFragment fragment = (PortfolioFragment) getSupportFragmentManager().findFragmentByTag("Portfolio");

        if (fragment != null && fragment.isAdded())
            fragment.reorderPortfolios(from, to);
    }

    @Override
    public void onPortfolioDeleted(Portfolio portfolio) {
        PortfolioFragment fragment = (PortfolioFragment) getSupportFragmentManager().findFragmentByTag("Portfolio");

        if (fragment != null && fragment.isAdded())
            fragment.onPortfolioDeleted(portfolio);
    }

    @Override
    public void onPortfioloStornoPositions(PortfolioPosition position) {
        PortfolioFragment fragment = (PortfolioFragment) getSupportFragmentManager().findFragmentByTag("Portfolio");

        if (fragment != null && fragment.isAdded())
            fragment.onPortfioloStornoPositions(position);
    }

    @Override
    public void switchToScreener() {
        setScreenerFragment(Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    public void visibleSymbolsChanged(int visibleSymbolsCount) {
        // Forwards the new visible-symbol count to Markets when it is registered.
        MarketFragment marketFragment = (MarketFragment) getSupportFragmentManager().findFragmentByTag("Markets");

        if (marketFragment != null)
            marketFragment.setSymbolsListChanged(visibleSymbolsCount);
    }

    @Override
    public void symbolChanged(Symbol symbol) {

        // Passes only the symbol's identification on to the portrait details.
        SymbolDetailsFragment symbolDetailsFragment = (SymbolDetailsFragment) getSupportFragmentManager().findFragmentByTag("SymbolDetailsPortrait");

        if (symbolDetailsFragment != null)
            symbolDetailsFragment.symbolChanged(symbol.identification);
    }

    @Override
    public void addSymbolToWatchList() {
        // Opens search as a dialog in watchlist mode.
        SearchFragment.newInstance(SearchFragment.FROM_WATCHLIST).show(getSupportFragmentManager(), "Search");
    }

    @Override
    public void onRemoveSymbols(WatchList watchlist, Vector<Symbol> symbols) {

        // Watchlist callbacks from here down are forwarded by tag and dropped when no Watchlist
        // fragment is registered.
        WatchListFragment fragment = (WatchListFragment) getSupportFragmentManager().findFragmentByTag("Watchlist");
        if (fragment != null)
            fragment.onRemoveSymbols(watchlist, symbols);

    }

    @Override
    public void syncCurrentWatchlist(String data, boolean positionChanged) {
        WatchListFragment fragment = (WatchListFragment) getSupportFragmentManager().findFragmentByTag("Watchlist");
        if (fragment != null)
            fragment.syncCurrentWatchlist(data, positionChanged);

    }

    @Override
    public void onCreateWl(String name) {
        WatchListFragment fragment = (WatchListFragment) getSupportFragmentManager().findFragmentByTag("Watchlist");
        if (fragment != null)
            fragment.onCreateWl(name);
    }

    @Override
    public void onDeleteWl(int wlId) {
        WatchListFragment fragment = (WatchListFragment) getSupportFragmentManager().findFragmentByTag("Watchlist");
        if (fragment != null)
            fragment.onDeleteWl(wlId);
    }

    @Override
    public void load(boolean force, boolean pullDown, String wlName) {
        WatchListFragment fragment = (WatchListFragment) getSupportFragmentManager().findFragmentByTag("Watchlist");
        if (fragment != null)
            fragment.load(force, pullDown, wlName);
    }

    @Override
    public void load() {
        WatchListFragment fragment = (WatchListFragment) getSupportFragmentManager().findFragmentByTag("Watchlist");
        if (fragment != null)
            fragment.load();
    }

    @Override
    public void reorderWatchLists(int from, int to) {
        WatchListFragment fragment = (WatchListFragment) getSupportFragmentManager().findFragmentByTag("Watchlist");
        if (fragment != null)
            fragment.reorderWatchLists(from, to);
    }

    @Override
    public void newsDetailsOnDestroy() {

        NewsListFragment newsListFragment = (NewsListFragment) getSupportFragmentManager().findFragmentByTag("News");

        if (newsListFragment != null)
            newsListFragment.newsPage.notifyAdapter();

        SymbolDetailsFragment symbolDetailsFragment = (SymbolDetailsFragment) getSupportFragmentManager().findFragmentByTag("SymbolDetailsPortrait");

        if (symbolDetailsFragment != null) {

            if (symbolDetailsFragment.overviewPage != null)
                symbolDetailsFragment.overviewPage.resume(false);

            if (symbolDetailsFragment.newsPage != null)
                symbolDetailsFragment.newsPage.resume();
        }
    }

    @Override
    public void currencyChoosen(String name, int requester) {

        // Routes the chosen currency back to the calculator; the requester value tells it which
        // field asked.
        CurrencyCalculatorFragment fragment = (CurrencyCalculatorFragment) getSupportFragmentManager().findFragmentByTag("CurrencyCalculator");
        fragment.currencyChoosen(name, requester);
    }

    /**
     * News page counters start at 1: one counter for each of four categories, plus one shared by
     * every other category.
     */
    private int pagerCounter = 1;
    private int pagerCounter_CATEGORY_TECHNOLOGY = 1;
    private int pagerCounter_CATEGORY_CRYPTO = 1;
    private int pagerCounter_CATEGORY_CONFLICTS = 1;
    private int pagerCounter_CATEGORY_FASTEST = 1;

    @Override
    public int getNewsPagerCount(String category) {
        if (category.equals(NewsListFragment.CATEGORY_TECHNOLOGY))
            return pagerCounter_CATEGORY_TECHNOLOGY;
        else if (category.equals(NewsListFragment.CATEGORY_CRYPTO))
            return pagerCounter_CATEGORY_CRYPTO;
        else if (category.equals(NewsListFragment.CATEGORY_FRESHEST_NEWS))
            return pagerCounter_CATEGORY_FASTEST;
        else if (category.equals(NewsListFragment.CATEGORY_CONFLICT_NEWS))
            return pagerCounter_CATEGORY_CONFLICTS;
        else
            return pagerCounter;
    }

    @Override
    public int incrementAndGetNewsPagerCount(String category) {
        if (category.equals(NewsListFragment.CATEGORY_TECHNOLOGY)) {
            pagerCounter_CATEGORY_TECHNOLOGY++;
            return pagerCounter_CATEGORY_TECHNOLOGY;
        } else if (category.equals(NewsListFragment.CATEGORY_CRYPTO)) {
            pagerCounter_CATEGORY_CRYPTO++;
            return pagerCounter_CATEGORY_CRYPTO;
        } else if (category.equals(NewsListFragment.CATEGORY_FRESHEST_NEWS)) {
            pagerCounter_CATEGORY_FASTEST++;
            return pagerCounter_CATEGORY_FASTEST;
        } else if (category.equals(NewsListFragment.CATEGORY_CONFLICT_NEWS)) {
            pagerCounter_CATEGORY_CONFLICTS++;
            return pagerCounter_CATEGORY_CONFLICTS;
        } else {
            pagerCounter++;
            return pagerCounter;
        }
    }

    @Override
    public void resetNewsPager(String category) {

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

    @Override
    public void handleOnBoardingClose() {
        // Forwards the onboarding dialog close to the registered Markets fragment.
        MarketFragment marketFragment = (MarketFragment) getSupportFragmentManager().findFragmentByTag("Markets");
        marketFragment.handleOnBoardingClose();
    }

    public void startPushOnSymbolDetailsFragment() {

        // Starts push updates on portrait details when they are registered.
        SymbolDetailsFragment symbolDetailsFragment = (SymbolDetailsFragment) getSupportFragmentManager().findFragmentByTag("SymbolDetailsPortrait");

        if (symbolDetailsFragment != null)
            symbolDetailsFragment.startPush();
    }

    public void startPushOnMarketsFragment() {
        // Starts push updates on Markets when it is registered.
        MarketFragment marketFragment = (MarketFragment) getSupportFragmentManager().findFragmentByTag("Markets");

        if (marketFragment != null)
            marketFragment.startPush();
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Stores the service from the binder and sets mBound. A request buffered while
            // disconnected runs now, and the buffer is cleared so it runs only once.
            PushManagerService.PushManagerServiceBinder binder = (PushManagerService.PushManagerServiceBinder) service;
            pushManagerService = binder.getService();
            mBound = true;

            if (pendingAction != null && pendingConsumer != null) {
                pushManagerService.handle(pendingAction, pendingConsumer);
                pendingAction = null;
                pendingConsumer = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the service reference is cleared; mBound stays true, so onStop still unbinds.
            pushManagerService = null;
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case NotificationsRuntimePermission.NOTIFICATIONS_PERMISSION_REQUEST_CODE:
                // When the notification permission is granted, news notifications are enabled, all
                // topics are subscribed and device registration starts. A denial or an empty
                // result array disables them.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GlobalSettings.newsNotificationEnabled = true;
                    TokenServiceFactory.subscribeToAllTopics(getBaseContext());
                    new ServiceRegistrationAsyncTask(getBaseContext()).executeParallel();
                } else
                    GlobalSettings.newsNotificationEnabled = false;
                break;
            case 112:
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }
                break;
            default:
        }
    }

    private void handleIsFromSmartTvDeepLinkingFlag() {
        // 300000 ms equals five minutes, after which the smart TV pending flag is cleared on this
        // thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isFromSmartTvDeepLinking = false;
            }
        }, 300000L);
    }

    @Override
    public void handleDialogClose(DialogInterface dialog, Activity activity, String willTriggerPayment) {

    }

    @Override
    public void onRemoveSymbols(Context context, WatchList watchlist, Vector<Symbol> symbolsList) {

    }

    @Override
    public void watchlistSummaryFetched(Context context, ArrayList<WatchList> list, int requestType, boolean result, String errorText) {

    }
}
