/*
 * Downloads a Yahoo portfolio page over HTTPS off the UI thread and hands the page text to
 * PortfolioFragment. doInBackground fetches mUrl. When mCallDescription is 0, it cuts a user ID
 * out of that page and fetches a second page whose URL comes from a string resource, replacing the
 * first result. onPostExecute sends dataResultString to one of two fragment callbacks for call
 * descriptions 0 and 1; any other value delivers nothing. The Integer result (0 success, -1
 * offline or failure) is not read there, so the fragment sees a failure as an empty string.
 */
package com.sollaro.android.portfolio.importportfolio.yahoo;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.util.NetworkConnectionUtil;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

public class BackgroundYahooPortfolioImportAsyncTask extends TTAsyncTask<Void, Void, Integer>
{
	//region Declarations
	private final String mUrl;
	private final PortfolioFragment mFragment;
	/**
	 * Chooses both the fetch path in doInBackground and the callback in onPostExecute: 0 for the
	 * manage page, 1 for a single portfolio page.
	 */
	private final int mCallDescription;

	private final String mCurrentID;
	private final String mFileExtension;

	/**
	 * Starts as "" so an offline run, which returns before any fetch, still delivers an empty
	 * string.
	 */
	private String dataResultString = "";
	private String msg = "";
	private final Context context;

	//endregion Declarations

	public BackgroundYahooPortfolioImportAsyncTask(Context context, String url, int callDescription, PortfolioFragment portfolioFragment)
	{
		// The ID and extension are only forwarded by the call-description-1 callback, so this form
		// suits call description 0.
		this(context, url, callDescription, "", "", portfolioFragment);
	}

	public BackgroundYahooPortfolioImportAsyncTask(Context context, String url, int callDescription,
												   String currentID, String fileExtension, PortfolioFragment portfolioFragment)
	{
		this.context = context;

		mUrl = url;
		mCallDescription = callDescription;
		mFragment = portfolioFragment;

		mCurrentID = currentID;
		mFileExtension = fileExtension;
	}


	@Override
	protected Integer doInBackground(Void... params)
	{
		if (NetworkConnectionUtil.isOnline(context) == false)
			return -1;

		try
		{
			String urlString = mUrl;

			dataResultString = Util.getStringFromStream(new HttpsDataServer(context)
					.connectAndGetInputStream(urlString, "no-cache", "Import Yahoo Portfolio 1").getContent());

			if (mCallDescription == 0)
			{
				// extract the user ID from the fetched page and request the list of portfolio names
				int startIndexOfFetchedData = dataResultString.indexOf("USER=");
				int lastIndexOfFetchedData = dataResultString.indexOf("login", startIndexOfFetchedData);
				// The ID starts 7 characters past the start of "guid", which skips that word plus
				// three more characters.
				int indexOfSpaceAfterUserID = (dataResultString.indexOf("guid", startIndexOfFetchedData) + 7);
				// The ID ends 3 characters before "login". If either marker is absent, indexOf
				// gives -1, substring can throw, and the catch below handles it.
				int indexOfSpaceBeforeActualUserID = lastIndexOfFetchedData - 3;
				String userID = dataResultString.substring(indexOfSpaceAfterUserID, indexOfSpaceBeforeActualUserID);

				urlString = context.getResources().getString(R.string.tt_yahoo_portfolio_names_list).replace("__USER_ID_HOLDER__", userID);
				dataResultString = Util.getStringFromStream(new HttpsDataServer(context)
						.connectAndGetInputStream(urlString, "no-cache", "Import Yahoo Portfolio 2").getContent());
			}

			return 0;
		}
		catch (Exception ex)
		{
			TTHandledException.action(getClass().getName() + " doInBackground", ex);
			// Clears any first-page text so that a failed second fetch gives the fragment ""
			// instead of half a result.
			dataResultString = "";
			return -1;
		}
	}

	@Override
	protected void onPostExecute(Integer integer)
	{
		super.onPostExecute(integer);

		if (mCallDescription == 0)
		{
			mFragment.yahooPortfolioManageHtmlFetched(dataResultString);
		}
		else if (mCallDescription == 1)
		{
			mFragment.yahooPortfolioHtmlFetched(dataResultString, mCurrentID, mFileExtension);
		}
	}
}
