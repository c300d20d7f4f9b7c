/*
 * Renames a portfolio on the server in the background and, on success, updates the local
 * Portfolio's name. The URL is built from two string resources with the portfolio id and the UTF-8
 * URL-encoded new name put into it; an error message in the XML response turns the result into
 * -10. onPostExecute shows either that message or a network error, sets the name only for a
 * non-negative result, and notifies the holder either way.
 */
package com.sollaro.android.portfolio.asynctasks;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.model.Portfolio;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.util.NetworkConnectionUtil;
import com.sollaro.android.util.TTAlert;
import com.sollaro.android.util.TTHandledException;

import java.net.URLEncoder;

public class BackgroundPortfolioRenameAsyncTask extends
		TTAsyncTask<Void, Void, Integer> {

	/**
	 * The requested new name; copied into portfolio.name only after the server accepts it.
	 */
	private final String name;
	private final Portfolio portfolio;
	private final Context mActivity;
	private String msg = "";
	private final PortfolioFragment.IPortfolioFragmentHolder mPortfolioFragmentHolder;
	private int resId_tt_leading_server_url;
	private int resId_tt_portfolio_rename;

	private void setResourceIds() {
		mActivity.getPackageName();
		this.resId_tt_leading_server_url = R.string.tt_leading_server_url;
		this.resId_tt_portfolio_rename = R.string.tt_portfolio_rename;
	}

	/**
	 * Constructor for BackgroundPortfolioRenameAsyncTask.
	 * @param portfolio Portfolio
	 * @param name String
	 * @param myHolder IPortfolioFragmentHolder
	 * @param context Context
	 */
	public BackgroundPortfolioRenameAsyncTask(final Portfolio portfolio,
			final String name, final PortfolioFragment.IPortfolioFragmentHolder myHolder,
			final Context context) {
		super();
		this.portfolio = portfolio;
		this.name = name;
		this.mActivity = context;
		setResourceIds();
		this.mPortfolioFragmentHolder = myHolder;
	}

	@Override
	protected Integer doInBackground(final Void... arg0) {
		boolean online = NetworkConnectionUtil.isOnline(mActivity);
		if (!online) {
			return -1;
		}

		Integer returnVal = -1;

		String tt_leadingServerUrl = mActivity
				.getString(this.resId_tt_leading_server_url);
		final String reqRenamePortfolioPath = mActivity
				.getString(this.resId_tt_portfolio_rename);

		String reqRenamePortfolio = "";

		try {
			reqRenamePortfolio = tt_leadingServerUrl + reqRenamePortfolioPath;
			// Encoding keeps spaces and reserved characters in the name from breaking the URL,
			// e.g. "My Funds" becomes "My+Funds"; if building the URL throws, the task returns -1
			// without a request.
			reqRenamePortfolio = reqRenamePortfolio.replace("__ID_HOLDER__",
					portfolio.id).replace(
					"__NAME_HOLDER__",
					URLEncoder.encode(name, "UTF-8"));
		}
		catch (Exception e) {
			TTHandledException.action(getClass().getName()
					+ " doInBackground 1", e);
			return returnVal;
		}
		if (reqRenamePortfolio
				.equalsIgnoreCase("")) { return returnVal; }

		try {

			String strRequestType = "no-cache";

			HttpsDataServer mDataServer = new HttpsDataServer(mActivity);
			HttpResponse res = mDataServer
					.connectAndGetInputStream(reqRenamePortfolio,
							strRequestType, "Portfolio rename");

			// The HTTP status is the result unless the response carries an error message.
			returnVal = res.getStatus();

			msg = XMLDataParsing.parseXMLForErrorSAX(res.getContent());
			// A non-empty parsed message replaces the status with -10 so the user sees the
			// server's text.
			if (msg.length() > 0) {
				returnVal = -10;
			}
		}
		catch (Exception e) {
			TTHandledException.action(getClass().getName()
					+ " doInBackground 2", e);
		}
		return returnVal;
	}

	@Override
	protected void onPostExecute(Integer result) {

		super.onPostExecute(result);
		if (result < 0) {
			// The two network error codes go to TTActivity.showErrorMsg; every other negative code
			// shows the parsed message.
			if ((result != HttpResponse.ERROR)
					&& (result != HttpResponse.IO_ERROR)) {
				TTAlert.show(mActivity, msg);
			} else {
				TTActivity.showErrorMsg(mActivity, result, this);
			}
		} else {
			// The local name changes only on success, so after a failed rename the old name is
			// kept.
			portfolio.name = name;
		}
		// Called for success and failure alike, with no exception handling around it.
		mPortfolioFragmentHolder.onPortfolioRenamed();

	}
}
