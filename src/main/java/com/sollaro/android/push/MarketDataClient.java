/*
 * Streams market data over a Bayeux connection and hands each update to an Android Handler as a
 * Bundle. start() builds the thread pool, HTTP client and TTBayeuxClient the first time it runs,
 * and only restarts them on later calls. MessageObserver sees every meta message in both
 * directions. On the way out it adds a "sollaro" ext map to handshakes and subscribes. On the way
 * in it updates PushManagerService's static symbol state and GlobalSettings. DataListener passes
 * data messages to onMessageReceived, which turns them into Bundles. A shared monitor lets stop()
 * pause until meta traffic has been seen after it unsubscribes and after it stops the client.
 */
package com.sollaro.android.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.NetworkConnectionUtil;
import com.sollaro.android.util.TTLog;
import com.sollaro.android.util.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.Vector;

import org.cometd.Client;
import org.cometd.Extension;
import org.cometd.MessageListener;
import org.mortbay.jetty.client.Address;
import org.mortbay.jetty.client.HttpClient;
import org.mortbay.thread.QueuedThreadPool;

public class MarketDataClient {
    /**
     * Stays null until start() runs. isConnected reads its connected flag, and every subscribe and
     * unsubscribe call goes through it.
     */
    private TTBayeuxClient bayeuxClient;
    private HttpClient httpClient;
    private QueuedThreadPool threadPool;
    private Timer timer;
    /**
     * stop() waits on this object. Both sendMeta and rcvMeta call notifyAll on it after handling a
     * meta message.
     */
    private final Object monitor = new Object();
    private Handler pushMessageHandler;
    /**
     * Sent as SymbolFIDs in the ext map of each outgoing handshake. A change made through
     * setPushFidsList therefore takes effect at the next handshake.
     */
    private String FIDsList;
    private Object[] subscriptionArray;
    private final Context mActivity;

    /**
     * Compared with the "code" field of incoming data. A match resets the real-time data setting
     * in checkPushTerminatedRTData.
     */
    public static long CLIENT_WAS_REMOVED_FROM_SERVER = 111;

    static int uid = 0;
    String TAG = "MarketDataClient";
    /**
     * Each instance takes the next number of the static counter, starting at 0.
     */
    int id = uid++;

    /**
     * Serves two purposes. Its presence as a key in incoming data marks a snapshot, and the same
     * key then holds a boolean in the Bundle sent to the handler.
     */
    public static String SYMBOL_SNAPSHOT = "symbolSnapshot";
    public static String DATE_TIME = "dateTime";
    public static String DELAY = "delay";
    public static String CODE_KEY = "code";

    private final ConnectionSettings connSettings;

    /**
     * Does no network work. start() must be called before any subscription is sent.
     */
    public MarketDataClient(Context act, ConnectionSettings connSettings, Handler pushMessageHandler, String FIDsList) {
        super();
        this.connSettings = connSettings;
        setPushMessageHandler(pushMessageHandler);
        this.FIDsList = FIDsList;
        mActivity = act;
    }

    /**
     * Returns false before start(), because bayeuxClient is still null then.
     */
    public boolean isConnected() {
        if (bayeuxClient != null) {
            return bayeuxClient.connected;
        }
        return false;
    }

    /**
     * Can run again after a handshake advice from checkAdvice. The null checks keep the existing
     * pool, HTTP client and Bayeux client, so the later call only starts them again.
     */
    public void start() throws Exception {
        if (threadPool == null) {
            threadPool = new QueuedThreadPool();
            threadPool.setDaemon(true);
            threadPool.setName(getClass().getSimpleName());
            threadPool.setMaxStopTimeMs(1000);
        }

        threadPool.start();

        if (httpClient == null) {
            httpClient = new HttpClient();
            httpClient.setConnectorType(HttpClient.CONNECTOR_SOCKET);
            httpClient.setMaxConnectionsPerAddress(4);
            httpClient.setThreadPool(threadPool);
            httpClient.setUseDirectBuffers(true);
            httpClient.setRequestBufferSize(10000);
            // 6minutes
            httpClient.setTimeout(360000);

            // The proxy is set only when the proxy host is neither null nor empty. It is fixed at
            // the first start, because httpClient is built only once.
            if (connSettings.getProxyHost() != null && !"".equals(connSettings.getProxyHost())) {
                httpClient.setProxy(new Address(connSettings.getProxyHost(), connSettings.getProxyPort()));
            }
        }

        httpClient.start();
        // The timer is created together with bayeuxClient, so both exist only once start() has
        // run. forceStop cancels it.
        if (bayeuxClient == null) {
            timer = new Timer();
            bayeuxClient = new TTBayeuxClient(httpClient, new Address(connSettings.getHost(), connSettings.getPort()),
                    connSettings.getUri(), timer);
            // DataListener is added only here. Its receivedDisconnect flag therefore lasts for the
            // life of this client.
            bayeuxClient.addListener(new DataListener());
            bayeuxClient.setBackoffMaxRetries(20);
            bayeuxClient.setReconnectingTreshold(10);
            bayeuxClient.addExtension(new MessageObserver());
            bayeuxClient.setPreferStreaming(connSettings.isPreferStreaming());
        }

        bayeuxClient.start();
    }

    /**
     * Does nothing unless the client is connected. It asks PushManagerService to unsubscribe
     * everything, waits, stops the Bayeux client, waits again, and then shuts down HTTP and the
     * thread pool.
     */
    public synchronized void stop() throws Exception {
        if (isConnected()) {

            try {
                // The action is passed as the "type" extra, holding the ordinal of
                // UNSUBSCRIBE_ALL.
                Intent intent = new Intent(mActivity, PushManagerService.class);
                intent.putExtra("type", PushManagerService.PushActionType.UNSUBSCRIBE_ALL.ordinal());
                mActivity.startService(intent);
            } catch (Exception e) {
                TTLog.e("Exception", "MarketDataClient  stop 1 " + e.toString());
            }
            synchronized (monitor) {
                try {
                    // Blocks with no timeout until MessageObserver next calls notifyAll. That call
                    // follows any meta message sent or received, not only the reply to the
                    // unsubscribe.
                    monitor.wait();
                } catch (Exception e) {
                    TTLog.e("Exception", "MarketDataClient  stop 2 " + e.toString());
                }
            }

            bayeuxClient.stopClient();
            synchronized (monitor) {
                try {
                    // The second wait lasts until the meta traffic caused by stopClient notifies
                    // the monitor.
                    monitor.wait();
                } catch (Exception e) {
                    TTLog.e("Exception", "MarketDataClient  stop 3 " + e.toString());
                }
            }
            // Marks the client disconnected only after the wait, so isConnected stays true while
            // the disconnect exchange is still running.
            bayeuxClient.setDisconnected();
            httpClient.stop();
            threadPool.stop();
        }
    }

    /**
     * Drops the Bayeux session without waiting. The HTTP client and thread pool keep running.
     */
    public synchronized void disconnect() throws Exception {
        if (isConnected()) {
            bayeuxClient.disconnect();
            bayeuxClient.setDisconnected();
        }
    }

    /**
     * Copies the message fields into a Bundle. The two market depth fields become a serializable
     * Vector of maps. Every other non-null value is stored as its toString(), so a number such as
     * 12.5 arrives as "12.5". Null values are left out.
     */
    private synchronized void onMessageReceived(Client source, Map<String, Object> data) {

        Bundle messageBundle = new Bundle();

        for (Map.Entry<String, Object> entry : data.entrySet()) {
            if (entry.getKey().equals("marketDepthAsk") || entry.getKey().equals("marketDepthBid")) {

                // Depth data must arrive as Object[] whose elements are maps. Any other shape
                // throws out of this method.
                Object[] valueArray = (Object[]) entry.getValue();

                Vector depthVector = new Vector();

                String key = entry.getKey();

                for (Object valueObj : valueArray) {
                    depthVector.add((Map<String, Object>) valueObj);
                }
                messageBundle.putSerializable(key, depthVector);
            } else {
                if (entry.getValue() != null) {
                    messageBundle.putString(entry.getKey(), entry.getValue().toString());
                }
            }
        }

        boolean isSymbolSnapshot = isSnapshot(data);
        // Runs for every message, snapshot or not, and is called for its side effect.
        checkPushTerminatedRTData(data);

        // Written after the copy loop, so it replaces any "symbolSnapshot" string copied from the
        // data with a boolean.
        messageBundle.putBoolean(SYMBOL_SNAPSHOT, isSymbolSnapshot);

        if (isSymbolSnapshot) {
            //if the pushMessage is old, then this snapshot will not be send to the UI
            if (isOldSnapshot(data)) {
                return;
            }
        }

        // The Message's what field stays 0, so handlers can tell updates apart only by their
        // Bundle.
        Message message = new Message();
        message.setData(messageBundle);

        // When no handler is set, the update is dropped without notice.
        if (pushMessageHandler != null) {
            pushMessageHandler.sendMessage(message);
        }
    }


    /**
     * Only the presence of the key counts. A snapshot field holding false or null still returns
     * true.
     */
    private boolean isSnapshot(Map<String, Object> data) {

        for (Map.Entry<String, Object> entry : data.entrySet()) {
            if (entry.getKey().equals(SYMBOL_SNAPSHOT)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A snapshot counts as old only when it falls on a different local calendar day and is at
     * least 1 s plus (delay + 10) minutes behind now. If dateTime is missing or cannot be parsed,
     * or delay is not numeric, the exception is caught and the method returns false, so the
     * snapshot is shown.
     */
    private boolean isOldSnapshot(Map<String, Object> data) {
        boolean result = false;
        try {

            Date pushDateTime = Formaters.parseFullDateTimeString((String) data.get(DATE_TIME)); // pushDateTime
            Date currDateTime = new Date(); // currentDateTime

            boolean isPushInTheSameDay = (pushDateTime.getDate() == currDateTime.getDate() && pushDateTime.getMonth() == currDateTime.getMonth()
                    && pushDateTime.getYear() == currDateTime.getYear());

            long diff = currDateTime.getTime() - pushDateTime.getTime();

            int delay = 0;

            if (data.containsKey(DELAY)) {
                delay = Integer.parseInt((String) data.get(DELAY));
            }

            // Adds 10 minutes to the delay, which is given in minutes. A delay of "5" becomes 15.
            delay += 10;

            // With delay 5, the limit is 1000 + 15 × 60000 = 901000 ms. A push stamped 23:50 and
            // seen at 00:10 is 1200000 ms behind and on another day, so it is old. A push from
            // earlier the same day is never old, however far behind it is.
            if (!isPushInTheSameDay && !(diff < 1000L + (delay * 60000L))) {
                result = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The value of "code" must be a Long. An Integer or null throws, the exception is logged, and
     * the method returns false. Only the first matching entry matters, because the method returns
     * as soon as it finds one.
     */
    private boolean checkPushTerminatedRTData(Map<String, Object> data) {

        try {
            Iterator<Map.Entry<String, Object>> datumIterator = data.entrySet().iterator();

            while (datumIterator.hasNext()) {

                Map.Entry<String, Object> datumEntry = datumIterator.next();

                String key = datumEntry.getKey();

                Object value = datumEntry.getValue();

                if (key.equals(CODE_KEY) && ((Long) value) == CLIENT_WAS_REMOVED_FROM_SERVER) {
                    // Sets the real-time data setting to 0 with an empty string for the context
                    // this client was built with.
                    GlobalSettings.setRealTimeData(0, mActivity, "");
                    return true;
                }
            }
        } catch (Exception e) {
            TTLog.e("Exception", getClass().getSimpleName() + " isPushTerminatedRTData " + e.toString());
        }
        return false;
    }

    /**
     * Stores the array even when disconnected, but in that case sends nothing and returns false.
     * startBatch and endBatch make the subscribe requests go out together.
     */
    public synchronized boolean subscribe(Object[] subscriptions) {
        this.subscriptionArray = subscriptions;
        if (!isConnected()) {
            return false;
        }

        bayeuxClient.startBatch();
        bayeuxClient.subscribe(subscriptions);
        bayeuxClient.endBatch();
        return true;
    }

    /**
     * Returns false without sending when disconnected. sendMeta records each channel as
     * unsubscribe-requested once the request is sent.
     */
    public synchronized boolean unsubscribe(Object[] subscriptions) throws Exception {
        if (!isConnected()) {
            return false;
        }

        bayeuxClient.startBatch();
        bayeuxClient.unsubscribe(subscriptions);
        bayeuxClient.endBatch();
        return true;
    }

    /**
     * When disconnected it returns quietly, so the caller cannot tell whether anything was sent.
     */
    public synchronized void unsubscribeAll() {
        if (!isConnected()) {
            return;
        }

        bayeuxClient.startBatch();
        bayeuxClient.unsubscribeAll();
        bayeuxClient.endBatch();
    }

    /**
     * Skips the connected check and the waits that stop() uses, and also cancels the timer. It
     * must follow start(), because every field it uses is null before then.
     */
    public synchronized void forceStop() throws Exception {
        bayeuxClient.stopClient();
        bayeuxClient.setDisconnected();
        timer.cancel();
        httpClient.stop();
        threadPool.stop();
    }

    public void setPushMessageHandler(Handler pushMessageHandler) {
        this.pushMessageHandler = pushMessageHandler;
    }

    /**
     * Affects only handshakes sent after the call. Subscriptions that are already open keep their
     * FIDs.
     */
    public void setPushFidsList(String fidsList) {
        this.FIDsList = fidsList;
    }

    /**
     * "/sollaro/symbols/123" splits into ["", "sollaro", "symbols", "123"], giving "123". If
     * part 3 is not an integer, part 2 is used. Fewer than four parts throws
     * ArrayIndexOutOfBoundsException, which the callers catch.
     */
    private String getSymbolIdFromSubscriptionChannel(String subsrisptionChannel) {
        String[] channelParts = subsrisptionChannel.trim().split("/");
        String symbolIdCandidate = channelParts[3];
        if (!Util.isStringInteger(symbolIdCandidate)) {
            symbolIdCandidate = channelParts[2];
        }
        return symbolIdCandidate;
    }

    /**
     * When the advice map says reconnect is "handshake", the push token is fetched and stored
     * before start() runs. That way the handshake sent next carries the new token in sendMeta. A
     * missing "reconnect" key or a map of another type is caught and logged.
     */
    private void checkAdvice(org.cometd.Message message) {
        try {
            if (message.get("advice") == null) {
                return;
            }
            HashMap messageRcvData = (HashMap) message.get("advice");

            if (messageRcvData == null) {
                return;

            }

            if (messageRcvData.get("reconnect").equals("handshake"))
            {
                GlobalSettings.setPushAuthToken(GlobalSettings
                        .retrievePushAuthenticationToken(mActivity));
                start();

            }
        } catch (Exception e) {
            TTLog.e("Exception", "Exception MarketDataClient checkAdvice " + e.toString());
        }
    }

    /**
     * rcv and send pass data messages through unchanged. Only the meta hooks do any work.
     */
    private class MessageObserver implements Extension {
        // Only interested in receiving messages
        public org.cometd.Message rcv(Client from, org.cometd.Message message) {
            return message;
        }

        public org.cometd.Message rcvMeta(Client from, org.cometd.Message message) {
            try {
                // Checked on every incoming meta message. After stopPush is called, the message is
                // still handled below.
                if (GlobalSettings.pushKillRequested) {
                    NetworkConnectionUtil.stopPush(mActivity);
                }
                if (message.getChannel().equals("/meta/handshake")) {
                    // Only an explicit true marks the client connected. A failed or missing result
                    // leaves the flag as it was.
                    Boolean isHandshakeSuccessful = (Boolean) message.get("successful");

                    if (isHandshakeSuccessful != null) {
                        if (isHandshakeSuccessful) {
                            bayeuxClient.setConnected();
                        }
                    }

                } else if (message.getChannel().equals("/meta/connect")) {

                    Boolean isConnectSuccessful = (Boolean) message.get("successful");

                    // Runs on each successful /meta/connect reply, not only the first. If symbols
                    // are pending, it resubscribes them, sends an empty -2 message to the last
                    // handler and marks push as started.
                    if (isConnectSuccessful != null && isConnectSuccessful) {

                        if (PushManagerService.pushSymbols.size() > 0) {
                            PushManagerService.resubscribePushSymbols();
                            if (PushManagerService.lastUsedHandler != null) {
                                PushManagerService.lastUsedHandler.sendEmptyMessage(-2);
                            }
                            GlobalSettings.showPushIcon = true;
                            GlobalSettings.setPushStarted(true);
                        }
                    }

                } else if (message.getChannel().equals("/meta/subscribe")) {
                    // The "successful" result covers the whole reply and applies to each channel
                    // in it. Confirmed symbols are marked subscribed, and refused ones are
                    // removed.
                    Object[] subscription = (Object[]) message.get("subscription");

                    if (subscription != null) {
                        for (Object currSymbolObj : subscription) {
                            // A malformed channel throws to the outer catch. That skips the
                            // remaining channels, checkAdvice and this call's notifyAll.
                            String symbolId = getSymbolIdFromSubscriptionChannel((String) currSymbolObj);

                            Boolean isSuccess = (Boolean) message.get("successful");

                            if (isSuccess != null && isSuccess == true) {
                                PushManagerService.symbolSubscribed(symbolId);
                            } else {
                                PushManagerService.removeSymbol(symbolId);
                            }
                        }
                    }

                } else if (message.getChannel().equals("/meta/unsubscribe")) {

                    if (message.get("subscription") != null) {
                        Object[] subscription = (Object[]) message.get("subscription");

                        // A first element of "all" means an unsubscribe-all was confirmed. An
                        // empty array throws here and is caught below.
                        if (((String) subscription[0]).equals("all")) {
                            PushManagerService.unsubscribeAllSuccessful();
                        } else {
                            for (Object currSymbolObj : subscription) {
                                String symbolId = getSymbolIdFromSubscriptionChannel((String) currSymbolObj);

                                PushManagerService.symbolUnsubscribed(symbolId);
                            }
                        }
                    }

                } else if (message.getChannel().equals("/meta/disconnect")) {
                    Boolean disconnectionSuccessfully = (Boolean) message.get("successful");

                    if (disconnectionSuccessfully != null) {
                        if (disconnectionSuccessfully) {

                            // Only a successful disconnect clears the symbol table and resets the
                            // connection and push-started flags.
                            PushManagerService.clearSymbolsHash();

                            bayeuxClient.setDisconnected();
                            GlobalSettings.setPushStarted(false);
                        }
                    }
                }

                // Runs for every incoming meta message, after the handling for its channel.
                checkAdvice(message);

                synchronized (monitor) {
                    // Wakes stop(). This is inside the try, so a message that threw earlier in the
                    // block does not notify.
                    monitor.notifyAll();
                }
            } catch (Exception e) {
                TTLog.e("Exception", getClass().getName() + " rcvMeta  " + e.toString());
                TTLog.e("Exception", Util.throwableStackTraceToString(e));
                TTLog.e("Exception", " ----------------------  ");
            }
            return message;
        }

        public org.cometd.Message send(Client from, org.cometd.Message message) {
            return message;
        }

        /**
         * Changes outgoing meta messages before they are sent. The notifyAll at the end sits
         * outside the try, so it runs even when this handling fails.
         */
        public org.cometd.Message sendMeta(Client from, org.cometd.Message message) {
            try {
                if (message.getChannel().equals("/meta/handshake")) {
                    // Every handshake, including one sent after a handshake advice, first puts the
                    // client into its reconnecting state.
                    bayeuxClient.setReconnecting();

                    Map<String, Object> data = new HashMap<String, Object>();

                    Map<String, Object> extInfo = new HashMap<String, Object>();

                    extInfo.put(ISubscriptionFields.DATE_TIME_FORMAT, ISubscriptionFields.DATE_TIME_FORMAT_LONG);
                    extInfo.put(IHandshakeFields.SYMBOL_FIDS, FIDsList);
                    extInfo.put(IHandshakeFields.AUTH_TOKEN, GlobalSettings.getPushAuthToken());
                    // Sends the device's time zone ID. Together with the LongDateTime format, this
                    // sets how the server stamps its data.
                    extInfo.put(IHandshakeFields.TIME_ZONE, Calendar.getInstance().getTimeZone().getID());
                    extInfo.put("SymbolSnapshot", true);

                    data.put("sollaro", extInfo);

                    message.put("ext", data);

                } else if (message.getChannel().equals("/meta/connect")) {

                } else if (message.getChannel().equals("/meta/subscribe")) {

                    // This has no null check, so a subscribe without "subscription" throws and is
                    // logged.
                    Object[] subscription = (Object[]) message.get("subscription");

                    // Each put of "ext" replaces any map set earlier in this loop, so the last map
                    // written is the one sent. For a symbol that was just requested and also has
                    // changed FIDs, only the FIDs map goes out.
                    for (Object currSymbolObj : subscription) {
                        String symbolId = getSymbolIdFromSubscriptionChannel((String) currSymbolObj);

                        if (PushManagerService.symbolSubscriptionRequested(symbolId)) {
                            Map<String, Object> data = new HashMap<String, Object>();

                            //create a map with one extra field : push type
                            Map<String, Object> extInfo = new HashMap<String, Object>();
                            extInfo.put(ISubscriptionFields.PUSH_TYPE, ISubscriptionFields.PUSH_TYPE_BAR);

                            data.put("sollaro", extInfo);

                            //add the map to the message
                            message.put("ext", data);

                        }

                        if (PushManagerService.symbolsFidsChanged(symbolId)) {
                            // Marks the FID change as requested before the map is built, so the
                            // same change is not sent again on later subscribes.
                            PushManagerService.symbolsFidsChangeRequested(symbolId);

                            Map<String, Object> data = new HashMap<String, Object>();

                            //create a map with one extra field : FIDs
                            Map<String, Object> extInfo = new HashMap<String, Object>();
                            extInfo.put(ISubscriptionFields.FIDS, PushManagerService.getSymbolsFids(mActivity, symbolId));

                            data.put("sollaro", extInfo);

                            //add the map to the message
                            message.put("ext", data);
                        }
                    }
                } else if (message.getChannel().equals("/meta/unsubscribe")) {

                    if (message.get("subscription") != null) {
                        Object[] subscription = (Object[]) message.get("subscription");
                        for (Object currSymbolObj : subscription) {
                            String symbolId = getSymbolIdFromSubscriptionChannel((String) currSymbolObj);

                            // Records each symbol as unsubscribe-requested when the request
                            // leaves. rcvMeta confirms it later through symbolUnsubscribed.
                            PushManagerService.symbolUnsubscriptionRequested(symbolId);

                        }
                    }
                }
            } catch (Exception e) {
                TTLog.e("Exception", "MarketDataClient  sendMeta  " + e.toString());
            }

            synchronized (monitor) {
                monitor.notifyAll();
            }

            return message;
        }
    }

    private class DataListener implements MessageListener {
        /**
         * Once set, this flag stays set for the life of the listener. Later data then no longer
         * marks the client connected here.
         */
        private boolean receivedDisconnect = false;

        public void deliver(Client fromClient, Client toClient, org.cometd.Message message) {

            // Padding and heartbeat messages are dropped before any state changes.
            if (message.getChannel().equals("/service/padding")) {
                return;

            } else if (message.getChannel().equals("/service/heartbeat")) {
                return;
            }
            // A /meta/disconnect hides the push icon and stops there. A /service/disconnect sets
            // the flag but still falls through, so its data reaches the handler.
            if (message.getChannel().equals("/meta/disconnect")) {
                receivedDisconnect = true;
                GlobalSettings.showPushIcon = false;
                // Push was disconnected
                return;
            }

            if (message.getChannel().equals("/service/disconnect")) {

                receivedDisconnect = true;
                // Push was disconnected
            }

            // The first data that arrives while the client is not flagged connected, and before
            // any disconnect, marks the connection live. notify() needs the listener's own lock,
            // which is why it sits in a synchronized block.
            if (message.getData() != null && !(isConnected() || receivedDisconnect)) {
                bayeuxClient.setConnected();
                GlobalSettings.setPushStarted(true);
                synchronized (this) {
                    notify();

                }
            }

            Object data = message.getData();

            if (data != null) {
                // Data that is not a map, such as a list, is ignored.
                if (data instanceof Map<?, ?>) {
                    // retrieve the data
                    @SuppressWarnings("unchecked")
                    Map<String, Object> map = (Map<String, Object>) data;
                    onMessageReceived(fromClient, map);
                }
            }
        }
    }

}
