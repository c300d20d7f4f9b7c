package com.sollaro.android.limits;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.stubs.backend.BackendServer;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/** The alerts screen as the tests drive it: opened from the drawer of the app's first screen. */
final class LimitsHost {

    /** A stand-in of its own for each test, so no alerts of another test are there. */
    static void freshBackend() throws Exception {
        AppHost.stopBackend();
        AppHost.backend();
    }

    /** Starts the app and passes its first start. */
    static FragmentActivity start() {
        FragmentActivity first = (FragmentActivity) AppHost.start();
        AppHost.passFirstStart(first);
        return first;
    }

    /** The alert service already holds this alert of the device (symbol id, "Limit" upper or "Stop" lower, value). */
    static void stored(String symbolId, String type, String value) throws Exception {
        URLConnection connection = new URL("http://localhost:" + BackendServer.configuredPort() + "/srv/alerts/create?symbol=" + symbolId
                + "&notify=sms&typeExt=applepush&destination=app.stockmarkets&language=2&comment=&status=1&value=" + value + "&type=" + type).openConnection();
        connection.setRequestProperty("UserToken", GlobalSettings.getTokenToSet(RuntimeEnvironment.getApplication()));
        try (InputStream in = connection.getInputStream()) {
            assertTrue(new String(in.readAllBytes()).contains("errorNumber=\"0\""));
        }
    }

    /** Opens the alerts from the first screen's drawer and waits for its list (or the notice that there is none). */
    static LimitsActivity openFromDrawer(Activity first) {
        first.findViewById(R.id.mainMenuImageView).performClick();
        first.findViewById(R.id.tt_limits).performClick();
        LimitsActivity limits = (LimitsActivity) AppHost.follow(first, 5000);
        assertTrue(AppHost.idleUntil(() -> limits.findViewById(R.id.tt_limitsAlert).getVisibility() == View.VISIBLE
                || rows(limits).size() > 0, 20000));
        // the screen shows its notice while the list is still on its way
        AppHost.idleUntil(() -> rows(limits).size() > 0, 3000);
        return limits;
    }

    /** Taps the header's options button and picks an item of its popup menu. */
    static void chooseOption(Activity limits, int itemId) {
        limits.findViewById(R.id.tt_options_menu_button).performClick();
        AppHost.idleUntil(() -> false, 100);
        ListView menu = (ListView) find(lastWindow(), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getAdapter().getItemId(i));
            }
        }
        AppHost.idleUntil(() -> false, 100);
    }

    /** The root view of the app's newest window (a dialog, a popup). */
    @SuppressWarnings("unchecked")
    static View lastWindow() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            java.lang.reflect.Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> roots = (List<View>) views.get(global.getMethod("getInstance").invoke(null));
            return roots.get(roots.size() - 1);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static ListView list(Activity limits) {
        return limits.findViewById(R.id.tt_listViewLimits);
    }

    /** The rows' texts (the list's footer left out). */
    static List<List<String>> rows(Activity limits) {
        List<List<String>> rows = AppHost.listRows(list(limits));
        rows.removeIf(List::isEmpty);
        return rows;
    }
}
