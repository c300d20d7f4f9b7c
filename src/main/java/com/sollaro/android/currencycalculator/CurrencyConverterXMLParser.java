/*
 * Reads currency XML feeds with SAX into caller-supplied Hashtables: one method maps currency ids
 * to names, the other maps currency pairs to rates and rate times. Both turn off validation and,
 * where supported, external entities; a null stream returns at once, and any parse failure is
 * reported through TTHandledException rather than thrown.
 */
package com.sollaro.android.currencycalculator;

import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TimeZoneConverter;

import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CurrencyConverterXMLParser {
	// Turns off external entity resolution where the parser supports it
	private static void disableExternalEntities(SAXParserFactory spf) {
		try{
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// A parser that rejects either feature throws, and the exception is ignored so parsing
			// can still go ahead.
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch(Exception ignored) {
		}
	}
	//*************************************************************************************************************	
	public static void parseCurrenciesNamesXMLresult(InputStream xmlStream, final Hashtable<String, String> currencyNamesHash) throws Exception {
		if(xmlStream == null) return;	
		try{
			/* Get a SAXParser from the SAXPArserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setValidating(false);
			disableExternalEntities(spf);
			SAXParser sp = spf.newSAXParser();
			DefaultHandler dh= new DefaultHandler() {
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
				{
					// Each Item element adds one entry, its value attribute as the key and
					// description as the name; a repeated id overwrites the earlier name.
					if (localName.equals("Item")){
						String id = attributes.getValue("value");
						String name = attributes.getValue("description");
						// These five ids are never added to the table.
						if(id.equals("ARS")||id.equals("BAM")||id.equals("EGP")||id.equals("JOD")||id.equals("MAD")) return;
						currencyNamesHash.put(id, name);								
					}
				}
				public void endElement(String uri, String localName, String qName) throws SAXException{}

			};
			sp.parse(xmlStream, dh);    		    	
			xmlStream.close();
		} catch(Exception e) {
			TTHandledException.action(" CurrencyConverterXMLParser parseCurrenciesNamesXMLresult ", e);						
		}
	}
	//*************************************************************************************************************	
	public static void parseCurrenciesCrossRatesXMLresult(InputStream xmlStream, final Hashtable<String, String> currencyRatesHash, final Hashtable<String, String> currencyRatesDateTimeHash) throws Exception {
		if(xmlStream == null) return;	
		try{
			/* Get a SAXParser from the SAXPArserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setValidating(false);
			disableExternalEntities(spf);
			SAXParser sp = spf.newSAXParser();
			DefaultHandler dh= new DefaultHandler() {
				// Pair state is kept across SAX events: a Symbol element sets it and the next
				// Quote element uses it.
				String currencyFromID = "";
				String currencyToID   = "";
				String rate           = "1";
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException{
					if (localName.equals("Symbol")){
						currencyFromID = attributes.getValue("currencyFrom");
						currencyToID   = attributes.getValue("currencyTo");					
					}
					if (localName.equals("Quote")){
						rate      = attributes.getValue("last");
						// A Quote without a last attribute stores the rate "1".
						rate      = rate==null?"1":rate;
						String dateForResult = attributes.getValue("dateTime");
						dateForResult        = dateForResult==null?"":TimeZoneConverter.convertTimeZone(dateForResult);
						if(currencyFromID.equals("")||currencyToID.equals("")) return;
						// Keys are the two ids joined: from "USD" to "EUR" gives "USDEUR"; the
						// rate table and the time table share the same keys.
						String key           = currencyFromID+currencyToID;
						currencyRatesHash.put(key, rate);
						currencyRatesDateTimeHash.put(key, dateForResult);
						// The pair is cleared after each stored quote, so a Quote with no Symbol
						// before it is skipped by the empty check above.
						currencyFromID = "";
						currencyToID   = "";
					}	
				}

				public void endElement(String uri, String localName, String qName) throws SAXException{}

			};
			sp.parse(xmlStream, dh);    		    	
			xmlStream.close();
		} catch(Exception e) {
			TTHandledException.action("CurrencyConverterXMLParser parseCurrenciesCrossRatesXMLresult  ", e);						
		}

	}

}
