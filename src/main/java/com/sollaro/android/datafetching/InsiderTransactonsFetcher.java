/*
 * Fetches one page of insider transactions for a symbol's CIK through HttpsDataServer under the
 * screen name "Insider Information". It parses each Transaction XML element into an
 * InsidersTransaction and collects the results for getData. The vector belongs to the instance and
 * is never cleared, so repeated fetchData calls on the same fetcher add to the items already
 * there.
 */
package com.sollaro.android.datafetching;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.model.InsidersTransaction;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class InsiderTransactonsFetcher {
	private String cDataText;
	private Symbol currentSymbol;
	private Vector<InsidersTransaction> insidersTransactionItems = new Vector<InsidersTransaction>();
	private String inputStreamString = "";
	
	/**
	 * Returns the response status, or -1 when an exception is thrown before the status is read.
	 * Parse errors are caught inside parseInsiderTransactions, so a failed parse still returns the
	 * status.
	 */
	public int fetchData(Context context, Symbol currentSymbol, String requestTypeParam, int pageNum){
		String url = "";
		int statusCode = -1;

		try {
			this.currentSymbol = currentSymbol;

			url = context.getString(R.string.tt_leading_server_url) + context.getString(R.string.tt_insider_transactions_url);
			// Both placeholders in the URL resource are filled in: the CIK from the symbol and the
			// page number as decimal text.
			url = url.replace("__CIK_HOLDER__", this.currentSymbol.cik);
			url = url.replace("__PAGE_HOLDER__", String.valueOf(pageNum));
			
			HttpsDataServer connector = new HttpsDataServer(context);

			HttpResponse response = connector.connectAndGetInputStream(url, requestTypeParam, "Insider Information");
			
			InputStream in = response.getContent();
			parseInsiderTransactions(in);
			statusCode = response.getStatus();
            
		} catch (Exception e) {
			TTHandledException.action(getClass().getName() + " fetchData", e);
		}
		return statusCode;
	}
	
	/**
	 * Returns the live vector rather than a copy, so later fetches change the same object.
	 */
	public Vector<InsidersTransaction> getData() {
		return insidersTransactionItems;
	}
	
	private void parseInsiderTransactions(InputStream input) throws Exception {
	
		// The whole body is read into a string first and then parsed from a new stream built from
		// that string.
		inputStreamString = Util.convertStreamToString(input);
		cDataText = "";

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
		    factory.setValidating(false);
		    SAXParser xmlParser = factory.newSAXParser();
		    
			DefaultHandler xmlHandler = new DefaultHandler(){

				InsidersTransaction insidersTransaction;
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes)
						throws SAXException {
					// Every attribute defaults to "" when it is missing. A date such as
					// "YYYY-MM-DDT00:00:00" is cut to "YYYY-MM-DD", and dates with any other time
					// part are kept whole.
					if (localName.equalsIgnoreCase("Transaction")){
						insidersTransaction = new InsidersTransaction();

						String transactionDateString = XMLDataParsing.getAttributeValue(attributes, "transactionDate", "");
						String transactionDateFinal = "";

						if (transactionDateString.endsWith("T00:00:00")){
							transactionDateFinal = transactionDateString.replace("T00:00:00", "");
						} else {
							transactionDateFinal = transactionDateString;
						}

						insidersTransaction.transactionDate = transactionDateFinal;
						insidersTransaction.insider = XMLDataParsing.getAttributeValue(attributes, "insider", "");
						insidersTransaction.position = XMLDataParsing.getAttributeValue(attributes, "position", "");
						insidersTransaction.type = XMLDataParsing.getAttributeValue(attributes, "type", "");
						insidersTransaction.transaction = XMLDataParsing.getAttributeValue(attributes, "transaction", "");
						insidersTransaction.shares = XMLDataParsing.getAttributeValue(attributes, "shares", "");
						insidersTransaction.valueInUSD = XMLDataParsing.getAttributeValue(attributes, "valueInUSD", "");
						insidersTransaction.amountTypeCode = XMLDataParsing.getAttributeValue(attributes, "amountTypeCode", "");

					}
				}

				@Override
				public void endElement(String uri, String localName, String name)
						throws SAXException {
					
					// An item is added when its element closes, so each Transaction needs its
					// start and end events in order.
					if (localName.equalsIgnoreCase("Transaction")){
						insidersTransactionItems.add(insidersTransaction);
					}

				}
					
			};

			
			xmlParser.parse(Util.convertStringToStream(inputStreamString), xmlHandler);
			// The input is closed only after a successful parse, because any exception skips this
			// line.
			input.close();

		} catch (Exception e) {
			TTHandledException.action(getClass().getName() + " parseInsiderTransactions", e);
		}
		
	}
}
