/*
 * Keeps the behaviour shared by the app's screens in one FragmentActivity subclass. Each instance
 * adds itself to the static ttActivities list and registers localReceiver in onCreate, and undoes
 * both once in onDestroy, so the static helpers reset and onAppExit can reach every live screen.
 * Navigation runs from the drawer views, through setNavigationMenu, to decideOnId, which starts
 * the target screen; the switchTo and start helpers either go the same way or launch a companion
 * app. Token expiry takes two steps: the receiver only raises a static flag, and
 * showTokenExpiredDialog later shows the dialog and clears the flag.
 */
package com.sollaro.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollaro.android.calendar.CalendarActivity;
import com.sollaro.android.currencycalculator.CurrencyCalculatorActivity;
import com.sollaro.android.customcomponents.InstallBTNewsDialogFragment;
import com.sollaro.android.customcomponents.InstallCryptoMarketsDialogFragment;
import com.sollaro.android.customcomponents.InstallCurrencyConverterDialogFragment;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.information.InformationActivity;
import com.sollaro.android.limits.LimitsActivity;
import com.sollaro.android.login.LoginActivity;
import com.sollaro.android.login.LoginConstants;
import com.sollaro.android.market.MarketActivity;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.news.NewsActivity;
import com.sollaro.android.portfolio.PortfolioActivity;
import com.sollaro.android.push.PushStoppingService;
import com.sollaro.android.screener.ScreenerActivity;
import com.sollaro.android.search.SearchActivity;
import com.sollaro.android.settings.StockMarketsSettingsActivity;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTAlert;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTLog;
import com.sollaro.android.watchlist.WatchListActivity;

import java.util.List;
import java.util.Vector;

/**
 * Base of every screen activity: a drawer layout around the fragment container (resIdLayout), the
 * drawer and footer navigation (decideOnId), and the receivers of the app's local broadcasts.
 */
public class TTActivity extends FragmentActivity {

    /**
     * Static and shared by all screens; each onCreate overwrites it from the resource boolean of
     * the current configuration.
     */
    public static boolean is10inchTablet;
    public static boolean isBigResolutionScreen;
    /**
     * Cleared by startCompanionApp just before it launches another app.
     */
    public static boolean killTheApp;
    public static boolean isQRScanningSuccessfull;
    /**
     * A Vector, so adds and removes are synchronized. onAppExit and reset walk a copy of it, so
     * the list can change while they run.
     */
    public static List<TTActivity> ttActivities = new Vector<TTActivity>();

    /**
     * Set by the TTTokenExpired broadcast; showTokenExpiredDialog shows the dialog once and clears it.
     */
    private static boolean tokenExpiredPending;

    /**
     * The container whose fragment replaceFragment swaps. Subclasses can point it at another
     * container before they call replaceFragment.
     */
    protected int resIdLayout = R.id.fragmentContainer;
    protected DrawerLayout mDrawerLayout;
    protected boolean doubleBackToExitPressedOnce;
    /**
     * Set once in onDestroy. It keeps a second onDestroy from removing and unregistering again,
     * and it makes replaceFragment, showTokenExpiredDialog and reset skip this screen.
     */
    protected boolean isDestroyed;
    protected boolean fromQuoteBoardFullScreen;
    protected boolean listOrDetails;

    /**
     * Handles only the actions added to the filter in onCreate. Every open screen holds its own
     * registered receiver, so one broadcast reaches all of them.
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (LoginConstants.LOGIN_FINISHED.equals(action) || LoginConstants.LOGOUT_FINISHED.equals(action)) {
                setLoginIcon();
                refreshOnLogin();
            } else if (LoginConstants.TOKEN_EXPIRED.equals(action)) {
                // Only raises the static flag. If several open screens receive the broadcast,
                // there is still just one pending dialog.
                tokenExpiredPending = true;
            } else if ("RemoveAlias".equals(action)) {
                refreshOnRemoveAllAliases();
            } else if ("QrScanningResult".equals(action)) {
                TTAlert.show(TTActivity.this, getString(R.string.successfully_scanned_qr));
            } else if (GlobalSettings.REAL_TIME_DATA_DISCONNECTED.equals(action)) {
                TTAlert.show(TTActivity.this, getString(R.string.real_time_status));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        is10inchTablet = getResources().getBoolean(R.bool.is10InchTablet);
        // Registration comes first, so reset and onAppExit can see this screen even before its
        // layout exists.
        ttActivities.add(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(LoginConstants.LOGIN_FINISHED);
        filter.addAction(LoginConstants.LOGOUT_FINISHED);
        filter.addAction(LoginConstants.TOKEN_EXPIRED);
        filter.addAction("RemoveAlias");
        filter.addAction("QrScanningResult");
        filter.addAction(GlobalSettings.REAL_TIME_DATA_DISCONNECTED);
        // Registered for every subclass, SollaRoStartActivity included. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, filter);

        // SollaRoStartActivity shows its own splash and start layouts.
        if (!(this instanceof SollaRoStartActivity)) {
            // The layout must be set before setNavigationMenu and setLoginIcon look up views by
            // id. In SollaRoStartActivity mDrawerLayout stays null, which is why onBackPressed,
            // openDrawer and decideOnId check it.
            setContentView(R.layout.tt_drawer_activity);
            mDrawerLayout = findViewById(R.id.tt_drawer_layout);
            setNavigationMenu();
            setLoginIcon();
        }
    }

    @Override
    public void onDestroy() {
        if (!isDestroyed) {
            isDestroyed = true;
            ttActivities.remove(this);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only then falls through to the normal back
        // handling.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns the first visible fragment in the manager's list order, or null when the list is
     * empty or none is visible.
     */
    public Fragment getVisibleFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    public void popBackStack() {
        try {
            // An empty back stack is left alone. Any failure is passed to TTHandledException
            // instead of being thrown to the caller.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            }
        } catch (Exception ex) {
            TTHandledException.action(this.getClass().getName() + " popBackStack", ex);
        }
    }

    public void replaceFragment(Fragment fragment, boolean addToBackStack, String tag) {
        // Nothing happens for a null fragment or once the screen is destroyed.
        if (fragment == null || isDestroyed) {
            return;
        }
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The tag names both the fragment and its back stack entry.
            transaction.replace(resIdLayout, fragment, tag);
            if (addToBackStack) {
                transaction.addToBackStack(tag);
            }
            // commitAllowingStateLoss still commits after the state has been saved, where commit
            // would throw. The change may then be lost if the screen is restored.
            transaction.commitAllowingStateLoss();
            // Runs the transaction now, so the new fragment is in the manager when the method
            // returns.
            getSupportFragmentManager().executePendingTransactions();
        } catch (Exception ex) {
            TTHandledException.action(this.getClass().getName() + " replaceFragment", ex);
        }
    }

    public void replaceFragment(Fragment fragment, boolean addToBackStack, boolean animate, String tag) {
        replaceFragment(fragment, addToBackStack, tag);
    }

    public void openDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Drawer and footer navigation: 0 markets, 1 watchlists, 2 portfolio, 3 news, 4 alerts, 5 screener,
     * 6 search, 7 calendar, 8 currency calculator, 9 settings, 10 information, 11 login,
     * 15 the account (the link of the real-time notice).
     */
    public void decideOnId(int id) {
        // Ids 0 to 11 are the positions in the itemIds array of setNavigationMenu, while 15 has no
        // drawer item here. An unknown id returns before the drawer is closed. Example: id 4
        // inside LimitsActivity closes the drawer and returns at the class check.
        Class<?> target = null;
        Intent intent;
        switch (id) {
            case 0:
                target = MarketActivity.class;
                break;
            case 1:
                target = WatchListActivity.class;
                break;
            case 2:
                target = PortfolioActivity.class;
                break;
            case 3:
                target = NewsActivity.class;
                break;
            case 4:
                target = LimitsActivity.class;
                break;
            case 5:
                target = ScreenerActivity.class;
                break;
            case 6:
                target = SearchActivity.class;
                break;
            case 7:
                target = CalendarActivity.class;
                break;
            case 8:
                target = CurrencyCalculatorActivity.class;
                break;
            case 9:
                target = StockMarketsSettingsActivity.class;
                break;
            case 10:
                target = InformationActivity.class;
                break;
            case 11:
            case 15:
                target = LoginActivity.class;
                break;
            default:
                return;
        }
        // The drawer closes before the class check, so picking the current screen only closes it.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
        // The comparison is on the exact class, so a subclass of the target still gets a new
        // start.
        if (target == getClass()) {
            return;
        }
        intent = new Intent(this, target);
        // REORDER_TO_FRONT brings an existing instance of the target in the task to the front
        // instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("selectedNavigationMenuItem", id);
        // Only id 15 with a logged-in user adds EDIT_ACCOUNT. Ids 11 and 15 without a user open
        // the plain login screen.
        if (id == 15 && GlobalSettings.currentUserExist()) {
            intent.putExtra("EDIT_ACCOUNT", true);
        }
        startActivity(intent);
    }

    protected void setNavigationMenu() {
        // The index in this array is the navigation id, so its order must match cases 0 to 11 of
        // decideOnId.
        int[] itemIds = {R.id.tt_markets, R.id.tt_watchlist, R.id.tt_portfolio, R.id.tt_news, R.id.tt_limits,
                R.id.tt_screener, R.id.tt_search, R.id.tt_calendar, R.id.tt_currency_calculator, R.id.tt_settings,
                R.id.tt_information, R.id.tt_login};
        for (int i = 0; i < itemIds.length; i++) {
            View menuItem = findViewById(itemIds[i]);
            // Items missing from the current layout are skipped.
            if (menuItem != null) {
                final int navigationId = i;
                menuItem.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        decideOnId(navigationId);
                    }
                });
            }
        }
    }

    protected void setLoginIcon() {
        View loginItem = findViewById(R.id.tt_login);
        // instanceof is also false for null, so a layout without the login item is left alone.
        if (loginItem instanceof TextView) {
            ((TextView) loginItem).setText(GlobalSettings.currentUserExist() ? R.string.tt_userdata : R.string.tt_login);
        }
    }

    /**
     * Empty hook for subclasses. The receiver calls it after login or logout, and reset calls it
     * on the UI thread.
     */
    protected void refreshOnLogin() {
    }

    protected void refreshOnRemoveAllAliases() {
    }

    public void showTokenExpiredDialog() {
        // When the screen is finishing or destroyed, the flag stays set, so a later call on
        // another screen can still show the dialog.
        if (!tokenExpiredPending || isFinishing() || isDestroyed) {
            return;
        }
        // The flag is cleared before the dialog is shown, which gives one dialog per expiry. Its
        // positive button opens the login screen through decideOnId(11).
        tokenExpiredPending = false;
        new AlertDialog.Builder(this)
                .setTitle(R.string.tt_warning)
                .setMessage(R.string.tt_session_expired)
                .setPositiveButton(R.string.tt_login, (dialog, which) -> decideOnId(11))
                .setNegativeButton(R.string.tt_cancel, null)
                .show();
    }

    public void onAppExit() {
        try {
            // Stops push through the service, shuts down TTAsyncTask, and finishes every other
            // live screen. The calling screen is not finished here.
            startService(new Intent(this, PushStoppingService.class));
            TTAsyncTask.shutdown();
            for (TTActivity activity : new Vector<TTActivity>(ttActivities)) {
                if (activity != this && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        } catch (Exception ex) {
            TTHandledException.action(this.getClass().getName() + " onAppExit", ex);
        }
    }

    public void runAppCenterFunctionality() {
        // App Center needs an app secret, and this build has none: crash reports stay local.
    }

    /**
     * Each of the three start methods launches its companion package if possible, and otherwise
     * shows an install dialog under its own tag.
     */
    public void startCryptoMarketsApp() {
        if (!startCompanionApp("com.sollaro.android.crypto")) {
            InstallCryptoMarketsDialogFragment.newInstance().show(getSupportFragmentManager(), "InstallCryptoMarkets");
        }
    }

    public void startBreakingTheNewsApp() {
        if (!startCompanionApp("com.sollaro.android.rnews")) {
            InstallBTNewsDialogFragment.newInstance().show(getSupportFragmentManager(), "InstallBTNews");
        }
    }

    public void startCurrencyConverterApp() {
        if (!startCompanionApp("com.sollaro.android.currencyconverter")) {
            InstallCurrencyConverterDialogFragment.newInstance().show(getSupportFragmentManager(), "InstallCurrencyConverter");
        }
    }

    private boolean startCompanionApp(String packageName) {
        PackageManager packageManager = getPackageManager();
        // PackageManager returns null when the package is not installed or has no launcher
        // activity, and the caller then shows the install dialog.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            return false;
        }
        killTheApp = false;
        startActivity(launchIntent);
        return true;
    }

    public void startSearchFromMarketFragment() {
        decideOnId(6);
    }

    public void startCurrencyCalculatorFromMarketFragment() {
        // Bypasses decideOnId. With no reorder flag, this always opens a new calculator, marked
        // with the from_market extra.
        Intent intent = new Intent(this, CurrencyCalculatorActivity.class);
        intent.putExtra("from_market", true);
        startActivity(intent);
    }

    public void searchSymbolSelectedAlt(Symbol symbol) {
    }

    public void switchToScreener() {
        decideOnId(5);
    }

    public void switchToPortfolio() {
        decideOnId(2);
    }

    /**
     * A name that is no string resource is its own text (configuration group names such as "Top 20 coins [USD]").
     */
    public static String getStringResourceByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }

    /**
     * The user's data changed (login, logout, a list edited): the open screens reload what they show.
     */
    public static void reset(Context context, boolean loggedIn) {
        reset(context, loggedIn, -1);
    }

    public static void reset(Context context, boolean loggedIn, int watchlistId) {
        // Works from any thread: each live screen's refreshOnLogin is handed to its own UI thread,
        // and runOnUiThread runs it at once when already on that thread.
        for (TTActivity activity : new Vector<TTActivity>(ttActivities)) {
            if (!activity.isDestroyed) {
                activity.runOnUiThread(activity::refreshOnLogin);
            }
        }
    }

    public static void showErrorMsg(Context context, int errorCode, Object caller) {
        showErrorMsg(context, errorCode, caller, null);
    }

    public static void showErrorMsg(final Context context, int errorCode, Object caller, String listName) {
        // A null context returns before anything is logged.
        if (context == null) {
            return;
        }
        final int messageId;
        // Only IO_ERROR and ERROR get their own text; every other code shows the generic error.
        if (errorCode == HttpResponse.IO_ERROR) {
            messageId = R.string.tt_network_not_available;
        } else if (errorCode == HttpResponse.ERROR) {
            messageId = R.string.tt_internet_communication_error;
        } else {
            messageId = R.string.tt_error;
        }
        // The log line holds the code, the caller's class name when a caller is given, and the
        // list name after a blank when one is given.
        TTLog.e("showErrorMsg", errorCode + " " + (caller == null ? "" : caller.getClass().getName()) + (listName == null ? "" : " " + listName));
        // Posting to the main looper lets background threads call this method. The alert appears
        // later, on the UI thread.
        new android.os.Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TTAlert.show(context, context.getString(messageId));
            }
        });
    }
}
