/*
 * Creates a portfolio on the server, either a demo portfolio from a fixed URL or a set-up
 * portfolio from a name, currency, starting cash and aggregate flag. doInBackground picks the URL
 * by the demo flag, makes one request, and parses the response into createdPortfolio; a response
 * without a parsed portfolio gives -10. onPostExecute shows an alert for non-HTTP failures and
 * then hands createdPortfolio, which may be null, to the holder.
 */
package com.sollaro.android.portfolio.asynctasks;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.dataparsing.XMLParsePortfolio;
import com.sollaro.android.model.Portfolio;
import com.sollaro.android.model.TTWSNumber;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.util.NetworkConnectionUtil;
import com.sollaro.android.util.TTAlert;
import com.sollaro.android.util.TTHandledException;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BackgroundPortfolioCreateAsyncTask extends
		TTAsyncTask<Void, Void, Integer> {

	private final PortfolioFragment.IPortfolioFragmentHolder mHolder;
	/**
	 * Written by the SAX handler in parseResponse on the worker thread and read in onPostExecute;
	 * it stays null until a PortfolioProperties element is seen.
	 */
	private Portfolio createdPortfolio;
	private String name = "";
	private String currency = "";
	private TTWSNumber capital = null;
	private boolean agregate = false;
	private String msg = "";
	private final Context mActivity;

	/**
	 * True only for the demo constructor, which leaves name, currency and capital at their
	 * defaults; doInBackground uses it to pick the URL template.
	 */
	private boolean demo;

	private int resId_tt_leading_server_url;
	private int resId_tt_portfolio_create;
	private int resId_tt_portfolio_create_demo;

	/**
	 * Constructor for demo portfolio creation
	 * 
	 * @param portfolioFragment
	 * @param activity
	 */
	public BackgroundPortfolioCreateAsyncTask(final PortfolioFragment.IPortfolioFragmentHolder portfolioFragment, Context activity) {

		mHolder = portfolioFragment;
		mActivity = activity;
		demo = true;
		setResourceIds();
	}

	public BackgroundPortfolioCreateAsyncTask(
			PortfolioFragment.IPortfolioFragmentHolder portfolioFragment,
			Context activity, String name, String currency, boolean agregate,
			TTWSNumber capital) {

		demo = false;

		mHolder = portfolioFragment;
		this.name = name;
		this.currency = currency;
		this.agregate = agregate;
		this.capital = capital;
		mActivity = activity;
		setResourceIds();
	}

	@Override
	protected Integer doInBackground(Void... params) {

		Integer success = -1;

		if (!NetworkConnectionUtil.isOnline(mActivity)) {
			return -1;
		}

		try {

			String createUrl = "";

			if (demo) {
				StringBuilder createUrlDemo = new StringBuilder(
						mActivity.getString(resId_tt_leading_server_url)).append(
						mActivity.getString(resId_tt_portfolio_create_demo));

				createUrl = createUrlDemo.toString();

			} else {
				StringBuilder createUrlSetup = new StringBuilder(
						mActivity.getString(resId_tt_leading_server_url)).append(
						mActivity.getString(resId_tt_portfolio_create));

				// Capital is written with asTTWSString, and agregate true becomes "Yes"; a null
				// capital throws here, is logged, and the task returns -1.
				createUrl = createUrlSetup.toString().replace("__NAME_HOLDER__",
						name)
						.replace("__CASH_HOLDER__", capital.asTTWSString())
						.replace("__CURRENCY_HOLDER__", currency);

				if (agregate)
					createUrl = createUrl.replace("__AGREGATE_HOLDER__", "Yes");
				else
					createUrl = createUrl
							.replace("__AGREGATE_HOLDER__", "No");

			}

			if (createUrl.equalsIgnoreCase("")) {
				return -1;
			}

			HttpsDataServer httpConn = new HttpsDataServer(mActivity);
			HttpResponse res = httpConn.connectAndGetInputStream(createUrl,
					"no-cache", "Portfolio create");

			success = res.getStatus();
			parseResponse(res.getContent());

			// A request whose response had no PortfolioProperties element, or whose parse failed,
			// is treated as an error with -10.
			if (createdPortfolio == null) {
				success = -10;
			}

		} catch (Exception e) {
			TTHandledException.action(
					getClass().getName() + " doInBackground ", e);

		}

		return success;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

		// on error
		if (result < 0 && result != HttpResponse.ERROR
				&& result != HttpResponse.IO_ERROR) {

			TTAlert.show(mActivity, msg);
			
		}
		// update portfolio fragment
		if (mHolder != null) {
			
			/*
			 * Always notify the holder, even on failure
			 */
			mHolder.onPortfolioCreated(createdPortfolio);
		}

	}

	/**
	 * Builds a new Portfolio for each PortfolioProperties element, so the last one in the response
	 * wins. Any parse exception is logged and resets createdPortfolio to null, and the stream is
	 * closed in every case.
	 */
	private void parseResponse(InputStream inputStream) {
		try {

			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(false);

			SAXParser parser = factory.newSAXParser();

			DefaultHandler handler = new DefaultHandler() {

				@Override
				public void startElement(String uri, String localName,
						String qName, Attributes attributes)
						throws SAXException {

					if (localName.equalsIgnoreCase("PortfolioProperties")) {

						createdPortfolio = new Portfolio();

						XMLParsePortfolio.updatePortfolioPage(createdPortfolio, attributes);
					}
				}
			};

			parser.parse(inputStream, handler);
		} catch (Exception e) {
			TTHandledException.action(getClass().getName() + " isLoginValid ",
					e);
			createdPortfolio = null;
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Both constructors call this last, after mActivity is set, because it calls a method on the
	 * context.
	 */
	private void setResourceIds() {

		mActivity.getPackageName();

		resId_tt_leading_server_url = R.string.tt_leading_server_url;
		resId_tt_portfolio_create = R.string.tt_portfolio_create;
		resId_tt_portfolio_create_demo = R.string.tt_portfolio_create_demo;

	}
}
