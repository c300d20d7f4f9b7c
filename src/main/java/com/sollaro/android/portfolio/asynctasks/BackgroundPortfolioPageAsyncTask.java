/*
 * Fetches one portfolio's positions from the server in the background and delivers the filled
 * Portfolio to a fragment or to a widget callback. The request URL combines two string resources
 * with the portfolio id and with symbol and quote attribute lists from Util. The response is
 * buffered in memory once because it is parsed twice: XMLParsePortfolio fills the positions, then
 * SymbolsListDataFetcher builds a symbols list, and each position is then linked to its symbol by
 * name. onPostExecute passes the portfolio on only for a non-negative result.
 */
package com.sollaro.android.portfolio.asynctasks;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.datafetching.SymbolsListDataFetcher;
import com.sollaro.android.dataparsing.XMLParsePortfolio;
import com.sollaro.android.model.BuySellProperties;
import com.sollaro.android.model.Portfolio;
import com.sollaro.android.model.PortfolioPosition;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.portfolio.PortfolioPositionDetailsFragment;
import com.sollaro.android.portfoliowidget.PortfolioWidgetUpdateWorker;
import com.sollaro.android.util.NetworkConnectionUtil;
import com.sollaro.android.util.TTAlert;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class BackgroundPortfolioPageAsyncTask extends
		TTAsyncTask<Void, Void, Integer> {

	/**
	 * Null when the task is built by the widget constructor; set by both fragment constructors.
	 */
	private PortfolioFragment mPortfolioFragment = null;
	private final Portfolio portfolio;
	private final Context mActivity;
	private String msg = "";
	/**
	 * Optional; handed to a visible position details fragment, and may be null.
	 */
	private BuySellProperties properties = null;
	/**
	 * Set only by the widget constructor; both fragment constructors leave it null.
	 */
	private PortfolioWidgetUpdateWorker.PortfolioDataCallBack mPortfolioCallBack;

	private int resId_tt_leading_server_url;
	private int resId_tt_portfolio_page;
	private final String requestType = "no-cache";

	private void setResourceIds() {
		mActivity.getPackageName();
		this.resId_tt_leading_server_url = R.string.tt_leading_server_url;
		this.resId_tt_portfolio_page = R.string.tt_portfolio_page;
	}

	public BackgroundPortfolioPageAsyncTask(Context mActivity,
			String portfolioId,
			PortfolioWidgetUpdateWorker.PortfolioDataCallBack mCallBack) {
		super();
		// Only the id is known here; this constructor sets no currency on the portfolio.
		this.portfolio = new Portfolio();
		this.portfolio.id = portfolioId;
		this.mActivity = mActivity;
		this.mPortfolioCallBack = mCallBack;
		setResourceIds();
	}

	/**
	 * Constructor for BackgroundPortfolioPageAsyncTask.
	 * @param portfolioId String
	 * @param currency String
	 * @param mPortfolioFragment PortfolioFragment
	 */
	public BackgroundPortfolioPageAsyncTask(final String portfolioId,
			final String currency, final PortfolioFragment mPortfolioFragment) {
		super();
		this.portfolio = new Portfolio();
		this.portfolio.id = portfolioId;
		this.portfolio.currency = currency;
		// The application context comes from the fragment's activity, so getActivity() must not be
		// null when the task is created.
		this.mActivity = mPortfolioFragment.getActivity().getApplicationContext();
		setResourceIds();
		this.mPortfolioFragment = mPortfolioFragment;
	}

	/**
	 * Constructor for BackgroundPortfolioPageAsyncTask.
	 * @param portfolioId String
	 * @param currency String
	 * @param mPortfolioFragment PortfolioFragment
	 * @param mProperties BuySellProperties
	 */
	public BackgroundPortfolioPageAsyncTask(final String portfolioId,
			final String currency,
			final PortfolioFragment mPortfolioFragment,
			final BuySellProperties mProperties) {
		super();
		this.portfolio = new Portfolio();
		this.portfolio.id = portfolioId;
		this.portfolio.currency = currency;
		this.mActivity = mPortfolioFragment.getActivity().getApplicationContext();
		setResourceIds();
		this.mPortfolioFragment = mPortfolioFragment;
		this.properties = mProperties;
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
		final String reqPortfolioPagePath = mActivity
				.getString(this.resId_tt_portfolio_page);
		// Three placeholders are filled: "__ID_HOLDER__" with the portfolio id, and the symbol
		// info and quote info tokens with the attribute strings Util returns for the REGULAR
		// types.
		String reqPortfolioPage = (tt_leadingServerUrl + reqPortfolioPagePath)
				.replace("__ID_HOLDER__", portfolio.id)
				.replace("__SYMBOL_INFO_HOLDER__",
						Util.getSymbolsInfoAttributes(
								Util.SymbolInfoType.REGULAR,
								mActivity))
								.replace("__QUOTE_INFO_HOLDER__",
										Util.getQuoteInfoAttributes(
												Util.QuoteInfoType.REGULAR,
												mActivity));

		try {

			HttpsDataServer mDataServer = new HttpsDataServer(mActivity);
			final HttpResponse res = mDataServer
					.connectAndGetInputStream(reqPortfolioPage, requestType,
							"Portfolio page");
			final InputStream is = res.getContent();
			returnVal = res.getStatus();

			// read content of inputstream to ByteArrayOutputStream
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The whole stream is copied in chunks of 0x4000 = 16384 bytes until read returns -1,
			// so the bytes can be read again for the second parse.
			final byte[] buffer = new byte[0x4000];
			int read = 0;
			for (;;) {
				read = is.read(buffer, 0, buffer.length);
				if (read == -1) {
					break;
				}
				baos.write(buffer, 0, read);
			}
			baos.flush();
			is.close();

			// parse portfolio from input stream
			msg = XMLParsePortfolio.parse(
					new ByteArrayInputStream(baos.toByteArray()), null,
					portfolio);
			if (msg.length() > 0) {
				returnVal = -10;
			}

			// parse symbols list info
			portfolio.symbolsList = new SymbolsList("PortfolioSymbolsList");
			SymbolsListDataFetcher dataFetcher = new SymbolsListDataFetcher(
					mActivity);
			dataFetcher
					.fetchSymbolsData(portfolio.symbolsList,
							new ByteArrayInputStream(baos.toByteArray()));
			// now we have fetched symbolList, we can match all symbolNames to corresponding symbol
			for (final PortfolioPosition pos : portfolio.getPositions()) {
				// Positions with an empty symbolName keep their current symbol; the others get the
				// symbol looked up by that name in the list just fetched.
				if (!pos.symbolName.equalsIgnoreCase("")) {
					pos.symbol = portfolio.symbolsList
							.getSymbolByTTS(pos.symbolName);
				}
			}

			if (mPortfolioFragment != null) {
				// Runs on the background thread, before onPostExecute.
				mPortfolioFragment.setPortfolioPositions(
						portfolio.getPositions(), portfolio.id);
			}

			// Set only when every step above finished without an exception, even if the result was
			// changed to -10.
			portfolio.fetched = true;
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

		try {
			// Any negative result ends here; only non-network errors show msg, and neither the
			// fragment nor the callback hears of the failure.
			if (result < 0) {
				if (result != HttpResponse.ERROR
						&& result != HttpResponse.IO_ERROR) {
					TTAlert.show(mActivity, msg);
					return;
				}
				return;
			}
			if (mPortfolioFragment != null) {
				mPortfolioFragment.onPortfolioFetched(portfolio);
				// A details fragment found under the tag "postionDetailsFragment" is refreshed
				// with the new portfolio and the buy/sell properties.
				PortfolioPositionDetailsFragment fragment = (PortfolioPositionDetailsFragment) mPortfolioFragment
						.getFragmentManager()
						.findFragmentByTag("postionDetailsFragment");

				if (fragment != null) {
					fragment.updatePositionDetails(portfolio, properties);
				}
			}

			if (mPortfolioCallBack != null) {
				// Widget path: the callback gets the same portfolio object the background step
				// filled.
				mPortfolioCallBack.onPortfolioFetched(portfolio);
			}
		}
		catch (Exception e) {
			TTHandledException.action(getClass().getName()
					+ " onPostExecute", e);
		}

	}
}
