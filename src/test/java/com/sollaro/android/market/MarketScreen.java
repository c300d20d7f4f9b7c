/*
 * Wraps a started MarketActivity, its "Markets" fragment and the backend MarketData, so tests can
 * open the app, switch pages, read rows and pick menu items. Instances come only from open, which
 * starts the app, gets it past its first start and waits for page 0. show and waitForList poll
 * until a page's list has an adapter and is attached; rows and showsChangeLastRow read the shown
 * text through AppHost.listRows.
 */
package com.sollaro.android.market;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuItemImpl;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.market.views.MarketView;
import com.sollaro.stubs.backend.MarketData;
import com.sollaro.stubs.backend.QuotesArea;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The market screen as a test drives it: the app started from its launcher, pages, rows and menus. */
final class MarketScreen {

    final MarketActivity activity;
    final MarketFragment fragment;
    final MarketData data;

    private MarketScreen(MarketActivity activity, MarketData data) {
        this.activity = activity;
        // The fragment is looked up once, right after the activity starts.
        this.fragment = (MarketFragment) activity.getSupportFragmentManager().findFragmentByTag("Markets");
        this.data = data;
    }

    /** Starts the app and waits for the overview's data. */
    static MarketScreen open() throws Exception {
        // The data comes from the backend store, so tests can read and edit the rows the app
        // loads.
        MarketData data = AppHost.backend().store.market;
        MarketScreen screen = new MarketScreen((MarketActivity) AppHost.start(), data);
        AppHost.passFirstStart(screen.activity);
        screen.waitForList(0);
        return screen;
    }

    MarketView page(int index) {
        // Pages come from the pager adapter by index and are cast to MarketView.
        return (MarketView) fragment.pagerAdapter.getPage(index);
    }

    /** Swipes to a page and waits until its list shows. */
    MarketView show(int index) {
        fragment.pager.setCurrentItem(index);
        return waitForList(index);
    }

    MarketView waitForList(int index) {
        MarketView page = page(index);
        // Both conditions are needed: the adapter must be set and the list attached to a parent.
        // The assert fails after the 20000 limit.
        assertTrue(AppHost.idleUntil(() -> page.listView.getAdapter() != null && page.listView.getParent() != null, 20000));
        return page;
    }

    List<List<String>> rows(int index) {
        return AppHost.listRows(page(index).listView);
    }

    /** Whether a page shows the symbol as the change/last view does: name, change % and last, from the stand-in's data. */
    boolean showsChangeLastRow(int index, String identification) {
        Map<String, String> row = data.find(identification);
        // The expected texts are the change, signed with two decimals (0.674 becomes "+0.67%"),
        // and the last price formatted with the row's "decimals" value.
        List<String> values = Arrays.asList(percent(QuotesArea.changePercent(row)),
                MarketData.format(MarketData.last(row), Integer.parseInt(row.get("decimals"))));
        for (List<String> shown : rows(index)) {
            // Only rows with exactly three texts match, which skips group header rows. The first
            // text may be either the name or the short name.
            if (shown.size() == 3 && shown.subList(1, 3).equals(values)
                    && (shown.get(0).equals(row.get("name")) || shown.get(0).equals(row.get("shortName")))) {
                return true;
            }
        }
        return false;
    }

    static String percent(double value) {
        // Locale.US keeps a dot as the decimal mark, so the string matches the app's formatting.
        return String.format(Locale.US, "%+.2f%%", value);
    }

    /** Taps the header's options button and picks an item of the popup menu; false if the menu has no such item. */
    boolean chooseOption(int itemId) {
        activity.findViewById(R.id.tt_options_menu_button).performClick();
        AppHost.idleUntil(() -> false, 100);
        List<View> windows = AppHost.windows();
        // The popup menu is taken to be the most recently added window.
        View popup = windows.get(windows.size() - 1);
        ListView menu = (ListView) find(popup, ListView.class);
        assertNotNull(menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            if (item instanceof MenuItemImpl && ((MenuItemImpl) item).getItemId() == itemId) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getAdapter().getItemId(i));
                AppHost.idleUntil(() -> false, 100);
                return true;
            }
        }
        // If no item matches, a back key closes the popup so the screen is left as it was.
        popup.getRootView().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        return false;
    }

    static View find(View view, Class<?> type) {
        // The search is depth first: the view itself is checked before its children, and the first
        // match in child order wins.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
