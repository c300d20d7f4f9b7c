/*
 * Fetches real-time data for one symbol over HTTPS and fills that symbol's similar-symbols list
 * from a SymbolList fragment embedded in the reply. fetchData builds the URL, requests it, and
 * hands the body to parse. parse buffers the whole body into a string, then runs a SAX pass over a
 * fresh stream of that string. The handler uses each SymbolList start tag only as a trigger: it
 * finds the same fragment by text search and passes the raw text to a separate list parser.
 * context, currentSymbol and inputStreamString are fields set per call and read by the anonymous
 * handler, so calls on one instance share them.
 */
package com.sollaro.android.datafetching;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.dataparsing.XMLParseSymbolsList;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RTDataFetcher
{
    private Context context;
    private String inputStreamString = "";
    private String cDataText;
    private Symbol currentSymbol;

    /**
     * Returns the HTTP status, or -1 if building the request, fetching or reading the status
     * throws; such errors are reported through TTHandledException instead of being thrown.
     */
    public int fetchData(Context c, Symbol symbol, String requestType)
    {
        context = c;
        currentSymbol = symbol;
        String url;
        HttpResponse response;
        String fullURL;
        int nStatus = -1;
        
        url = context.getString(R.string.tt_leading_server_url) + context.getString(R.string.tt_rt_data_url);
        // The id is appended with nothing between, so the rt_data_url resource must end exactly
        // where the id belongs.
        fullURL = url + currentSymbol.id;
                
        try {
            HttpsDataServer dataServer = new HttpsDataServer(context);
            response = dataServer.connectAndGetInputStream( fullURL, requestType, symbol.identification);
            
            // parse catches its own exceptions, so a bad body still lets the status be read and
            // returned.
            parse( c, response.getContent());
            nStatus = response.getStatus();
        } catch (Exception e) {
            TTHandledException.action( getClass().getName() + " fetchData", e);
        }

        return nStatus;
    }

    public String parse(final Context context, InputStream inputStream)  throws Exception
    { 
		
		try {

            // The body is kept as text because the SAX handler below re-reads it by character
            // offsets.
            inputStreamString = Util.convertStreamToString(inputStream);
            cDataText = "";

            SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setValidating(false);
			
            // Get a SAXParser from the SAXPArserFactory
            SAXParser sp;
			sp = spf.newSAXParser();
			
			
			DefaultHandler handler = new DefaultHandler() {
                    // Character offsets into inputStreamString, kept across startElement calls;
                    // ePoz starts at -1 so the first search begins at offset 0.
                    int sPoz = -1;
                    int ePoz = -1;

                    @Override
                    public void startElement (String uri, String name, String qName, Attributes att) throws SAXException
                    {

                        if(name.equalsIgnoreCase("SymbolList"))
                        {
                            try {

                                // Both searches start just past the previous closing tag, so the
                                // nth SymbolList element pairs with the nth occurrence in the
                                // text. A match at offset 0 fails the sPoz>0 check and is skipped.
                                sPoz = inputStreamString.indexOf("<SymbolList", ePoz+1);
                                ePoz = inputStreamString.indexOf("</SymbolList", ePoz+1);
                                if (sPoz>0 && ePoz>0 && sPoz<ePoz)
                                {
                                    SymbolsList symbolsList = new SymbolsList( "MasterDataFetcherSymbolsList");
                                    // ePoz+13 adds the length of "</SymbolList>" (13 characters),
                                    // so the substring runs through the closing tag: a closing tag
                                    // found at offset 100 gives an end index of 113.
                                    XMLParseSymbolsList.parseSymbolsXMLresult( context, Util.convertStringToStream(inputStreamString.substring(sPoz, ePoz+13)), true, symbolsList, false);
                                    // Each matched fragment replaces the list, so with several
                                    // SymbolList elements the last one wins.
                                    currentSymbol.similairSymbols = symbolsList.getSymbolsList();
                                }

                            } catch (Exception e) {
                                TTHandledException.action (getClass().getName() + " RTDataFetcher  parse", e);
                            }
                        }
                    }

                    @Override
                    public void endElement (String uri, String name, String qName) throws SAXException
                    {
                    }

                    @Override
                    public synchronized void characters ( char ch[], int start, int length)
                    {
                            // Only the latest character chunk is kept, and that chunk is what
                            // parse returns.
                            cDataText = new String(ch, start, length);
                    }
			};

            InputStream is = Util.convertStringToStream(inputStreamString);


            sp.parse(is, handler);

            inputStream.close();
            
        } catch (Exception e) {
            TTHandledException.action( getClass().getName() + " parse", e);
            
            // A failure returns "", but currentSymbol may already have been updated by the
            // handler.
            return "";
        }
        
        return cDataText;
	}

}
