package com.sollaro.android.details;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.customcomponents.IPagerChild;
import com.sollaro.android.customcomponents.TTPagerAdapter;
import com.sollaro.android.market.views.MarketView;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.TTPreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Opens the details screen from the app's start: a market row (or an index's constituent), and moves through its
 * pages and menu.
 */
public class DetailsHost {

    /** Starts the app and taps the row of a market page that shows the symbol (by its configured name or id). */
    public static SymbolDetailsActivity openFromMarket(String identification) throws Exception {
        return openFromMarket(null, identification);
    }

    /** As {@link #openFromMarket(String)}, with preferences the app kept from earlier runs (a login, the language). */
    public static SymbolDetailsActivity openFromMarket(Map<String, String> preferences, String identification) throws Exception {
        AppHost.backend();
        if (Boolean.getBoolean("app.log")) {
            ShadowLog.stream = System.out;
        }
        AppHost.freshProcess();
        // also forgotten by a new process: the language chosen once and the promotion read with the configuration
        for (String[] field : new String[][]{{"com.sollaro.android.util.GlobalSettings", "currentLocale"},
                {"com.sollaro.android.promotion.PromotionConfig", "thisInstance"}}) {
            java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        AppHost.bootDevice();
        if (preferences != null) {
            TTPreferenceManager prefs = TTPreferenceManager.getPreferences(RuntimeEnvironment.getApplication());
            for (Map.Entry<String, String> entry : preferences.entrySet()) {
                prefs.putString(entry.getKey(), entry.getValue());
            }
            prefs.commit();
        }
        SollaRoStartActivity start = Robolectric.buildActivity(SollaRoStartActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Activity market = AppHost.follow(start, 20000);
        ViewPager pager = market.findViewById(R.id.tt_pager);
        TTPagerAdapter pages = (TTPagerAdapter) pager.getAdapter();
        for (int i = 0; i < pages.getCount(); i++) {
            int page = i;
            if (pages.getPage(i) instanceof MarketView && tapRow((MarketView) pages.getPage(i), identification, () -> pager.setCurrentItem(page))) {
                return details(market);
            }
        }
        throw new AssertionError("no market row shows " + identification);
    }

    /** Opens an index from the market, then taps one of its constituents. */
    public static SymbolDetailsActivity openConstituent(String index, String id) throws Exception {
        return openConstituent(null, index, id);
    }

    public static SymbolDetailsActivity openConstituent(Map<String, String> preferences, String index, String id) throws Exception {
        SymbolDetailsActivity indexDetails = openFromMarket(preferences, index);
        MarketView constituents = (MarketView) showPage(indexDetails, SymbolDetailsFragment.DetailsPageType.CONSTITUENTS);
        AppHost.idleUntil(() -> constituents.symbolsList.getVisibleSymbolsCount() > 0, 15000);
        if (!tapRow(constituents, id, () -> {})) {
            throw new AssertionError("no constituent row shows " + id);
        }
        return details(indexDetails);
    }

    /** Taps the list row of the symbol once the page shows its quote; false when the page lists no such symbol. */
    static boolean tapRow(MarketView page, String identification, Runnable before) {
        if (page.symbolsList == null || page.symbolsList.getSymbolByIdentification(identification) == null
                && page.symbolsList.getSymbolByTTS(identification) == null) {
            return false;
        }
        before.run();
        AppHost.idleUntil(() -> page.listView != null && page.listView.getAdapter() != null && position(page, identification) >= 0
                && page.symbolsList.getVisibleSymbolAt(0).quote != null, 15000);
        int position = position(page, identification);
        page.listView.performItemClick(null, position, position);
        return true;
    }

    /** Where the list shows the symbol (the performance view orders its rows by performance), or -1. */
    static int position(MarketView page, String identification) {
        for (int row = 0; row < page.symbolsList.getVisibleSymbolsCount(); row++) {
            Symbol symbol = page.getSelectedViewType() == 3 ? page.symbolsList.getVisibleSymbolSortedByPerformaceAt(row)
                    : page.symbolsList.getVisibleSymbolAt(row);
            if (symbol != null && (identification.equals(symbol.identification) || identification.equals(symbol.id))) {
                return row;
            }
        }
        return -1;
    }

    /** The details screen the activity started, once it shows the symbol's data and pages. */
    static SymbolDetailsActivity details(Activity from) {
        SymbolDetailsActivity activity = (SymbolDetailsActivity) AppHost.follow(from, 10000);
        AppHost.idleUntil(() -> fragment(activity).currentSymbol.quote != null && pages(activity).getCount() > 1, 20000);
        return activity;
    }

    public static SymbolDetailsFragment fragment(SymbolDetailsActivity activity) {
        return (SymbolDetailsFragment) activity.getSupportFragmentManager().findFragmentByTag("SymbolDetailsPortrait");
    }

    public static TTPagerAdapter pages(SymbolDetailsActivity activity) {
        return (TTPagerAdapter) ((ViewPager) activity.findViewById(R.id.tt_pagerDetails)).getAdapter();
    }

    /** Swipes to the page of the given type (the user's swipe) and returns it, or null when the symbol has none. */
    public static View showPage(SymbolDetailsActivity activity, SymbolDetailsFragment.DetailsPageType type) {
        TTPagerAdapter pages = pages(activity);
        for (int i = 0; i < pages.getCount(); i++) {
            if (((IPagerChild) pages.getPage(i)).getPageID() == type) {
                ((ViewPager) activity.findViewById(R.id.tt_pagerDetails)).setCurrentItem(i);
                AppHost.idleUntil(() -> false, 300);
                return (View) pages.getPage(i);
            }
        }
        return null;
    }

    /** The texts a view shows once laid out on a phone screen. */
    public static List<String> texts(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return AppHost.visibleTexts(view);
    }

    /** Waits until the view shows the text. */
    public static boolean waitForText(View view, String text) {
        return AppHost.idleUntil(() -> texts(view).contains(text), 15000);
    }

    /** Opens the header's options menu and taps an item. */
    public static void chooseMenuItem(SymbolDetailsActivity activity, int itemId) {
        fragment(activity).getView().findViewById(R.id.tt_options_menu_button).performClick();
        AppHost.idleUntil(() -> false, 100);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = find(popup.getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                AppHost.idleUntil(() -> false, 300);
                return;
            }
        }
        throw new AssertionError("menu item not offered: " + activity.getResources().getResourceEntryName(itemId));
    }

    /**
     * Taps a view whose answer comes over the network after the next frame, as on a device (the test's clock stands
     * still while the stand-in answers at once): the background work it starts waits until the frame is drawn.
     */
    public static void clickBeforeAnswer(View view) {
        List<Runnable> waiting = new java.util.ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        try {
            view.performClick();
            ShadowLooper.idleMainLooper();
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        } finally {
            ShadowPausedAsyncTask.reset();
        }
        for (Runnable work : waiting) {
            new Thread(work).start();
        }
        AppHost.idleUntil(() -> false, 300);
    }

    /** Taps the text (its nearest clickable view) somewhere under the view. */
    public static void tapText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("not shown: " + text + " in " + AppHost.visibleTexts(root));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.idleUntil(() -> false, 300);
    }

    static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view of the given type under the view (depth first), or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of a list's rows as its adapter builds them when the user scrolls down to each. */
    public static List<String> rows(ListView list) {
        List<String> rows = new java.util.ArrayList<>();
        android.widget.ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(String.join(" ", texts(adapter.getView(i, null, list))));
        }
        return rows;
    }

    /** What the stand-in backend answers to a request of the app. */
    public static String backend(String pathAndQuery) throws Exception {
        URL url = new URL("http://localhost:" + com.sollaro.stubs.backend.BackendServer.configuredPort() + "/" + pathAndQuery);
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
