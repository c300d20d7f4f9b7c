/*
 * Turns XML responses into model objects: price-alert limits, watchlists, error numbers and
 * messages, screener symbols, and the Quote and Symbol fields read from element attributes.
 * Limits, watchlists and the error number use DOM: the whole stream is parsed into a tree, then
 * queried by tag name. The error-message and screener methods use SAX: an anonymous DefaultHandler
 * reacts to each start tag, end tag and text chunk in document order. SAX results pass through the
 * static fields msg, screenerSymbols and screenerForConstituentsSymbols, which each method resets
 * at its start and reads back after the parse. Both getAttributeValue overloads supply a default
 * for any missing attribute, and getQuote, updateSymbol and the other protected helpers build on
 * them.
 */
package com.sollaro.android.dataparsing;

import android.content.Context;

import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.model.Limit;
import com.sollaro.android.model.Quote;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.WatchList;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TimeZoneConverter;
import com.sollaro.android.watchlist.editwatchlists.WatchlistReorderUtil;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds only static members, so callers never create an instance. The static fields are reset at
 * the start of each SAX parse and read at its end, so two parses that use the same field must not
 * overlap.
 */
public class XMLDataParsing {
    /**
     * error message text collected by the SAX handlers
     */
    private static String msg = "";
    /**
     * Set to null when parseScreenerXMLresult starts, replaced by a new Vector at the
     * ScreenerSymbolList start tag, and added to at each ScreenerSymbol end tag. It stays null if
     * the response has no ScreenerSymbolList element.
     */
    static Vector<Symbol> screenerSymbols;
    /**
     * Same life cycle as screenerSymbols, but owned by parseScreenerForConstituentsXMLresult.
     */
    static Vector<Symbol> screenerForConstituentsSymbols;
    /**
     * Holds the errorNumber of the last Result element read by parseWatchlistXMLresult. That
     * method never clears it, so a response with no Result element leaves the previous call's
     * value in place.
     */
    public static String numberError = "";
    public static String primer ="";

    /**
     * Returns one Limit per Notify element, in document order. Three Notify elements give a list
     * of three; none gives an empty list, not null. XML that cannot be parsed throws to the
     * caller, while a failure while building the Limits is reported and returns null.
     */
    public static ArrayList<Limit> parseLimitsXMLresult(InputStream input_stream) throws Exception {

        Document doc = null;
        // The factory keeps its default settings, so tag names are matched as written in the
        // document.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();

        // The parse sits outside the try block, so malformed input is thrown through the declared
        // Exception rather than handled here.
        doc = db.parse(input_stream);
        // normalize merges adjacent text nodes in the tree. The values read below are attributes,
        // which it leaves as they are.
        doc.getDocumentElement().normalize();

        // getElementsByTagName searches at every depth below the document, so Notify elements are
        // found however deeply they are nested.
        NodeList nodeLst = doc.getElementsByTagName("Notify");

        int summary_cnt = nodeLst.getLength();

        ArrayList<Limit> limitList = new ArrayList<Limit>();

        try {
            for (int i = 0; i < summary_cnt; i++) {

                Node nod = nodeLst.item(i);

                Limit arrLimit = processLimitsNode(nod);

                if (arrLimit != null) {
                    limitList.add(arrLimit);
                }

            }
        } catch (Exception ex) {
            // The failure is reported through TTHandledException. The null return lets a caller
            // tell a failed parse from a response that holds no limits.
            TTHandledException.action("XMLDataParsing parseLimitsXMLresult  ", ex);
            return null;
        }

        return limitList;


    }

    /**
     * Processes the node and forms <code>Limit</code> object from the node.
     *
     * @param orderKurentNode the node to process.
     * @return newly created <code>Limit</code> object if node is not
     * <code>null</code>, <code>null</code> otherwise.
     */
    protected static Limit processLimitsNode(Node orderKurentNode) {
        
        Limit newLimit = null;
        
        // For a null node nothing is built and null is returned, which parseLimitsXMLresult skips.
        if (orderKurentNode != null) {
            newLimit = new Limit();

            // Each attribute is copied only if present, so a missing one leaves that field with
            // whatever value new Limit() gave it. Element nodes always have an attribute map, so
            // getAttributes is not null for Notify elements.
            Node itemNode = orderKurentNode.getAttributes().getNamedItem("id");
            if (itemNode != null) {
                newLimit.id = itemNode.getNodeValue();
            }

            itemNode = orderKurentNode.getAttributes().getNamedItem("nfID");
            if (itemNode != null) {
                newLimit.nfID = itemNode.getNodeValue();
            }

            itemNode = orderKurentNode.getAttributes().getNamedItem("nfNotifyID");
            if (itemNode != null) {
                newLimit.nfNotifyID = itemNode.getNodeValue();
            }

            itemNode = orderKurentNode.getAttributes().getNamedItem("nfType");
            if (itemNode != null) {
                newLimit.nfType = itemNode.getNodeValue();
            }

            itemNode = orderKurentNode.getAttributes().getNamedItem("languageID");
            if (itemNode != null) {
                newLimit.languageID = itemNode.getNodeValue();
            }

            itemNode = orderKurentNode.getAttributes().getNamedItem("nfAutoInactivate");
            if (itemNode != null) {
                newLimit.nfAutoInactivate = itemNode.getNodeValue();
            }

            itemNode = orderKurentNode.getAttributes().getNamedItem("nfDestination");
            if (itemNode != null) {
                newLimit.nfDestination = itemNode.getNodeValue();
            }

            itemNode = orderKurentNode.getAttributes().getNamedItem("nfRealTime");
            if (itemNode != null) {
                newLimit.nfRealTime = itemNode.getNodeValue();
            }

            itemNode = orderKurentNode.getAttributes().getNamedItem("nfStatus");
            if (itemNode != null) {
                newLimit.nfStatus = itemNode.getNodeValue();
            }

            itemNode = orderKurentNode.getAttributes().getNamedItem("nfTypeExt");
            if (itemNode != null) {
                newLimit.nfTypeExt = itemNode.getNodeValue();
            }

            itemNode = orderKurentNode.getAttributes().getNamedItem("nfValue");
            if (itemNode != null) {
                // nfValue is the only attribute passed through a setter rather than assigned
                // directly, so any conversion of the raw text happens inside setNfValueByTTWS.
                newLimit.setNfValueByTTWS(itemNode.getNodeValue());
            }

            // comment is copied as plain text like the other attributes. It is the last field set
            // before the Limit is returned.
            itemNode = orderKurentNode.getAttributes().getNamedItem("comment");
            if (itemNode != null) {
                newLimit.comment = itemNode.getNodeValue();
            }

        }  



        return newLimit;
    }

    /**
     * Reports whether the server accepted an add-limit request by reading the errorNumber of the
     * first Result element. Any parse or lookup failure is reported and gives false, so the method
     * never throws.
     */
    public static boolean parseAddLimitXMLresult(InputStream limitList) {

        Document doc = null;
        boolean goodResult = false;

        try {

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();



            // Unlike parseLimitsXMLresult, the parse runs inside the try block, so malformed XML
            // becomes a false result.
            doc = db.parse(limitList);
            doc.getDocumentElement().normalize();



            String errrorNumber;//just a temp variable where we store the error number

            NodeList nodeLst = doc.getElementsByTagName("Result");

            // Only the first Result is read. With no Result element, item(0) returns null, the
            // exception that follows is caught, and the method returns false.
            Node itemNode = nodeLst.item(0).getAttributes().getNamedItem("errorNumber");
            // A missing errorNumber leaves goodResult at its initial false.
            if (itemNode != null) {
                errrorNumber = itemNode.getNodeValue();
                // The test is on the text, not on a number: "0" gives true, while "00", "-1" or
                // "12" give false.
                if (errrorNumber.equalsIgnoreCase("0")) {
                    goodResult = true;
                } else {
                    goodResult = false;
                }
            }  



        } catch (Exception ex) {
            TTHandledException.action("XMLDataParsing parseAddLimitXMLresult  ", ex);
            return false;
        }

        // The returned value always equals goodResult.
        if (goodResult) {
            return true;
        } else {
            return false;
        }


    }

    /**
     * Parses input stream with XML data about watchlists.
     *
     * @param watchlistsXMLinputStream stream with XML data to parse.
     * @return list of &lt;WatchList&gt; containing data about all parsed
     * watchlists.
     * @exception Exception if an exception occurs while parsing the document.
     */
    public static ArrayList<WatchList> parseWatchlistXMLresult(InputStream watchlistsXMLinputStream,Context cxt)
            throws Exception {

        // The XML is parsed outside the try block, so malformed input throws to the caller.
        // Failures while building the WatchList objects or reordering them return null.
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();

        doc = db.parse(watchlistsXMLinputStream);
        doc.getDocumentElement().normalize();

        // Every Watchlist element is collected at any depth, in document order.
        NodeList nodeLst = doc.getElementsByTagName("Watchlist");

        int summary_cnt = nodeLst.getLength();

        ArrayList<WatchList> watchlistList = new ArrayList<WatchList>();

        try {
            for (int i = 0; i < summary_cnt; i++) {

                Node nod = nodeLst.item(i);

                // processWatchlistsNode may throw NumberFormatException for a non-integer id or
                // sortOrderID. The catch below turns that into a null result for the whole parse.
                WatchList arrWatchlist = processWatchlistsNode(nod);

                if (arrWatchlist != null) {
                    // index is taken from the list size before the add, so it records the server
                    // order: the first watchlist gets 0, the second 1, and so on. The value is
                    // cast to short.
                    arrWatchlist.index = (short) watchlistList.size();
                    watchlistList.add(arrWatchlist);
                }
            }

            // The list is built first and then handed to WatchlistReorderUtil with the context.
            // The list it returns replaces the local one and is what the caller receives.
            watchlistList = WatchlistReorderUtil.reArrangeUserSortedWatchlists(watchlistList,cxt);
            
            // Every Result element is scanned and each errorNumber overwrites numberError, so the
            // last one in the document wins. The error number is stored only in the static field
            // and is not part of the returned list.
            NodeList nodeLst1 = doc.getElementsByTagName("Result");
            for (int i = 0; i < nodeLst1.getLength(); i++) {

                Node nod = nodeLst1.item(i);
                Node itemNode = nod.getAttributes().getNamedItem("errorNumber");
                if (itemNode != null) {
                    numberError = itemNode.getNodeValue();
                }
            }
        } catch (Exception ex) {
            // Any failure in the loop, the reordering or the Result scan discards the whole list.
            TTHandledException.action("XMLDataParsing parseWatchlistXMLresult  ", ex);
            return null;
        }

        return watchlistList;

    }

    /**
     * Reads the error number of the first Result element.
     *
     * @param watchlistsXMLinputStream stream with XML data to parse.
     * @return the error number, or an empty string if it can't be read.
     */
    public static String getErrorNumberAtrribute(InputStream watchlistsXMLinputStream) {

        // Stays "" unless a Result element with an errorNumber attribute is found.
        String errorNumber = "";

        try {
            Document doc = null;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();

            // This parse consumes the stream, so the same stream cannot be read again afterwards.
            doc = db.parse(watchlistsXMLinputStream);
            doc.getDocumentElement().normalize();

            NodeList nodeLst1 = doc.getElementsByTagName("Result");
            // Only the first Result element is read. With none, item(0) is null, the exception is
            // caught, and "" is returned.
            Node itemNode = nodeLst1.item(0).getAttributes().getNamedItem("errorNumber");
            if (itemNode != null) {
                errorNumber = itemNode.getNodeValue();
            }

        } catch (Exception ex) {
            TTHandledException.action("XMLDataParsing getErrorNumberAtrribute  ", ex);
            // Every failure lands here and returns "", the value set at the start.
            return errorNumber;
        }
        return errorNumber;
    }

    /**
     * Processes the node and forms <code>WatchList</code> object from the node.
     *
     * @param orderKurentNode the node to process.
     * @return newly created <code>WatchList</code> object if node is not
     * <code>null</code>, <code>null</code> otherwise.
     */
    public static WatchList processWatchlistsNode(Node orderKurentNode) {
        // Stays null only when the node is null.
        WatchList wList = null;
        if (orderKurentNode != null) {
            wList = new WatchList();

            // Attributes are copied one by one, and missing ones leave the new WatchList's
            // defaults.
            Node itemNode = orderKurentNode.getAttributes().getNamedItem("id");
            if (itemNode != null) {
                // Integer.parseInt is not guarded here. A value such as "12a" throws
                // NumberFormatException to the caller, and parseWatchlistXMLresult turns that into
                // a null result.
                wList.id = Integer.parseInt(itemNode.getNodeValue());
            }

            itemNode = orderKurentNode.getAttributes().getNamedItem("name");
            if (itemNode != null) {
                wList.name = itemNode.getNodeValue();
            }

            itemNode = orderKurentNode.getAttributes().getNamedItem("sortOrderID");
            if (itemNode != null) {
                // sortOrderID is parsed to an int just like id, while sortOrder below is kept as
                // text.
                wList.sortOrderID = Integer.parseInt(itemNode.getNodeValue());
            }

            itemNode = orderKurentNode.getAttributes().getNamedItem("sortOrder");
            if (itemNode != null) {
                wList.sortOrder = itemNode.getNodeValue();
            }
        }
        return wList;
    }

    /**
     * parse the xml for error
     * 
     * @param watchlistsXMLinputStream the InputStream of the xml file that needs to be parsed
     * @return the error message it it finds one
     */
    public static String parseXMLForErrorSAX(InputStream watchlistsXMLinputStream) throws Exception {

        try {
            // Without this reset, text from an earlier parse would stay at the front of the
            // returned message.
            msg = ""; //cleanup

            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Validation is off, so the document is not checked against any DTD. Only
            // well-formedness errors stop the parse.
            spf.setValidating(false);
            SAXParser sp = spf.newSAXParser();

            DefaultHandler dh = new DefaultHandler() {

                /**
                 * indicating that there was a error and we should try and get
                 * the <code>msg</code> so that it can be sent and returned from
                 * <code>parseXMLForErrorSAX</code>
                 */
                boolean resultError = false;

                @Override
                public synchronized void characters(char ch[], int start, int length) {
                    if (resultError) {
                        msg += new String(ch, start, length);
                    }
                }

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {


                    /********* check whether the result reports an error ***********/
                    // the message is the text right after the Result; a later element ends it
                    resultError = false;

                    if (localName.equalsIgnoreCase("Result")) {
                        String errrorNumber; //just a temp variable where we store the error number

                        // A Result with no errorNumber attribute counts as "0", so no text is
                        // collected for it.
                        errrorNumber = XMLDataParsing.getAttributeValue(attributes, "errorNumber", "0");
                        if (!errrorNumber.equalsIgnoreCase("0")) {
                            resultError = true;
                        }
                    }
                }

                @Override
                public void endElement(String uri, String name,
                        String qName) throws SAXException {
                }
            };

            // The handler works only through msg and its own flag, so msg holds the result once
            // parse returns.
            sp.parse(watchlistsXMLinputStream, dh);
            // The method closes the stream in both paths, so callers must not reuse it. A failure
            // in the close inside the catch is thrown to the caller.
            watchlistsXMLinputStream.close();

        } catch (Exception e) {
            // Any text gathered before the failure stays in msg and is still returned.
            TTHandledException.action("XMLDataParsing parseXMLForErrorSAX  ", e);
            watchlistsXMLinputStream.close();
        }

        // Returns "" when no Result reported a non-"0" error.
        return msg;
    }

    /**
     * gets the attribute with the required name. if it doesnt exists, returns
     * default value.
     * 
     * @param attributes
     *            the Attributes that includes the attribute requested.
     * @param name
     *            the name of the required attribute
     * @param defaultValue
     *            value returned if the attribute doesn't exist.
     * @return the value of the attribute, defaultValue if not exists.
     */
    public static String getAttributeValue(Attributes attributes, String name, String defaultValue) {
        // SAX getValue returns null for a missing attribute. A present but empty attribute returns
        // "", not the default: name="" gives "", while no name attribute gives defaultValue.
        String value = attributes.getValue(name);
        if (value != null) {
            return value;
        }
        else {
            return defaultValue;
        }
    }

    /**
     * gets the attribute with the required name. if it doesnt exists, returns
     * default value.
     * 
     * @param attributes
     *            the NamedNodeMap that includes the attribute requested.
     * @param name
     *            the name of the required attribute
     * @param defaultValue
     *            value returned if the attribute doesn't exist.
     * @return the value of the attribute, defaultValue if not exists.
     */
    public static String getAttributeValue(NamedNodeMap attributes, String name, String defaultValue) {
        // getNamedItem returns null when the attribute is absent. As with the SAX overload, an
        // empty value is returned as "".
        Node value = attributes.getNamedItem(name);
        if (value != null) {
            return value.getNodeValue();
        }
        else {
            return defaultValue;
        }
    }
    
    
    

    /**
     * parse the xml result from Screener request
     * 
     * @param watchlistsXMLinputStream the InputStream of the xml file that needs to be parsed
     * @return the parsed screener symbols
     */
    public static Vector<Symbol> parseScreenerXMLresult(final Context cxt,InputStream watchlistsXMLinputStream) throws Exception {

        // A failure anywhere in the parse returns null and drops any symbols already collected.
        try {
            // Both static results are cleared, so a call never returns an earlier call's symbols
            // or message.
            msg = ""; //cleanup
            screenerSymbols = null;

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setValidating(false);
            SAXParser sp = spf.newSAXParser();

            // Each ScreenerSymbol start tag creates a Symbol. The Field elements that follow fill
            // it, keyed by their name attribute, and its end tag finishes it and adds it to
            // screenerSymbols.
            DefaultHandler dh = new DefaultHandler() {

                /** keeps the current symbol that parsing */
                Symbol newScreenerSymbol;
                /**
                 * indicating that the result reported an error; its text is
                 * then kept in <code>msg</code>
                 */
                boolean resultError = false;

                @Override
                public synchronized void characters(char ch[], int start, int length) {
                    if (resultError) {
                        // Unlike parseXMLForErrorSAX, each chunk replaces msg rather than
                        // appending, and resultError is not cleared once set.
                        msg = new String(ch, start, length);
                    }
                }

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {


                    /********* check whether the result reports an error ***********/
                    if (localName.equalsIgnoreCase("Result")) {


                        String errrorNumber; //just a temp variable where we store the error number

                        // A missing errorNumber defaults to "0", which counts as success.
                        errrorNumber = XMLDataParsing.getAttributeValue(attributes, "errorNumber", "0");
                        if (!errrorNumber.equalsIgnoreCase("0")) {
                            resultError = true;
                        }


                    }

                    /********* a vector for the new symbols with quotes ***********/
                    if (localName.equalsIgnoreCase("ScreenerSymbolList")) {
                        // The vector exists only once this tag is seen. Symbols are added to it at
                        // their end tags, so this element must enclose them.
                        screenerSymbols = new Vector<Symbol>(); 
                    }
                    /********* symbol body ***********/
                    if (localName.equalsIgnoreCase("ScreenerSymbol")) {
                        newScreenerSymbol = new Symbol();
                        // Every screener symbol is given typeID "1" here, whatever the response
                        // contains.
                        newScreenerSymbol.typeID = "1";
                        // A ScreenerSymbol without an id gets "" as its id.
                        newScreenerSymbol.id = XMLDataParsing.getAttributeValue(attributes, "id", "");
                          
                    }

                    // A Field updates the Symbol most recently started. The chain is tested top to
                    // bottom and the first match wins. Prefix tests such as
                    // startsWith("marketcap") accept suffixed names like "marketcap(EUR)", while
                    // equals tests need the exact, case-sensitive name, so "dividendYield" and
                    // "fs_ra_DividendYield(TTM,0)" reach different branches.
                    if (localName.equalsIgnoreCase("Field")) {
                     
                        if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("Currency")){
                            // Text fields such as Currency, CompanyName and the flag ids default
                            // to "" when the value attribute is missing.
                            newScreenerSymbol.currency = XMLDataParsing.getAttributeValue(attributes, "value","" );
                        } else
                        if (XMLDataParsing.getAttributeValue(attributes, "name", "").startsWith("marketcap")) {
                            // The market cap default is "0", and the context is passed to the
                            // financials setter along with the raw text.
                            newScreenerSymbol.financials.setMarketCapTotal(cxt, XMLDataParsing.getAttributeValue(attributes,"value","0") );
                        }else
                        if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("CompanyName")){
                            newScreenerSymbol.setName(XMLDataParsing.getAttributeValue(attributes, "value","" ));                            
                        }else
                        if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("flagID")){
                            newScreenerSymbol.flagID = XMLDataParsing.getAttributeValue(attributes, "value","" );                           
                        }else
                        if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("secondaryFlagID")){
                            newScreenerSymbol.secondaryFlagID = XMLDataParsing.getAttributeValue(attributes, "value","" );                            
                        }else
                        if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("last")){
                            // Price values are handed over as raw text with the default "0", and
                            // turning them into numbers is left to the Quote setters.
                            newScreenerSymbol.quote.setLast(XMLDataParsing.getAttributeValue(attributes, "value","0" ));                            
                     }else
                     if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("lastDateTime")){
                         // The three date-time fields are passed unchanged here, while getQuote
                         // runs its date-times through TimeZoneConverter first.
                         newScreenerSymbol.quote.setDateTime(XMLDataParsing.getAttributeValue(attributes, "value","" ));                            
                    }else
                    if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("bidDateTime")){
                        newScreenerSymbol.quote.setBidDateTime(XMLDataParsing.getAttributeValue(attributes, "value","" ));                           
                   }else
                   if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("askDateTime")){
                       newScreenerSymbol.quote.setAskDateTime(XMLDataParsing.getAttributeValue(attributes, "value","" ));                          
                  }else
                  if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("change")){
                      newScreenerSymbol.quote.setChange(XMLDataParsing.getAttributeValue(attributes, "value","0" ));                            
                 }else
                 if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("changePercent")){
                     newScreenerSymbol.quote.setChangePercent(XMLDataParsing.getAttributeValue(attributes, "value","" ));
                                               
                }else
                if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("PriceEarningsRatioCompany")){
                    newScreenerSymbol.financials.setPriceEarningsRatioCompany(XMLDataParsing.getAttributeValue(attributes, "value","" )); 
                }else
                if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("PriceBookValueRatio")){     
                    newScreenerSymbol.financials.setPriceBookValueRatio(XMLDataParsing.getAttributeValue(attributes, "value","" )); 
                }else
                if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("dividendYield")){         
                    // A dividendYield Field without a value is stored as "-".
                    String dyRatio = XMLDataParsing.getAttributeValue(attributes, "value","-" );
                    newScreenerSymbol.financials.setDividendYield(dyRatio);
                }else
                if (XMLDataParsing.getAttributeValue(attributes, "name", "").startsWith("operatingResult")) {
                    // The financial results use prefix tests and the default "-", and each takes
                    // the context so its setter can format the value.
                    newScreenerSymbol.quote.setOperatingResult(cxt, XMLDataParsing.getAttributeValue(attributes, "value", "-"));
                } else
                if (XMLDataParsing.getAttributeValue(attributes, "name", "").startsWith("ebitda")) {
                    newScreenerSymbol.quote.setEbitda(cxt,XMLDataParsing.getAttributeValue(attributes, "value", "-"));
                }else
                if (XMLDataParsing.getAttributeValue(attributes, "name", "").startsWith("sales")) {
                    newScreenerSymbol.quote.setSales(cxt,XMLDataParsing.getAttributeValue(attributes, "value", "-"));
                }else
                if (XMLDataParsing.getAttributeValue(attributes, "name", "").startsWith("netIncome")) {
                    newScreenerSymbol.quote.setNetIncome(cxt,XMLDataParsing.getAttributeValue(attributes, "value", "-"));
                }else                
                if (XMLDataParsing.getAttributeValue(attributes, "name", "").startsWith("fs_ra_DividendYield")) {
                    // The fs_ra_ prefixes separate these trailing-twelve-month ratios from the
                    // plain PriceEarningsRatioCompany and dividendYield Fields above, which go
                    // into financials rather than quote.
                    newScreenerSymbol.quote.setDividendYieldTTM(XMLDataParsing.getAttributeValue(attributes, "value", "-"));
                }else
                if (XMLDataParsing.getAttributeValue(attributes, "name", "").startsWith("fs_ra_PERatio")) {
                    newScreenerSymbol.quote.setPERatioTTM(XMLDataParsing.getAttributeValue(attributes, "value", "-")); 
                }else 
                if (XMLDataParsing.getAttributeValue(attributes, "name", "").startsWith("fs_ra_PriceBookValue")) {
                    newScreenerSymbol.quote.setPBRatioMRQ(XMLDataParsing.getAttributeValue(attributes, "value", "-")); 
                }else 
                if (XMLDataParsing.getAttributeValue(attributes, "name", "").startsWith("fs_ra_NetMargin")) {
                    newScreenerSymbol.quote.setNetMarginTTM(XMLDataParsing.getAttributeValue(attributes, "value", "-"));
                }else  
                if (XMLDataParsing.getAttributeValue(attributes, "name", "").startsWith("totalTurnover")) {
                    newScreenerSymbol.quote.setTotalTurnover(cxt,XMLDataParsing.getAttributeValue(attributes, "value", "-"));
                }               else
                if (XMLDataParsing.getAttributeValue(attributes, "name", "").equals("SharpeRatio1Y")) {
                    // The Sharpe ratios need exact names, so SharpeRatio1Y, 5Y and 10Y are the
                    // only periods accepted.
                    newScreenerSymbol.quote.setSharpeRatio1Y(XMLDataParsing.getAttributeValue(attributes, "value", "-"));
                }else
                if (XMLDataParsing.getAttributeValue(attributes, "name", "").equals("SharpeRatio5Y")) {
                    newScreenerSymbol.quote.setSharpeRatio5Y(XMLDataParsing.getAttributeValue(attributes, "value", "-"));
                }else
                if (XMLDataParsing.getAttributeValue(attributes, "name", "").equals("SharpeRatio10Y")) {
                    newScreenerSymbol.quote.setSharpeRatio10Y(XMLDataParsing.getAttributeValue(attributes, "value", "-"));
                }
                else
                if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("historicClose")){
                    // historicClose is assigned before setHistoric1D, which takes no argument and
                    // so has to work from the quote's current state. Swapping the two lines would
                    // change what it sees.
                    newScreenerSymbol.quote.historicClose = XMLDataParsing.getAttributeValue(attributes, "value","0");
                    newScreenerSymbol.quote.setHistoric1D();
                }else 
                if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("historic1W")){
                    // Each historic period is handed over as raw text with the default "0", for
                    // calculatePerformance to use when the symbol ends.
                    newScreenerSymbol.quote.setHistoric1W(XMLDataParsing.getAttributeValue(attributes, "value","0"));
                }else
                if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("historic1M")){
                    newScreenerSymbol.quote.setHistoric1M(XMLDataParsing.getAttributeValue(attributes, "value","0"));   
                }else
                if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("historic3M")){
                    newScreenerSymbol.quote.setHistoric3M(XMLDataParsing.getAttributeValue(attributes, "value","0"));    
                }else
                if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("historic6M")){
                    newScreenerSymbol.quote.setHistoric6M(XMLDataParsing.getAttributeValue(attributes, "value","0"));    
                }else
                if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("historicYTD")){
                    newScreenerSymbol.quote.setHistoricYTD(XMLDataParsing.getAttributeValue(attributes, "value","0"));    
                }else
                if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("historic1Y")){
                    newScreenerSymbol.quote.setHistoric1Y(XMLDataParsing.getAttributeValue(attributes, "value","0"));    
                }else
                if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("historic3Y")){
                    newScreenerSymbol.quote.setHistoric3Y(XMLDataParsing.getAttributeValue(attributes, "value","0"));    
                }else
                if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("historic5Y")){
                    newScreenerSymbol.quote.setHistoric5Y(XMLDataParsing.getAttributeValue(attributes, "value","0"));    
                }else
                if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("historic10Y")){
                    newScreenerSymbol.quote.setHistoric10Y(XMLDataParsing.getAttributeValue(attributes, "value","0"));    
                }else
                if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("historic20Y")){
                    newScreenerSymbol.quote.setHistoric20Y(XMLDataParsing.getAttributeValue(attributes, "value","0"));    
                }else
                if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("historic30Y")){
                    newScreenerSymbol.quote.setHistoric30Y(XMLDataParsing.getAttributeValue(attributes, "value","0"));    
                }else
                if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("historicMax")){
                    newScreenerSymbol.quote.setHistoricMax(XMLDataParsing.getAttributeValue(attributes, "value","0"));    
                } else
                if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("sectorName")){                   
                    // Sector name and id are plain text, with the default "".
                    newScreenerSymbol.sectorName = XMLDataParsing.getAttributeValue(attributes, "value","");    
                }else
                if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("sectorID")){
                    newScreenerSymbol.sectorID = XMLDataParsing.getAttributeValue(attributes, "value","");    
                }else
                if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("ma_Ticker")){
                    // ma_Ticker is the last name tested. A Field whose name matches no branch is
                    // ignored.
                    newScreenerSymbol.tickerSymbol = XMLDataParsing.getAttributeValue(attributes, "value","");    
                }
                    }
                }

               
                @Override
                public void endElement(String uri, String name,
                        String qName) throws SAXException {
                    // The end tag is handled here because Fields may come in any order. Only after
                    // the last one is every historic value in place for calculatePerformance.
                    if (name.equalsIgnoreCase("ScreenerSymbol")) {
                        
                        newScreenerSymbol.quote.calculatePerformance();                       
                        // Symbols from this parse are marked as on screen, which the constituents
                        // parse does not do.
                        newScreenerSymbol.setOnScreen(true);
                        screenerSymbols.add(newScreenerSymbol);
                    }                
                }
            };

            // The handler fills the static fields during this call, so both are final once it
            // returns.
            sp.parse(watchlistsXMLinputStream, dh);
            // The stream is closed on success and left open if the parse fails, since the catch
            // below does not close it.
            watchlistsXMLinputStream.close();

        } catch (Exception e) {
            TTHandledException.action("XMLDataParsing parseScreenerXMLresult  ", e);
            return null;
        }
        // Returns null if the response had no ScreenerSymbolList, and an empty Vector if the list
        // had no symbols.
        return screenerSymbols;
    }

    /**
     * Builds a Quote from the attributes of one element. A null map gives a Quote with only its
     * constructor defaults.
     */
    protected static Quote getQuote(Attributes attributes) {
        Quote qu = new Quote();

        if (attributes != null) {
            // decimals is parsed first because every price below is formatted with it. With no
            // attribute it is 2, so "12.3" would be formatted to two places. A non-integer value
            // throws NumberFormatException to the caller.
            qu.decimals = Integer.valueOf(getAttributeValue(attributes, "decimals", "2"));
            // Volume has its own precision, 0 when absent, kept in decimalsVolume rather than
            // decimals.
            qu.decimalsVolume = Integer.valueOf(getAttributeValue(attributes, "volumeDecimals", "0"));
            // Missing prices default to "-", and parseAndFormatNumber gets that text as it is,
            // together with the decimals.
            qu.ask = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "ask", "-"), qu.decimals);
            qu.bid = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "bid", "-"), qu.decimals);
            qu.setChangePercent(getAttributeValue(attributes, "changePercent", ""));
            qu.high = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "high", "-"), qu.decimals);
            qu.setLast(getAttributeValue(attributes, "last", "0"));
            qu.low = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "low", "-"), qu.decimals);
            qu.open = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "open", "-"), qu.decimals);
            
            // historicClose is stored directly before setHistoric1D, which takes no argument, so
            // this order must be kept.
            qu.historicClose = getAttributeValue(attributes, "historicClose", "0");
            qu.setHistoric1D();
                       

            // Each date-time is converted by TimeZoneConverter before it is stored. A missing
            // attribute passes "" into the converter.
            qu.setDateTime(TimeZoneConverter.convertTimeZone(getAttributeValue(attributes, "dateTime", "")));
           
            qu.setBidDateTime(TimeZoneConverter.convertTimeZone(getAttributeValue(attributes, "bidDateTime", "")));
            qu.setAskDateTime(TimeZoneConverter.convertTimeZone(getAttributeValue(attributes, "askDateTime", "")));
            // volume and change go to setters as raw text, with the defaults "0" and "-".
            qu.setVolumeFloat(getAttributeValue(attributes, "volume", "0"));
            qu.setChange(getAttributeValue(attributes, "change", "-"));
            qu.setHistoric1W(getAttributeValue(attributes, "historic1W", "0"));
            qu.setHistoric1M(getAttributeValue(attributes, "historic1M", "0"));
            qu.setHistoric3M(getAttributeValue(attributes, "historic3M", "0"));
            qu.setHistoric6M(getAttributeValue(attributes, "historic6M", "0"));
            qu.setHistoricYTD(getAttributeValue(attributes, "historicYTD", "0"));
            qu.setHistoric1Y(getAttributeValue(attributes, "historic1Y", "0"));
            qu.setHistoric3Y(getAttributeValue(attributes, "historic3Y", "0"));
            qu.setHistoric5Y(getAttributeValue(attributes, "historic5Y", "0"));
            qu.setHistoric10Y(getAttributeValue(attributes, "historic10Y", "0"));
            qu.setHistoric20Y(getAttributeValue(attributes, "historic20Y", "0"));
            qu.setHistoric30Y(getAttributeValue(attributes, "historic30Y", "0"));
            // The all-time value comes from the firstClose attribute, not from one named
            // historicMax.
            qu.setHistoricMax(getAttributeValue(attributes, "firstClose", "0"));
    
    
            //calculate performance based on the historic values set above
            qu.calculatePerformance();

            // Range lows and highs are formatted with the same decimals as prices, and missing
            // values become "0". The lowestLowBegin attribute feeds lowMax.
            qu.low1W = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "lowestLow1W", "0"), qu.decimals);
            qu.low1M = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "lowestLow1M", "0"), qu.decimals);
            qu.low3M = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "lowestLow3M", "0"), qu.decimals);
            qu.low6M = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "lowestLow6M", "0"), qu.decimals);
            qu.lowYTD = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "lowestLowYTD", "0"), qu.decimals);
            qu.low1Y = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "lowestLow1Y", "0"), qu.decimals);
            qu.low3Y = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "lowestLow3Y", "0"), qu.decimals);
            qu.low5Y = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "lowestLow5Y", "0"), qu.decimals);
            qu.low10Y = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "lowestLow10Y", "0"), qu.decimals);
            qu.low20Y = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "lowestLow20Y", "0"), qu.decimals);
            qu.low30Y = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "lowestLow30Y", "0"), qu.decimals);
            qu.lowMax = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "lowestLowBegin", "0"), qu.decimals);
    
            // highestHighBegin feeds highMax, just as lowestLowBegin feeds lowMax.
            qu.high1W = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "highestHigh1W", "0"), qu.decimals);
            qu.high1M = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "highestHigh1M", "0"), qu.decimals);
            qu.high3M = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "highestHigh3M", "0"), qu.decimals);
            qu.high6M = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "highestHigh6M", "0"), qu.decimals);
            qu.highYTD = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "highestHighYTD", "0"), qu.decimals);
            qu.high1Y = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "highestHigh1Y", "0"), qu.decimals);
            qu.high3Y = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "highestHigh3Y", "0"), qu.decimals);
            qu.high5Y = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "highestHigh5Y", "0"), qu.decimals);
            qu.high10Y = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "highestHigh10Y", "0"), qu.decimals);
            qu.high20Y = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "highestHigh20Y", "0"), qu.decimals);
            qu.high30Y = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "highestHigh30Y", "0"), qu.decimals);
            qu.highMax = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "highestHighBegin", "0"), qu.decimals);
            
            // Futures fields are stored as raw text, with "-" when absent.
            qu.openInterest = getAttributeValue(attributes, "openInterest", "-");
            qu.settlementPrice = getAttributeValue(attributes, "settlementPrice", "-");
            qu.settlementDate = getAttributeValue(attributes, "settlementDate", "-");
            
            qu.marketPhase = getAttributeValue(attributes, "marketPhase", "-");
            // delay defaults to "" rather than "-", unlike marketPhase above.
            qu.delay = (getAttributeValue(attributes, "delay", ""));
            
            // Sharpe ratios default to "", and sharpeRatioBegin feeds the MAX setter.
            qu.setSharpeRatio1W(getAttributeValue(attributes, "sharpeRatio1W", ""));
            qu.setSharpeRatio1M(getAttributeValue(attributes, "sharpeRatio1M", ""));
            qu.setSharpeRatio3M(getAttributeValue(attributes, "sharpeRatio3M", ""));
            qu.setSharpeRatio6M(getAttributeValue(attributes, "sharpeRatio6M", ""));
            qu.setSharpeRatioYTD(getAttributeValue(attributes, "sharpeRatioYTD", ""));
            qu.setSharpeRatio1Y(getAttributeValue(attributes, "sharpeRatio1Y", ""));
            qu.setSharpeRatio3Y(getAttributeValue(attributes, "sharpeRatio3Y", ""));
            qu.setSharpeRatio5Y(getAttributeValue(attributes, "sharpeRatio5Y", ""));
            qu.setSharpeRatio10Y(getAttributeValue(attributes, "sharpeRatio10Y", ""));
            qu.setSharpeRatio20Y(getAttributeValue(attributes, "sharpeRatio20Y", ""));
            qu.setSharpeRatio30Y(getAttributeValue(attributes, "sharpeRatio30Y", ""));
            qu.setSharpeRatioMAX(getAttributeValue(attributes, "sharpeRatioBegin", ""));
            
            // Only four Sortino periods are read: 1Y, 3Y, 5Y and 10Y.
            qu.setSortinoRatio1Y(getAttributeValue(attributes, "sortinoRatio1Y", ""));
            qu.setSortinoRatio3Y(getAttributeValue(attributes, "sortinoRatio3Y", ""));
            qu.setSortinoRatio5Y(getAttributeValue(attributes, "sortinoRatio5Y", ""));
            qu.setSortinoRatio10Y(getAttributeValue(attributes, "sortinoRatio10Y", ""));
              
           
            
        }
        
        return qu;
    }

    /**
     * Fills the root_ fields of an existing Quote from a second element's attributes, leaving the
     * quote's own values as they are. If either argument is null, nothing changes.
     */
    protected static void updateSymbolQuoteWithRootSymbolQuote(Quote qu, Attributes attributes) {
        if ((attributes != null) && (qu != null)){
            // root_setHistoric1D takes no argument and runs first, before any root historic value
            // from these attributes is set.
            qu.root_setHistoric1D();
            qu.root_setHistoric1W(getAttributeValue(attributes, "historic1W", "0"));
            qu.root_setHistoric1M(getAttributeValue(attributes, "historic1M", "0"));
            qu.root_setHistoric3M(getAttributeValue(attributes, "historic3M", "0"));
            qu.root_setHistoric6M(getAttributeValue(attributes, "historic6M", "0"));
            qu.root_setHistoricYTD(getAttributeValue(attributes, "historicYTD", "0"));
            qu.root_setHistoric1Y(getAttributeValue(attributes, "historic1Y", "0"));
            qu.root_setHistoric3Y(getAttributeValue(attributes, "historic3Y", "0"));
            qu.root_setHistoric5Y(getAttributeValue(attributes, "historic5Y", "0"));
            qu.root_setHistoric10Y(getAttributeValue(attributes, "historic10Y", "0"));
            qu.root_setHistoric20Y(getAttributeValue(attributes, "historic20Y", "0"));
            qu.root_setHistoric30Y(getAttributeValue(attributes, "historic30Y", "0"));
            qu.root_setHistoricMax(getAttributeValue(attributes, "firstClose", "0"));
            
            // Root ranges are formatted with the decimals already on qu, so that quote must have
            // its precision set, for example by getQuote, before this call.
            qu.root_low1W = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "lowestLow1W", "0"), qu.decimals);
            qu.root_low1M = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "lowestLow1M", "0"), qu.decimals);
            qu.root_low3M = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "lowestLow3M", "0"), qu.decimals);
            qu.root_low6M = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "lowestLow6M", "0"), qu.decimals);
            qu.root_lowYTD = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "lowestLowYTD", "0"), qu.decimals);
            qu.root_low1Y = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "lowestLow1Y", "0"), qu.decimals);
            qu.root_low3Y = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "lowestLow3Y", "0"), qu.decimals);
            qu.root_low5Y = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "lowestLow5Y", "0"), qu.decimals);
            qu.root_low10Y = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "lowestLow10Y", "0"), qu.decimals);
            qu.root_low20Y = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "lowestLow20Y", "0"), qu.decimals);
            qu.root_low30Y = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "lowestLow30Y", "0"), qu.decimals);
            qu.root_lowMax = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "lowestLowBegin", "0"), qu.decimals);
    
            qu.root_high1W = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "highestHigh1W", "0"), qu.decimals);
            qu.root_high1M = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "highestHigh1M", "0"), qu.decimals);
            qu.root_high3M = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "highestHigh3M", "0"), qu.decimals);
            qu.root_high6M = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "highestHigh6M", "0"), qu.decimals);
            qu.root_highYTD = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "highestHighYTD", "0"), qu.decimals);
            qu.root_high1Y = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "highestHigh1Y", "0"), qu.decimals);
            qu.root_high3Y = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "highestHigh3Y", "0"), qu.decimals);
            qu.root_high5Y = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "highestHigh5Y", "0"), qu.decimals);
            qu.root_high10Y = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "highestHigh10Y", "0"), qu.decimals);
            qu.root_high20Y = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "highestHigh20Y", "0"), qu.decimals);
            qu.root_high30Y = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "highestHigh30Y", "0"), qu.decimals);
            qu.root_highMax = Formaters.parseAndFormatNumber(getAttributeValue(attributes, "highestHighBegin", "0"), qu.decimals);
            // Runs last so that it sees every root historic value set above.
            qu.root_calculatePerformance();
        }
         
    }

    /**
     * Copies master data from an element's attributes onto an existing Symbol, and does nothing
     * for a null Symbol. Most fields default to "" when absent, and tickerSymbol defaults to "-".
     */
    protected static void updateSymbol(Symbol s, Attributes attributes) {
        if (s == null) {
            return;
        }
        
        s.id = getAttributeValue(attributes, "id", "");
        s.currency = getAttributeValue(attributes, "currency", "");
        s.decorativeName = getAttributeValue(attributes, "decorativeName", "");
        s.isin = getAttributeValue(attributes, "isin", "");
        s.tradeable = getAttributeValue(attributes, "tradeable", "");
        s.tradingTimeStart = getAttributeValue(attributes, "tradingTimeStart", "");
        // The name is kept in a local so the typeID 102 case below can reuse it as the exchange
        // info.
        String nameStr = getAttributeValue(attributes, "name", "");
        s.setName(nameStr);
 
        s.setAlias(getAttributeValue(attributes, "alias", ""));
        s.typeID = getAttributeValue(attributes, "typeID", "");
        s.setShortName(getAttributeValue(attributes, "shortName", ""));   
        s.stockExchangeName = getAttributeValue(attributes, "stockExchangeName", "");   
        s.rootID = getAttributeValue(attributes, "rootID", "");
        s.symbolGroupID = getAttributeValue(attributes, "symbolGroupID", "");
        
        // Set on every call past the null check, whatever attributes are present.
        s.masterData = true;
        
        s.tickerSymbol = getAttributeValue(attributes, "tickerSymbol", "-");
        s.countryID = getAttributeValue(attributes, "countryID", "");
        s.flagID = getAttributeValue(attributes, "flagID", "");
        s.secondaryFlagID = getAttributeValue(attributes, "secondaryFlagID", "");
                
        // Any value other than "0" counts as true: "1", "2" or "" give true, while a missing
        // attribute gives false.
        s.hasFuturesOptions = !(getAttributeValue(attributes, "hasFuturesOptions", "0").equals("0"));
        
        s.strikePrice = getAttributeValue(attributes, "strikePrice", ""); 
        s.expirationDate = getAttributeValue(attributes, "expirationDate", ""); 
        // hasBonds follows the same rule, while hasShareholders and hasInsiderTransactions below
        // are kept as text.
        s.hasBonds = !(getAttributeValue(attributes, "hasBonds", "0").equals("0"));
        s.hasShareholders = getAttributeValue(attributes, "hasShareholders", "");
        s.hasInsiderTransactions = getAttributeValue(attributes, "hasInsiderTransactions", "");
        
        s.cik = getAttributeValue(attributes, "cik", "");
        s.symbolGroupQuality = getAttributeValue(attributes, "symbolGroupQuality", "");

        // The attribute is spelled stockExchangeID, with a capital D, while the field is
        // stockExchangeId.
        s.stockExchangeId = getAttributeValue(attributes, "stockExchangeID", "");
        
        s.stockExchangeInfo = getAttributeValue(attributes, "stockExchangeInfo", "");
        
        // Exchange info is filled in only when the attribute is missing or empty. For typeIDs not
        // listed below it stays "".
        if (s.stockExchangeInfo.equals("")){         
            // For typeID "1", "7", "99", "200" or "201", the exchange name becomes the exchange
            // info.
            if (s.typeID.equals("1") || s.typeID.equals("7") || s.typeID.equals("99") || s.typeID.equals("200") || s.typeID.equals("201")){
                s.stockExchangeInfo = s.stockExchangeName; // show the stock exchange name for these types
            }
            
            // These checks are separate ifs, but a typeID holds one value, so at most one of them
            // applies.
            if (s.typeID.equals("0")) {
                s.stockExchangeInfo = s.stockExchangeName;
                // no stock exchange info for the metals stock exchanges
                if (TTConfig.getInstance().metalsStockExchanges.containsKey(s.stockExchangeId)){
                    s.stockExchangeInfo = "";
                }
            }
            
            if (s.typeID.equals("102")){
                String formattedDate;
                Calendar cal = Calendar.getInstance();
                try{
                    if (!s.expirationDate.equals("")){
                        formattedDate = new SimpleDateFormat("MMM yyyy").format(Formaters.parseISODateTimeString(s.expirationDate));
                    }
                } catch (Exception ee){
                    TTHandledException.action("XMLDataParsing updateSymbol  ", ee);
                } 
                // For typeID "102", the symbol's name becomes the exchange info whether or not the
                // expiration date parses.
                s.stockExchangeInfo = nameStr;
            }
        } 
    }

    /**
     * Returns decorativeName, or id when decorativeName is missing or empty, or "" when both are
     * absent. For decorativeName="" and id="42", the result is "42".
     */
    protected static String getIdentification(Attributes attributes) {
        String identification = "";

        identification = getAttributeValue(attributes, "decorativeName", "");
        if (identification.equals("")) {
            identification = getAttributeValue(attributes, "id", "");
        }

        return identification;
    }

    /**
     * Same fallback as the SAX overload, but it reads a DOM NamedNodeMap.
     */
    public static String getIdentification(NamedNodeMap attributes) {
        String identification = "";

        identification = getAttributeValue(attributes, "decorativeName", "");
        if (identification.equals("")) {
            identification = getAttributeValue(attributes, "id", "");
        }

        return identification;
    }

    /**
     * Works like parseScreenerXMLresult but reads a different set of Field names. Many values are
     * stored twice: formatted through the setter and as raw text in a matching FullValue field.
     */
    public static Vector<Symbol> parseScreenerForConstituentsXMLresult(final Context cxt,InputStream watchlistsXMLinputStream) throws Exception {

        try {
            // Clears the message and this method's own static result, not screenerSymbols.
            msg = ""; //cleanup
            screenerForConstituentsSymbols = null;

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setValidating(false);
            SAXParser sp = spf.newSAXParser();

            DefaultHandler dh = new DefaultHandler() {

                /** keeps the current symbol that parsing */
                Symbol newScreenerSymbol;
                /**
                 * indicating that the result reported an error; its text is
                 * then kept in <code>msg</code>
                 */
                boolean resultError = false;

                @Override
                public synchronized void characters(char ch[], int start, int length) {
                    if (resultError) {
                        // Each chunk replaces msg, as in parseScreenerXMLresult.
                        msg = new String(ch, start, length);
                    }
                }

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {


                    /********* check whether the result reports an error ***********/
                    if (localName.equalsIgnoreCase("Result")) {


                        String errrorNumber; //just a temp variable where we store the error number

                        // A Result with no errorNumber counts as "0".
                        errrorNumber = XMLDataParsing.getAttributeValue(attributes, "errorNumber", "0");
                        if (!errrorNumber.equalsIgnoreCase("0")) {
                            resultError = true;
                        }


                    }

                    /********* a vector for the new symbols with quotes ***********/
                    if (localName.equalsIgnoreCase("ScreenerSymbolList")) {
                        // Symbols are added to this vector at their end tags, so the
                        // ScreenerSymbolList element must enclose them.
                        screenerForConstituentsSymbols = new Vector<Symbol>(); 
                    }
                    /********* symbol body ***********/
                    if (localName.equalsIgnoreCase("ScreenerSymbol")) {
                        // Unlike the screener parse, no typeID is given here, so it keeps the
                        // Symbol default.
                        newScreenerSymbol = new Symbol();
                        newScreenerSymbol.id = XMLDataParsing.getAttributeValue(attributes, "id", "");
                    }

                    if (localName.equalsIgnoreCase("Field")) {
                     
                        if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("ma_Name")){
                            
                            // The name is assigned to the field directly, not through setName, and
                            // defaults to "-".
                            newScreenerSymbol.name = XMLDataParsing.getAttributeValue(attributes, "value","-" );
                        } else
                        if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("ma_Isin")){
                            
                            newScreenerSymbol.isin = XMLDataParsing.getAttributeValue(attributes, "value","" );
                        } else                        
                        if (XMLDataParsing.getAttributeValue(attributes, "name", "").startsWith("fs_ma_MarketCap")) {
                            // The setter gets "-" when the value is missing, while
                            // marketCapFullValue gets Quote.FULL_VALUE_DEFAULT. The formatted and
                            // raw copies have separate defaults.
                            newScreenerSymbol.financials.setMarketCapTotal(cxt, XMLDataParsing.getAttributeValue(attributes,"value","-") );
                            newScreenerSymbol.financials.marketCapFullValue = XMLDataParsing.getAttributeValue(attributes,"value",Quote.FULL_VALUE_DEFAULT) ;
                        }else
                         if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("pr_ChangePercent")){
                             newScreenerSymbol.quote.setChangePercent(XMLDataParsing.getAttributeValue(attributes, "value","" ));                           
                         }else
                        if (XMLDataParsing.getAttributeValue(attributes, "name", "").startsWith("pr_totalTurnover(")) {
                                newScreenerSymbol.quote.setTotalTurnover(cxt, XMLDataParsing.getAttributeValue(attributes,"value","-" ));
                                newScreenerSymbol.quote.totalTurnoverFullValue  = XMLDataParsing.getAttributeValue(attributes,"value",Quote.FULL_VALUE_DEFAULT);
                            }else
                            if (XMLDataParsing.getAttributeValue(attributes, "name", "").startsWith("fs_in_Ebit(ANN,0")) {
                                newScreenerSymbol.quote.setOperatingResult(cxt, XMLDataParsing.getAttributeValue(attributes, "value", "-"));
                                newScreenerSymbol.quote.operatingResultFullValue = XMLDataParsing.getAttributeValue(attributes, "value", Quote.FULL_VALUE_DEFAULT);
                            }else
                            if (XMLDataParsing.getAttributeValue(attributes, "name", "").startsWith("fs_in_Ebitda(ANN,0")) {
                                // EBITDA defaults to "" for the setter, while the other results
                                // here default to "-".
                                newScreenerSymbol.quote.setEbitda(cxt,XMLDataParsing.getAttributeValue(attributes, "value", ""));
                                newScreenerSymbol.quote.ebitdaFullValue  = XMLDataParsing.getAttributeValue(attributes, "value", Quote.FULL_VALUE_DEFAULT);
                            }else
                            if (XMLDataParsing.getAttributeValue(attributes, "name", "").startsWith("fs_in_Sales(ANN,0,")) {
                                newScreenerSymbol.quote.setSales(cxt,XMLDataParsing.getAttributeValue(attributes, "value", "-"));
                                newScreenerSymbol.quote.salesFullValue  = XMLDataParsing.getAttributeValue(attributes, "value", Quote.FULL_VALUE_DEFAULT);
                            }else
                            if (XMLDataParsing.getAttributeValue(attributes, "name", "").startsWith("fs_in_NetIncome(ANN,0,")) {
                                newScreenerSymbol.quote.setNetIncome(cxt,XMLDataParsing.getAttributeValue(attributes, "value", "-"));
                                newScreenerSymbol.quote.netIncomeFullValue  = XMLDataParsing.getAttributeValue(attributes, "value", Quote.FULL_VALUE_DEFAULT);
                            }else
                            if (XMLDataParsing.getAttributeValue(attributes, "name", "").equals("fs_ra_DividendYield(TTM,0)")) {
                                newScreenerSymbol.quote.setDividendYieldTTM(XMLDataParsing.getAttributeValue(attributes, "value", "-"));
                                newScreenerSymbol.quote.dividendYieldTTMFullValue = XMLDataParsing.getAttributeValue(attributes, "value", Quote.FULL_VALUE_DEFAULT);
                            }else
                            if (XMLDataParsing.getAttributeValue(attributes, "name", "").equals("fs_ra_PERatio(TTM,0)")) {
                                newScreenerSymbol.quote.setPERatioTTM(XMLDataParsing.getAttributeValue(attributes, "value", "-"));
                                newScreenerSymbol.quote.peRatioTTMFullValue = XMLDataParsing.getAttributeValue(attributes, "value", Quote.FULL_VALUE_DEFAULT);
                            }else 
                            if (XMLDataParsing.getAttributeValue(attributes, "name", "").equals("fs_ra_PriceBookValue(QTR,0)")) {
                                // The price-to-book ratio is the only ratio here without a
                                // FullValue copy.
                                newScreenerSymbol.quote.setPBRatioMRQ(XMLDataParsing.getAttributeValue(attributes, "value", "-")); 
                            }else 
                            if (XMLDataParsing.getAttributeValue(attributes, "name", "").equals("fs_ra_NetMargin(TTM,0)")) {
                                newScreenerSymbol.quote.setNetMarginTTM(XMLDataParsing.getAttributeValue(attributes, "value", "-"));
                                newScreenerSymbol.quote.netMarginTTMFullValue = XMLDataParsing.getAttributeValue(attributes, "value", Quote.FULL_VALUE_DEFAULT);
                            }else  
                            if (XMLDataParsing.getAttributeValue(attributes, "name", "").equals("pr_SharpeRatio1Y")) {
                                // The pr_ Sharpe ratios store both the formatted value and the raw
                                // text, each with its own default.
                                newScreenerSymbol.quote.setSharpeRatio1Y(XMLDataParsing.getAttributeValue(attributes, "value", "-"));
                                newScreenerSymbol.quote.sharpeRatio1YFullValue = XMLDataParsing.getAttributeValue(attributes, "value", Quote.FULL_VALUE_DEFAULT);
                            }else
                            if (XMLDataParsing.getAttributeValue(attributes, "name", "").equals("pr_SharpeRatio5Y")) {
                                newScreenerSymbol.quote.setSharpeRatio5Y(XMLDataParsing.getAttributeValue(attributes, "value", "-"));
                                newScreenerSymbol.quote.sharpeRatio5YFullValue = XMLDataParsing.getAttributeValue(attributes, "value", Quote.FULL_VALUE_DEFAULT);
                            }else
                            if (XMLDataParsing.getAttributeValue(attributes, "name", "").equals("pr_SharpeRatio10Y")) {
                                newScreenerSymbol.quote.setSharpeRatio10Y(XMLDataParsing.getAttributeValue(attributes, "value", "-"));
                                newScreenerSymbol.quote.sharpeRatio10YFullValue = XMLDataParsing.getAttributeValue(attributes, "value", Quote.FULL_VALUE_DEFAULT);
                            }else
                            if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("ta_Performance1W")){                               
                                
                            }else 
                            if(XMLDataParsing.getAttributeValue(attributes, "name", "").equals("ta_Performance1M")){
                                
                            }       
                    }
                }

               
                @Override
                public void endElement(String uri, String name,
                        String qName) throws SAXException {
                    // At the end tag the symbol's performance is calculated and it joins the list.
                    // Unlike the screener parse, setOnScreen is not called.
                    if (name.equalsIgnoreCase("ScreenerSymbol")) {
                        
                        newScreenerSymbol.quote.calculatePerformance();
                        screenerForConstituentsSymbols.add(newScreenerSymbol);
                    }                
                }
            };

            // The handler fills screenerForConstituentsSymbols during this call.
            sp.parse(watchlistsXMLinputStream, dh);
            // The stream is closed on success and left open when the parse fails.
            watchlistsXMLinputStream.close();

        } catch (Exception e) {
            // Any failure returns null and drops the symbols collected so far.
            TTHandledException.action("XMLDataParsing parseScreenerXMLresult  ", e);
            return null;
        }
        // Null if no ScreenerSymbolList element appeared, and an empty Vector if it held no
        // symbols.
        return screenerForConstituentsSymbols;
    }

}
