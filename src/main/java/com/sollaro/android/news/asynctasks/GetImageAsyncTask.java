/*
 * Downloads one image URL through HttpsDataServer in cache mode and decodes it to a Bitmap in the
 * background. On the UI thread, the task shows the bitmap in the given ImageView, if there is one,
 * and stores it in NewsImagesHashSingleton under its URL. With a null ImageView, it only fills
 * that cache.
 */
package com.sollaro.android.news.asynctasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.news.NewsImagesHashSingleton;
import com.sollaro.android.util.TTHandledException;

import java.io.IOException;
import java.io.InputStream;

public class GetImageAsyncTask extends TTAsyncTask<Void, Void, Void> {
	
	private ImageView mImageView;
	private String mImageUrl;
	Bitmap mBitmap = null;
	Context mContext;
	
	
	public GetImageAsyncTask(ImageView imageView, String imageUrl, Context context) {
		mImageView = imageView;
		mImageUrl = imageUrl;
		mContext = context;
	}
	

	
	@Override
	protected Void doInBackground(Void... params) {
		InputStream stream = null;
		try {
			
				stream = new HttpsDataServer(mContext).connectAndGetInputStream( mImageUrl, HttpsDataServer.REQUEST_TYPE__CACHE, "Image").getContent();
				mBitmap = BitmapFactory.decodeStream(stream);
				
		} catch (Exception e) {
			// On any failure the error is logged and mBitmap stays null; onPostExecute still runs
			// with that null bitmap.
			TTHandledException.action(getClass().getName() + " doInBackground", e);
		} finally {
			// The stream is closed whether decoding succeeded or not.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ignored) {
				}
			}
		} 
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if ( mImageView != null ) {
			mImageView.setImageBitmap(mBitmap);  
			mImageView.invalidate();
		}
		NewsImagesHashSingleton.getInstance().putBitmapToHashtable(mImageUrl, mBitmap);
	}

}
