package com.sollaro.android.push;

import org.mortbay.cometd.client.BayeuxClient;
import org.mortbay.jetty.client.Address;
import org.mortbay.jetty.client.HttpClient;

import java.util.Timer;

/**
 * The Jetty 6 Bayeux client with the connection state MarketDataClient keeps, and subscriptions of several
 * symbol channels at a time.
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
        for (Object channel : channels) {
            subscribe(String.valueOf(channel));
        }
    }

    public void unsubscribe(Object[] channels) {
        for (Object channel : channels) {
            unsubscribe(String.valueOf(channel));
        }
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
