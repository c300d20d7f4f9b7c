/*
 * Downloads the configuration document in a background task, writes it to the file named by the
 * given TTConfig, and then tells the requester it has finished. The task can first sleep, for 5
 * seconds in DEV builds and 10 seconds otherwise. It then builds the request URL from two string
 * resources and fetches through HttpsDataServer with the caller's cache policy. The stream is
 * copied to disk only when the answer came from the server or the cache. onPostExecute calls
 * configurationFetched even after a caught error, so the requester learns only that the task
 * ended, not that a file was written.
 */
package com.sollaro.android.configuration;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class BATGetConfigurationFromServer extends TTAsyncTask<Void, Void, Void> {

	private final Context context;
	private TTConfig ttConfig;
	private IConfigurationRequester conReq;
	/**
	 * When true, doInBackground sleeps before the request, with the length chosen by build type.
	 */
	private boolean doDelay;
	private String cachePolicy;
	private int DELAY_DEVELOPMENT = 5000;//  in milliseconds
	private int DELAY = 10000; //    in milliseconds


	public BATGetConfigurationFromServer(Context context, TTConfig ttConfig, IConfigurationRequester conReq, boolean doDelay, String cachePolicy) {
		this.context = context;
		this.ttConfig = ttConfig;
		this.conReq = conReq;
		this.doDelay = doDelay;
		this.cachePolicy = cachePolicy;
	}

	@Override
	protected Void doInBackground(Void... params) {

		try {

			if(doDelay) {
				// An interrupted sleep lands in the InterruptedException catch below, which skips
				// the download completely.
				Thread.sleep(SollaRoStartActivity.BUILD_TYPE == SollaRoStartActivity.BuildType.DEV ? DELAY_DEVELOPMENT : DELAY);
			}


			String currentConfigurationHolder = "0.0";

			String requestUrl = context.getResources().getString(R.string.tt_leading_server_url) + context.getResources().getString(R.string.tt_check_configuration_url);
			// Puts the current configuration holder value in place of the placeholder token in the
			// resource URL.
			requestUrl = requestUrl.replaceAll("__CURRENT_CONFIGURATION_HOLDER__", currentConfigurationHolder);

			HttpsDataServer dataServer = new HttpsDataServer(context);
			HttpResponse response = dataServer.connectAndGetInputStream(requestUrl, cachePolicy, "Configuration");

			InputStream iStream = response.getContent();
			int responseStatus = response.getStatus();

			// store the received configuration only for status 1 or 0
			if(ttConfig != null && (responseStatus == HttpResponse.FROM_SERVER || responseStatus == HttpResponse.FROM_CACHE)) {
				File mFile = new File(ttConfig.fullPathFileName);
				// The folder under the app's files directory is created first, so createNewFile
				// does not fail for a missing parent; this assumes fullPathFileName lies inside
				// that folder.
				File newDir = new File(context.getFilesDir(), ttConfig.folderName);
				newDir.mkdirs();
				mFile.createNewFile();
				Util.copyStream(iStream, new FileOutputStream(mFile));
			}

		} catch (InterruptedException ignore) {
		}
		catch (Exception e) {
			TTHandledException.action(getClass().getName() +
					" doInBackground.doTheJob ",e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void resultTag) {
		// Runs on the main thread after doInBackground returns, also after a logged exception or
		// an interrupted sleep.
		conReq.configurationFetched();
	}
}
