/*
 * Common base for share-target intents. setObjectToShare stores the caller's Intent and then, by
 * share type, stores a News or Symbol and calls the subclass's prepareNews or prepareDetails to
 * fill type and extras. Subclasses that attach images call prepareImageNews. It looks up the
 * cached bitmap, writes it to a file, adds a FileProvider URI, and starts a background task that
 * deletes the file 20 seconds later.
 */
package com.sollaro.android.socialsharing.socialnetworks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.model.News;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.news.NewsImagesHashSingleton;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.io.File;

/**
 * Abstract Class for Network Intent Object An abstract class  to have all the different Networks Intents with  a common skeleton
 */
public abstract class NetworkIntent
{
	public static final String breakingTheNewsNewsLink = "http://www.breakingthenews.net/news/details/";
	public static final String sollaroNewsLink = "http://www.sollaro.com/news/details/";
	/**
	 * Set only on the news path of setObjectToShare; the image helpers read it and throw if it is
	 * null.
	 */
	protected News newsToShare;
	protected Symbol detailsSymbolToShare;
	protected Intent mIntent;
	protected Bitmap newsImageBitmap = null;
	protected Activity mActivity;

	public NetworkIntent(Activity current_activity)
	{
		mActivity = current_activity;
	}

	//region ImplementNetworkInterface
	/**
	 * Assign values to Network Intent Object
	 */
	public void setObjectToShare(Intent intent, Object[] object_to_share, int share_type)
	{
		// Stored first because prepareNews and prepareDetails write straight into mIntent.
		mIntent = intent;

		// Type 0 is news and type 1 is symbol details; any other value stores the intent and adds
		// nothing.
		if (share_type == 0)
		{
			newsToShare = (News) object_to_share[0];

			boolean isNewsFromSollaro = ((News) object_to_share[0]).isSollaroSource();
			prepareNews(isNewsFromSollaro);
		}
		else if (share_type == 1)
		{
			detailsSymbolToShare = (Symbol) object_to_share[0];
			prepareDetails();
		}
	}

	public abstract void prepareNews(boolean isNewsFromSollaro);

	public abstract void prepareDetails();
	//endregion

	//region News_Images_Handling
	protected void getTheImageFromNewsImageHash()
	{

		// Tries the big CDN image first, then the small one, looking each up in the shared cache
		// by its full URL built from the resource template.
		String imageLink = mActivity.getString(R.string.tt_news_get_cdn_image_big);
		imageLink = imageLink.replace("__ID_HOLDER__", newsToShare.imageID);

		newsImageBitmap = NewsImagesHashSingleton.getInstance().getBitmap(imageLink);
		if (newsImageBitmap != null)
			return;
		else
		{
			// When neither size is cached, a 1x1 ALPHA_8 bitmap is used instead, so the file write
			// always gets a non-null bitmap.
			imageLink = mActivity.getString(R.string.tt_news_get_cdn_image_small);
			imageLink = imageLink.replace("__ID_HOLDER__", newsToShare.imageID);
			newsImageBitmap = NewsImagesHashSingleton.getInstance().getBitmap(imageLink);
			if (newsImageBitmap != null)
				return;
			else
				newsImageBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
		}

	}

	/**
	 * sets the news images Network Intents
	 */
	protected void prepareImageNews(Context activity)
	{
		getTheImageFromNewsImageHash();
		// The file name comes from the first 20 characters of the headline: a 50-character
		// headline uses characters 0 to 19, and a shorter one is used whole.
		File file = Util.writeToExternalStorage(newsImageBitmap, mActivity,
				Util.prepareAsFileName(newsToShare.headline.substring(0, Math.min(20, newsToShare.headline.length()))));
		if (file != null)
		{
			// The authority must match the FileProvider declared in the app manifest, or
			// getUriForFile throws.
			Uri uriForFile = FileProvider.getUriForFile(activity, "com.sollaro.android.fileprovider", file);
			mIntent.putExtra(Intent.EXTRA_STREAM, uriForFile);
			// setFlags replaces any flags already on the intent, leaving only read permission for
			// the receiving app.
			mIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}

		// Deletion starts as soon as the extras are set, which gives the receiving app 20 seconds
		// to read the file.
		deleteFile(file);
	}
	//endregion

	/**
	 * delete a temp image file from external storage after 20 seconds
	 */
	protected void deleteFile(File file)
	{
		BATDeleteFile batDeleteFile = new BATDeleteFile();
		batDeleteFile.execute(file);
	}

	class BATDeleteFile extends TTAsyncTask<File, Void, Void>
	{
		@Override
		protected Void doInBackground(File... files)
		{
			try
			{
				// 20000 ms is 20 seconds. Any exception in the wait or the delete is logged and
				// not rethrown.
				Thread.sleep(20000);
				File file = files[0];
				file.delete();
			}
			catch (Exception e)
			{
				TTHandledException.action(getClass().getName() + " in NetworkIntent", e);
			}

			return null;
		}
	}

}
