/*
 * Plain value holder that pairs a connected flag with a ConnectivityManager TYPE_* code;
 * NetworkConnectionLiveData posts instances of it, and toString gives a short readable form.
 */
package com.sollaro.android.connection;

/**
 * This class is just a modal that contains the network
 * connection status and network connection type
 */

public class NetworkConnectionInfo {

    private boolean isConnected;
    private int connectionType;

    /**
     * Starts as not connected with type 0 until the setters are called.
     */
    public NetworkConnectionInfo() {}

    public NetworkConnectionInfo(boolean isConnected, int connectionType) {
        this.isConnected = isConnected;
        this.connectionType = connectionType;
    }

    public String toString() {
        return "connected: " + isConnected + ", type: " + connectionType;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }
}
