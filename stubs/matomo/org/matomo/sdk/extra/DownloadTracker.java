// Stand-in for the Matomo Android SDK (see ../Matomo.java).
package org.matomo.sdk.extra;

import org.matomo.sdk.Tracker;

public class DownloadTracker {
    private final Tracker tracker;
    private String version;

    public DownloadTracker(Tracker tracker) {
        this.tracker = tracker;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
