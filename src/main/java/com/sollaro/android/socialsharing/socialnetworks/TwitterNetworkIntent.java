/*
 * Fills a Twitter share with a headline or symbol name plus a link. News also attaches the cached
 * news image through prepareImageNews, and the wildcard type allows that stream.
 */
package com.sollaro.android.socialsharing.socialnetworks;

import android.app.Activity;
import android.content.Intent;

public class TwitterNetworkIntent extends NetworkIntent
{

	public TwitterNetworkIntent(Activity parent_activity)
	{
		super(parent_activity);
	}

	//region ImplementNetworkInterface
	public void prepareNews(boolean isNewsFromSollaro)
	{

		mIntent.setType("*/*");
		// Needs newsToShare already set; it adds the image stream and read-permission flag to
		// mIntent.
		prepareImageNews(mActivity);
		if (isNewsFromSollaro)
		{
			mIntent.putExtra(Intent.EXTRA_TEXT, newsToShare.headline + "\nSee more on " + breakingTheNewsNewsLink + newsToShare.id);
			return;
		}
		mIntent.putExtra(Intent.EXTRA_TEXT, newsToShare.headline + "\nSee more on " + sollaroNewsLink + newsToShare.id);
	}

	public void prepareDetails()
	{
		mIntent.setType("*/*");
		// Details get no image, unlike news, but keep the same wildcard type.
		mIntent.putExtra(Intent.EXTRA_TEXT, detailsSymbolToShare.getName() + "\t  \nSee more on http://www.sollaro.com/details/" + detailsSymbolToShare.id);
	}
	//endregion
}
