package com.sollaro.android.portfolio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;

/**
 * Opens the portfolio screen from the app's start, and reads what it shows.
 */
final class PortfolioHost {

    private PortfolioHost() {
    }

    private static org.robolectric.android.controller.ActivityController<PortfolioActivity> controller;

    /** Turns the device of the last opened portfolio screen: orientation and screen size change, which the screen handles itself. */
    static void rotate(int orientation) {
        android.content.res.Configuration turned = new android.content.res.Configuration(controller.get().getResources().getConfiguration());
        if (turned.orientation != orientation) {
            turned.orientation = orientation;
            int width = turned.screenWidthDp;
            turned.screenWidthDp = turned.screenHeightDp;
            turned.screenHeightDp = width;
        }
        controller.configurationChange(turned);
        AppHost.idleUntil(() -> false, 200);
    }

    /**
     * Starts the app and taps the first screen's footer tab "portfolio" (decideOnId(2)). The portfolio screen's
     * window is shown before it resumes: on a device nothing the screen's requests answer runs between its onResume
     * and its window being shown, while Robolectric's resume() runs the main looper first.
     */
    static PortfolioActivity open() throws Exception {
        AppHost.backend();
        // each test is another device, so it starts with no portfolios of its own on the stand-in
        android.content.ContentResolver settings = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
        if (android.provider.Settings.Secure.getString(settings, android.provider.Settings.Secure.ANDROID_ID) == null) {
            android.provider.Settings.Secure.putString(settings, android.provider.Settings.Secure.ANDROID_ID, Long.toHexString(System.nanoTime()));
        }
        Activity first = AppHost.start();
        first.findViewById(R.id.tt_footer_navigation_portfolio).performClick();
        Intent[] next = new Intent[1];
        AppHost.idleUntil(() -> (next[0] = shadowOf(first).getNextStartedActivity()) != null, 5000);
        controller = Robolectric.buildActivity(PortfolioActivity.class, next[0]);
        PortfolioActivity activity = controller.create().start().postCreate(null).visible().resume().topActivityResumed(true).get();
        AppHost.idleUntil(() -> false, 300);
        return activity;
    }

    /** A user who made the demo portfolio on an earlier visit of the portfolio screen comes back to it. */
    static PortfolioActivity openWithDemo() throws Exception {
        PortfolioActivity first = open();
        first.findViewById(R.id.tt_addDemoPortfolioButton).performClick();
        AppHost.idleUntil(() -> text(first, R.id.tt_headerTextView).equals("Demo portfolio"), 5000);
        PortfolioActivity screen = open();
        rows(screen);
        return screen;
    }

    static PortfolioFragment fragment(PortfolioActivity activity) {
        return (PortfolioFragment) activity.getSupportFragmentManager().findFragmentByTag("Portfolio");
    }

    /** The names of the screen's portfolios, in the order of its pages. */
    static java.util.List<String> names(PortfolioActivity activity) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (com.sollaro.android.model.Portfolio portfolio : fragment(activity).getPortfolios()) {
            names.add(portfolio.name);
        }
        return names;
    }

    /** Creates a portfolio through the screen's add button and its dialog, and waits until it is on screen. */
    static void create(PortfolioActivity screen, String name, String capital) {
        screen.findViewById(R.id.tt_addPortfolioButton).performClick();
        AppHost.idleUntil(() -> false, 100);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.tt_inputNewPortfolio)).setText(name);
        ((android.widget.EditText) dialog.findViewById(R.id.tt_portfolioCreateValue)).setText(capital);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> text(screen, R.id.tt_headerTextView).equals(name), 5000);
    }

    /** The add button (FAB) of the portfolio on screen: searches for the text, picks the result with the name, and returns the buy form once filled. */
    static BuySellDialogFragment addThroughSearch(PortfolioActivity screen, String query, String name) {
        screen.findViewById(R.id.fab).performClick();
        AppHost.idleUntil(() -> false, 200);
        View search = screen.getSupportFragmentManager().findFragmentByTag("Search").getView();
        ((android.widget.EditText) search.findViewById(R.id.tt_search_query)).setText(query);
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        ListView live = search.findViewById(R.id.tt_listLiveResults);
        AppHost.idleUntil(() -> live.getAdapter() != null && live.getAdapter().getCount() > 0, 10000);
        for (int i = 0; i < live.getAdapter().getCount(); i++) {
            View row = live.getAdapter().getView(i, null, live);
            if (AppHost.visibleTexts(row).contains(name)) {
                long now = SystemClock.uptimeMillis();
                row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
                row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
                return form(screen);
            }
        }
        throw new AssertionError(name + " not found for " + query);
    }

    /** The buy or sell form on screen, once its figures are loaded. */
    static BuySellDialogFragment form(PortfolioActivity screen) {
        BuySellDialogFragment[] form = new BuySellDialogFragment[1];
        AppHost.idleUntil(() -> (form[0] = (BuySellDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("portfolio_buy_sell")) != null
                && form[0].getView() != null && ((TextView) form[0].getView().findViewById(R.id.buyButton)).length() > 0, 10000);
        return form[0];
    }

    /** Types into a field of a form. */
    static void type(androidx.fragment.app.Fragment form, int field, String text) {
        ((TextView) form.getView().findViewById(field)).setText(text);
    }

    /** Sends the form and waits until the page on screen has loaded again. */
    static void send(PortfolioActivity screen, BuySellDialogFragment form) {
        awaitReload(screen, () -> form.getView().findViewById(R.id.buyButton).performClick());
    }

    /** Does the step and waits until the page on screen has loaded again and shows what it loaded. */
    static void awaitReload(PortfolioActivity screen, Runnable step) {
        PortfolioView page = fragment(screen).getPortfolioView(((androidx.viewpager.widget.ViewPager) screen.findViewById(R.id.tt_pager)).getCurrentItem());
        Object shown = page.symbolsList;
        step.run();
        AppHost.idleUntil(() -> page.symbolsList != shown, 10000);
        AppHost.idleUntil(() -> false, 100);
    }

    /** Taps the view that opens a popup menu and picks the item with the title. */
    static void choose(View anchor, String title) {
        anchor.performClick();
        AppHost.idleUntil(() -> false, 100);
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = list(popup.getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (String.valueOf(((android.view.MenuItem) menu.getAdapter().getItem(i)).getTitle()).equals(title)) {
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
                AppHost.idleUntil(() -> false, 200);
                return;
            }
        }
        throw new AssertionError("menu item not offered: " + title);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The visible texts of the rows of the portfolio page on screen, once its positions are shown. */
    static java.util.List<java.util.List<String>> rows(PortfolioActivity activity) {
        PortfolioFragment fragment = fragment(activity);
        ListView[] list = new ListView[1];
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.tt_pager);
        AppHost.idleUntil(() -> fragment.getPortfolioView(pager.getCurrentItem()) != null
                && (list[0] = list(fragment.getPortfolioView(pager.getCurrentItem()))) != null, 10000);
        java.util.List<java.util.List<String>> rows = AppHost.listRows(list[0]);
        rows.removeIf(java.util.List::isEmpty);
        return rows;
    }

    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
