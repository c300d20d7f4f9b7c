/*
 * Opens URL connections that may be answered from the HTTP response cache, and returns the
 * response body stream, or null on any failure. The constructor calls Once.initHttpResponseCache
 * when no default ResponseCache is set.
 */
package com.sollaro.android.datafetching;

import android.content.Context;

import com.sollaro.android.util.Once;
import com.sollaro.android.util.TTHandledException;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ResponseCache;
import java.net.URL;

public class HttpDataServer {

	private final Context mActivity;

	public HttpDataServer(Context activity) {
		this.mActivity = activity;
		if (ResponseCache.getDefault() == null) {
			Once.initHttpResponseCache(activity);
		}
	}
	
	public synchronized InputStream connectAndGetInputStream(String urlString) {		
		return this.connectAndGetInputStream(urlString, HttpsDataServer.REQUEST_TYPE__CACHE);
	}

	public synchronized InputStream connectAndGetInputStream(String urlString, String requestType) {
		try {
			URL url = new URL(urlString);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			
			// requestType is sent unchanged as the Cache-Control request header.
			connection.addRequestProperty("Cache-Control", requestType);
			connection.setUseCaches(true);

			// Connecting and reading each give up after 10 seconds; that exception, like any
			// other, is reported and the method returns null.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.connect();
			return (InputStream) connection.getContent();
		} catch (Exception e) { 
			TTHandledException.action(getClass().getName()+" connectAndGetInputStream", e);
			return null;
		}
	}
}
