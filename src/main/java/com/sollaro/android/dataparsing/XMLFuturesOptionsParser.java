/*
 * Reads a symbol list response with SAX, turning each element named symbol (any case) into a
 * Symbol filled from its attributes and numbered in document order. The list is a static field
 * reset on each call and returned even when parsing stops partway, so calls must not overlap.
 */
package com.sollaro.android.dataparsing;

import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLFuturesOptionsParser {

	/**
	 * Shared by all calls; a second parse starting mid-way replaces it, and both calls would then
	 * return the newer list.
	 */
	static ArrayList<Symbol> symbolsList;
	static String inputStreamString = "";
	static String cDataText;

	/**
	 * @param xmlInputStream - the server response put into InputStream 
	 * @return list of Symbols
	 * @throws Exception
	 */
	public static ArrayList<Symbol> parseRootSymbolsLists(
			InputStream xmlInputStream) throws Exception {
		symbolsList = new ArrayList<Symbol>();

		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setValidating(false);

			SAXParser parser = spf.newSAXParser();

			parser.parse(xmlInputStream, new DefaultHandler() {
				// Starts at 0, so the first symbol gets Util.toThreeDigitString(0) as its order
				// string.
				int symbolCount = 0;

				public void startElement(String uri, String localName,
						String qName, Attributes attributes)
						throws SAXException {

					if (localName.equalsIgnoreCase("symbol")) {
						processSymbolNode(attributes,
								symbolCount, symbolsList);
						// Incremented even when processSymbolNode fails, so the numbers follow
						// document position rather than list position.
						symbolCount++;
					}
					

				}
			});

		} catch (Exception e) {
			// On a parse error, the symbols read so far are still returned.
			TTHandledException.action("XMLFuturesOptionsParser parseRootSymbolsLists  " ,e);
		} finally {
			try {
				// The stream is closed on both the success and the failure path; an error while
				// closing is only logged.
				xmlInputStream.close();
			} catch (Exception e) {
				TTHandledException.action("XMLFuturesOptionsParser parseRootSymbolsLists  " ,e);
			}
		}

		return symbolsList;
	}

	/**
	 * Returns the new symbol, or null if the constructor threw. If updateSymbol throws, the partly
	 * filled symbol is returned but is not added to the list.
	 */
	public static Symbol processSymbolNode(Attributes attributes,
			int symbolCount, ArrayList<Symbol> symbolsList) {
		Symbol symbol = null;

		// This call sits outside the try, so an exception here reaches the SAX parse and ends the
		// whole parse in parseRootSymbolsLists.
		String identification = XMLParseSymbolsList.getIdentification(attributes);

		try {
			symbol = new Symbol(identification, Util.toThreeDigitString(symbolCount),true,false );

			updateSymbol(symbol, attributes);

			symbolsList.add(symbol);
		} catch (Exception e) {
			TTHandledException.action("XMLFuturesOptionsParser processSymbolNode  " ,e);
		}
		return symbol;
	}

	/**
	 * Each attribute is read with "" as its default.
	 */
	private static void updateSymbol(Symbol symbol, Attributes attributes) {
		symbol.id = XMLDataParsing.getAttributeValue(attributes, "id", "");
		symbol.setName(XMLDataParsing.getAttributeValue(attributes, "name", "")); symbol.typeName = XMLDataParsing.getAttributeValue(attributes, "typeName", "");
		symbol.setAlias(XMLDataParsing.getAttributeValue(attributes, "alias", ""));
		symbol.typeID = XMLDataParsing.getAttributeValue(attributes, "typeID", "");
	    symbol.setShortName(XMLDataParsing.getAttributeValue(attributes, "shortName", ""));
		symbol.setUniqueName(XMLDataParsing.getAttributeValue(attributes, "uniqueName", ""));
		symbol.tickerSymbol = XMLDataParsing.getAttributeValue(attributes, "tickerSymbol", "");
	}
}
