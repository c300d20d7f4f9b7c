/*
 * Records a cash transaction on a portfolio's cash account on the server and reports the result.
 * The constructor stores the amount, type, comment and date as given. doInBackground URL-encodes
 * them into the placeholders of a URL template, makes one request, and turns any error text in the
 * response into -10. On success, onPostExecute shows a toast and tells the holder the transaction
 * completed; on failure, it shows an HTTP error or the server's text.
 */
package com.sollaro.android.portfolio.asynctasks;

import android.content.Context;
import android.widget.Toast;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.model.Portfolio;
import com.sollaro.android.portfolio.CashAccountDialogFragment;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.util.NetworkConnectionUtil;
import com.sollaro.android.util.TTAlert;
import com.sollaro.android.util.TTHandledException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BackgroundPortfolioCashAccountAsyncTask extends TTAsyncTask<Void, Void, Integer> {

	private final Portfolio portfolio;
	private final String pfCashType;
	private final String pfCash;
	private final String comment;

	private final Context mActivity;
	private String msg = "";
	
	private final String date;

	/**
	 * Null when the activity does not implement the holder interface, in which case the completion
	 * callback is skipped.
	 */
	private PortfolioFragment.IPortfolioFragmentHolder mHolder = null;

	private int resId_tt_leading_server_url;
	private int resId_tt_portfolio_cash_account;
	private int resId_tt_pf_deposit_success;

	public BackgroundPortfolioCashAccountAsyncTask(
			CashAccountDialogFragment cashAccountDialogFragment,
			Portfolio pf, String cashType, String cash, String comment, String date) {
		
		portfolio = pf;
		pfCashType = cashType;
		pfCash = cash;
		this.comment = comment;
		this.date = date;
		
		mActivity = cashAccountDialogFragment.getActivity().getApplicationContext();

		try {

			mHolder = (PortfolioFragment.IPortfolioFragmentHolder) cashAccountDialogFragment
					.getActivity();
		} catch (ClassCastException e) {

			TTHandledException.action(getClass().getName() + " constructor", e);
		}

		// Runs after mActivity is assigned, because setResourceIds calls a method on it.
		setResourceIds();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		Integer hasError = -1;
		if (!NetworkConnectionUtil.isOnline(mActivity)) {
			return hasError;
		}

		String cashAccountUrl = mActivity.getString(resId_tt_leading_server_url)
				+ mActivity.getString(resId_tt_portfolio_cash_account);

		try {
			// Every value except the portfolio id is URL-encoded as UTF-8; for example, a comment
			// "rent due" becomes "rent+due".
			cashAccountUrl = cashAccountUrl
					.replace("__ID_HOLDER__", portfolio.id)
					.replace("__COMMENT_HOLDER__", URLEncoder.encode(comment, "UTF-8")).replace("__CASH_HOLDER__",
							URLEncoder.encode(pfCash, "UTF-8"))
					.replace("__CASH_TYPE_HOLDER__",
							URLEncoder.encode(pfCashType, "UTF-8")).replace("__DATE_HOLDER__", URLEncoder.encode(date, "UTF-8"));
		
		} catch (UnsupportedEncodingException e1) {
			TTHandledException.action(getClass().getName() + " doInBackground 1",
					e1);
			// An encoding failure ends the task with -1 before any request is made.
			return hasError;
		}

		if (cashAccountUrl.equalsIgnoreCase("")) { // missing some data
			return hasError;

		}

		try {

			HttpsDataServer httpConn = new HttpsDataServer(mActivity);
			HttpResponse response = httpConn.connectAndGetInputStream(cashAccountUrl,
					"no-cache", "Portfolio cashe account");

			hasError = response.getStatus();
			// Error text in the response body overrides the HTTP status with -10 and is kept in
			// msg for the alert.
			msg = XMLDataParsing.parseXMLForErrorSAX(response.getContent());
            if(msg.length()>0){
                hasError = -10;
            }

		} catch (Exception e) {
			// After an exception, hasError keeps -1 or the status that was read before it.
			TTHandledException.action(getClass().getName() + " doInBackground 2",
					e);
		}
		return hasError;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

		if (result < 0) { // if some error
			if (result == HttpResponse.ERROR
					|| result == HttpResponse.IO_ERROR) {
				TTActivity.showErrorMsg(mActivity, result, this);
			} else {
				// Every other negative result shows msg, which is not checked for blank text here.
				TTAlert.show(mActivity, msg);
			}
		} else {

			Toast.makeText(mActivity,
					mActivity.getString(resId_tt_pf_deposit_success),
					Toast.LENGTH_SHORT).show();
						
			if(mHolder != null){
				// The holder hears only of successful transactions, whereas the buy/sell task
				// notifies it on failure too.
				mHolder.onTransactionCompleted(portfolio);
			}
		}

	}

	/**
	 * The ids are read from R and stored in fields, which doInBackground and onPostExecute then
	 * use.
	 */
	private void setResourceIds() {

		mActivity.getPackageName();

		resId_tt_leading_server_url = R.string.tt_leading_server_url;
		resId_tt_portfolio_cash_account = R.string.tt_portfolio_cash_account;
		resId_tt_pf_deposit_success = R.string.tt_pf_deposit_success;

	}
}
