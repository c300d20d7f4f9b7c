/*
 * Downloads a portfolio performance chart image in the background and hands it to the owning
 * PortfolioFragment. doInBackground builds the request URL from two string resources plus the
 * portfolio's id and capital. It fetches that URL through HttpsDataServer and decodes the stream
 * into a Bitmap field. onPostExecute then passes that field to
 * portfolioFragment.portfolioPerformanceChartFetched.
 */
package com.sollaro.android.portfolio.asynctasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.model.Portfolio;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.util.TTHandledException;

import java.io.InputStream;

public class PortfolioPerformanceChartAsyncTask extends TTAsyncTask<Void, Void, Void> {
	/**
	 * Stays null when the download or decoding fails, so the fragment receives null in that case.
	 */
	private Bitmap portfolioPerformanceChartImage = null;

	private final PortfolioFragment portfolioFragment;
	private final Portfolio portfolio;
	
	/**
	 * Token in the chart path resource that is replaced by the portfolio id.
	 */
	public final static String PLACEHOLDER = "__PORTFOLIO_ID__";

	public PortfolioPerformanceChartAsyncTask(final PortfolioFragment portfolioFragment,
			final Portfolio portfolio) {
		this.portfolioFragment = portfolioFragment;
		this.portfolio = portfolio;
	}

	@Override
	protected Void doInBackground(final Void... params) {
		InputStream is = null;
		try {
			final String portfolioPerformanceChartURL = portfolioFragment
					.getString(R.string.tt_leading_server_url)
					+ portfolioFragment.getString(R.string.tt_portfolio_performance_chart).replace(
							PLACEHOLDER, portfolio.id);
			
			// A second token is filled with the capital as formatted text, after the id has
			// already been substituted.
			final String urlEnhanced = portfolioPerformanceChartURL.replace("__VALUE_HOLDER__", portfolio.capital.asFormatedString());
			
			final HttpsDataServer httpsDataServer = new HttpsDataServer(
					portfolioFragment.getContext());
		
			is = httpsDataServer
					.connectAndGetInputStream(urlEnhanced,
							"no-cache", "Portfolio performance chart").getContent();
			portfolioPerformanceChartImage = BitmapFactory.decodeStream(is);

		} catch (Exception e) {
			// Any failure is reported here and not rethrown, so the task still finishes with the
			// image left null.
			TTHandledException.action(getClass().getName() + " doInBackground", e);
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(final Void result) {
		super.onPostExecute(result);
		portfolioFragment.portfolioPerformanceChartFetched(portfolioPerformanceChartImage);
	}
}
