package com.sollaro.android.socialsharing.socialnetworks;

import android.app.Activity;
import android.content.Intent;

public class GMailNetworkIntent extends NetworkIntent
{

	public GMailNetworkIntent(Activity parent_activity)
	{
		super(parent_activity);
	}

	//region ImplementNetworkInterface
	@Override
	public void prepareNews(boolean isNewsFromSollaro)
	{
		mIntent.setType("*/*");
		// Reads newsToShare, which setObjectToShare assigns before it calls prepareNews, and adds
		// the image stream to mIntent.
		prepareImageNews(mActivity);
		mIntent.putExtra(Intent.EXTRA_SUBJECT, newsToShare.headline);
		if (isNewsFromSollaro)
		{
			mIntent.putExtra(Intent.EXTRA_TEXT, newsToShare.headline + "\nSee more on " + breakingTheNewsNewsLink + newsToShare.id);
			return;
		}
		mIntent.putExtra(Intent.EXTRA_TEXT, newsToShare.headline + "\nSee more on " + sollaroNewsLink + newsToShare.id);
	}

	@Override
	public void prepareDetails()
	{
		mIntent.setType("*/*");
		// The subject puts the fixed prefix before the name, so the mail reads as SollaRo data
		// about that symbol.
		mIntent.putExtra(Intent.EXTRA_SUBJECT, "SollaRo Data - " + detailsSymbolToShare.getName());
		mIntent.putExtra(Intent.EXTRA_TEXT, detailsSymbolToShare.getName() + "\t  \nSee more on http://www.sollaro.com/details/" + detailsSymbolToShare.id);
	}
	//endregion
}
