/*
 * Builds Facebook share text holding only a link: a news link ending in the news ID, or the symbol
 * details link.
 */
package com.sollaro.android.socialsharing.socialnetworks;

import android.app.Activity;
import android.content.Intent;

public class FacebookNetworkIntent extends NetworkIntent
{

	public FacebookNetworkIntent(Activity parent_activity)
	{
		super(parent_activity);
	}

	//region ImplementNetworkInterface
	public void prepareNews(boolean isNewsFromSollaro)
	{
		mIntent.setType("text/plain");
		// With no news set, the link is sent without an ID instead of throwing.
		String newsIdentification = (newsToShare != null) ? newsToShare.id : "";
		if (isNewsFromSollaro)
		{
			mIntent.putExtra(Intent.EXTRA_TEXT, breakingTheNewsNewsLink + newsIdentification);
			return;
		}
		mIntent.putExtra(Intent.EXTRA_TEXT, sollaroNewsLink + newsIdentification);
	}

	public void prepareDetails()
	{
		mIntent.putExtra(Intent.EXTRA_TEXT, "http://www.sollaro.com/details/" + detailsSymbolToShare.id);
	}
	//endregion
}
