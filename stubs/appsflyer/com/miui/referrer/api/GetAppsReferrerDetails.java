// Stand-in for the Xiaomi GetApps install-referrer API (see GetAppsReferrerStateListener): never handed out.
package com.miui.referrer.api;

public class GetAppsReferrerDetails {
    public String getInstallReferrer() {
        return "";
    }

    public String getInstallVersion() {
        return "";
    }

    public long getInstallBeginTimestampSeconds() {
        return 0;
    }

    public long getInstallBeginTimestampServerSeconds() {
        return 0;
    }

    public long getReferrerClickTimestampSeconds() {
        return 0;
    }

    public long getReferrerClickTimestampServerSeconds() {
        return 0;
    }
}
