/*
 * Fills a Yahoo Mail share as plain text with a subject and a body that hold a headline or symbol
 * name plus a link. Unlike the Gmail share, it attaches no image, so the type stays text/plain.
 */
package com.sollaro.android.socialsharing.socialnetworks;

import android.app.Activity;
import android.content.Intent;

public class YahooMailNetworkIntent extends NetworkIntent
{

	public YahooMailNetworkIntent(Activity parent_activity)
	{
		super(parent_activity);
	}

	//region ImplementNetworkInterface
	public void prepareNews(boolean isNewsFromSollaro)
	{
		mIntent.setType("text/plain");
		// The headline appears both as the subject and as the first line of the body.
		mIntent.putExtra(Intent.EXTRA_SUBJECT, newsToShare.headline);
		if (isNewsFromSollaro)
		{
			mIntent.putExtra(Intent.EXTRA_TEXT, newsToShare.headline + "\nSee more on " + breakingTheNewsNewsLink + newsToShare.id);
			return;
		}
		mIntent.putExtra(Intent.EXTRA_TEXT, newsToShare.headline + "\nSee more on " + sollaroNewsLink + newsToShare.id);
	}

	public void prepareDetails()
	{
		mIntent.setType("text/plain");
		mIntent.putExtra(Intent.EXTRA_SUBJECT, "SollaRo Data - " + detailsSymbolToShare.getName());
		mIntent.putExtra(Intent.EXTRA_TEXT, detailsSymbolToShare.getName() + "\nSee more on http://www.sollaro.com/details/" + detailsSymbolToShare.id);
	}
	//endregion
}
