/*
 * Sends a buy or sell order for one symbol to the server and reports the outcome. doInBackground
 * fills placeholders in a buy or sell URL template from BuySellProperties, makes one request and
 * reads any error text from the response; non-empty error text turns the result into -10.
 * onPostExecute always notifies the portfolio holder first, then shows an HTTP error, the server's
 * error text, or a success toast.
 */
package com.sollaro.android.portfolio.asynctasks;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.model.BuySellProperties;
import com.sollaro.android.model.Portfolio;
import com.sollaro.android.portfolio.BuySellDialogFragment;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.util.NetworkConnectionUtil;
import com.sollaro.android.util.TTAlert;
import com.sollaro.android.util.TTHandledException;

import java.io.InputStream;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class BackgroundPortfolioBuySellAsyncTask extends
		TTAsyncTask<Void, Void, Integer> {

	private final BuySellProperties properties;
	private final Context mActivity;
	private final Portfolio mPortfolio;

	private String msg = "";
	
	/**
	 * Stays null if the hosting activity does not implement the holder interface, and
	 * onPostExecute then skips the notification.
	 */
	private PortfolioFragment.IPortfolioFragmentHolder mHolder = null;

	public BackgroundPortfolioBuySellAsyncTask(
			BuySellDialogFragment buySellDialogFragment,
			BuySellProperties buySellProperties, Portfolio portfolio) {

		properties = buySellProperties;
		mActivity = buySellDialogFragment.getActivity().getApplicationContext();

		mPortfolio = portfolio;

		try {
			
			mHolder = (PortfolioFragment.IPortfolioFragmentHolder)  buySellDialogFragment.getActivity();
		} catch (ClassCastException e) {
		
			TTHandledException.action(
					getClass().getName() + " constructor", e);
		}
	}

	public BackgroundPortfolioBuySellAsyncTask(
			PortfolioFragment.IPortfolioFragmentHolder mFragmentHolder, 
			BuySellProperties buySellProperties, Portfolio portfolio) {

		properties = buySellProperties;

		mPortfolio = portfolio;

		// The holder must be an Activity, otherwise this cast throws ClassCastException when the
		// task is built.
		mActivity = (Activity) mFragmentHolder;

		mHolder = mFragmentHolder;

	}

	@Override
	protected Integer doInBackground(Void... params) {

		Integer ret = -1;

		if (!NetworkConnectionUtil.isOnline(mActivity)) {
			return -1;
		}

		try {
			/*
			 * Build buy url
			 */
			StringBuilder serverAddres = new StringBuilder(
					mActivity.getString(R.string.tt_leading_server_url));

			StringBuilder buysellUrl;
			// The sell flag picks the URL template; only the buy template gets the symbol id, and
			// only a sell gets the position id below.
			if (properties.sell)

				buysellUrl = serverAddres.append(mActivity
						.getString(R.string.tt_portfolio_sell_symbol));

			else
				buysellUrl = serverAddres.append(mActivity
						.getString(R.string.tt_portfolio_buy_symbol));

			String editedBuyUrl = buysellUrl.toString();

			if (!properties.sell)
				editedBuyUrl = editedBuyUrl.replace("__SYMBOL_ID_HOLDER__",
						properties.symbol.id);

			if (properties.position != null)
				editedBuyUrl = editedBuyUrl.replace(
						"__SYMBOL_PORTFOLIOID_HOLDER__",
						properties.position.portfolioId);

			// String.replace replaces every occurrence, so when both position and portfolio are
			// set, the position's portfolioId fills the placeholder and this second replace finds
			// nothing.
			if (properties.portfolio != null)
				editedBuyUrl = editedBuyUrl.replace(
						"__SYMBOL_PORTFOLIOID_HOLDER__",
						properties.portfolio.id);

			editedBuyUrl = editedBuyUrl.replace("__SYMBOL_FEE_HOLDER__",
					properties.FixedFee.asTTWSString());

			if (properties.position != null && properties.sell) {
				editedBuyUrl = editedBuyUrl.replace("__POSID_HOLDER__",
						properties.position.positionid);
			}
			// This pattern with US symbols writes no grouping and a dot separator with up to eight
			// decimals; for example, 100.0 gives "100" and 12.5 gives "12.5".
			editedBuyUrl = editedBuyUrl.replace("__NUMBEROFSHARES_HOLDER__",
					"" + new DecimalFormat("############.########", 
							new DecimalFormatSymbols(Locale.US)).format(properties.NumberOfShares.asFloat()));
			editedBuyUrl = editedBuyUrl.replace("__COMMENT_HOLDER__",
					URLEncoder.encode(properties.Comment, "UTF-8"));
			editedBuyUrl = editedBuyUrl.replace("__CUSTQUOTE_HOLDER__",
					"" + new DecimalFormat("############.########", 
									new DecimalFormatSymbols(Locale.US)).format(properties.BuyQuote.asFloat()));

			// Unlike the share count and quote, the rate uses float's own text form, so a rate of
			// 1 becomes "1.0".
			editedBuyUrl = editedBuyUrl.replace("__CUSTRATE_HOLDER__", ""
					+ properties.CurrencyRate.asFloat());

			editedBuyUrl = editedBuyUrl.replace("__CUSTDATE_HOLDER__",
					properties.BuyDate.asTTWSString());

			HttpsDataServer httpConn = new HttpsDataServer(mActivity);
			HttpResponse response = httpConn.connectAndGetInputStream(
					editedBuyUrl, "no-cache", "Portfolio Buy Sell");

			InputStream is = response.getContent();

			ret = response.getStatus();

			// Non-empty text means the server reported an error even when the HTTP status was
			// fine, and the result becomes -10.
			msg = XMLDataParsing.parseXMLForErrorSAX(is);

			if (msg.length() > 0) {
				ret = -10;
			}

		} catch (Exception e) {
			// ret keeps its last value: -1 if the exception came before the status was read,
			// otherwise that status.
			TTHandledException.action(
					getClass().getName() + " doInBackground", e);
		}

		return ret;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);


		// update portfolio fragment
		if (mHolder != null) {

			// This is called before the result is checked, so the holder is notified on failures
			// as well as on success.
			mHolder.onDoneBuySell(mPortfolio, properties);
		}

		if (result < 0) { // if error
			// if some http error
			if (result == HttpResponse.ERROR
					|| result == HttpResponse.IO_ERROR) {
				TTActivity.showErrorMsg(mActivity, result, this);
			} else {
				// Other negative results, such as -10, show an alert only when the server's text
				// is not blank.
				if (msg.trim().length() > 0) { // if message is not empty
					TTAlert.show(mActivity, msg);
				}
			}

		} else {

			if (!properties.sell)
				Toast.makeText(mActivity,
						mActivity.getString(R.string.tt_pf_buy_success),
						Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(mActivity,
						mActivity.getString(R.string.tt_pf_sell_success),
						Toast.LENGTH_SHORT).show();
		}
	}

}
