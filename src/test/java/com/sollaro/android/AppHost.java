package com.sollaro.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.customcomponents.TTFragment;
import com.sollaro.android.customcontrols.TouchListView;
import com.sollaro.android.datamining.ADS;
import com.sollaro.android.datamining.MatomoAnalytics;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.promotion.PromotionConfig;
import com.sollaro.android.onboarding.OnBoardingDialog;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.MultilingualNewsUtils;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.watchlist.WatchListFragment;
import com.sollaro.stubs.backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for tests and the start command: starts the stand-in backend, launches the app from
 * SollaRoStartActivity, follows the activities it starts and runs the main looper while background tasks work.
 */
public class AppHost {

    private static BackendServer backend;
    /** Stops this class's backend; kept in the JVM's properties, which every Robolectric sandbox shares. */
    private static Runnable stopper;
    private static final String RUNNING_BACKEND = "stand-in.backend.stop";

    public static synchronized BackendServer backend() throws Exception {
        Object running = System.getProperties().get(RUNNING_BACKEND);
        if (backend == null || running != stopper) {
            // tests with other shadows run in another sandbox, with their own copy of this class and its backend
            if (running instanceof Runnable) {
                ((Runnable) running).run();
            }
            backend = BackendServer.start(BackendServer.configuredPort());
            BackendServer started = backend;
            stopper = started::stop;
            System.getProperties().put(RUNNING_BACKEND, stopper);
        }
        return backend;
    }

    public static synchronized void stopBackend() {
        if (backend != null) {
            backend.stop();
            backend = null;
            System.getProperties().remove(RUNNING_BACKEND, stopper);
        }
    }

    /** Starts the app the way the launcher does and returns the first screen's activity. */
    public static Activity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    public static Activity start(Intent intent) {
        if (Boolean.getBoolean("app.log")) {
            ShadowLog.stream = System.out;
        }
        freshProcess();
        bootDevice();
        ActivityController<SollaRoStartActivity> controller =
                Robolectric.buildActivity(SollaRoStartActivity.class, intent).setup();
        SollaRoStartActivity startActivity = controller.get();
        Activity next = follow(startActivity, 20000);
        return next != null ? next : startActivity;
    }

    /** Starts the app and opens the screen of a drawer item: the first screen's menu button, then the item. */
    public static Activity openFromDrawer(int drawerItem) {
        Activity first = start();
        first.findViewById(R.id.mainMenuImageView).performClick();
        first.findViewById(drawerItem).performClick();
        return follow(first, 5000);
    }

    /**
     * A launch starts a new process: the app's process-wide singletons that Robolectric keeps between tests (it
     * reuses the classes) are dropped, so they are built again from this test's application (also its locale,
     * push mode, news languages, promotions and unsent analytics); the footer tickers have no data yet, and a
     * login's "reload on resume" flags start cleared.
     */
    public static void freshProcess() {
        stopBackgroundTasks();
        TTConfig.clearInstance();
        // replaced in one step by this test's, so no task of an earlier test finds it empty and builds its own
        replacePreferences();
        setStatic(GlobalSettings.class, "currentUser");
        setStatic(GlobalSettings.class, "currentLocale");
        setStatic(GlobalSettings.class, "currentPushMode");
        setStatic(MultilingualNewsUtils.class, "instance");
        setStatic(PromotionConfig.class, "thisInstance");
        setStatic(ADS.class, "actionZip");
        setStatic(MatomoAnalytics.class, "lastScreen");
        setStatic(LocalBroadcastManager.class, "mInstance");
        WatchListFragment.addedExternaly = false;
        PortfolioFragment.addedExternaly = false;
        TTActivity.ttActivities.clear();
        Arrays.fill(TTFragment.STOCK_TICKER_SYMBOLS_ARRAY, null);
        Arrays.fill(TTFragment.DEFAULT_STOCK_TICKER_SYMBOLS_ARRAY, null);
        TTFragment.newsTickerText = "";
    }

    /**
     * The previous test's background tasks end with its process (the app's pool is shut down, the platform's
     * serial queue emptied and its AsyncTask pool given time to finish, their results for the main thread dropped):
     * left running, they would build the singletons below again from that test's application, or fetch with the
     * next test's token for that test's screens.
     */
    private static void stopBackgroundTasks() {
        try {
            java.lang.reflect.Field f = TTAsyncTask.class.getDeclaredField("sThreadPoolExecutor");
            f.setAccessible(true);
            ExecutorService previous = (ExecutorService) f.get(null);
            TTAsyncTask.shutdown();
            if (previous != null) {
                previous.awaitTermination(20, TimeUnit.SECONDS);
            }
            ThreadPoolExecutor platform = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            // the tasks queued on AsyncTask's serial executor die too; while it hands one on to the next, the pool
            // has none active, so the one it runs is waited for by its own field
            Object serial = AsyncTask.SERIAL_EXECUTOR;
            java.lang.reflect.Field queued = serial.getClass().getDeclaredField("mTasks");
            java.lang.reflect.Field running = serial.getClass().getDeclaredField("mActive");
            queued.setAccessible(true);
            running.setAccessible(true);
            synchronized (serial) {
                ((java.util.Collection<?>) queued.get(serial)).clear();
            }
            for (int i = 0; i < 1000 && (platform.getActiveCount() > 0 || serialRunning(serial, running)); i++) {
                Thread.sleep(20);
            }
            // what they handed to the main thread dies with them
            shadowOf(Looper.getMainLooper().getQueue()).reset();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static boolean serialRunning(Object serial, java.lang.reflect.Field running) throws IllegalAccessException {
        synchronized (serial) {
            return running.get(serial) != null;
        }
    }

    private static void replacePreferences() {
        try {
            java.lang.reflect.Constructor<TTPreferenceManager> constructor = TTPreferenceManager.class.getDeclaredConstructor(android.content.Context.class);
            constructor.setAccessible(true);
            java.lang.reflect.Field f = TTPreferenceManager.class.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, constructor.newInstance(RuntimeEnvironment.getApplication()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(Class<?> type, String field) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What the device does before the app's first activity: a device id, a validated internet connection,
     * and the content providers of the merged manifest started (Robolectric starts none; Firebase, Picasso and
     * androidx.startup need theirs).
     */
    public static void bootDevice() {
        androidUrls();
        Application application = RuntimeEnvironment.getApplication();
        if (Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "5a3f0c9e7d21b846");
        }
        ConnectivityManager connectivity = application.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                @SuppressWarnings("unchecked")
                Class<? extends ContentProvider> type = (Class<? extends ContentProvider>) Class.forName(provider.name);
                try {
                    Robolectric.setupContentProvider(type, provider.authority);
                } catch (IllegalStateException alreadyStarted) {
                    // ML Kit keeps its own process state, set up by an earlier test in this JVM
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean androidUrls;

    /**
     * Android's HTTP stack percent-encodes the characters a URL may not carry raw (the screener's URL has
     * brackets, '>' and spaces); the JDK's sends them as they are, and the stand-in's server refuses them.
     */
    static synchronized void androidUrls() {
        // once a JVM: tests in another Robolectric sandbox have their own copy of this class
        if (androidUrls || System.getProperties().putIfAbsent("stand-in.android-urls", Boolean.TRUE) != null) {
            return;
        }
        androidUrls = true;
        final URL base;
        try {
            base = new URL("http://localhost/");
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                StringBuilder encoded = new StringBuilder();
                for (byte b : url.toExternalForm().getBytes(StandardCharsets.UTF_8)) {
                    int c = b & 0xff;
                    encoded.append(c > ' ' && c < 0x7f && "\"<>[\\]^`{|}".indexOf(c) < 0 ? String.valueOf((char) c) : String.format("%%%02X", c));
                }
                // a URL made with the base as context keeps the JDK's own http handler
                return new URL(base, encoded.toString()).openConnection();
            }
        });
    }

    /** Waits for the next activity the given one starts, and launches it. */
    public static Activity follow(Activity from, long timeoutMillis) {
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMillis);
        if (started[0] == null || started[0].getComponent() == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
            return Robolectric.buildActivity(type, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What a user does on the app's first start, before the first screen: skips the introduction, accepts the
     * terms of use, closes the notice about notifications and leaves the system's permission request unanswered.
     */
    public static void passFirstStart(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OnBoardingDialog) {
                fragment.getView().findViewById(R.id.skip).performClick();
                idleUntil(() -> false, 100);
            }
        }
        for (int button : new int[]{R.id.btn_accept, R.id.btn_ok}) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(button) != null) {
                dialog.findViewById(button).performClick();
                idleUntil(() -> false, 100);
            }
        }
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            shadowOf(activity).getNextStartedActivity();
        }
    }

    /** Runs the main looper (and lets background threads work) until the condition holds or time runs out. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /**
     * As idleUntil, but runs the main looper only while no background task works: some fetchers fill the very
     * list an adapter shows, which a layout pass must not see half done.
     */
    public static boolean idleBetweenTasks(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            long rest = Math.min(end, System.currentTimeMillis() + 2000);
            while (tasksWorking() && System.currentTimeMillis() < rest) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean() || System.currentTimeMillis() >= end) {
                return condition.getAsBoolean();
            }
        }
    }

    private static boolean tasksWorking() {
        try {
            java.lang.reflect.Field f = TTAsyncTask.class.getDeclaredField("sThreadPoolExecutor");
            f.setAccessible(true);
            ThreadPoolExecutor own = (ThreadPoolExecutor) f.get(null);
            return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0
                    || own != null && own.getActiveCount() > 0;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drags a row of a TouchListView onto another row: pressed at its left edge (a handle, if the row has one) until the drag starts. */
    public static void drag(TouchListView list, int from, int to) {
        long down = SystemClock.uptimeMillis();
        int[] ys = {center(list, from), center(list, to), center(list, to)};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(down, down + i * 50, actions[i], 10, ys[i], 0);
            list.dispatchTouchEvent(event);
            event.recycle();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        idleUntil(() -> false, 100);
    }

    private static int center(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return (row.getTop() + row.getBottom()) / 2;
    }

    /** The root views of the app's windows (activity, dialogs, popups), oldest first. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(instance));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /** The visible texts of each row of a list, as its adapter builds them when the user scrolls there. */
    public static List<List<String>> listRows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(visibleTexts(adapter.getView(i, null, list)));
        }
        return rows;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
