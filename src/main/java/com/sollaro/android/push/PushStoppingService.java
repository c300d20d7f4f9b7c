/*
 * Stops the push connection on the service's worker thread while holding
 * GlobalSettings.pushSemaphore. Setting isStopping first makes the PushManagerService retry loop
 * give up and its empty synchronized block wait until this teardown releases the lock. The flag is
 * cleared again whether stopping succeeds or throws, and PushManagerService itself is stopped
 * last.
 */
package com.sollaro.android.push;

import android.app.IntentService;
import android.content.Intent;

import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTLog;

public class PushStoppingService extends IntentService
{
    private static PushStoppingService currentPSS;
    public static boolean isStopping = false;

    public PushStoppingService()
    {
        super("PushStoppingService");
        // Each new instance calls stopSelf() on the previous one, so currentPSS always holds the
        // latest.
        if (currentPSS != null) {
            currentPSS.stopSelf();
        }
        currentPSS = this;
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        isStopping = true;

        synchronized (GlobalSettings.pushSemaphore)
        {
            try
            {
                PushManagerService.stop();
                GlobalSettings.showPushIcon = false;
                // notify() is legal here only because this block holds the monitor of
                // pushSemaphore.
                GlobalSettings.pushSemaphore.notify();
                isStopping = false;
                stopService(new Intent(this, PushManagerService.class));
            }
            catch (Exception e)
            {
                TTLog.e("Exception", getClass().getName() +
                        " onHandleIntent " + e.toString());
                isStopping = false;
            }
        }
    }
}
