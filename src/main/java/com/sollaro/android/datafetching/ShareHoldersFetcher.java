/*
 * Fetches the shareholder list for one symbol and attaches it to that symbol. fetchData puts the
 * symbol id into a URL template, requests it, and reads the status. It then DOM-parses every
 * Shareholder element into a ShareHolder collected in a fresh vector. The vector is assigned to
 * currentSymbol.shareHoldersItems only after all nodes are processed. Any exception is reported
 * through TTHandledException and makes the result -1.
 */
package com.sollaro.android.datafetching;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.model.ShareHolder;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TimeZoneConverter;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ShareHoldersFetcher
{
	private Vector<ShareHolder> shareHolderItems;
	private Symbol currentSymbol;
	private Context context;
	
	/**
	 * The status is read before parsing, so a parse failure still turns an already received status
	 * back into -1.
	 */
	public int fetchData(Context c, Symbol symbol, String requestType)
	{
		context = c;
		currentSymbol = symbol;
		String url;
        InputStream is;
        HttpResponse response;
        int nStatus = -1;
        
        url = context.getString(R.string.tt_leading_server_url) + context.getString(R.string.tt_share_holders_url);
        // The symbol id replaces __SYMBOL_HOLDER__ in the template.
        url = url.replace("__SYMBOL_HOLDER__", currentSymbol.id);
        
        try {
		    HttpsDataServer dataServer = new HttpsDataServer(context);
            response = dataServer.connectAndGetInputStream( url, requestType, symbol.identification);
		    is = response.getContent();
    		nStatus = response.getStatus();
		    
            parseShareHoldersXMLresult(is);
            
		} catch (Exception e) {
	        TTHandledException.action( getClass().getName() + " fetchData", e);
	        nStatus = -1;
	    }
		    
		return nStatus;
	}

	private void parseShareHoldersXMLresult( InputStream inputStream) throws Exception
	{
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document dom = db.parse( inputStream);

		dom.getDocumentElement().normalize(); 
		
		// A new vector is made per parse, so entries from an earlier fetch never mix with the new
		// ones.
		shareHolderItems = new Vector<ShareHolder>();
		
        NodeList nodes = dom.getElementsByTagName("Shareholder");
        int nodesNumber = nodes.getLength();
        
        for (int i = 0; i < nodesNumber; i++)
        {
			Node node = nodes.item(i);
			processShareHolderNodeData( node);
        }
        
        // Assigned only after every node succeeds, so a failure partway through leaves the
        // symbol's previous list in place.
        currentSymbol.shareHoldersItems = shareHolderItems;
		return;
	}
		
	private void processShareHolderNodeData( Node node)
	{	
		NamedNodeMap nodeMap = node.getAttributes();

		ShareHolder shareHolder = new ShareHolder();
		
        // filingDate passes through TimeZoneConverter before it is stored. holdingPercent feeds
        // both the text and the float setters, and any missing attribute becomes "".
        shareHolder.setDateTime( TimeZoneConverter.convertTimeZone( XMLDataParsing.getAttributeValue( nodeMap, "filingDate", "")));
        shareHolder.setLatestNumberOfShares( XMLDataParsing.getAttributeValue( nodeMap, "latestNumberOfShares", ""));
        shareHolder.setHoldingPercent( XMLDataParsing.getAttributeValue( nodeMap, "holdingPercent", ""));
        shareHolder.setHoldingPercentFloat( XMLDataParsing.getAttributeValue( nodeMap, "holdingPercent", ""));
        shareHolder.setCurrentValueInUSD( XMLDataParsing.getAttributeValue( nodeMap, "currentValueInUSD", ""));
        shareHolder.setShareHolderName( XMLDataParsing.getAttributeValue( nodeMap, "name", ""));
        shareHolder.setCik( XMLDataParsing.getAttributeValue( nodeMap, "cik", ""));
        
        shareHolderItems.add( shareHolder);

		return;
	}
}
