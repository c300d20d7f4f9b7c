/*
 * Fills a LinkedIn share as plain text with no image. A fixed header line and subject wrap the
 * news headline and link, and symbol details get their own fixed layout.
 */
package com.sollaro.android.socialsharing.socialnetworks;

import android.app.Activity;
import android.content.Intent;

public class LinkedInNetworkIntent extends NetworkIntent
{

	public LinkedInNetworkIntent(Activity parent_activity)
	{
		super(parent_activity);
	}

	public void prepareNews(boolean isNewsFromSollaro)
	{
		mIntent.setType("text/plain");
		// The subject is the same fixed text for every news item, whatever the headline.
		mIntent.putExtra(Intent.EXTRA_SUBJECT, "baha breaking news");
		if (isNewsFromSollaro)
		{
			// The body is the header line, then the headline, then the link on its own line.
			mIntent.putExtra(Intent.EXTRA_TEXT, "baha breaking news \n" +newsToShare.headline + "\nSee more on baha breaking news " + breakingTheNewsNewsLink + newsToShare.id);
			return;
		}
		mIntent.putExtra(Intent.EXTRA_TEXT, "baha breaking news \n" +newsToShare.headline + "\nSee more on baha breaking news " + sollaroNewsLink + newsToShare.id);
	}

	public void prepareDetails()
	{
		mIntent.setType("text/plain");
		mIntent.putExtra(Intent.EXTRA_SUBJECT, "SollaRo");
		// Name and link are separated by newlines under a fixed "SollaRo Data" line.
		mIntent.putExtra(Intent.EXTRA_TEXT, "SollaRo Data\n" + detailsSymbolToShare.getName() + "\nhttp://www.sollaro.com/details/" + detailsSymbolToShare.id);

	}
}
