package com.sollaro.android.portfolio.importportfolio;

import android.content.Context;

import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.util.Util;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * <code>BackgroundPostPortfolioAsyncTask</code> is reponsible for posting
 * portfolio to server
 * <p>
 * Work of this class is to get the byte[] and send to server in background and
 * get the results
 * 
 * 
 */
public class BackgroundPostPortfolioAsyncTask extends TTAsyncTask<Void, Void, Integer> {
	
	/** Context for this Async Task */
	private final Context mContext;
	
	/** URL to post to */
	private final String mUrl;
	
	/** byte [] to send to server */
	private final byte[] mPayload;
	
	/** this string holds the response of post request after async task is done */
	private String postResultsString;

	/** <code>PortfolioFragment</code> Holding this Async Task */
	private final PortfolioFragment mFragment;

	/**
	 * The payload is sent unchanged. The fragment receives the server response only on success.
	 */
	public BackgroundPostPortfolioAsyncTask(Context context, String url, byte[] payload,
			PortfolioFragment portfolioFragment) {
		super();
		this.mContext = context;
		this.mUrl = url;
		this.mPayload = payload;
		this.mFragment = portfolioFragment;

	}

	
	@Override
	protected Integer doInBackground(Void... args) {
		try {
			URL url_ = new URL(mUrl);
			// The cast requires an https URL. Any other scheme throws ClassCastException, which is
			// caught below and yields -1.
			HttpsURLConnection conn = (HttpsURLConnection) url_.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// Redirects are not followed, so only the response of this URL itself is read.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			// set headers
			conn.setRequestProperty("UserToken", GlobalSettings.getTokenToSet(mContext));
			conn.setRequestProperty("Content-Type", "application/zip");
			conn.setRequestProperty("User-Agent", GlobalSettings.getHttpUserAgent(mContext));
			conn.setRequestProperty("DeviceUid", TTPreferenceManager.getDeviceUID(mContext));
			conn.setRequestProperty("Lang", GlobalSettings.getCurrentLanguageSettingsString(mContext));
			conn.setRequestProperty("TimeZone", "GMT");

			try {
				DataOutputStream wr = new DataOutputStream(conn.getOutputStream());

				try {
					wr.write(mPayload);
					wr.flush();
				} finally {
					wr.close();
				}

				// An HTTP error status makes getInputStream throw, so it is logged and -1 is returned.
				InputStream input = conn.getInputStream();
				postResultsString = Util.convertStreamToString(input);

				return 0;
			} finally {
				conn.disconnect();
			}

		} catch (Exception e) {
			TTHandledException.action(getClass().getName() + " doInBackground", e);
		}

		return -1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		
		// A failure (-1) is only logged and the fragment is not told.
		if(result == 0){
			mFragment.showPostPortfolioResults(postResultsString);
		}
	}


}
