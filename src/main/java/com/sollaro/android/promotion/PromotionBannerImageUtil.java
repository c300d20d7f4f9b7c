/*
 * Downloads one image on a background task and hands the decoded bitmap to a consumer when the
 * task completes. getImage creates a GetImageBAT and starts it with executeParallel. Its
 * doInBackground calls getBitmapFromURL, which opens a connection, sends a Cache-Control header
 * and decodes the response stream, returning null on any exception. onPostExecute then passes the
 * bitmap, possibly null, to the IImageConsumer.
 */
package com.sollaro.android.promotion;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.util.TTHandledException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PromotionBannerImageUtil {
	private Bitmap getBitmapFromURL(String imageURL) {
		HttpURLConnection connection = null;
		InputStream input = null;
		try {
			// http or https, as the configuration names the image; a failure is caught and yields null.
			connection = (HttpURLConnection) new URL(imageURL).openConnection();
			connection.setDoInput(true);
			connection.addRequestProperty("Cache-Control", HttpsDataServer.REQUEST_TYPE__CACHE);
			connection.connect();
			input = connection.getInputStream();
			return BitmapFactory.decodeStream(input);
		} catch (Exception e) {
			TTHandledException.action(getClass().getName() + " getBitmapFromURL ", e);
			return null;
		} finally {
			// Stream and connection are released in finally on both the success and failure paths.
			// A close failure is ignored because the result is already decoded or null.
			if (input != null) {
				try {
					input.close();
				} catch (IOException ignored) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public interface IImageConsumer {
		void onBannerFetched(Bitmap bitmap);
	}

	public void getImage(String url, IImageConsumer calledFrom) {
		new GetImageBAT(url, calledFrom)
				.executeParallel();
	}

	/**
	 * Each task carries one URL and one consumer. mBitmap is written in doInBackground and read in
	 * onPostExecute.
	 */
	class GetImageBAT extends TTAsyncTask<Void, Void, Void> {
		private IImageConsumer imageConsumer = null;
		private Bitmap mBitmap = null;
		private String url = null;

		GetImageBAT(String url, IImageConsumer calledFrom) {
			this.url = url;
			this.imageConsumer = calledFrom;
		}

		@Override
		public Void doInBackground(Void... params) {
			try {
				mBitmap = getBitmapFromURL(url);
			} catch (Exception e) {
				TTHandledException.action("ServerSideImagesUtil"
						+ "  doInBackground  ", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The consumer is called even when mBitmap is null, which is how the banner learns to
			// hide itself.
			imageConsumer.onBannerFetched(mBitmap);
		}
	}
}
