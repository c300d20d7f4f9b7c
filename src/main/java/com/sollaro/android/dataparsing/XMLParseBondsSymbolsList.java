/*
 * Parses a paged bond list response with SAX. The BondList element supplies the paging figures,
 * and each BondSymbol becomes a Symbol filled from its own attributes and from nested quote and
 * BondNumbers elements. Each bond is added to the list when its end tag closes. Results pass
 * through a static field, so calls must not overlap.
 */
package com.sollaro.android.dataparsing;

import com.sollaro.android.model.BondNumbers;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.lists.BondList;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParseBondsSymbolsList extends XMLDataParsing {
	/**
	 * Reset at each call and replaced at each BondList element. A response without one returns null.
	 */
	static BondList bondList;

	public static BondList parseBondsSymbolsXMLresult(
			InputStream backendResponseInputStream) throws Exception {
		bondList = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setValidating(false);
			SAXParser parser = spf.newSAXParser();

			parser.parse(backendResponseInputStream, new DefaultHandler() {
				// quote and BondNumbers elements attach to the most recently opened BondSymbol.
				Symbol currentSymbol = null;
				int symbolCount = 0;

				@Override
				public void startElement(String uri, String localName,
						String qName, Attributes attributes)
						throws SAXException {

					if (localName.equalsIgnoreCase("BondList")) {
						String pageLength = getAttributeValue(attributes,
								"pageLength", "");
						String currentPage = getAttributeValue(attributes,
								"currentPage", "");
						String totalPages = getAttributeValue(attributes,
								"totalPages", "");
						String totalRecords = getAttributeValue(attributes,
								"totalRecords", "");
						bondList = new BondList(pageLength, currentPage,
								totalPages, totalRecords);
					}

					if (localName.equalsIgnoreCase("BondSymbol")) {

						// The count is raised before use, so numbering starts at 1, unlike the
						// futures parser, which starts at 0.
						symbolCount++;
						currentSymbol = new Symbol(getIdentification(attributes),Util.toThreeDigitString(symbolCount), true, false);
						updateSymbol(currentSymbol, attributes);
					}

					if (localName.equalsIgnoreCase("quote")) {
						currentSymbol.quote = getQuote(attributes);
					}

					// Only yieldToMaturity is read from BondNumbers.
					if (localName.equalsIgnoreCase("BondNumbers")) {
						currentSymbol.bondNumbers = new BondNumbers();
						currentSymbol.bondNumbers.setYieldToMaturity(getAttributeValue(
								attributes, "yieldToMaturity", ""));
					}

				}

				@Override
				public void endElement(String uri, String localName,
						String qName) throws SAXException {

					if (localName.equalsIgnoreCase("BondSymbol")) {
						currentSymbol.dataAreFetched = false;
						// A BondSymbol that closes before any BondList element throws here. That
						// ends the parse, and the method returns null.
						bondList.getBonds().add(currentSymbol);
					}

				}

			});

			// On success the stream is closed here; on failure the catch closes it and ignores any
			// close error.
			backendResponseInputStream.close();

		} catch (Exception e) {
			TTHandledException.action("XMLParseBondsSymbolsList parseBondsSymbolsXMLresult  " ,e);
			try {
				backendResponseInputStream.close();
			} catch (Exception ignored) {
			}
		}
		// After a failure this still returns the list with the bonds added so far, or null if no
		// BondList was read.
		return bondList;
	}
}
