package com.sollaro.android.push;

import org.cometd.Message;
import org.mortbay.cometd.client.BayeuxClient;
import org.mortbay.jetty.client.Address;
import org.mortbay.jetty.client.HttpClient;

import java.util.Timer;

/**
 * The Jetty 6 Bayeux client with the connection state MarketDataClient keeps, and subscriptions of several
 * symbol channels at a time: the channels of one call travel in one message whose "subscription" is their array,
 * as MarketDataClient's extension and the server's replies read it.
 */
public class TTBayeuxClient extends BayeuxClient {

    public boolean connected;
    private boolean reconnecting;
    private int reconnectingTreshold;
    private boolean preferStreaming;

    public TTBayeuxClient(HttpClient httpClient, Address address, String uri, Timer timer) {
        super(httpClient, address, uri, timer);
    }

    public void setReconnectingTreshold(int reconnectingTreshold) {
        this.reconnectingTreshold = reconnectingTreshold;
    }

    public void setPreferStreaming(boolean preferStreaming) {
        this.preferStreaming = preferStreaming;
    }

    public void subscribe(Object[] channels) {
        subscribe(join(channels));
    }

    public void unsubscribe(Object[] channels) {
        unsubscribe(join(channels));
    }

    private static String join(Object[] channels) {
        StringBuilder joined = new StringBuilder();
        for (Object channel : channels) {
            joined.append(joined.length() > 0 ? "," : "").append(channel);
        }
        return joined.toString();
    }

    /**
     * Runs for each message as it is sent, before the extensions: the joined channels become the array again.
     */
    @Override
    protected void extendOut(Message message) {
        Object subscription = message.get("subscription");
        if (subscription instanceof String) {
            message.put("subscription", ((String) subscription).split(","));
        }
        super.extendOut(message);
    }

    public void unsubscribeAll() {
        unsubscribe("all");
    }

    public void stopClient() {
        try {
            stop();
        } catch (Exception e) {
            setDisconnected();
        }
    }

    public void setConnected() {
        connected = true;
        reconnecting = false;
    }

    public void setDisconnected() {
        connected = false;
        reconnecting = false;
    }

    public void setReconnecting() {
        connected = false;
        reconnecting = true;
    }
}
