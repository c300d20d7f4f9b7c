/*
 * Loads the list of all portfolios into a shared PortfolioCollection in the background and tells
 * whichever listeners were given how it went. doInBackground empties the collection, then
 * XMLParsePortfolio fills it from the summary response; a returned message maps to -10, a
 * numberError other than "0" maps to UNSPECIFIED_ERROR, and otherwise the collection is marked
 * fetched. On success onPostExecute reorders the portfolios to the user's saved order and notifies
 * the symbol details callback, the fragment and the widget holder. On failure the widget holder is
 * told first, and the three network-style codes show an error and stop before the callback and
 * fragment are reached.
 */
package com.sollaro.android.portfolio.asynctasks;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.dataparsing.XMLParsePortfolio;
import com.sollaro.android.details.ISymbolDetailsCallback;
import com.sollaro.android.model.PortfolioCollection;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.portfoliowidget.IPortfolioHolderForWidget;
import com.sollaro.android.util.NetworkConnectionUtil;
import com.sollaro.android.util.TTHandledException;

import java.io.InputStream;
import java.util.ArrayList;

public class BackgroundPortfolioSummaryAsyncTask extends
		TTAsyncTask<Void, Void, Integer> {

	/**
	 * Null for the widget constructor and for the three-argument fragment constructor.
	 */
	private ISymbolDetailsCallback mISymbolDetailsCallback;
	private final PortfolioCollection portfolioCollection;
	private final Context mContext;
	/**
	 * Set only by the widget constructor; null otherwise.
	 */
	private IPortfolioHolderForWidget portfolioHolder;
	private final PortfolioFragment mPortfolioFragment;
	private String msg = "";

	/**
	 * Constructor for BackgroundPortfolioSummaryAsyncTask.
	 * @param context Context
	 * @param pc PortfolioCollection
	 * @param selectedIndex int
	 * @param pf PortfolioFragment
	 * @param callback ISymbolDetailsCallback
	 */
	public BackgroundPortfolioSummaryAsyncTask(final Context context,
			final PortfolioCollection pc,
			final int selectedIndex,
			final PortfolioFragment pf,
			final ISymbolDetailsCallback callback) {
		super();
		this.mContext = context;
		this.portfolioCollection = pc;
		this.mPortfolioFragment = pf;
		this.mISymbolDetailsCallback = callback;
	}

	/**
	 * Constructor for BackgroundPortfolioSummaryAsyncTask.
	 * @param context Context
	 * @param pc PortfolioCollection
	 * @param holder IPortfolioHolderForWidget
	 */
	public BackgroundPortfolioSummaryAsyncTask(final Context context,
			final PortfolioCollection pc,
			final IPortfolioHolderForWidget holder) {
		super();
		this.mISymbolDetailsCallback = null;
		this.mContext = context;
		this.portfolioCollection = pc;
		this.portfolioHolder = holder;
		this.mPortfolioFragment = null;
	}

	/**
	 * Constructor for BackgroundPortfolioSummaryAsyncTask.
	 * @param context Context
	 * @param pc PortfolioCollection
	 * @param pf PortfolioFragment
	 */
	public BackgroundPortfolioSummaryAsyncTask(final Context context,
			final PortfolioCollection pc,
			final PortfolioFragment pf) {
		// Delegates with index 0 and no symbol details callback.
		this(context, pc, 0, pf, null);
	}

	@Override
	protected Integer doInBackground(final Void... arg0) {
		boolean online = NetworkConnectionUtil.isOnline(mContext);
		if (!online) {

			return -1;
		}

		Integer returnVal = -1;

		// The collection is emptied before the request, so old entries are gone even if the fetch
		// then fails.
		this.portfolioCollection.setPortfolios(new ArrayList<>());
		String reqPortfolioSummary = mContext
				.getString(R.string.tt_leading_server_url)
				+ mContext.getString(R.string.tt_portfolio_summary);
		InputStream input = null;
		try {
			HttpsDataServer mDataServer = new HttpsDataServer(mContext);
			HttpResponse res = mDataServer.connectAndGetInputStream(
					reqPortfolioSummary, "no-cache", "Portfolio summary");
			input = res.getContent();
			returnVal = res.getStatus();

			msg = XMLParsePortfolio
					.parse(input, portfolioCollection.getPortfolios());
			if (msg.length() > 0) {
				returnVal = -10;
			}
			// numberError is static state on XMLParsePortfolio read right after parse; any value
			// other than "0" replaces both the status and a -10 with UNSPECIFIED_ERROR.
			if (!XMLParsePortfolio.numberError.equalsIgnoreCase("0")) {
				returnVal = HttpResponse.UNSPECIFIED_ERROR;
			} else {
				portfolioCollection.fetched = true;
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
			try {

				// The widget holder is informed before the error check so it learns of the failure
				// even when that branch returns early.
				if (portfolioHolder != null) {
					portfolioHolder.portfolioSummaryNotFetched();
				}

				// These three codes show a general error and return, skipping the callback and
				// fragment; other negative codes, such as -10, still reach both, and the fragment
				// gets the code through onSummaryFetched.
				if ((result == HttpResponse.ERROR)
						|| (result == HttpResponse.IO_ERROR)
						|| (result == HttpResponse.UNSPECIFIED_ERROR)) {
					TTActivity.showErrorMsg(mContext, result, this);
					return;
				}

				if (mISymbolDetailsCallback != null) {
					mISymbolDetailsCallback.showChoosePortfolioDialog();
				}

				if (mPortfolioFragment != null) {
					mPortfolioFragment.removeProgressBar();
					mPortfolioFragment.onSummaryFetched(result);
				}
			}
			catch (Exception e) {
				TTHandledException.action(getClass().getName()
						+ " onPostExecute", e);
			}

			return;
		}

		/*
		 * Reorder portfolios according to the user's sort order
		 */
		portfolioCollection.reArrangeUserSortedPortfolios(mContext);

		// On success the portfolios have already been reordered before any listener reads the
		// collection.
		if (mISymbolDetailsCallback != null) {
			mISymbolDetailsCallback.showChoosePortfolioDialog();
		}

		if (mPortfolioFragment != null) {
			// The progress bar is removed before the summary result is handed over, on both the
			// failure and the success path.
			mPortfolioFragment.removeProgressBar();
			mPortfolioFragment.onSummaryFetched(result);
		}

		if (portfolioHolder != null) {
			portfolioHolder.portfolioSummaryFetched();
		}

	}
}
