/*
 * Loads one page of times-and-sales ticks for the fragment's current symbol, parses them into Tick
 * objects and stores them on that symbol. The fetch type picks the page. REGULAR restarts at page
 * 1. ADD_TO_BACK requests the next page and starts from a copy of the symbol's existing ticks, so
 * the new page is appended. ADD_TO_FRONT keeps the page and starts empty. onPostExecute stores the
 * collected ticks, or sets allTicksFetched when the list is empty, then notifies
 * timesAndSalesView. It refetches with "no-cache" when the answer came from cache.
 */
package com.sollaro.android.details.datafetching;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.Tick;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TimeZoneConverter;

import java.io.InputStream;
import java.util.Date;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BackgroundTimesAndSalesFetcherAsyncTask extends TTAsyncTask<Void, Void, Integer> {
	private TimesAndSalesFetchType fetchType;
	/**
	 * Starts empty. For ADD_TO_BACK the constructor replaces it with a copy of the symbol's ticks,
	 * and every parsed tick is appended to it.
	 */
	private Vector<Tick> ticks = new Vector<Tick>();
	private final String requestType;
	private Context mActivity;
	/**
	 * Captured at construction. The page counter, ticks and allTicksFetched are written to this
	 * object even if the fragment's currentSymbol is reassigned meanwhile.
	 */
	private Symbol currentSymbol;
	private final SymbolDetailsFragment symbolDetailsFragment;

	public BackgroundTimesAndSalesFetcherAsyncTask(final SymbolDetailsFragment symbolDetailsFragment, final String requestType, TimesAndSalesFetchType fetchType) {
		this.requestType = requestType;
		this.symbolDetailsFragment = symbolDetailsFragment;
		this.fetchType = fetchType;
		// A detached fragment makes getActivity() null, and the exception is logged here.
		// mActivity then stays null, building the URL fails inside doInBackground's try, and the
		// task returns -1.
		try {
			currentSymbol = symbolDetailsFragment.currentSymbol;
			mActivity = symbolDetailsFragment.getActivity().getApplicationContext();

			if(fetchType == TimesAndSalesFetchType.ADD_TO_BACK){
				// A copy, so parsing appends to a separate vector; the symbol's list changes only
				// when onPostExecute assigns it.
				ticks = new Vector<Tick>(currentSymbol.ticks);
			}
		}
		catch (Exception e) {
			TTHandledException.action(getClass().getName() + " constructor", e);
		}
	}

	@Override
	protected void onPreExecute() {
		if (symbolDetailsFragment.currentPage == SymbolDetailsFragment.DetailsPageType.TIMES_AND_SALES)
			symbolDetailsFragment.addProgressBar();
	}

	@Override
	protected Integer doInBackground(final Void... params) {
		int resul = -1;
		try {
			// Building the URL also moves the symbol's page counter, and that change remains even
			// if the request or parse later fails.
			String requestURLString = createRequestUrlString();
			final HttpsDataServer httpsDataServer = new HttpsDataServer(mActivity);

			HttpResponse httpResponse = httpsDataServer.connectAndGetInputStream(requestURLString, requestType, "Times and sales");
			InputStream inStream = httpResponse.getContent();
			// Parsing runs before the status is read. A document that cannot be parsed, or that
			// lacks Result or errorNumber, throws here and the task returns -1.
			parseSymbolsXMLresult(inStream);

			resul = httpResponse.getStatus();
		} catch (final Exception e) {
			TTHandledException.action(getClass().getName() + " doInBackground", e);
		}
		return resul;
	}

	@Override
	protected void onPostExecute(final Integer integer) {
		try {
			super.onPostExecute(integer);
			if (symbolDetailsFragment.currentPage == SymbolDetailsFragment.DetailsPageType.TIMES_AND_SALES)
				symbolDetailsFragment.removeProgressBar();
			// A negative result leaves ticks and allTicksFetched untouched.
			if (integer < 0)
				return;
			if (symbolDetailsFragment.timesAndSalesView != null) {

				// With ADD_TO_BACK the list already holds earlier ticks. An empty next page
				// therefore still stores a non-empty list and leaves allTicksFetched unchanged.
				// With the other types, an empty page sets allTicksFetched.
				if(ticks.size() > 0){
					currentSymbol.ticks = ticks;
				}else{
					currentSymbol.allTicksFetched = true;
				}

				symbolDetailsFragment.timesAndSalesView.dataFetched(symbolDetailsFragment.currentSymbol);
				if (integer == HttpResponse.FROM_CACHE)
					symbolDetailsFragment.timesAndSalesView.fetchTimesAndSales("no-cache", TimesAndSalesFetchType.REGULAR);
			}
		} catch (final Exception e) {
			TTHandledException.action(getClass().getName(), e);
		}
	}

	private String createRequestUrlString() {

		// Example: with the page at 3, REGULAR requests 1, ADD_TO_BACK requests 4 and ADD_TO_FRONT
		// requests 3 again.
		if(fetchType == TimesAndSalesFetchType.REGULAR){
			currentSymbol.currentTimesAndSalesPage = 1;
		}else if(fetchType == TimesAndSalesFetchType.ADD_TO_BACK){
			currentSymbol.currentTimesAndSalesPage += 1;
		}

		String urlResString = mActivity.getString(R.string.tt_leading_server_url)
				+ mActivity.getString(R.string.tt_times_and_sales_url);
		// String.replace is literal, not a regex, and replaces every occurrence of the
		// placeholder.
		urlResString = urlResString.replace("__SYMBOL_HOLDER__", currentSymbol.id);
		urlResString = urlResString.replace("__PAGE_RECORDS_HOLDER__", Integer.toString(currentSymbol.currentTimesAndSalesPage));

		return urlResString;
	}

	private void parseSymbolsXMLresult(final InputStream page) throws Exception {
		final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// External general and parameter entities are switched off so the parser does not
			// resolve them. If the parser does not support these features, setFeature throws
			// ParserConfigurationException, which is ignored, and parsing goes on with defaults.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (final ParserConfigurationException e) {
			// parser does not support these features
		}
		final DocumentBuilder db = dbf.newDocumentBuilder();
		final Document doc = db.parse(page);
		doc.getDocumentElement().normalize();
		NodeList nodeList = doc.getElementsByTagName("Result");
		// A document without a Result element or its errorNumber attribute throws a
		// NullPointerException out of this method.
		Node nodeBody = nodeList.item(0);
		NamedNodeMap attributes = nodeBody.getAttributes();
		final String errorNumber = attributes.getNamedItem("errorNumber").getNodeValue();
		errorNumber.compareToIgnoreCase("0");
		final NodeList nodeBodyTick = doc.getElementsByTagName("Tick");
		final int numberOfTicks = nodeBodyTick.getLength();
		// An exception on one tick logs it and ends the loop. Ticks parsed before it are kept, and
		// the method returns normally, so doInBackground still reads the status.
		for (int i = 0; i < numberOfTicks; i++) {
			try {
				final Node node = nodeBodyTick.item(i);
				processTickNode(node);
			} catch (final Exception e) {
				TTHandledException.action(getClass().getName() + " parseSymbolsXMLresult", e);
				return;
			}
		}
	}

	private void processTickNode(final Node symbolNode) {

		final NamedNodeMap nodeMap = symbolNode.getAttributes();

		// Defaults to the current time, so a tick whose dateTime cannot be converted or parsed is
		// logged and keeps this timestamp.
		Date tickDate = new Date();
		try {
			String dateTimeString = XMLDataParsing.getAttributeValue(nodeMap, "dateTime", "-");
			dateTimeString = TimeZoneConverter.convertTimeZone(dateTimeString);
			tickDate = Formaters.parseISODateTimeString(dateTimeString);
		}
		catch (Exception e) {
			TTHandledException.action(getClass().getName() + " processTickNode", e);
		}
		// A missing volume or last value defaults to "0". A non-numeric value throws
		// NumberFormatException, which stops the loop in parseSymbolsXMLresult.
		int tickVolume = Integer.parseInt(XMLDataParsing.getAttributeValue(nodeMap, "volume", "0"));
		float price = Float.parseFloat(XMLDataParsing.getAttributeValue(nodeMap, "last", "0"));
		ticks.add(new Tick(tickDate, tickVolume, price));
	}


	public static enum TimesAndSalesFetchType{
		REGULAR,
		ADD_TO_FRONT,
		ADD_TO_BACK
	}
}
