/*
 * Prepares the default values of a buy or sell form for one symbol in a portfolio, off the UI
 * thread. doInBackground first fetches the symbol's currency and quote from the server when
 * neither is loaded. It then builds a BuySellProperties with default shares, quote, fee and date,
 * and a currency rate that is either fixed at 1 or fetched from the server. The two SAX parsers
 * write into the shared mSymbol and the returnValue field, which doInBackground reads after each
 * parse returns. onPostExecute hands the filled properties to the dialog fragment on success, or
 * shows an error message for a negative result.
 */
package com.sollaro.android.portfolio.asynctasks;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.model.BuySellProperties;
import com.sollaro.android.model.Portfolio;
import com.sollaro.android.model.PortfolioPosition;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.TTWSDateTime;
import com.sollaro.android.model.TTWSNumber;
import com.sollaro.android.portfolio.BuySellDialogFragment;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.NetworkConnectionUtil;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TimeZoneConverter;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BackgroundPortfolioBeforeBuySellAsyncTask extends
		TTAsyncTask<Void, Void, Integer> {

    /**
     * Holds the rate text read by parseCurrencyRate; it starts at "1", so a response without a
     * Quote element yields a rate of "1".
     */
    String returnValue  = "1";
	private final Context mActivity;
	private final Portfolio mPortfolio;
	private final Symbol mSymbol;
	private BuySellProperties mBuySellProperties;
	private final BuySellDialogFragment mBuySellDialogFragment;
	private final int mActionId;
	private final PortfolioPosition mPortfolioPosition;

	public BackgroundPortfolioBeforeBuySellAsyncTask(Portfolio portfolio,
			PortfolioPosition pfPosition, Symbol symbol,
			BuySellDialogFragment buySellDialogFragment, int actionid) {

		mBuySellDialogFragment = buySellDialogFragment;
		mPortfolio = portfolio;
		mPortfolioPosition = pfPosition;
		mSymbol = symbol;
		// Only the application context is kept, and getActivity must return non-null when the task
		// is built or this line throws.
		mActivity = mBuySellDialogFragment.getActivity().getApplicationContext();

		mActionId = actionid;
	}

	@Override
	protected Integer doInBackground(Void... params) {

		// -1 is the failure result; on success it becomes the HTTP status of the currency request,
		// or 1 when no currency request is needed.
		int ret = -1;
		try {

			if (!NetworkConnectionUtil.isOnline(mActivity)) {
				return -1;
			}

			if (mSymbol == null) {
				return -1;
			}

			// All four objects and ids must be present; otherwise the task fails with -1 before
			// any request is made.
			if (!(mPortfolio == null || mSymbol == null || mSymbol.id == null || mPortfolio.id == null)) {

				// A last price of 0 together with an empty currency marks a symbol whose quote was
				// never loaded, so its fields are fetched first; a symbol with either value set
				// skips this request.
				if (mSymbol.quote.getLastFloat() == 0f
						&& mSymbol.currency.equals("")) {
					/*
					 * double qoute Last is not loaded get missing fields
					 * execute
					 */
					StringBuilder fieldsUrl = new StringBuilder(
							mActivity.getString(R.string.tt_leading_server_url)).append(
							mActivity.getString(R.string.tt_portfolio_getMissingFields));

					String url = fieldsUrl.toString().replace("_SYMBOL_HOLDER_",
							mSymbol.id);

					HttpsDataServer httpConn = new HttpsDataServer(mActivity);
					HttpResponse response = httpConn.connectAndGetInputStream(
							url, "no-cache",
							"Portfolio before Buy Sell get missing fields");

					InputStream is = response.getContent();
					// Both currency branches below reassign ret, so the final result reflects the
					// currency step rather than this request.
					ret = response.getStatus();
					// Updates mSymbol in place and closes the stream, so the reads of
					// mSymbol.quote and mSymbol.currency below see the fetched values.
					parseMissingFields(is);
				}

				mBuySellProperties = new BuySellProperties();
				// Defaults are 100 shares, the last quote at the quote's own decimal count, a zero
				// fee and an empty comment; a sell later replaces the share count.
				mBuySellProperties.NumberOfShares = new TTWSNumber("100.00", 2);
				float qoute = mSymbol.quote.getLastFloat();
				mBuySellProperties.BuyQuote = new TTWSNumber(qoute,
						mSymbol.quote.decimals);
				mBuySellProperties.FixedFee = new TTWSNumber("0.00 ", 2);
				mBuySellProperties.Comment = "";

				String qouteAsString = Formaters
						.formatToISODateTimeString(mSymbol.quote.getDateTime());
                // get time zone for quote date
                qouteAsString  = TimeZoneConverter.convertTimeZone(qouteAsString);


                // The buy date is the quote's own date, formatted as ISO and passed through the
                // time zone converter.
                mBuySellProperties.BuyDate = new TTWSDateTime(qouteAsString);

				// currency rate
				String currency = mSymbol.currency;
				String portfolioCurrency = mPortfolio.currency;

				// For example, portfolio currency EUR and symbol currency USD give the name
				// "EUR/USD", while the rate URL below uses "EURUSD" without the slash.
				mBuySellProperties.CurrencyRateName = portfolioCurrency + "/"
						+ currency;

				// The listed codes and the portfolio's own currency need no lookup, and ret is set
				// to 1 because this path has no HTTP status.
				if (currency.equals("UNB") || currency.equals("XXP")
						|| currency.equals("XPP") || currency.equals("RAT")
						|| currency.equals(portfolioCurrency)) {
					/*
					 * if currency is UnitMeasure (UNB), Index point (XPP) or
					 * Rating (RAT), rate is always 1, or if it's the same as
					 * main Portfolio currency, rate is by default 1
					 */
					mBuySellProperties.CurrencyRate = new TTWSNumber("1", 4);
					ret = 1;
				} else {

					StringBuilder currateUrl = new StringBuilder(
							mActivity.getString(R.string.tt_leading_server_url)).append(
							mActivity.getString(R.string.tt_portfolio_getCurrencyRates_Mobile));

					String curRateUrl = currateUrl
							.toString()
							.replace(
									"__CURRENCY_PAIR_NAME_HOLDER__",
									new StringBuilder(portfolioCurrency)
											.append(currency).toString());

					HttpsDataServer httpConn = new HttpsDataServer(mActivity);
					HttpResponse response = httpConn.connectAndGetInputStream(
							curRateUrl, "no-cache", "Portfolio before Buy Sell");

					InputStream is = response.getContent();

					ret = response.getStatus();
					// Returns "1" when the response has no Quote element or parsing fails before
					// one is read.
					String crate = parseCurrencyRate(is);

					mBuySellProperties.CurrencyRate = new TTWSNumber(crate, 4);

				}

				mBuySellProperties.symbol = mSymbol;

				// A non-null position marks a sell, so the share count becomes the full holding;
				// for example, 25.5 shares give "25.5".
				if (mPortfolioPosition != null) {
					/*
					 * If Sell, load portfolio shares
					 */
					mBuySellProperties.NumberOfShares = new TTWSNumber(
							String.valueOf(mPortfolioPosition.shares.asFloat()));

				}

			} else {
				/*
				 * Missing some value
				 */
				return -1;
			}

		} catch (Exception e) {
			// Logged, and the result is -1 so onPostExecute shows an error.
			TTHandledException.action(
					getClass().getName() + " doInBackground", e);
			ret = -1;
		}

		return ret;
	}

	/**
	 * On complete of processing of async task
	 */
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

		// Negative results cover being offline, missing data, caught exceptions and any negative
		// status returned by a request.
		if (result < 0) { // if errror

			TTActivity.showErrorMsg(mActivity, result, this);
		} else {
			// success
			if (mBuySellDialogFragment != null) {
				
				// The properties built above go back together with the portfolio, action id and
				// position that were given to the constructor.
				mBuySellDialogFragment.onDoneBeforeBuySell(mBuySellProperties,
						mPortfolio, mActionId, mPortfolioPosition);
			}

		}

	}

	/**
	 * Copies the Symbol element's currency and the Quote element's last, dateTime, decimals,
	 * change and changePercent into mSymbol, with defaults such as "0" for last and "2" for
	 * decimals. A decimals value that is not an integer throws from parseInt; the exception is
	 * logged, parsing stops, and any fields already set stay. The stream is closed in every case.
	 */
	private void parseMissingFields(InputStream inputStream) {

		try {

			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(false);
			SAXParser parser = factory.newSAXParser();

			DefaultHandler handler = new DefaultHandler() {

				@Override
				public void startElement(String uri, String localName,
						String qName, Attributes attributes)
						throws SAXException {
					super.startElement(uri, localName, qName, attributes);

					if (localName.equalsIgnoreCase("Symbol")) {
						mSymbol.currency = XMLDataParsing.getAttributeValue(
								attributes, "currency", "");
					}
					if (localName.equalsIgnoreCase("Quote")) {
						String last = XMLDataParsing.getAttributeValue(
								attributes, "last", "0");
						String dateTime = XMLDataParsing.getAttributeValue(
								attributes, "dateTime", "");
						String decimals = XMLDataParsing.getAttributeValue(
								attributes, "decimals", "2");

						String change = XMLDataParsing.getAttributeValue(
								attributes, "change", "");

						String changePercent = XMLDataParsing.getAttributeValue(
								attributes, "changePercent", "");

						mSymbol.quote.setLast(last);
						mSymbol.quote.setDateTime(dateTime);
						mSymbol.quote.decimals = Integer.parseInt(decimals);
						mSymbol.quote.setChange(change);
						mSymbol.quote.setChangePercent(changePercent);
					}
				}
			};

			parser.parse(inputStream, handler);
		} catch (Exception e) {
			TTHandledException
					.action(
							"BackgroundPortfolioBeforeBuySellAsyncTask parseMissingFields ",
							e);
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads the last attribute of each Quote element into returnValue, so the final Quote in the
	 * response wins, and an absent attribute gives "1". Parse errors are logged and the stream is
	 * always closed.
	 */
	private String parseCurrencyRate(InputStream inputStream) {

		try {

			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(false);

			SAXParser parser = factory.newSAXParser();

			DefaultHandler handler = new DefaultHandler() {
				
				@Override
				public void startElement(String uri, String localName,
						String qName, Attributes attributes)
						throws SAXException {

					if (localName.equalsIgnoreCase("Quote")) {
						returnValue =   XMLDataParsing.getAttributeValue(attributes, "last", "1");
					
					}
				}
				
			};

			parser.parse(inputStream, handler);
		} catch (Exception e) {
			TTHandledException
					.action(
							"BackgroundPortfolioBeforeBuySellAsyncTask parseCurrencyRate ",
							e);
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (Exception e) {
			}
		}

		return returnValue;

	}

}
