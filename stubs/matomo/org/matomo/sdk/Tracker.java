// Stand-in for the Matomo Android SDK (see Matomo.java): records each hit it is given, sends none.
package org.matomo.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * apiUrl and dispatchInterval go unused here, while the SDK's Tracker sends its queued hits to
 * apiUrl each dispatch interval.
 */
public class Tracker {
    private final String apiUrl;
    private final int siteId;
    private long dispatchInterval;
    private String userId;
    private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<>());

    Tracker(String apiUrl, int siteId) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public Tracker setDispatchInterval(long dispatchInterval) {
        this.dispatchInterval = dispatchInterval;
        return this;
    }

    public Tracker setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public void track(Map<String, String> hit) {
        hit.put("idsite", String.valueOf(siteId));
        if (userId != null) {
            hit.put("uid", userId);
        }
        hits.add(hit);
    }

    public List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
