/*
 * Downloads the crypto coin list in a background task and parses it with SAX into Coin objects
 * keyed by symbol. Coins that match a known currency symbol are merged into the shared TTConfig
 * coins map. parseCoins clears that map only after a successful parse. onPostExecute then refills
 * it and tells CoinsSortingUtility the coins were fetched. A failed download or parse returns
 * null, which leaves the map and the fetched flag unchanged.
 */
package com.sollaro.android.datafetching;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.configuration.CoinsSortingUtility;
import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.model.Coin;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTLog;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CoinsDataFetcher {
	
	public CoinsDataFetcher() {		
	}
	
	public void fetchCoins(Context context){	
		new BackgroundCoinsDataFetcherAsyncTask(context).executeParallel();
	}
	
	/**
	 * Returns the attribute value, or defaultString when the element lacks that attribute.
	 */
	private static String getAttributeValue(Attributes attr, String label, String defaultString)
	{
		String value = attr.getValue(label);
		if(value != null)
			return value;
		else 
			return defaultString;
	}	
	
	class BackgroundCoinsDataFetcherAsyncTask extends TTAsyncTask<Void, Void, Hashtable<String, Coin>>{
		private  Context mContext;
		
		public  BackgroundCoinsDataFetcherAsyncTask(Context ctx) {
			this.mContext = ctx;			
		} 

		@Override
		protected Hashtable<String, Coin> doInBackground(Void... params) {
			String url = mContext.getString(R.string.tt_leading_server_crypto_url) + mContext.getString(R.string.crypto_coins);
			try {
				HttpResponse httpResponse = new HttpsDataServer(mContext).connectAndGetInputStream(url, "no-cache", "Coins");
				InputStream response = httpResponse.getContent();	
				return parseCoins(response);
			} catch (Exception e) {		
				TTHandledException.action(this.getClass().getName() + " fetchData", e);
				return null;
			} 
		}				
		
		@Override
		protected void onPostExecute(Hashtable<String, Coin> result) {
			super.onPostExecute(result);
			// A coin is merged only when currenciesViewList has a symbol with the same crypto
			// ticker. Other coins are dropped, and each kept coin takes that symbol's cryptoName
			// in place of the name from the XML.
			if(result != null){	
				try{
					Enumeration<String> e = result.keys();
					
					while(e.hasMoreElements()){
						String key = e.nextElement();
						Coin auxCoin = result.get(key);
						Symbol cryptoSymbol = TTConfig.getInstance().currenciesViewList.getSymbolByCryptoCurrencyTicker(key);
						if(cryptoSymbol != null){
							auxCoin.name = cryptoSymbol.cryptoName;
							TTConfig.getInstance().coins.put(key, auxCoin);
						}						
					}
					// Signalled after the merge loop, and only when parsing produced a result.
					CoinsSortingUtility.getInstance().setCoinsFetched();
				} catch(Exception e){					
					TTHandledException.action(this.getClass().getName() + " onPostExecute", e);
				}
			} 
		}		
		
		/**
		 * Each CryptoSymbol element starts a Coin from its name, symbol and groupId attributes.
		 * The child elements inside it fill the figures from their value attribute, which defaults
		 * to "" or, for Rank, to "1".
		 */
		public  Hashtable<String, Coin> parseCoins(InputStream response){
			Hashtable<String , Coin> myCoins = new Hashtable<String, Coin>();		
			
			try {
				/* Get a SAXParser from the SAXPArserFactory. */
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setValidating(false);
				SAXParser sp = spf.newSAXParser();
				/* Create the Handler to handle each of the XML tags. */
				DefaultHandler myExampleHandler = new DefaultHandler() {
		
				Coin coin;
					@Override
					public void startElement(String uri, String name, String qName, Attributes attr) throws SAXException {
						if(name.equalsIgnoreCase("CryptoSymbol")){
							coin = new Coin();
							coin.name = getAttributeValue(attr,"name","");
							coin.symbol = getAttributeValue(attr, "symbol", "");
							coin.symbolGroupId = getAttributeValue(attr,"groupId","");
						}
			 
						// coin is null until the first CryptoSymbol starts, so these child tags
						// are handled only inside one.
						if(name.equalsIgnoreCase("Rank")){
							coin.rank = getAttributeValue(attr, "value", "1");				
						}
						
						if(name.equalsIgnoreCase("PriceUSD")){
							coin.priceUSD = getAttributeValue(attr, "value", "");
						}
						if(name.equalsIgnoreCase("PriceBTC")){
							coin.priceBTC = getAttributeValue(attr, "value", "");
						}
						if(name.equalsIgnoreCase("Volume24hInUSD")){
							coin.volume24hInUSD = getAttributeValue(attr, "value", "");
						}
						if(name.equalsIgnoreCase("VolumePercent")){
							coin.totalVolPercent = getAttributeValue(attr, "value", "");
						}
						if(name.equalsIgnoreCase("MarketCapUSD")){
							coin.marketCapUSD = getAttributeValue(attr, "value", "");
						}
						if(name.equalsIgnoreCase("AvailableSupply")){
							coin.availableSupply = getAttributeValue(attr, "value", "");
						}
						if(name.equalsIgnoreCase("TotalSupply")){
							coin.totalSupply = getAttributeValue(attr, "value", "");
						}
						if(name.equalsIgnoreCase("PercChange24h")){
							coin.percChange24h = getAttributeValue(attr, "value", "");
						}	
						if(name.equalsIgnoreCase("PercChange7d")){
							coin.percChange7d = getAttributeValue(attr, "value", "");
						}											
					}
					@Override
					public void endElement(String uri, String name, String qName) throws SAXException {			
						// Non-empty coins are stored by symbol, so a repeated symbol replaces the
						// earlier coin.
						if(name.equalsIgnoreCase("CryptoSymbol") && !coin.isEmpty()){
							myCoins.put(coin.symbol, coin);
						}
					}			
				};
		
				sp.parse(response, myExampleHandler);
				// The shared map is cleared only after the whole stream parsed, so onPostExecute
				// refills it from scratch.
				TTConfig.getInstance().coins.clear();
				} catch (Exception e) {
					TTLog.e("Exception","CoinsDataFetcher  parseCoins   "+e.toString());
					return null;
				}
		
			return myCoins;
		}
	}
}
