package com.sollaro.android.push;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.sollaro.android.AppHost;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.customcomponents.TTFragment;
import com.sollaro.android.ticker.footerticker.stockticker.StockTickerPushClient;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTPreferenceManager;

import com.sollaro.stubs.backend.BackendServer;
import com.sollaro.stubs.backend.Store;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the app from its launcher with push: a login the app kept from an earlier run (push runs only for a
 * logged-in user), and the device's part, which Robolectric leaves out: it binds the app's PushManagerService and
 * keeps the process lifecycle to this test's application. Keeps the activities so the app can go to the background.
 */
final class PushHost {

    static final Map<String, String> LOGIN = Map.of("storedUsername", "demo@sollaro.example", "storedPassword", "demo1234");

    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    /** The logged-in user's watchlists at the stand-in: one with these symbols is made when the user has none. */
    static void userWatchlist(String... symbols) throws Exception {
        Store store = AppHost.backend().store;
        String token = store.newToken(store.users.get(LOGIN.get("storedUsername")));
        if (!get(token, "/srv/watchlists").contains("<Watchlist")) {
            Matcher id = Pattern.compile("Watchlist id=\"(\\d+)\"").matcher(get(token, "/srv/watchlists/create?name=Push"));
            assertTrue(id.find());
            for (String symbol : symbols) {
                get(token, "/srv/watchlists/add?id=" + id.group(1) + "&symbol=" + symbol);
            }
        }
    }

    private static String get(String token, String pathAndQuery) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + BackendServer.configuredPort() + pathAndQuery).openConnection();
        connection.setRequestProperty("UserToken", token);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The push state of a new process, and the app's push service bound by the device. */
    static void freshPush() throws Exception {
        PushManagerService.stop();
        for (String name : new String[]{"lastIPushServiceConsumer", "lastUsedHandler", "lastUsedSymbols", "connSettings"}) {
            set(PushManagerService.class, null, name, null);
        }
        set(StockTickerPushClient.class, null, "thisInstance", null);
        Arrays.fill(TTFragment.STOCK_TICKER_SYMBOLS_ARRAY, null);
        GlobalSettings.setPushStarted(false);
        GlobalSettings.showPushIcon = false;
        GlobalSettings.pushKillRequested = false;
        PushStoppingService.isStopping = false;
        set(GlobalSettings.class, null, "realTimeData", -3);
        Application app = RuntimeEnvironment.getApplication();
        PushManagerService service = Robolectric.setupService(PushManagerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushManagerService.class), service.onBind(null));
    }

    /** Starts the app with the given kept preferences and returns the first screen. */
    Activity start(Map<String, ?> preferences) throws Exception {
        AppHost.backend();
        if (Boolean.getBoolean("app.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        AppHost.freshProcess();
        AppHost.bootDevice();
        freshPush();
        processLifecycle();
        TTPreferenceManager prefs = TTPreferenceManager.getPreferences(RuntimeEnvironment.getApplication());
        preferences.forEach((key, value) -> {
            if (value instanceof Boolean) {
                prefs.putBoolean(key, (Boolean) value);
            } else {
                prefs.putString(key, (String) value);
            }
        });
        prefs.commit();
        ActivityController<SollaRoStartActivity> start = Robolectric.buildActivity(SollaRoStartActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activities.add(start);
        Intent[] next = new Intent[1];
        AppHost.idleUntil(() -> (next[0] = shadowOf(start.get()).getNextStartedActivity()) != null, 20000);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        ActivityController<? extends Activity> first = Robolectric.buildActivity(type, next[0]).setup();
        activities.add(first);
        return first.get();
    }

    /** The user leaves the app: its activities stop, and the process lifecycle reports it after its delay. */
    void moveToBackground() {
        for (ActivityController<? extends Activity> activity : activities) {
            activity.pause();
        }
        for (ActivityController<? extends Activity> activity : activities) {
            activity.stop();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ProcessLifecycleOwner.TIMEOUT_MS + 100));
    }

    /**
     * Robolectric keeps ProcessLifecycleOwner, a process-wide singleton, tied to the application of the first test
     * that ran in this JVM; a new process ties it to this test's application.
     */
    private static void processLifecycle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the observers earlier tests' applications added die with their process
        androidx.lifecycle.LifecycleRegistry registry = (androidx.lifecycle.LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        List<androidx.lifecycle.LifecycleObserver> stale = new java.util.ArrayList<>();
        for (Object entry : (Iterable<?>) get(androidx.lifecycle.LifecycleRegistry.class, registry, "observerMap")) {
            Object observer = ((java.util.Map.Entry<?, ?>) entry).getKey();
            Field outer = findOuter(observer);
            if (outer != null && outer.get(observer) != app) {
                stale.add((androidx.lifecycle.LifecycleObserver) observer);
            }
        }
        for (androidx.lifecycle.LifecycleObserver observer : stale) {
            registry.removeObserver(observer);
        }
        List<?> callbacks = (List<?>) get(Application.class, app, "mActivityLifecycleCallbacks");
        for (Object callback : callbacks) {
            if (callback.getClass().getName().startsWith(ProcessLifecycleOwner.class.getName())) {
                return;
            }
        }
        Object owner = ProcessLifecycleOwner.get();
        set(ProcessLifecycleOwner.class, owner, "startedCounter", 0);
        set(ProcessLifecycleOwner.class, owner, "resumedCounter", 0);
        set(ProcessLifecycleOwner.class, owner, "pauseSent", true);
        set(ProcessLifecycleOwner.class, owner, "stopSent", true);
        ProcessLifecycleOwner.class.getMethod("attach$lifecycle_process_release", android.content.Context.class).invoke(owner, app);
    }

    private static Field findOuter(Object observer) {
        for (Field f : observer.getClass().getDeclaredFields()) {
            if (f.getName().equals("this$0") && Application.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                return f;
            }
        }
        return null;
    }

    private static Object get(Class<?> type, Object target, String name) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
