package com.sollaro.android.dataparsing;

import com.sollaro.android.market.CryptoMatrixFragment;
import com.sollaro.android.model.CryptoMatrixRow;
import com.sollaro.android.model.Quote;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.TTHandledException;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParseCryptoMatrix {
	
	public static String message = "";

	/** 
	 * Parses the crypto matrix response and stores the rows in CryptoMatrixFragment.cryptoMatrixData
	 * @param xmlInputStream - The response from the server 
	 * @return message - only if error response is received, otherwise empty
	 * @throws Exception
	 */
	public static String parse(InputStream xmlInputStream ) throws Exception {

		try {
			message = "";
			// Cleared first so the shared list holds only this response. After an error, it holds
			// the rows parsed up to that point.
			CryptoMatrixFragment.cryptoMatrixData.clear();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setValidating(false);
			SAXParser parser = spf.newSAXParser();

			parser.parse(xmlInputStream, new DefaultHandler() {
				
				boolean error = false;
				CryptoMatrixRow currentRow = null; 
				Symbol currentSymbol = null;
				// SAX may deliver one text node in several chunks, so each call appends to
				// message.
				public void characters(char[] ch, int start, int length) throws SAXException {
					if(error){
						message += new String(ch, start, length);
					}
				}
				public void	startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

					// A missing errorNumber defaults to "0" and counts as success.
					if( localName.equalsIgnoreCase("Result") && !XMLDataParsing.getAttributeValue(attributes, "errorNumber", "0").equalsIgnoreCase("0")){ // 0 means everything is ok
						error = true;
					}
					
					if(localName.equalsIgnoreCase("Row") ){
						currentRow = new CryptoMatrixRow();
						currentRow.setCurrency(XMLDataParsing.getAttributeValue(attributes, "name", ""));
						currentRow.setFlagId(XMLDataParsing.getAttributeValue(attributes, "flagID", ""));
					}

					if(localName.equalsIgnoreCase("Symbol")){
						currentSymbol = new Symbol();
						currentSymbol.id = XMLDataParsing.getAttributeValue(attributes, "id", "");						
					}

					if(localName.equalsIgnoreCase("Quote")){
						Quote q = new Quote();
						q.setLast(XMLDataParsing.getAttributeValue(attributes, "last", ""));
						currentSymbol.quote = q;
					}
				}

				@Override
				public void	endElement(String uri, String localName, String qName) throws SAXException {
				   
					if(localName.equalsIgnoreCase("Row") ){
						CryptoMatrixFragment.cryptoMatrixData.add(currentRow);
					}
					
					// A Symbol outside any Row throws here and ends the parse.
					if(localName.equalsIgnoreCase("Symbol")){
						currentRow.addSymbolToList(currentSymbol);
					}
				}
			});

			xmlInputStream.close();

		} catch (Exception e) {
			TTHandledException.action("XMLParseCryptoMatrix.parse" ,e);
			// A failed request has no stream and its status already tells the caller. Any other
			// exception is logged and passed on to the caller.
			if (xmlInputStream == null)
				return "";
			throw e;
		}

		return message;
	}
}
