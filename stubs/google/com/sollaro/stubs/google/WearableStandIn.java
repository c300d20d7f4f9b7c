// Stand-in for the Wear OS data layer of Google Play services (com.google.android.gms.wearable), which cannot run
// here: a Robolectric shadow of Wearable hands the app a node client and a data client that talk to this phone's
// paired watch held below instead of Google Play services. The app's code runs unchanged against the real SDK
// classes (PutDataMapRequest, DataMap, Task); the watch keeps the data items the app puts, by path. No watch is
// paired until a test pairs one. Set up in src/test/resources/robolectric.properties (shadows, and
// instrumentedPackages naming the Wearable class only).
package com.sollaro.stubs.google;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeClient;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(value = Wearable.class, isInAndroidSdk = false)
public class WearableStandIn {

    private static final List<Node> nodes = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, DataMap> items = new ConcurrentHashMap<>();

    /** Pairs a watch with the phone: from now on the app finds it connected. */
    public static void pairWatch(String displayName) {
        nodes.add(new WatchNode(displayName));
    }

    /** No watch paired and no data items kept, as on a new phone. */
    public static void reset() {
        nodes.clear();
        items.clear();
    }

    /** The data item the watch holds under a path (e.g. "/stockmarkets/auth"), or null. */
    public static DataMap item(String path) {
        return items.get(path);
    }

    @Implementation
    protected static NodeClient getNodeClient(Context context) {
        return new PhoneNodeClient(context);
    }

    @Implementation
    protected static DataClient getDataClient(Context context) {
        return new PhoneDataClient(context);
    }

    private static final class WatchNode implements Node {
        private final String name;

        WatchNode(String name) {
            this.name = name;
        }

        @Override
        public String getDisplayName() {
            return name;
        }

        @Override
        public String getId() {
            return Integer.toHexString(name.hashCode());
        }

        @Override
        public boolean isNearby() {
            return true;
        }
    }

    private static <T> Task<T> unsupported() {
        return Tasks.forException(new UnsupportedOperationException("not used by the app"));
    }

    private static final class PhoneNodeClient extends NodeClient {
        PhoneNodeClient(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override
        public Task<List<Node>> getConnectedNodes() {
            synchronized (nodes) {
                return Tasks.forResult(new ArrayList<>(nodes));
            }
        }

        @Override
        public Task<String> getCompanionPackageForNode(String nodeId) {
            return unsupported();
        }

        @Override
        public Task<Node> getLocalNode() {
            return unsupported();
        }

        @Override
        public Task<String> getNodeId(String path) {
            return unsupported();
        }
    }

    private static final class PhoneDataClient extends DataClient {
        PhoneDataClient(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        /** The data layer syncs the item to the paired watches; with none it stays on the phone. */
        @Override
        public Task<DataItem> putDataItem(PutDataRequest request) {
            DataMap map = DataMap.fromByteArray(request.getData());
            if (!nodes.isEmpty()) {
                items.put(request.getUri().getPath(), map);
            }
            return Tasks.forResult(new Item(request.getUri(), request.getData()));
        }

        @Override
        public Task<Void> addListener(OnDataChangedListener listener) {
            return unsupported();
        }

        @Override
        public Task<Void> addListener(OnDataChangedListener listener, Uri uri, int filterType) {
            return unsupported();
        }

        @Override
        public Task<Integer> deleteDataItems(Uri uri) {
            return unsupported();
        }

        @Override
        public Task<Integer> deleteDataItems(Uri uri, int filterType) {
            return unsupported();
        }

        @Override
        public Task<DataItem> getDataItem(Uri uri) {
            return unsupported();
        }

        @Override
        public Task<DataItemBuffer> getDataItems() {
            return unsupported();
        }

        @Override
        public Task<DataItemBuffer> getDataItems(Uri uri) {
            return unsupported();
        }

        @Override
        public Task<DataItemBuffer> getDataItems(Uri uri, int filterType) {
            return unsupported();
        }

        @Override
        public Task<GetFdForAssetResponse> getFdForAsset(Asset asset) {
            return unsupported();
        }

        @Override
        public Task<GetFdForAssetResponse> getFdForAsset(DataItemAsset asset) {
            return unsupported();
        }

        @Override
        public Task<Boolean> removeListener(OnDataChangedListener listener) {
            return unsupported();
        }
    }

    private static final class Item implements DataItem {
        private final Uri uri;
        private byte[] data;

        Item(Uri uri, byte[] data) {
            this.uri = uri;
            this.data = data;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public DataItem setData(byte[] data) {
            this.data = data;
            return this;
        }

        @Override
        public Map<String, DataItemAsset> getAssets() {
            return Collections.emptyMap();
        }

        @Override
        public DataItem freeze() {
            return this;
        }

        @Override
        public boolean isDataValid() {
            return true;
        }
    }
}
