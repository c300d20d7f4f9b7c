/*
 * Application object that sets up process-wide state for the app. attachBaseContext runs first: it
 * records the device language, wraps the base context in the stored locale and applies a news
 * patch. onCreate then stores the instance for getInstance. It also registers a process-lifecycle
 * observer that rebinds the push service each time the app stops; the connection then tells the
 * service to disconnect. getMatomoTracker lazily builds one shared analytics tracker, tagged with
 * a user id and app version.
 */
package com.sollaro.android;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.IBinder;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.sollaro.android.model.User;
import com.sollaro.android.push.PushManagerService;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.MultilingualNewsUtils;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;

import org.matomo.sdk.Matomo;
import org.matomo.sdk.Tracker;
import org.matomo.sdk.TrackerBuilder;
import org.matomo.sdk.extra.DownloadTracker;
import org.matomo.sdk.extra.TrackHelper;

/**
 * Application has counterpart object - Init application
 */
public class SollaroGlobal extends Application {

    private boolean mBound;

    /**
     * When the bound binder is the push service's binder, its service gets a DISCONNECT action
     * with a null payload. Any other binder leaves mBound false, so the next onStop skips
     * unbinding.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (service instanceof PushManagerService.PushManagerServiceBinder) {
                PushManagerService pns = ((PushManagerService.PushManagerServiceBinder) service).getService();
                pns.handle(PushManagerService.PushActionType.DISCONNECT, null);
                mBound = true;
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {}
    };



    public SollaroGlobal() {

    }

    private Tracker mMatomoTracker;
    private final String ttMatomoServer = "https://analytics.example/matomo.php";
    private final int androidSiteId = 16;
    private final int dispatchInterval = 60 * 1000;

    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static SollaroGlobal singleton;

    public static SollaroGlobal getInstance() {
        return singleton;
    }


    public String getAppString(int id) {
        return getString(id);
    }

    /**
     * Within this class it is only ever set to true, in onLowMemory.
     */
    public boolean restart;

    @Override
    public void onCreate() {
        super.onCreate();
        singleton = this;

        // onStop on the process lifecycle fires when the app as a whole goes to the background,
        // not for each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStop(LifecycleOwner owner) {

                // Dropping the earlier binding first keeps at most one binding on mConnection. The
                // fresh bind makes onServiceConnected run again, so each background transition
                // sends one more DISCONNECT. BIND_AUTO_CREATE starts the service if it is not
                // running.
                if(mBound) {
                    unbindService(mConnection);
                    mBound = false;
                }

                bindService(new Intent(SollaroGlobal.this, PushManagerService.class), mConnection, Context.BIND_AUTO_CREATE);
            }
        });
    }


    /**
     * The order matters. The device default language is saved before updateLocale switches the
     * locale, so the saved value is the device's own. The patch gets the localized context, and
     * super receives the wrapped context so the app's resources use the chosen locale.
     */
    @Override
    protected void attachBaseContext(Context base) {

        //need to store default device language into preferences
        GlobalSettings.saveDeviceDefaultLanguage(base);

        //change locale text
        Context context = GlobalSettings.updateLocale(base, GlobalSettings.getCurrentLocaleSettings(base));

        //apply the one-time multilingual news patch
        MultilingualNewsUtils.getInstance(context).oncePatchVer61(context);

        super.attachBaseContext(context);
    }



    // get one synchronized Tracker instance
    synchronized public Tracker getMatomoTracker() {

        // The synchronized method lets concurrent first calls build only one tracker. The dispatch
        // interval 60 * 1000 is 60000 ms, one minute.
        if (null == mMatomoTracker) {
            mMatomoTracker = TrackerBuilder.createDefault(ttMatomoServer, androidSiteId).build(Matomo.getInstance(this));
            mMatomoTracker.setDispatchInterval(dispatchInterval);

            // The user id is the logged-in user's email, or else the device UID. Any exception is
            // only logged, and the tracker is still returned without a user id.
            try {
                User u = GlobalSettings.getCurrentUser();
                if (u != null) {
                    mMatomoTracker.setUserId(u.email);
                } else {
                    mMatomoTracker.setUserId(TTPreferenceManager.readDeviceUID(getApplicationContext()));
                }
            } catch (Exception e) {
                TTHandledException.action(this.getClass().getName() + " userInitializing ", e);
            }

            DownloadTracker matomoDownloadTracker = new DownloadTracker(mMatomoTracker);

            // Adding version of application (versionName and versionCode values)
            try {
                // The version is versionName, a dot, then versionCode; name 7.17.1 and code 1366
                // give "7.17.1.1366". On NameNotFoundException no version is set and tracking
                // continues.
                matomoDownloadTracker.setVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "." + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // This runs only when the tracker is first built, so the download event is tracked at
            // most once per process.
            TrackHelper.track().download(matomoDownloadTracker).with(mMatomoTracker);
        }
        return mMatomoTracker;
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        restart = true;
    }

    /**
     * This method is for use in emulated process environments. It will never be called
     * on a production Android device, where processes are removed by simply killing them;
     * no user code (including this callback) is executed when doing so.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The locale setting is re-read and applied to the application context after each
        // configuration change. The same setting is then stored again with the flag true.
        GlobalSettings.updateLocale(getApplicationContext(), GlobalSettings.getCurrentLocaleSettings(getApplicationContext()));
        GlobalSettings.setCurrentLocaleSettings(getApplicationContext(), GlobalSettings.getCurrentLocaleSettings(getApplicationContext()), true);
    }
}
