/*
 * Parses XML responses into portfolio objects with their positions, or into a single
 * BuySellProperties order mask, using SAX. Each parse method builds a non-validating parser with
 * external entities turned off. An anonymous handler then keeps the current portfolio and position
 * between startElement and endElement callbacks. The update helpers copy element attributes into
 * the model, turning strings into TTWSNumber or TTWSDateTime values with fixed or derived decimal
 * counts. The static fields msg and numberError are shared by every call and are not guarded.
 * Exceptions go to TTHandledException.action and never reach the caller.
 */
package com.sollaro.android.dataparsing;

import android.content.Context;
import android.widget.Toast;

import com.sollaro.android.model.BuySellProperties;
import com.sollaro.android.model.Portfolio;
import com.sollaro.android.model.PortfolioPosition;
import com.sollaro.android.model.TTWSDateTime;
import com.sollaro.android.model.TTWSNumber;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TimeZoneConverter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParsePortfolio
{
	/**
	 * Reset to empty at the start of each three-argument parse and returned when parsing succeeds.
	 */
	static String msg = "";
	/**
	 * Holds the errorNumber of the last Result element seen, or empty when that element lacks the
	 * attribute. It is not reset between calls, so a response without a Result element leaves the
	 * previous call's value in place.
	 */
	public static String numberError = "";
	
	/**
	 * Passes a null portfolio, so each PortfolioPage or PortfolioProperties element creates a
	 * fresh Portfolio.
	 */
	public static String parse(InputStream inputStream, ArrayList<Portfolio> portfolios) throws Exception
	{
		return parse(inputStream, portfolios, null);
	}
	
	/**
	 * When portfolio is given, every PortfolioPage or PortfolioProperties element refills that
	 * same object, and its positions are appended to its existing list. Portfolios may be null, in
	 * which case nothing is collected.
	 */
	public static String parse(InputStream inputStream, final ArrayList<Portfolio> portfolios, final Portfolio portfolio) throws Exception
	{
		try
		{
			msg = "";
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(false);
			disableExternalEntities(factory);
			SAXParser xmlParser = factory.newSAXParser();
			
			xmlParser.parse(inputStream, new DefaultHandler()
			{
				Portfolio			currentPortfolio	= null;
				PortfolioPosition	currentPosition		= null;
				// Set once a PortfolioSummary element starts and never cleared. Every
				// PortfolioPage closed after that point is collected, while pages closed before it
				// are dropped.
				boolean				blnPortfolioSummary	= false;
				
				boolean				resultError = false;
				
				// Text content is ignored; all portfolio data comes from attributes.
				@Override
				public synchronized void characters(char ac[], int start, int length)
				{
				}
				
				@Override
				public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
				{
					if(localName.equalsIgnoreCase("Result"))
					{
						// The "0" default makes a missing errorNumber count as no error.
						if(!XMLDataParsing.getAttributeValue(attributes, "errorNumber", "0").equalsIgnoreCase("0"))
						{
							resultError = true;
						}
						numberError = XMLDataParsing.getAttributeValue(attributes, "errorNumber", "");
					}
					if(localName.equalsIgnoreCase("PortfolioSummary"))
					{
						blnPortfolioSummary = true;
					}
					// PortfolioProperties copies only id, name and currency, while PortfolioPage
					// also copies every balance figure.
					if((localName.equalsIgnoreCase("PortfolioPage")) || localName.equalsIgnoreCase("PortfolioProperties"))
					{
						if( portfolio != null )
						{
							// Getting Portfolio
							currentPortfolio = portfolio;
						}
						else
						{
							currentPortfolio = new Portfolio();							
						}
						if(localName.equalsIgnoreCase("PortfolioProperties"))
						{
							updatePortfolioProperties(currentPortfolio, attributes);
						}
						else
						{
							updatePortfolioPage(currentPortfolio, attributes);
						}
					}
					
					// Needs an earlier PortfolioPage or PortfolioProperties element, or
					// currentPortfolio is null and the NullPointerException ends the parse in the
					// catch below. The portfolio id and currency are copied before the position's
					// own attributes are read.
					if(localName.equalsIgnoreCase("Position"))
					{
						currentPosition = new PortfolioPosition();
						currentPosition.portfolioId = currentPortfolio.id;
						currentPosition.portfolioCurrency = currentPortfolio.currency;
						updatePortfolioPosition(currentPosition, attributes);
					}
					
					// Applies the decimals attribute, default 2, to the most recent Position. A
					// Quote appearing before any Position throws and ends the parse.
					if(localName.equalsIgnoreCase("Quote"))
					{
						//TODO: Search for better way.... (call one method for each quotedata field?)
						int decimalsNumber = getDecimalsNumber(attributes);
						currentPosition.setDecimals(decimalsNumber);
					}
				}
				
				@Override
				public void endElement(String uri, String localName, String name) throws SAXException
				{
					if(localName.equalsIgnoreCase("PortfolioPage"))
					{
						// If the caller passed a portfolio, several PortfolioPage elements add
						// that same object to the list again each time.
						if(currentPortfolio != null && blnPortfolioSummary )
						{
							if ( portfolios != null )
							{
								portfolios.add(currentPortfolio);
							}
						}
					}
					if(localName.equalsIgnoreCase("Position"))
					{
						// The position is attached only when its element closes, after any nested
						// Quote has set its decimals.
						currentPortfolio.getPositions().add(currentPosition);
					}
				}
			});
			
			inputStream.close();
			return msg;
		}
		catch(Exception e) {
			// Any failure, including one thrown inside the handler, is passed to
			// TTHandledException.action and turned into an empty return. Portfolios added before
			// the failure stay in the list.
			TTHandledException.action("XMLParsePortfolio parse ", e);
			return "";
		}
	}
	
	// Parses an OrderMask response; an error result is shown as a toast
	public static BuySellProperties parseBuySellProperties(final Context context, InputStream inputStream)
	{
		// Created before parsing, so a failed parse still returns this object, possibly only
		// partly filled.
		final BuySellProperties ret = new BuySellProperties();
		
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(false);
			disableExternalEntities(factory);
			SAXParser xmlParser = factory.newSAXParser();
			
			xmlParser.parse(inputStream, new DefaultHandler()
			{
				boolean resultError = false;
				
				@Override
				public synchronized void characters(char ac[], int start, int length)
				{
					// Once an error Result has started, every later text chunk is shown as a long
					// toast, including whitespace between elements. SAX may split one text node
					// across several calls, giving several toasts.
					if(resultError)
						Toast.makeText(context, new String(ac, start, length), Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
				{
					// If several OrderMask elements appear, each one overwrites the fields set by
					// the one before.
					if(localName.equalsIgnoreCase("OrderMask"))
					{
						updateOrderMask(ret, attributes);
					}
					
					if(localName.equalsIgnoreCase("Result"))
					{
						if(!XMLDataParsing.getAttributeValue(attributes, "errorNumber", "0").equalsIgnoreCase("0"))
							resultError = true;
					}
				}
			});
			
			inputStream.close();
		}
		catch(Exception e) {
			TTHandledException.action("XMLParsePortfolio parseBuySellProperties ", e);
		}
		
		return ret;
	}
	
	// Turns off external entity resolution where the parser supports it
	private static void disableExternalEntities(SAXParserFactory factory)
	{
		// Each feature is set on its own and failures are ignored, so a parser that lacks one
		// feature is still created.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (Exception e) {
		}
		try {
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
	}
	
	// ================================================================================================================================================
	// SAX PARSING
	// ================================================================================================================================================
	
	public static void updatePortfolioPage(Portfolio portfolio, Attributes attributes)
	{
		portfolio.id = XMLDataParsing.getAttributeValue(attributes, "id", "");
		portfolio.name = XMLDataParsing.getAttributeValue(attributes, "name", "");
		portfolio.currency = XMLDataParsing.getAttributeValue(attributes, "currency", "");
		// Missing money attributes default to "0" and are always held with 2 decimals.
		portfolio.cashAccount = new TTWSNumber(XMLDataParsing.getAttributeValue(attributes, "cashAccount", "0"), 2);
		portfolio.totalBalance = new TTWSNumber(XMLDataParsing.getAttributeValue(attributes, "totalBalance", "0"), 2);
		portfolio.percTotalBalance = new TTWSNumber(XMLDataParsing.getAttributeValue(attributes, "percTotalBalance", "0"), 2);
		portfolio.bookGainsLosses = new TTWSNumber(XMLDataParsing.getAttributeValue(attributes, "bookGainsLosses", "0"), 2);
		portfolio.capital = new TTWSNumber(XMLDataParsing.getAttributeValue(attributes, "capital", "0"), 2);
		portfolio.realizedGainsLosses = new TTWSNumber(XMLDataParsing.getAttributeValue(attributes, "realizedGainsLosses", "0"), 2);
		portfolio.percBookGainsLosses = new TTWSNumber(XMLDataParsing.getAttributeValue(attributes, "percBookGainsLosses", "0"), 2);
		portfolio.totalAssets = new TTWSNumber(XMLDataParsing.getAttributeValue(attributes, "totalAssets", "0"), 2);
		
		portfolio.value = new TTWSNumber(XMLDataParsing.getAttributeValue(attributes, "value", "0"), 2);
		portfolio.fee = new TTWSNumber(XMLDataParsing.getAttributeValue(attributes, "fee", "0"), 2);
		portfolio.samePos = XMLDataParsing.getAttributeValue(attributes, "samePos", "");
		portfolio.otherRevenuesExpenditures = new TTWSNumber(XMLDataParsing.getAttributeValue(attributes, "otherRevenuesExpenditures", "0"), 2);
		
		portfolio.samePos = XMLDataParsing.getAttributeValue(attributes, "samePos", "");
	}
	
	private static void updatePortfolioProperties(Portfolio portfolio, Attributes attributes)
	{
		portfolio.id = XMLDataParsing.getAttributeValue(attributes, "id", "");
		portfolio.name = XMLDataParsing.getAttributeValue(attributes, "name", "");
		portfolio.currency = XMLDataParsing.getAttributeValue(attributes, "currency", "");		
	}
	
	private static void updatePortfolioPosition(PortfolioPosition portfolioPosition, Attributes attributes)
	{
		portfolioPosition.positionid = XMLDataParsing.getAttributeValue(attributes, "id", "");
		portfolioPosition.name = XMLDataParsing.getAttributeValue(attributes, "name", "");
		portfolioPosition.currency = XMLDataParsing.getAttributeValue(attributes, "currency", "");
		portfolioPosition.comment = XMLDataParsing.getAttributeValue(attributes, "comment", "");
		portfolioPosition.dateTrade = new TTWSDateTime(XMLDataParsing.getAttributeValue(attributes, "dateTrade", ""));
		portfolioPosition.symbolName = XMLDataParsing.getAttributeValue(attributes, "symbolName", "");
		
		portfolioPosition.isin = XMLDataParsing.getAttributeValue(attributes, "isin", "");
		String buyQuoteText = XMLDataParsing.getAttributeValue(attributes, "buyQuote", "0");
		int buyQuoteDecimals = 2;
		try {
			// Decimals are counted from the digits after the dot, e.g. "12.345" gives 6 - 2 - 1 =
			// 3. With no dot the default 2 stays, so "125" gives 2.
			if (buyQuoteText.indexOf(".") >= 0)
				buyQuoteDecimals = buyQuoteText.length() - buyQuoteText.indexOf(".") - 1;
		} catch (Exception e) {
			
		}
		portfolioPosition.buyQuote = new TTWSNumber(buyQuoteText, buyQuoteDecimals);
		portfolioPosition.buyDiff = new TTWSNumber(XMLDataParsing.getAttributeValue(attributes, "buyDiff", "0"), 2);
		portfolioPosition.percBuyDiff = new TTWSNumber(XMLDataParsing.getAttributeValue(attributes, "percBuyDiff", "0"), 2);
		
		// The same digits-after-the-dot rule as buyQuote applies here. For example, "1234.5" gives
		// 6 - 4 - 1 = 1.
		String valueInPfCurrencyText = XMLDataParsing.getAttributeValue(attributes, "valueInPfCurrency", "0");
		int valueDecimals = 2;
		try {
			if (valueInPfCurrencyText.indexOf(".") >= 0)
				valueDecimals = valueInPfCurrencyText.length() - valueInPfCurrencyText.indexOf(".") - 1;
		} catch (Exception e) {
			
		}
		portfolioPosition.valueInPfCurrency = new TTWSNumber(valueInPfCurrencyText, valueDecimals);

		// Reuses the decimals worked out from valueInPfCurrency, so "1234.5" there also gives
		// value 1 decimal.
		portfolioPosition.value = new TTWSNumber(XMLDataParsing.getAttributeValue(attributes, "value", "0"), valueDecimals);
		portfolioPosition.shares = new TTWSNumber(XMLDataParsing.getAttributeValue(attributes, "shares", "0"), 2);
		
		portfolioPosition.fee = new TTWSNumber(XMLDataParsing.getAttributeValue(attributes, "fee", "0"), 2);	
		// Exchange rates keep 4 decimals, unlike the 2 used for money amounts.
		portfolioPosition.currencyQuote = new TTWSNumber(XMLDataParsing.getAttributeValue(attributes, "currencyQuote", "0"), 4);
	}
	
	private static void updateOrderMask(BuySellProperties orderMask, Attributes attributes)
	{
		orderMask.Comment = XMLDataParsing.getAttributeValue(attributes, "comment", ""); 
		orderMask.CurrencyRateName = XMLDataParsing.getAttributeValue(attributes, "pfCustCurrName", "");
		
		String numSharesText = XMLDataParsing.getAttributeValue(attributes, "pfNumShares", "0");
		orderMask.NumberOfShares = new TTWSNumber(numSharesText, 2);
		
		String quoteText = XMLDataParsing.getAttributeValue(attributes, "pfCustQuote", "0");
		// Uses the constructor with no decimal count, unlike the other order-mask numbers.
		orderMask.BuyQuote = new TTWSNumber(quoteText);
		
		String feeText = XMLDataParsing.getAttributeValue(attributes, "fixedFee", "0");
		orderMask.FixedFee = new TTWSNumber(feeText, 2);
		
		orderMask.BuyDate = new TTWSDateTime(XMLDataParsing.getAttributeValue(attributes, "pfCustDate", "0"));
		
		String currRateText = XMLDataParsing.getAttributeValue(attributes, "pfCustCurrRate", "0");
		orderMask.CurrencyRate = new TTWSNumber(currRateText, 4);

		// BuyDate is decided here, replacing the value set above. An empty or missing pfCustDate
		// gives the current time. Otherwise the text is passed through
		// TimeZoneConverter.convertTimeZone before being parsed.
		String buyDateText = XMLDataParsing.getAttributeValue(attributes, "pfCustDate", "");
		if (buyDateText.equalsIgnoreCase(""))
			orderMask.BuyDate = new TTWSDateTime(new Date());
		else {
			String buyDateWithTimezone = TimeZoneConverter.convertTimeZone(buyDateText);
			orderMask.BuyDate = new TTWSDateTime(buyDateWithTimezone);
		}
	}
	
	private static int getDecimalsNumber(Attributes attributes)
	{
		String decimalsText = XMLDataParsing.getAttributeValue(attributes, "decimals", "2");

		// Absent decimals give 2. Non-numeric text throws NumberFormatException from inside
		// startElement, which ends the whole portfolio parse with an empty result.
		return new Integer(decimalsText);
	}
}
