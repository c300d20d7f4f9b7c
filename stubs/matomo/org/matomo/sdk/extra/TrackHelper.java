// Stand-in for the Matomo Android SDK (see ../Matomo.java): builds a hit as a map of fields and hands it to the
// tracker given to with().
package org.matomo.sdk.extra;

import org.matomo.sdk.Tracker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hits here are plain maps of fields that with() hands to Tracker.track, whereas the SDK's
 * builders fill a TrackMe object and with() passes that to the tracker.
 */
public class TrackHelper {
    private final Map<String, String> fields = new LinkedHashMap<>();

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public TrackHelper dimension(int id, String value) {
        fields.put("dimension" + id, value);
        return this;
    }

    public Hit screen(String path) {
        return new Hit(fields).set("action_name", path);
    }

    public Hit search(String keyword) {
        return new Hit(fields).set("search", keyword);
    }

    public Hit event(String category, String action) {
        return new Hit(fields).set("e_c", category).set("e_a", action);
    }

    public Hit impression(String contentName) {
        return new Hit(fields).set("c_n", contentName);
    }

    public Hit interaction(String contentName, String interaction) {
        return new Hit(fields).set("c_n", contentName).set("c_i", interaction);
    }

    public Hit download(DownloadTracker downloadTracker) {
        return new Hit(fields).set("download", downloadTracker.getVersion());
    }

    public static class Hit {
        private final Map<String, String> fields;

        Hit(Map<String, String> fields) {
            this.fields = new LinkedHashMap<>(fields);
        }

        Hit set(String key, String value) {
            fields.put(key, value);
            return this;
        }

        public Hit category(String category) {
            return set("search_cat", category);
        }

        public Hit count(Integer count) {
            return set("search_count", String.valueOf(count));
        }

        public Hit name(String name) {
            return set("e_n", name);
        }

        public Hit piece(String piece) {
            return set("c_p", piece);
        }

        public Hit target(String target) {
            return set("c_t", target);
        }

        public void with(Tracker tracker) {
            tracker.track(fields);
        }
    }
}
