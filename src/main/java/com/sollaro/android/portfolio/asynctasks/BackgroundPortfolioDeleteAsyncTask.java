/*
 * Sends a portfolio delete request to the server off the UI thread and reports the outcome back.
 * doInBackground builds the request URL from two string resources, puts the portfolio id into it,
 * issues the request and turns an error message in the XML response into the code -10.
 * onPostExecute then shows that message for negative codes other than the two network error codes,
 * and notifies the holder of the deletion whatever the result. The msg field carries the parsed
 * error text from the background step to the UI step.
 */
package com.sollaro.android.portfolio.asynctasks;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.model.Portfolio;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.util.NetworkConnectionUtil;
import com.sollaro.android.util.TTAlert;
import com.sollaro.android.util.TTHandledException;

public class BackgroundPortfolioDeleteAsyncTask extends TTAsyncTask<Void, Void, Integer> {

	private final int pfsToDeleteTotal;
	private final Portfolio portfolio;
	private final Context mActivity;
	private String msg = "";
	private final PortfolioFragment.IPortfolioFragmentHolder mPortfolioFragmentHolder;
	private int resId_tt_leading_server_url;
	private int resId_tt_portfolio_delete;

	/**
	 * Stores the R.string ids that doInBackground reads to build the URL, so it has to run in the
	 * constructor before the task executes.
	 */
	private void setResourceIds() {
		mActivity.getPackageName();
		this.resId_tt_leading_server_url = R.string.tt_leading_server_url;
		this.resId_tt_portfolio_delete = R.string.tt_portfolio_delete;
	}

	/**
	 * Constructor for BackgroundPortfolioDeleteAsyncTask.
	 * @param mPortfolio Portfolio
	 * @param pfsToDeleteTotal int
	 * @param myHolder IPortfolioFragmentHolder
	 * @param context Context
	 */
	public BackgroundPortfolioDeleteAsyncTask(final Portfolio mPortfolio,
			final int pfsToDeleteTotal,
			final PortfolioFragment.IPortfolioFragmentHolder myHolder,
			final Context context) {
		super();
		this.portfolio = mPortfolio;
		this.pfsToDeleteTotal = pfsToDeleteTotal;
		this.mActivity = context;
		this.mPortfolioFragmentHolder = myHolder;
		setResourceIds();
	}

	@Override
	protected Integer doInBackground(final Void... arg0) {
		boolean online = NetworkConnectionUtil.isOnline(mActivity);
		if (!online) {
			// Offline means no request is made; -1 goes through onPostExecute like any other
			// negative code.
			return -1;
		}

		// Stays -1 if the request or parsing throws before a status is read.
		Integer returnVal = -1;
		String tt_leadingServerUrl = mActivity
				.getString(this.resId_tt_leading_server_url);
		final String reqDeletePfPath = mActivity.getString(
				this.resId_tt_portfolio_delete);
		// The server URL and the delete path are joined first, then every "__ID_HOLDER__" in the
		// joined string is replaced by portfolio.id.
		String reqDeletePortfolio = (tt_leadingServerUrl + reqDeletePfPath)
				.replace("__ID_HOLDER__", portfolio.id);

		if (reqDeletePortfolio
				.equalsIgnoreCase("")) { return returnVal; }

		try {

			String strRequestType = "no-cache";

			HttpsDataServer mDataServer = new HttpsDataServer(mActivity);
			HttpResponse res = mDataServer
					.connectAndGetInputStream(reqDeletePortfolio, strRequestType,
							"Portfolio delete");
			// The HTTP status becomes the result unless the response body carries an error
			// message.
			returnVal = res.getStatus();

			msg = XMLDataParsing.parseXMLForErrorSAX(res.getContent());
			// A non-empty parsed message overrides the status with -10, so onPostExecute shows msg
			// to the user.
			if (msg.length() > 0) {
				returnVal = -10;
			}
		}
		catch (Exception e) {
			TTHandledException.action(getClass().getName()
					+ " doInBackground", e);
		}
		return returnVal;
	}

	@Override
	protected void onPostExecute(Integer result) {

		super.onPostExecute(result);

		// Negative results other than the two network error codes show the parsed message in an
		// alert; the network errors show nothing here.
		if (result < 0) {
			if ((result != HttpResponse.ERROR)
					&& (result != HttpResponse.IO_ERROR)) {
				TTAlert.show(mActivity, msg);
			}
		}
		try {
			// The holder hears of the deletion even when the result was negative; an exception it
			// throws goes to TTHandledException instead of propagating.
			mPortfolioFragmentHolder.onPortfolioDeleted(portfolio);
		}
		catch (Exception e) {
			TTHandledException.action(getClass().getName()
					+ " onPostExecute", e);
		}

	}
}
