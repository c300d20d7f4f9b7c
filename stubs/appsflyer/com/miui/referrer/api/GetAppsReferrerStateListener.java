// Stand-in for the Xiaomi GetApps install-referrer API (com.miui.referrer, not served by any registry here), which
// the AppsFlyer SDK calls at init: a device without that app store, so the service is never available.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
