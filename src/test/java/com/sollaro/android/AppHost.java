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
import android.provider.Settings;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.stubs.backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for tests and the start command: starts the stand-in backend, launches the app from
 * SollaRoStartActivity, follows the activities it starts and runs the main looper while background tasks work.
 */
public class AppHost {

    private static BackendServer backend;

    public static synchronized BackendServer backend() throws Exception {
        if (backend == null) {
            backend = BackendServer.start(BackendServer.configuredPort());
        }
        return backend;
    }

    public static synchronized void stopBackend() {
        if (backend != null) {
            backend.stop();
            backend = null;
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
     * reuses the classes) are dropped, so they are built again from this test's application.
     */
    public static void freshProcess() {
        TTConfig.clearInstance();
        setStatic(TTPreferenceManager.class, "sInstance");
        setStatic(TTPreferenceManager.class, "preferences");
        setStatic(GlobalSettings.class, "currentUser");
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
        if (androidUrls) {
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
