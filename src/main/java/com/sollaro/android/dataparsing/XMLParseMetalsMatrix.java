package com.sollaro.android.dataparsing;

import com.sollaro.android.model.MetalsMatrix;
import com.sollaro.android.model.MetalsMatrixRow;
import com.sollaro.android.model.Quote;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.TTHandledException;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParseMetalsMatrix {

    static String msg = "";

    /** Parses the metals matrix response and stores the rows in MetalsMatrix.metalsMatrix
     * @param xmlInputStream - The response from the server
     * @return If everything is fine, message="". If response has error, message contains the actual error.
     * @throws Exception
     */
    public static String parse(InputStream xmlInputStream)throws Exception {
        try {
            // Only the message is reset. MetalsMatrix.metalsMatrix is not cleared here, so rows
            // from earlier calls remain unless the caller clears them.
            msg = "";

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setValidating(false);
            SAXParser parser = spf.newSAXParser();

            parser.parse(xmlInputStream, new DefaultHandler() {

                boolean resultError = false;
                MetalsMatrixRow currentMmr = null;
                Symbol currentSymbol = null;

                // SAX may split one text node into several calls, so the chunks are appended to msg
                // once an error Result has been read.
                public synchronized void characters(char[] ch, int start, int length) {
                    if (resultError) {
                        msg += new String(ch, start, length);
                    }
                }

                public void startElement(String uri, String localName, String qName, Attributes attributes)throws SAXException {

                    // A missing errorNumber defaults to "0" and counts as success.
                    if (localName.equalsIgnoreCase("Result")&& !XMLDataParsing.getAttributeValue(attributes, "errorNumber", "0").equalsIgnoreCase("0")) {
                        resultError = true;
                    }

                    if (localName.equalsIgnoreCase("Row")) {
                        currentMmr = new MetalsMatrixRow();
                        currentMmr.currency = XMLDataParsing.getAttributeValue(attributes, "name", "");
                        currentMmr.flagId = XMLDataParsing.getAttributeValue(attributes, "flagID", "");
                    }

                    if (localName.equalsIgnoreCase("Symbol")) {
                        currentSymbol = new Symbol();
                        currentSymbol.id = XMLDataParsing.getAttributeValue(attributes, "id", "");
                    }

                    if (localName.equalsIgnoreCase("Quote")) {
                        Quote q = new Quote();
                        // Defaults to "0" here, where the crypto parser uses "".
                        q.setLast(XMLDataParsing.getAttributeValue(attributes, "last", "0"));
                        currentSymbol.quote = q;
                    }
                }

                public void endElement(String uri, String localName, String qName) throws SAXException {

                    // Rows and symbols are added at their end tags, after their nested elements
                    // have been read. A Symbol before any Row, or a Quote before any Symbol,
                    // throws and ends the parse.
                    if (localName.equalsIgnoreCase("Row")) {
                        MetalsMatrix.metalsMatrix.add(currentMmr);
                    }

                    if (localName.equalsIgnoreCase("Symbol")) {
                        currentMmr.mySymbols.add(currentSymbol);
                    }
                }
            });

            xmlInputStream.close();

        } catch (Exception e) {
            TTHandledException.action("XMLParseMetalsMatrix.parse" ,e);
            // Rows parsed before the exception stay in metalsMatrix, and the exception is passed
            // on to the caller.
            throw e;
        }

        return msg;
    }
}
