package com.sollaro.android.details;

import static org.robolectric.Shadows.shadowOf;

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
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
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
 * Opens the details screen the way a market row does: the splash runs (configuration, login), then
 * SymbolDetailsActivity starts with the intent MarketActivity.symbolSelected builds; and moves through its pages.
 */
public class DetailsHost {

    /** Opens the first of the symbols, with all of them as the list the arrows step through. */
    public static SymbolDetailsActivity open(String... ids) throws Exception {
        return open(null, ids);
    }

    /** As {@link #open(String...)}, with preferences the app kept from earlier runs (a login, the country). */
    public static SymbolDetailsActivity open(Map<String, String> preferences, String... ids) throws Exception {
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
        AppHost.idleUntil(() -> shadowOf(start).getNextStartedActivity() != null, 20000);
        SymbolsList list = new SymbolsList("market");
        for (String id : ids) {
            Symbol symbol = new Symbol();
            symbol.id = id;
            symbol.identification = id;
            symbol.setOnScreen(true);
            list.addSymbol(symbol);
        }
        list.createSubordinateLists();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SymbolDetailsActivity.class);
        intent.putExtra("newsRelevantSymbol", false);
        intent.putExtra("symbol", list.getSymbolAt(0));
        intent.putStringArrayListExtra("symbols_list", list.getVisibleSymbolsIdsList());
        intent.putExtra("quoteboard_fullscreen", false);
        SymbolDetailsActivity activity = Robolectric.buildActivity(SymbolDetailsActivity.class, intent).setup().get();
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
        ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                AppHost.idleUntil(() -> false, 300);
                return;
            }
        }
        throw new AssertionError("menu item not offered: " + activity.getResources().getResourceEntryName(itemId));
    }

    /** Taps a view, then lets the screen draw its next frame (a dialog it opens is then on screen). */
    public static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        AppHost.idleUntil(() -> false, 300);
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

    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** What the stand-in backend answers to a request of the app. */
    public static String backend(String pathAndQuery) throws Exception {
        URL url = new URL("http://localhost:" + com.sollaro.stubs.backend.BackendServer.configuredPort() + "/" + pathAndQuery);
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
