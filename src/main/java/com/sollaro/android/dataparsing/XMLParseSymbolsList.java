/*
 * Reads SAX-parsed XML into symbol data through three entry points: one fills or updates a
 * caller-supplied SymbolsList with quotes, financial ratios, market depth and list separators; one
 * builds a fresh list of symbols with quotes; one collects option expiration dates. Each handler
 * keeps flags and a current symbol, because SAX reports elements one at a time in document order
 * and nested elements must be matched to the symbol they sit inside. Every entry point closes the
 * input stream after parsing. Exceptions go to TTHandledException.action, and whatever was
 * collected so far is returned.
 */
package com.sollaro.android.dataparsing;

import android.content.Context;

import com.sollaro.android.model.Financials;
import com.sollaro.android.model.MarketDepth;
import com.sollaro.android.model.StringPair;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParseSymbolsList extends XMLDataParsing {
	/**
	 * Replaced with a new list on each call of the one-argument parseSymbolsXMLresult, which
	 * returns this same object.
	 */
	static ArrayList<Symbol> symbolsListFuturesOptionsContract;
	static ArrayList<String> expirationList;



	/**
	 * With bClearAndAdd true, the list is emptied and each symbol element appends a new Symbol.
	 * With false, existing symbols are looked up and updated in place. A null input returns the
	 * list untouched.
	 */
	public static SymbolsList parseSymbolsXMLresult(final Context context, InputStream input, boolean bClearAndAdd, final SymbolsList symbolsList, final boolean addSeparators) throws Exception {

		final boolean createSymbol = bClearAndAdd;
		if (input == null) {
			return symbolsList;
		} else if (createSymbol) {
			symbolsList.emptySymbolsData();
		}
		try {
			DefaultHandler handler = new DefaultHandler() {

				// bSymbol is true between a symbol's start and end tags. bProfile and bFinancials
				// track nesting. bYearlyFetched lets only the first Yearly element inside each
				// symbol create financials.
				boolean bSymbol = false;
				boolean bProfile = false;
				boolean bFinancials = false;
				boolean bYearlyFetched = false;

				Symbol currentSymbol = null;
				// Passed to processSymbolNode before the increment, so the first symbol gets its
				// code from index 0.
				int symbolCount = 0;
				MarketDepth marketDepth = null;
				boolean marketDepthHasValue = false;
				boolean BasedOnTTM = false;
				boolean BasedOnLastQuarter = false;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

					if (localName.equalsIgnoreCase("symbol")) {
						bSymbol = true;
						// This can be null in update mode when no matching symbol is found, which
						// is why each later branch checks currentSymbol.
						currentSymbol = processSymbolNode(attributes, symbolCount, createSymbol, symbolsList);
						symbolCount++;
					}

					if (localName.equalsIgnoreCase("quote") && bSymbol) {
						if (currentSymbol != null) {
							currentSymbol.quote = getQuote(attributes);
						}
					}
					if (localName.equalsIgnoreCase("RootSymbolQuote") && bSymbol) {
						if (currentSymbol != null) {
							updateSymbolQuoteWithRootSymbolQuote(currentSymbol.quote, attributes);
						}
					}

					// In create mode, Winner and Loser elements insert marker symbols with fixed
					// codes ahead of the symbols that follow them.
					if (localName.equalsIgnoreCase("Winner") && createSymbol) {
						symbolsList.addSymbol(new Symbol("winners", "00", true, true));
					}

					if ((localName.equalsIgnoreCase("Looser") || localName.equalsIgnoreCase("Loser")) && createSymbol) {
						symbolsList.addSymbol(new Symbol("losers", "11", true, true));
					}
					if (localName.equalsIgnoreCase("SymbolList") && createSymbol) {
						if (addSeparators) {
							String listOrItemName = getAttributeValue(attributes, "name", "");
							// The separator's code is the current list size: after three entries
							// it gets "3".
							Symbol tmpSymbol = new Symbol(listOrItemName, String.valueOf(symbolsList.getSymbolsCount()), true, true);
							tmpSymbol.setName(listOrItemName);
							symbolsList.addSymbol(tmpSymbol);
						}
					}

					if (localName.equalsIgnoreCase("Profile")) {
						bProfile = true;
					}
					if (localName.equalsIgnoreCase("Financials") && bProfile) {
						bFinancials = true;
					}
					if (localName.equalsIgnoreCase("Yearly") && bFinancials && !bYearlyFetched) {
						bYearlyFetched = true;
						if (bSymbol && currentSymbol != null) {
							// Decimals come from the quote if a quote element came earlier inside
							// this symbol; otherwise 2 is used.
							currentSymbol.financials = getFinancials(context, attributes, (currentSymbol.quote != null ? currentSymbol.quote.decimals : 2));
						}
					}
					// Exactly one of the two flags is set by whichever basis element was seen
					// last. Neither is cleared on end tags, so the basis carries over to later
					// ValuationRatios elements, including those of following symbols.
					if (localName.equalsIgnoreCase("BasedOnTTM")) {
						BasedOnTTM = true;
						BasedOnLastQuarter = false;
					}
					if (localName.equalsIgnoreCase("BasedOnLastQuarter")) {
						BasedOnTTM = false;
						BasedOnLastQuarter = true;
					}
					// Ratios apply only once a Yearly element has created financials for this
					// symbol. Missing attributes are stored as "-".
					if (localName.equalsIgnoreCase("ValuationRatios") && bSymbol && currentSymbol != null && currentSymbol.financials != null) {
						if (BasedOnTTM) {
							currentSymbol.financials.setDividendYieldTTM(getAttributeValue(attributes, "dividendYield", "-"));
							currentSymbol.financials.setPriceEarningRatioTTM(getAttributeValue(attributes, "priceEarningsRatioCompany", "-"));
							currentSymbol.financials.setPriceCacheFlowRatioTTM(getAttributeValue(attributes, "priceCashFlowRatio", "-"));
							currentSymbol.financials.setPriceRevenuesRatioTTM(getAttributeValue(attributes, "priceRevenuesRatio", "-"));
						}
						if (BasedOnLastQuarter) {
							currentSymbol.financials.setPriceBookValueRatioMRQ(getAttributeValue(attributes, "priceBookValueRatio", "-"));
						}
					}
					if (localName.equalsIgnoreCase("FundamentalsPerShare") && bSymbol && currentSymbol != null && currentSymbol.financials != null) {
						currentSymbol.financials.setEpsBasicTTM(getAttributeValue(attributes, "epsBasic", "-"));
					}
					if (localName.equalsIgnoreCase("Profitability") && bSymbol && currentSymbol != null && currentSymbol.financials != null) {
						currentSymbol.financials.setNetMarginTTM(getAttributeValue(attributes, "netMargin", "-"));
						currentSymbol.financials.setEbitMarginTTM(getAttributeValue(attributes, "ebitMargin", "-"));
					}
					if (localName.equalsIgnoreCase("ValuationRatios") && bSymbol && BasedOnTTM && currentSymbol != null && currentSymbol.financials != null) {
						currentSymbol.financials.setDividendYieldTTM(getAttributeValue(attributes, "dividendYield", "-"));
						currentSymbol.financials.setPriceEarningRatioTTM(getAttributeValue(attributes, "priceEarningsRatioCompany", "-"));
						currentSymbol.financials.setPriceCacheFlowRatioTTM(getAttributeValue(attributes, "priceCashFlowRatio", "-"));
						currentSymbol.financials.setPriceRevenuesRatioTTM(getAttributeValue(attributes, "priceRevenuesRatio", "-"));
					}

					// market depth
					if (localName.equalsIgnoreCase("MarketDepth")) {
						// Depth is created only for a symbol that already has a quote, using that
						// quote's decimals. Without it, the Bid and Ask branches do nothing.
						if (currentSymbol != null && currentSymbol.quote != null) {
							marketDepth = new MarketDepth(currentSymbol.quote.decimals);
						}
					}

					if (localName.equalsIgnoreCase("Bid") && marketDepth != null) {
						if (currentSymbol != null) {
							// Missing attributes default to "0", so those entries are skipped.
							// Kept entries store the original attribute strings, not the parsed
							// floats.
							Float price = Formaters.parseFullFloat(getAttributeValue(attributes, "price", "0"));
							Float size = Formaters.parseFullFloat(getAttributeValue(attributes, "size", "0"));
							if (price != 0 && size != 0) {
								marketDepthHasValue = true;
								getAttributeValue(attributes, "price", "0");
								StringPair item = new StringPair(getAttributeValue(attributes, "price", "0"), getAttributeValue(attributes, "size", "0"));
								marketDepth.addBid(item);
							}
						}
					}

					if (localName.equalsIgnoreCase("Ask") && marketDepth != null) {
						if (bSymbol) {
							Float price = Formaters.parseFullFloat(getAttributeValue(attributes, "price", "0"));
							Float size = Formaters.parseFullFloat(getAttributeValue(attributes, "size", "0"));
							if (price != 0 && size != 0) { // only add the value if is not 0
								marketDepthHasValue = true;
								StringPair item = new StringPair(getAttributeValue(attributes, "price", "0"), getAttributeValue(attributes, "size", "0"));
								marketDepth.addAsk(item);
							}
						}
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException {
					// At each symbol end, the collected depth is attached only if at least one
					// non-zero level was added; otherwise the quote's depth is cleared. Financials
					// are dropped when no Yearly element was seen. The per-symbol state is then
					// reset for the next symbol.
					if (localName.equalsIgnoreCase("symbol")) {

						if (marketDepthHasValue && currentSymbol != null && currentSymbol.quote != null) {
							currentSymbol.quote.setMarketDepth(marketDepth);
						} else if (currentSymbol != null && currentSymbol.quote != null) {
							currentSymbol.quote.setMarketDepth(null);
						}
						if (!bYearlyFetched && currentSymbol != null) {
							currentSymbol.financials = null;
						}
						if (currentSymbol != null) {
							currentSymbol.dataAreFetched = true;
						}
						bSymbol = false;
						marketDepthHasValue = false;
						marketDepth = null;
						bYearlyFetched = false;
					}
					if (localName.equalsIgnoreCase("Profile")) {
						bProfile = false;
					}
					if (localName.equalsIgnoreCase("MarketDepth")) {
					}

					if (localName.equalsIgnoreCase("Financials")) {
						bFinancials = false;
					}
				}
			};

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setValidating(false); // should be false
			// The finally block closes the stream even when parsing throws.
			try {
				spf.newSAXParser().parse(input, handler);
			} finally {
				input.close();
			}

			// Reached only when parsing succeeds. On failure the exception is logged and the list
			// is returned; in create mode it has already been emptied and may hold only part of
			// the symbols.
			symbolsList.setDataFetched();

		} catch (Exception ex) {
			TTHandledException.action("XMLParseSymbolsList parseSymbolsXMLresult ", ex);
		}
		return symbolsList;
	}

	/**
	 * Always builds new symbols. The counter is incremented before use, so codes start from 1,
	 * unlike the other overload. Each symbol is added at its end tag with dataAreFetched set to
	 * false.
	 */
	public static ArrayList<Symbol> parseSymbolsXMLresult(InputStream input) throws Exception {

		symbolsListFuturesOptionsContract = new ArrayList<Symbol>();
		try {
			DefaultHandler handler = new DefaultHandler() {

				Symbol currentSymbol = null;
				int symbolCount = 0;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
					if (localName.equalsIgnoreCase("symbol")) {
						symbolCount++;
						currentSymbol = new Symbol(getIdentification(attributes), Util.toThreeDigitString(symbolCount), true, false);
						updateSymbol(currentSymbol, attributes);
					}
					if (localName.equalsIgnoreCase("quote")) {
						// Assumes quote elements appear inside a symbol element.
						currentSymbol.quote = getQuote(attributes);

					}

				}

				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException {
					if (localName.equalsIgnoreCase("symbol")) {
						currentSymbol.dataAreFetched = false;
						symbolsListFuturesOptionsContract.add(currentSymbol);
					}

				}
			};

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setValidating(false); // should be false
			try {
				spf.newSAXParser().parse(input, handler);
			} finally {
				input.close();
			}
		} catch (Exception ex) {
			TTHandledException.action("XMLParseSymbolsList parseSymbolsXMLresult 2 ", ex);
		}
		return symbolsListFuturesOptionsContract;
	}

	
	/***
	 * Either creates a new symbol and adds it to the list, or looks up the
	 * existing one by identification or TTS (falling back to the only symbol
	 * of a single-element list), then updates it from the attributes.
	 */
	private static Symbol processSymbolNode(Attributes attributes, int symbolCount, boolean createSymbol, final SymbolsList symbolsList) {
		String identification = getIdentification(attributes);
		Symbol symbol = null;
		try {
			if (createSymbol) {
				symbol = new Symbol(identification, Util.toThreeDigitString(symbolCount), true, false);
				symbol.financials = null;
				symbol.quote = null;
				// For the "InterestRates" list, a newly created symbol copies the onScreen state
				// of a same-identification or same-TTS symbol already in the list. Both are then
				// kept in the list.
				if (symbolsList.listName.equals("InterestRates")) {
					Symbol alreadyExistingSymbol = symbolsList.getSymbolByIdentification(identification);
					if (alreadyExistingSymbol == null) {
						alreadyExistingSymbol = symbolsList.getSymbolByTTS(identification);
					}
					if (alreadyExistingSymbol == null) {
						symbolsList.addSymbol(symbol);
					} else {
						symbol.setOnScreen(alreadyExistingSymbol.getOnScreen());
						symbolsList.addSymbol(symbol);
					}
				} else {
					symbolsList.addSymbol(symbol);
				}
			} else {
				symbol = symbolsList.getSymbolByIdentification(identification);
				if (symbol == null) {
					symbol = symbolsList.getSymbolByTTS(identification);
				}
				if (symbol == null && symbolsList.getSymbolsCount() == 1) {
					symbol = symbolsList.getSymbolAt(0);
				}
			}
			updateSymbol(symbol, attributes);
		} catch (Exception ex) {
			// Failures are logged, and the symbol is returned as far as it was built, possibly
			// null.
			TTHandledException.action("XMLParseSymbolsList processSymbolNode ", ex);
		}
		return symbol;
	}
	
	/**
	 * Returns null for null attributes. Otherwise market cap, P/E and dividend yield are copied,
	 * with "-" for missing values.
	 */
	protected static Financials getFinancials(Context context, Attributes attributes, int quoteDecimals) {
		Financials financials = null;
		if (attributes != null) {
			financials = new Financials(quoteDecimals);
			financials.setMarketCapTotal(context, getAttributeValue(attributes, "marketCapTotal", "-"));
			financials.setPriceEarningsRatioCompany(getAttributeValue(attributes, "priceEarningsRatioCompany", "-"));
			financials.setDividendYield(getAttributeValue(attributes, "dividendYield", "-"));
		}
		return financials;
	}

	/**
	 * Collects the expirationDate of each Month element in document order, skipping empty or
	 * missing ones. The static list is replaced on each call and returned even after a logged
	 * failure.
	 */
	public static ArrayList<String> parseSymbolsOptionsExpirationList(InputStream input) {
		expirationList = new ArrayList<String>();
		try {
			DefaultHandler handler = new DefaultHandler() {

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
					if (localName.equalsIgnoreCase("Month")) {
						String expirationDate = getAttributeValue(attributes, "expirationDate", "");
						if (!expirationDate.equals("")) {
							expirationList.add(expirationDate);
						}
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException {

				}
			};

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setValidating(false); // should be false
			try {
				spf.newSAXParser().parse(input, handler);
			} finally {
				input.close();
			}
		} catch (Exception ex) {
			TTHandledException.action("XMLParseSymbolsList parseSymbolsOptionsExpirationList ", ex);
		}

		return expirationList;

	}

}
