/*
 * Fetches ratings for the crypto symbols of a SymbolsList, writes each rating and row order onto
 * the matching symbol, and then sorts the list by rating. The request, parse and sort all run on
 * the calling thread.
 */
package com.sollaro.android.datafetching;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.TTHandledException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CryptoRatingsFetcher {

	public CryptoRatingsFetcher() {
	}
		
	/**
	 * Non-empty tickers are joined with "+": BTC, an empty ticker and ETH give "BTC+ETH". With no
	 * tickers it returns before any request.
	 */
	public void fetchCryptoRatings (Context mContext, SymbolsList SymbolsList){
		StringBuilder criteria = new StringBuilder(); 	
		for(int i = 0; i < SymbolsList.getSymbolsCount(); i++){
			Symbol symbol = SymbolsList.getSymbolAt(i);
			if(!symbol.cryptoTicker.isEmpty()){
				if(criteria.length() > 0)
					criteria.append("+");
				criteria.append(symbol.cryptoTicker);				
			}
		}
		
		if(criteria.toString().length() == 0)
			return;
		
		String url = mContext.getString(R.string.tt_leading_server_url) + mContext.getString(R.string.crypto_rating_url);		
		url += criteria.toString();
		
		HttpResponse httpResponse = new HttpsDataServer(mContext).connectAndGetInputStream(url, "no-cache", "Crypto rating");		
		InputStream response = httpResponse.getContent();
		parseCryptoRatings(response, SymbolsList);
		
		// The sort runs even if parsing failed, using whatever ratings the symbols already hold.
		SymbolsList.sortCryptoCoinsByMountainViewRating(false, 0);
	}

	private void parseCryptoRatings(InputStream response, final SymbolsList currenciesList) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setValidating(false);
			SAXParser sp = spf.newSAXParser();
			
			DefaultHandler myExampleHandler = new DefaultHandler(){
				
				@Override
				public void startElement(String uri, String name, String qName, Attributes attr) throws SAXException {
		
					// Ids that match no symbol in the list are ignored.
					if(name.equalsIgnoreCase("CryptoCoinRating")){
						String ticker = attr.getValue("id");
						String rating = attr.getValue("rating");
						String rowOrder = attr.getValue("rowOrder");
						Symbol cryptoSymbol = currenciesList.getSymbolByCryptoCurrencyTicker(ticker);
						if(cryptoSymbol != null){
							cryptoSymbol.cryptoRating = rating;
							cryptoSymbol.cryptoRatingRowOrder = rowOrder;
						}
					}						 
				}
			};			
			sp.parse(response, myExampleHandler);
		} catch (Exception e) {
			TTHandledException.action("XMLParseSymbolsList parseSymbolsXMLresult ", e);
		} finally {
			// The stream is closed in every case, and an error while closing is ignored.
			if (response != null) {
				try {
					response.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
