/*
 * Loads the currency calculator data: currency names and EUR exchange rates from two XML
 * endpoints, and from them every pairwise cross rate for the fragment. With the cache request
 * type, the constructor first shows the values stored in shared preferences. doInBackground fills
 * the name map, the id list and the EUR rate and time maps; when the last response came from the
 * cache, it starts a second task with "no-cache". onPostExecute builds cross-rate and time maps
 * keyed by joined ids, stores them for server data and hands them to the fragment. Any fetch or
 * parse exception ends the run with HttpResponse.ERROR, which onPostExecute ignores.
 */
package com.sollaro.android.currencycalculator;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.market.MarketFragment;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TimeZoneConverter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BackgroundCurrencyListDataFetcherAsyncTask extends TTAsyncTask<Integer, Void, Integer> {

	private final CurrencyCalculatorFragment mFragment;
	private final Context mContext;

	private Hashtable<String, String> currencyNamesHash; //{ CurrencyID=CurrencyName}
	private Hashtable<String, String> eurCurrencyRatesHash; //{ CurrencyID=ExhangeRatefromEur}
	private Hashtable<String, String> eurCurrencyRatesDateTimeHash; //{ CurrencyID=timeOfRateFromEurExchange}
	/**
	 * Currency ids in the order the names response lists them; after the rates are parsed, ids
	 * without an EUR rate are pruned.
	 */
	ArrayList<String> currencyIdsArray;
	/**
	 * Parser state carried between elements of the rates XML: a Symbol sets the pair, and the next
	 * Quote supplies the rate and time.
	 */
	String eurCurrencyFromID = "";
	String eurCurrencyToID = "";
	String eurRate = "1";
	String eurDateTime = "";
	private String requestType;

	/**
	 * Keys join two ids with no separator, so the pair from USD to GBP is "USDGBP".
	 */
	private Hashtable<String, String> currencyRatesFromEurHash; // {CurrencyIdCurrencyId = CrossRate; ...}
	private Hashtable<String, String> currencyRatesDateTimeFromEurHash;

	public BackgroundCurrencyListDataFetcherAsyncTask(Context context, CurrencyCalculatorFragment fragment, String requestType) {
		mFragment = fragment;
		mContext = context;
		this.requestType = requestType;

		// For the cache request type, the stored lists reach the fragment before any network work
		// starts.
		if (requestType == HttpsDataServer.REQUEST_TYPE__CACHE) { // show the stored data to the fragment right away
			CurrencyListSharedPrefferenceManager readManager = new CurrencyListSharedPrefferenceManager(context, fragment);
			readManager.read();
			readManager.sendToFragment();
		}
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		// Stays -1 if both URLs are empty, and onPostExecute then shows nothing.
		int responseStatus = -1;
		currencyNamesHash = new Hashtable<String, String>();
		eurCurrencyRatesHash = new Hashtable<String, String>();
		eurCurrencyRatesDateTimeHash = new Hashtable<String, String>();
		currencyIdsArray = new ArrayList<String>();

		currencyRatesFromEurHash = new Hashtable<String, String>();
		currencyRatesDateTimeFromEurHash = new Hashtable<String, String>();

		// Http request to get a list of the available currency names //
		String namesRequestUrl = createCurrenciesNamesRequestUrl();
		try {

			if (!namesRequestUrl.equals("")) {

				HttpsDataServer dataServer = new HttpsDataServer(mContext);
				HttpResponse response = dataServer.connectAndGetInputStream(namesRequestUrl, requestType, "Currencies names");
				InputStream iStream = response.getContent();
				// The rates request below overwrites this status, so the returned value reflects
				// the rates fetch whenever it runs.
				responseStatus = response.getStatus();

				parseCurrenciesNamesXMLresult(iStream);
			}

		}
		catch (Exception e) {
			 TTHandledException.action(getClass().getName() +
									" doInBackground 1 " , e);
			return HttpResponse.ERROR;
		}

		// Http request to get a list of the update rates of the currencies from EUR
		String ratesRequestUrl = createEurCurrenciesCrossRatesRequestUrl();
		try {

			if (!ratesRequestUrl.equals("")) {

				HttpsDataServer dataServer = new HttpsDataServer(mContext);
				HttpResponse response = dataServer.connectAndGetInputStream(ratesRequestUrl, requestType, "Eur Currencies rates");
				InputStream iStream = response.getContent();
				responseStatus = response.getStatus();

				parseEurCurrenciesCrossRatesXMLResult(iStream);

				//At this moment it ends up with: currencyIdsArray = { currency IDs}
				// eurCurrencyRatesHash={ CurrencyID=ExhangeRatefromEur}
				// eurCurrencyRatesDateTimeHash = { CurrencyID=timeOfRateFromEurExchange}
			}

		}
		catch (Exception e) {
			TTHandledException.action(getClass().getName() +
									" doInBackground 2 " , e);
			return HttpResponse.ERROR;
		}


		// A cached answer is not shown by this task's onPostExecute, which accepts only OK and
		// FROM_SERVER; the refresh task reports to the same fragment when it finishes.
		if (responseStatus == HttpResponse.FROM_CACHE) {
			// only cached data was loaded, refresh it from the server in the background
			new BackgroundCurrencyListDataFetcherAsyncTask
					(mContext, mFragment, "no-cache").executeParallel();
		}

		return responseStatus;

	}

	@Override
	protected void onPostExecute(Integer responseStatus) {

		// notify fragment of updated data
		if (responseStatus == HttpResponse.OK ||
				responseStatus == HttpResponse.FROM_SERVER) {

			String aCurrencyId = "";
			String prevCurrencyId = "";
			// Builds all n×n pairs. Both rates are per EUR, so pair (i, j) is rate_j / rate_i:
			// with USD 1.1 and GBP 0.85, "USDGBP" is 0.85 / 1.1 ≈ 0.773, and each same-currency
			// pair is 1. A zero or negative base rate gives 0.0.
			for (int i = 0; i < currencyIdsArray.size(); i++) {

				for (int j = 0; j < currencyIdsArray.size(); j++) {
						try {
							prevCurrencyId = currencyIdsArray.get(i);
							aCurrencyId = currencyIdsArray.get(j);
							String previousEurRate = eurCurrencyRatesHash.get(prevCurrencyId);
							String aCurrencyIdEurRate = eurCurrencyRatesHash.get(aCurrencyId);
							if (previousEurRate != null && aCurrencyIdEurRate != null) {
								Double aPreviousEurRateDouble = Double.parseDouble(previousEurRate);
								Double aCurrencyIdEurRateDouble = Double.parseDouble(aCurrencyIdEurRate);
								Double aCrossRate = 0.0;
								if (aPreviousEurRateDouble > 0 ) {
									aCrossRate = aCurrencyIdEurRateDouble / aPreviousEurRateDouble;
								}
								currencyRatesFromEurHash.put(currencyIdsArray.get(i) + currencyIdsArray.get(j), String.valueOf(aCrossRate));
								String aCurrencyIdEurRateDateTime = currencyIdsArray.get(j);
								// A pair's time comes from its target currency, but when the
								// target is EUR the source currency's time is used instead.
								if (aCurrencyIdEurRateDateTime.equals("EUR")) {//when is pair currency-EUR
									aCurrencyIdEurRateDateTime = currencyIdsArray.get(i);
								}
								String someDateTime = eurCurrencyRatesDateTimeHash.get(aCurrencyIdEurRateDateTime);
								currencyRatesDateTimeFromEurHash.put(currencyIdsArray.get(i) + currencyIdsArray.get(j), eurCurrencyRatesDateTimeHash.get(aCurrencyIdEurRateDateTime));
							}
						}
						catch(Exception e){
							 TTHandledException.action(getClass().getName() +
											" Crush in parsing"  + " " + prevCurrencyId + " " + aCurrencyId  , e);
						}
				}
			}

			// Only server data of the no-cache type is written to preferences, and it also marks
			// the calculator data as loaded for MarketFragment.
			if(requestType == "no-cache") { //data came from the server, store it
				MarketFragment.CurrencyCalculatorDataLoaded = true;
				CurrencyListSharedPrefferenceManager writeReadManager = new CurrencyListSharedPrefferenceManager(mContext, mFragment);
				writeReadManager.write(currencyNamesHash, currencyRatesFromEurHash, currencyRatesDateTimeFromEurHash);
			}
			// With no fragment, the data is only stored.
			if (mFragment != null) {
				mFragment.dataFetched(currencyNamesHash, currencyRatesFromEurHash, currencyRatesDateTimeFromEurHash);
			}

		}
	}

	private String createCurrenciesNamesRequestUrl() {
		mContext.getPackageName();
		String rUrl = mContext.getResources().getString(R.string.tt_leading_server_url)
				+ mContext.getResources().getString(R.string.tt_currency_list_url);
		return rUrl;
	}

	// Parses the HTTP response from the server and fills the currency codes and currency names arrays
    private void parseCurrenciesNamesXMLresult(InputStream iStream) throws Exception {
        // if there is no data stream just return
		if(iStream == null) {
			return;
		}
		try {
			SAXParserFactory saxPF = SAXParserFactory.newInstance();
			saxPF.setValidating(false);
			SAXParser saxP = saxPF.newSAXParser();
			// parse the incoming data stream
            saxP.parse(iStream, new DefaultHandler () {
                public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
                    // get the local tag name
                    String theEventLocalName = localName;
                    // Each Item element adds one currency, with its value attribute as the id and
                    // its description as the name. A repeated id is added to the list twice, while
                    // the map keeps the last name.
                    if (theEventLocalName.equals("Item")) {
                        String aCurrencyCode = atts.getValue("value");
                        String aCurrencyName = atts.getValue("description");
                        currencyNamesHash.put(aCurrencyCode, aCurrencyName);
						currencyIdsArray.add(aCurrencyCode);
                    }
                }

                public void endElement(String namespaceURI,	String localName, String qName) throws SAXException {
				}

			});
			}
			catch (Exception ex) {
				// Parse errors are logged and rethrown, so the run ends with ERROR and a partial
				// list is neither stored nor shown.
				TTHandledException.action(getClass().getName() + " parseCurrenciesNamesXMLresult", ex);
				throw ex;
			}
			finally {
				// Closes the stream on every path, including the rethrown parse error.
				iStream.close();
			}
	}

	private String createEurCurrenciesCrossRatesRequestUrl() {
		String rUrl = mContext.getResources().getString(R.string.tt_leading_server_url)
				+ mContext.getResources().getString(R.string.tt_currency_calculator_url);
		return rUrl;
	}
	private void parseEurCurrenciesCrossRatesXMLResult(InputStream iStream) throws Exception {

	if(iStream == null) {
			return;
		}
		try {
			SAXParserFactory saxPF = SAXParserFactory.newInstance();
			saxPF.setValidating(false);
			SAXParser saxP = saxPF.newSAXParser();
			// parse the incoming data stream
			saxP.parse(iStream, new DefaultHandler () {
                public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
                    // get the local tag name
                    String theEventLocalName = localName;

					// Only currencyTo becomes the map key; the cross-rate step later treats each
					// stored rate as units of that currency per EUR.
					if (theEventLocalName.equals("Symbol")) {
						eurCurrencyFromID = atts.getValue("currencyFrom");
						eurCurrencyToID = atts.getValue("currencyTo");
					}
					if (theEventLocalName.equals("Quote")) {
						eurRate = atts.getValue("last");
						// A Quote without a last attribute counts as rate 1, which makes that
						// currency equal to EUR in the cross rates.
						if (eurRate == null){
							eurRate = "1";
						}
						eurDateTime = atts.getValue("dateTime");
						if (eurDateTime == null){
							eurDateTime = "";
						}
						else {
							eurDateTime = TimeZoneConverter.convertTimeZone(eurDateTime);
						}

						if (!eurCurrencyFromID.equals("") && !eurCurrencyToID.equals("")){//when these IDs are read and filled with values then put them in eurCurrencyRatesHash

							eurCurrencyRatesHash.put(eurCurrencyToID, eurRate);
							eurCurrencyRatesDateTimeHash.put(eurCurrencyToID, eurDateTime);

							// Clearing the pair means a second Quote under the same Symbol is not
							// stored.
							eurCurrencyFromID = "";
							eurCurrencyToID = "";

						}
					}
					}

                public void endElement(String namespaceURI,	String localName, String qName) throws SAXException {
				}
				});

		}
		catch (Exception ex) {
			TTHandledException.action(getClass().getName() + " parseEurCurrenciesCrossRatesXMLresult", ex);
			throw ex;
		}
		finally {
			iStream.close();
		}
		// drop currencies for which the server returned no rate
		for (int i = 0; i < currencyIdsArray.size(); i++) {
			String aCurrencyId = currencyIdsArray.get(i);
			if (!eurCurrencyRatesHash.containsKey(aCurrencyId)) {
				currencyIdsArray.remove(i);
				currencyNamesHash.remove(aCurrencyId);
				i--;
			}
		}

	}


	/**
	 * Adds a derived currency whose EUR rate is the source currency's rate times aRateBase, with
	 * the source's time copied: source 1.1 and base 2 give 2.2. To take part in the cross rates,
	 * it has to run after the rates are parsed and before onPostExecute. A missing source rate
	 * throws inside the try and is logged, but the id and name added just before stay in place.
	 */
	private void addCalculatedCurrency(String aNewCurrencyId, String aNewCurrencyName, String aCurrencyIdToCalculateFrom, double aRateBase) {
		try {
			currencyIdsArray.add(aNewCurrencyId);
			currencyNamesHash.put(aNewCurrencyId, aNewCurrencyName);
			Double aCurrencyIdToCalculateFromDouble = Double.parseDouble(eurCurrencyRatesHash.get(aCurrencyIdToCalculateFrom));
			double rate = aCurrencyIdToCalculateFromDouble * aRateBase;
			eurCurrencyRatesHash.put(aNewCurrencyId, rate + "");
			String dateTime = eurCurrencyRatesDateTimeHash.get(aCurrencyIdToCalculateFrom);
			eurCurrencyRatesDateTimeHash.put(aNewCurrencyId, dateTime);
		}
		catch(Exception e){
			TTHandledException.action(getClass().getName() +
							" addCalculatedValues, crash in parsing"  + " " + aNewCurrencyId + " " + aCurrencyIdToCalculateFrom  , e);
		}
	}


}
