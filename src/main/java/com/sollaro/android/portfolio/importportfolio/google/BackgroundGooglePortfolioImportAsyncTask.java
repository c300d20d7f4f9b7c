/*
 * Downloads one URL in the background when the device is online. Then, on the UI thread, it hands
 * the result to a PortfolioFragment method chosen by mCallDescription. Mode 0 parses the response
 * as portfolio XML into a vector for xmlDataFetched. Modes 1 to 3 pass the response text,
 * mCurrentID and the finish flag to the CSV, OFX or HTML callback. The callback runs even after a
 * failure or when offline, and then receives an empty string or, in mode 0, a vector that may be
 * null.
 */
package com.sollaro.android.portfolio.importportfolio.google;

import android.content.Context;

import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.model.GoogleSimplePortfolio;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.util.NetworkConnectionUtil;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.io.InputStream;
import java.util.Vector;

/**
 * This class reponsible for to get data from server at the background when
 * importing Google Portfolios
 * 
 */
public class BackgroundGooglePortfolioImportAsyncTask extends TTAsyncTask<Void, Void, Integer> {

	/** {@link Context} of this AsyncTask */
	private final Context mActivity;
	/** URL to fetch data from */
	private final String mUrl;
	/**
	 * struct 0=fetch portfolio data from xml, 1=fetch CSV data, 2=fetch OFX
	 * data, 3=fetch HTML data
	 * */
	private final int mCallDescription;
	
	private String msg = "";
	
	private String dataResultString = "";
	
	private final PortfolioFragment mFragment;
	private final String mCurrentID;

	private Vector<GoogleSimplePortfolio> dataResultVector;
	
	private final boolean mFinishTheZipAndPostPortofoliosToServer;
	
	public BackgroundGooglePortfolioImportAsyncTask(Context context, String url, int callDescription,
		PortfolioFragment fragment) {
		
		// Uses an empty current ID and a true finish flag.
		this(context,url,callDescription,"",true,fragment);
	}
	public BackgroundGooglePortfolioImportAsyncTask(Context context, String url, int callDescription,
			 String currentID,boolean finishTheZipAndPostPortofoliosToServer,
			PortfolioFragment instance) {
		super();
		this.mActivity= context;
		this.mUrl = url;
		this.mCallDescription = callDescription;
		this.mFragment = instance;
		this.mCurrentID = currentID;
		this.mFinishTheZipAndPostPortofoliosToServer = finishTheZipAndPostPortofoliosToServer;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// When offline, the request is skipped and -1 is returned, leaving the result fields at
		// their initial values.
		if (NetworkConnectionUtil.isOnline(mActivity)) {
			try {
				InputStream is = null;
					is = new HttpsDataServer(mActivity).connectAndGetInputStream(mUrl,"no-cache","Import Google Portfolio").getContent();

				if (mCallDescription == 0) {
					final XMLParseGooglePortfolio xout = new XMLParseGooglePortfolio();
					xout.parse(is);
					dataResultVector = xout.getResultGooglePortfolioVector();
				}
				// Runs in every mode on the same stream; only modes 1 to 3 pass this text on,
				// while mode 0 passes only the vector.
				dataResultString = Util.getStringFromStream(is);
				return 0;
			} catch (Exception e) {
				TTHandledException.action(getClass().getName() + " doInBackground", e);
				// Cleared on any failure, and the method then falls through to return -1.
				dataResultString = "";
			}
		}
		
		return -1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// result is not checked: dispatch depends only on mCallDescription, and a value outside 0
		// to 3 calls nothing.
		super.onPostExecute(result);

		if (mCallDescription == 0) {
			mFragment.xmlDataFetched(dataResultVector);
		} else if (mCallDescription == 1) {
			mFragment.csvDataFetched(dataResultString, mCurrentID,mFinishTheZipAndPostPortofoliosToServer);
		} else if (mCallDescription == 2) {
			mFragment.ofxDataFetched(dataResultString, mCurrentID,mFinishTheZipAndPostPortofoliosToServer);
		} else if (mCallDescription == 3) {
			mFragment.htmlDataFetched(dataResultString, mCurrentID,mFinishTheZipAndPostPortofoliosToServer);
		}
	}
}
