/*
 * Reads import totals from an XML string. parse() creates a fresh result object, and a SAX handler
 * then copies four attributes of the ImportedPortfolios element into it as strings.
 * getGooglePortfolioImportResult() returns null until parse() has been called.
 */
package com.sollaro.android.portfolio.importportfolio.google;

import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@SuppressWarnings("unused")
public class XMLParseGooglePortfolioImportResult {

	/** Result bean of this class */
	private GooglePortfolioImportResult result;
	
	public GooglePortfolioImportResult getGooglePortfolioImportResult() {
		return result;
	}

	public XMLParseGooglePortfolioImportResult() {
		super();
	}

	public void parse(final String src) {
		
		// Each call replaces the previous result; if the document has no ImportedPortfolios
		// element, all four counts stay "0".
		result = new GooglePortfolioImportResult();
		
		try {
			final SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setValidating(false);
			final SAXParser sp = spf.newSAXParser();
			
			final DefaultHandler defHandler = new DefaultHandler() {

				@Override
				public void startElement(String uri, String localName, String name, final Attributes atts) throws SAXException {

					if (localName.equalsIgnoreCase("ImportedPortfolios")) {
						result.importedPortfolioCount = XMLDataParsing.getAttributeValue(atts,"totalPortfolios","0");
						result.importedPortfolioSymbol = XMLDataParsing.getAttributeValue(atts,"totalPortfolioSymbols","0");
						result.importedWatchlistCount = XMLDataParsing.getAttributeValue(atts,"totalWatchlists","0");
						result.importedWatchlistSymbol = XMLDataParsing.getAttributeValue(atts,"totalWatchlistSymbols","0");
					} 
				}
			};

			sp.parse(Util.convertStringToStream(src), defHandler);

		} catch (final Exception e) {
			// Parse errors are reported and swallowed, leaving whatever attributes were copied
			// before the failure.
			TTHandledException.action(getClass().getName() + " parse", e);
		}
	}
	
	public class GooglePortfolioImportResult {
		public String importedPortfolioCount="0";
		public String importedPortfolioSymbol="0";
		public String importedWatchlistCount="0";
		public String importedWatchlistSymbol="0";
		
		/**
		 * Joins the four values with single spaces in the order portfolios, portfolio symbols,
		 * watchlists and watchlist symbols, e.g. "2 15 1 4".
		 */
		@Override
		public String toString() {
			return importedPortfolioCount + " " +  importedPortfolioSymbol + " " +  importedWatchlistCount + " " +  importedWatchlistSymbol;
		}
	}
}
