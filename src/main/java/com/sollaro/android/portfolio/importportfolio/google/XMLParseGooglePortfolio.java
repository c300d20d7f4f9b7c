/*
 * Parses a portfolio XML stream with a SAX handler into GoogleSimplePortfolio objects held in a
 * Vector. A Portfolio start tag creates an object and opens capture. Text inside the Name and ID
 * elements that follow is written to the object's name and id. An Item start tag closes capture,
 * and each Portfolio end tag appends the current object. Callers run parse() and then read the
 * vector.
 */
package com.sollaro.android.portfolio.importportfolio.google;

import com.sollaro.android.model.GoogleSimplePortfolio;
import com.sollaro.android.util.TTHandledException;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser Class for java.io.InputStream. It parses Google Portfolio XML and
 * stores results into Vector <code>resultVector</code>
 * 
 * 
 */
public class XMLParseGooglePortfolio {

	/** Vector to store result of parsing */
	private Vector<GoogleSimplePortfolio> resultVector;
	
	/**
	 * The vector is created once here and never cleared, so repeated parse() calls on one instance
	 * add to the same results.
	 */
	public XMLParseGooglePortfolio() {
		super();
		this.resultVector = new  Vector<GoogleSimplePortfolio>();
	}

	/**
	 * Returns the field itself, so later parses and any changes by the caller are seen through the
	 * same object.
	 */
	public Vector<GoogleSimplePortfolio> getResultGooglePortfolioVector() {
		return resultVector;
	}

	/**
	 * Errors from parser creation or parsing are caught and reported inside, so they don't reach
	 * the caller; portfolios completed before an error stay in the vector.
	 */
	public void parse(InputStream stream) throws Exception {

		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setValidating(false);
			SAXParser sp = spf.newSAXParser();
			sp.parse(stream, new DefaultHandler() {
				boolean resultError = false;
				GoogleSimplePortfolio currentPortfolio = null;
				boolean isPortfolioData = false;
				boolean isPortfolioName = false;
				boolean isPortfolioID=false;
				// Shared by Name and ID capture and emptied at each of their start tags.
				StringBuilder text = new StringBuilder();

				@Override
				public synchronized void characters(char[] ch, int start, int length) {
					String str = new String(ch, start, length);
		
					// Text is taken only inside a Portfolio and right after a Name or ID start
					// tag. Text chunks are joined and each flag is cleared at the element's end tag.
					if (isPortfolioName && isPortfolioData && currentPortfolio != null) {
						// The field is rewritten with the whole buffer after each chunk, so chunks
						// "My " and "Stocks" leave the name "My Stocks".
						text.append(str);
						currentPortfolio.name = text.toString();
					}
					
					if (isPortfolioID && isPortfolioData && currentPortfolio != null) {
						text.append(str);
						currentPortfolio.id = text.toString();
					}
					
				}

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

					if (localName.equalsIgnoreCase("Portfolio")) {
						
						currentPortfolio = new GoogleSimplePortfolio();
						isPortfolioData = true;
						
					}
					
					if (localName.equalsIgnoreCase("Name")) {
						isPortfolioName = true;
						text.setLength(0);
					}

					if (localName.equalsIgnoreCase("ID")) {
						isPortfolioID = true;
						text.setLength(0);
					}
					
					if (localName.equalsIgnoreCase("Item")) {
						// isPortfolioData stays false until the next Portfolio start tag, so Name
						// or ID elements inside an Item are not captured.
						isPortfolioData = false;
						isPortfolioID = false;
						isPortfolioName=false;
					}

				}

				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException {
					if (localName.equalsIgnoreCase("Portfolio")) {
						// Added whether or not Name or ID text was seen; isPortfolioData is not
						// cleared here, only by an Item start tag.
						resultVector.add(currentPortfolio);
					}

					if (localName.equalsIgnoreCase("Name"))
						isPortfolioName = false;

					if (localName.equalsIgnoreCase("ID"))
						isPortfolioID = false;
				}
			});
		} catch (Exception e) {
			TTHandledException.action(getClass().getName() + " getResultGooglePortfolioVector", e);
		}

	}

}
