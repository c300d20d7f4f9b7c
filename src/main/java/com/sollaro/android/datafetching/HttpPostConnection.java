/*
 * Sends POST requests with a fixed set of identification headers and returns the HTTP response
 * code. Both postData overloads build the connection through createConnection, add headers with
 * setHeaderValues, and then connect; the byte overload also writes a body. The response code is
 * kept in a field that starts at -1 and is overwritten only on success. A failed call therefore
 * returns the code of this instance's previous successful call, or -1 if there was none.
 */
package com.sollaro.android.datafetching;

import android.content.Context;

import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTLog;
import com.sollaro.android.util.TTPreferenceManager;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpPostConnection {

	/**
	 * Set by createConnection; the postData methods use their own local reference to the same
	 * object.
	 */
	private HttpURLConnection connection;

	private int responseCode = -1;

	public synchronized int postData(Context mActivity, String urlString) {
		try {
			HttpURLConnection connection = createConnection(urlString);
			setHeaderValues(connection, mActivity);
			connection.connect();
			this.responseCode = connection.getResponseCode();
			
		} catch (Exception ex) {
			TTLog.e("Exception", getClass().getName() + " postData " + ex.toString());
		}

		return this.responseCode;
	}

	public synchronized int postData(Context mActivity, String urlString, byte[] bytesToPost, boolean isZippedContent) {
		try {
			HttpURLConnection connection = createConnection(urlString);
			setHeaderValues(connection, mActivity);
			if (isZippedContent) {
				connection.setRequestProperty("Content-Type", "application/zip");
			}
			// Content-Length must match the bytes written below; a null bytesToPost throws here,
			// and the exception is logged.
			connection.setRequestProperty("Content-Length", String.valueOf(bytesToPost.length));
			connection.connect();
			
			DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
			outputStream.write(bytesToPost);
			outputStream.flush();
			outputStream.close();
			responseCode = connection.getResponseCode();
			
		} catch (Exception ex) {
			TTLog.e("Exception", getClass().getName() + " postData " + ex.toString());
		}

		return this.responseCode;
	}

	private HttpURLConnection createConnection(String urlString) throws Exception {
		URL url = new URL(urlString);
		// Any URL containing "https" anywhere, not only in the scheme, takes the
		// HttpsURLConnection cast.
		if (urlString.contains("https")) {
			this.connection = (HttpsURLConnection)url.openConnection();
		} else {
			this.connection = (HttpURLConnection)url.openConnection();
		}
		this.connection.setDoOutput(true);
		this.connection.setDoInput(true);
		// Redirects are not followed, so a 3xx code is returned as the result.
		this.connection.setInstanceFollowRedirects(false);
		this.connection.setRequestMethod("POST");
		this.connection.setUseCaches(false);

		return this.connection;
	}

	private void setHeaderValues(HttpURLConnection connection, Context mActivity) {
		connection.setRequestProperty("Uid", TTPreferenceManager.getApplicationUID(mActivity));
		connection.setRequestProperty("DeviceUid", TTPreferenceManager.getDeviceUID(mActivity));
		connection.setRequestProperty("Lang", GlobalSettings.getCurrentLanguageSettingsString(mActivity));
		connection.setRequestProperty("TimeZone", "GMT");
		connection.setRequestProperty("User-Agent", GlobalSettings.getHttpUserAgent(mActivity));
		connection.setRequestProperty("userToken", GlobalSettings.getTokenToSet(mActivity));
		connection.setRequestProperty("ExpireToken", "true");
	}
}
