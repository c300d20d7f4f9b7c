/*
 * Sends a storno request for one portfolio position in the background and passes the result to
 * whichever listener was given. The URL is built from two string resources with the position's
 * portfolio id and position id put into it, and an error message parsed from the XML response
 * replaces the status with -10. onPostExecute reports any negative result and returns; on success
 * it calls the position callback and the fragment holder, each only if set. The three constructors
 * set at most one of these listeners, so a task notifies one listener or none.
 */
package com.sollaro.android.portfolio.asynctasks;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.model.PortfolioPosition;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.util.NetworkConnectionUtil;
import com.sollaro.android.util.TTAlert;
import com.sollaro.android.util.TTHandledException;

public class BackgroundPositionStornoAsyncTask extends
		TTAsyncTask<Void, Void, Integer> {

	/**
	 * Supplies portfolioId and positionid for the URL and is handed back to the listener on
	 * success.
	 */
	private final PortfolioPosition currentPosition;
	private final PortfolioPosition.IPositionCallback callBack;
	private final Context mActivity;
	private final PortfolioFragment.IPortfolioFragmentHolder mHolder;

	private final String requestType = "no-cache";

	/**
	 * Error text parsed from the response in doInBackground and shown by onPostExecute.
	 */
	String msg = "";

	/**
	 * Constructor for BackgroundPositionStornoAsyncTask.
	 * @param context Context
	 * @param positionToStorno PortfolioPosition
	 */
	public BackgroundPositionStornoAsyncTask(final Context context,
			final PortfolioPosition positionToStorno) {
		super();
		this.currentPosition = positionToStorno;
		// Neither listener is set in this form, so a successful storno is reported to no one; only
		// errors are shown.
		this.callBack = null;
		this.mActivity = context;
		this.mHolder = null;
	}

	/**
	 * Constructor for BackgroundPositionStornoAsyncTask.
	 * @param context Context
	 * @param positionToStorno PortfolioPosition
	 * @param myCallBack IPositionCallback.
	 */
	public BackgroundPositionStornoAsyncTask(
			final Context context,
			final PortfolioPosition positionToStorno,
			final PortfolioPosition.IPositionCallback myCallBack) {
		super();
		this.currentPosition = positionToStorno;
		this.callBack = myCallBack;
		this.mActivity = context;
		this.mHolder = null;
	}

	/**
	 * Constructor for BackgroundPositionStornoAsyncTask.
	 * @param context Context
	 * @param positionToStorno PortfolioPosition
	 * @param l
	 *            - callback listener
	 */
	public BackgroundPositionStornoAsyncTask(
			final Context context,
			final PortfolioPosition positionToStorno,
			final PortfolioFragment.IPortfolioFragmentHolder l) {
		super();
		this.currentPosition = positionToStorno;
		this.mHolder = l;
		this.callBack = null;
		this.mActivity = context;
	}

	@Override
	protected Integer doInBackground(final Void... arg0) {
		boolean online = NetworkConnectionUtil.isOnline(mActivity);
		if (!online) {

			// No request is made offline; -1 is handled in onPostExecute like any other negative
			// code.
			return -1;
		}

		Integer returnVal = -1;

		String tt_leadingServerUrl = mActivity
				.getString(R.string.tt_leading_server_url);
		final String reqStornoPositionPath = mActivity
				.getString(R.string.tt_portfolio_storno);
		// Both "__ID_HOLDER__" and "__POSID_HOLDER__" are replaced in the joined server URL and
		// storno path, the first by the portfolio id and the second by the position id.
		String reqStornoPosition = (tt_leadingServerUrl
				+ reqStornoPositionPath)
				.replace("__ID_HOLDER__", currentPosition.portfolioId)
				.replace("__POSID_HOLDER__", currentPosition.positionid);
		try {

			HttpsDataServer mDataServer = new HttpsDataServer(mActivity);
			HttpResponse resp = mDataServer.connectAndGetInputStream(
					reqStornoPosition, requestType,
					"Portfolio position storno");
			// The body is parsed before the status is read; the order has no effect on the result
			// because a non-empty message overrides the status afterwards.
			msg = XMLDataParsing.parseXMLForErrorSAX(resp.getContent());

			returnVal = resp.getStatus();

			// A non-empty message turns the result into -10, which onPostExecute shows in an
			// alert.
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
		if (result < 0) {
			// The two network error codes go to TTActivity.showErrorMsg and every other negative
			// code shows msg; in both cases no listener is called.
			if ((result != HttpResponse.ERROR)
					&& (result != HttpResponse.IO_ERROR)) {
				TTAlert.show(mActivity, msg);
			} else {
				TTActivity.showErrorMsg(mActivity, result, this);
			}
			return;
		}

		if (callBack != null) {
			// The callback receives the non-negative HTTP status together with the position.
			callBack.onStorno(result, currentPosition);
		}
		if (mHolder != null) {
			// The holder gets only the position, not the status.
			mHolder.onPortfioloStornoPositions(currentPosition);
		}
	}
}
