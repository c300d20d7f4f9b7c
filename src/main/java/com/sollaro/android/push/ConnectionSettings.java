package com.sollaro.android.push;

/**
 * Where the push server is (host, port, Bayeux path), an optional proxy and whether streaming is preferred.
 */
public class ConnectionSettings {
    private final String host;
    private final int port;
    private final String uri;
    private String proxyHost;
    private int proxyPort;
    private boolean preferStreaming;

    public ConnectionSettings(String host, int port, String uri) {
        this.host = host;
        this.port = port;
        this.uri = uri;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUri() {
        return uri;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public boolean isPreferStreaming() {
        return preferStreaming;
    }
}
