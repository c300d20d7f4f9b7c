/*
 * Runs symbol searches against the server and turns the XML replies into Symbol objects collected
 * in one shared Vector. mSearchType chooses the request and the parse. LIVE reads a flat list of
 * Symbol elements. WITHSTATISTICS_SHOW reads SymbolStatistics elements, each turned into a Group
 * header that records its count and position in groups. getMoreSearchResults appends a page of one
 * group's members to the same vector, while getGroupOfSymbols fills a vector the caller passes in
 * and records the group total. URLs come from string resources whose placeholders are replaced;
 * errors are reported through TTHandledException, and whatever was collected so far is returned.
 */
package com.sollaro.android.datafetching;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.dataparsing.XMLParseSymbolsList;
import com.sollaro.android.model.Group;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.search.SearchFragment;
import com.sollaro.android.util.TTHandledException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SearchResultsDataFetcher
{
	/**
	 * Public so callers can choose the search mode before getSearchResults; the same value also
	 * selects the parsing in parseSearchResultsXMLresult and processSearchResultNode.
	 */
	public SearchFragment.SearchType mSearchType = SearchFragment.SearchType.LIVE;
	
	private final Context mActivity;
    private final String requestType = "no-cache"; 
	/**
	 * Created once in the constructor and never cleared here, so repeated searches on one instance
	 * append to earlier results.
	 */
	private Vector<Symbol> searchResultsVector = null; 
	private final ArrayList<Group> groups;
	private Group currentGroup;
	/**
	 * Set by getGroupOfSymbols from the reply's totalRecords attribute, and reset to 0 when that
	 * call fails.
	 */
	public int totalSymbolsInGroup = 0;
	   
	public SearchResultsDataFetcher( Context activity)
	{
		searchResultsVector = new Vector<Symbol>();
		groups = new ArrayList<Group>();
		currentGroup = new Group();
		
	    mActivity = activity;
	}

	/**
	 * The same vector is returned even when the request or parse throws, and boldQueryTerm still
	 * runs over it.
	 */
	public Vector<Symbol> getSearchResults( String searchParameter)
	{
		try 
		{
			String qen = "";
			String url = "";
			
			switch (mSearchType)
			{
                case LIVE:
                {
                    url = mActivity.getString(R.string.tt_leading_server_url) + mActivity.getString(R.string.tt_search_live);
                    break;
                }
                case WITHSTATISTICS_SHOW:
                {
                    url = mActivity.getString(R.string.tt_leading_server_url) + mActivity.getString(R.string.tt_search_withstatistics);
                    break;
                }
				default:
					break;
			}

			// UTF-8 form encoding turns a space into "+", so "ab c" becomes "ab+c" before it
			// replaces __TERM_HOLDER__.
			qen = java.net.URLEncoder.encode( searchParameter, "UTF-8");
		    	
		    url = url.replace("__TERM_HOLDER__", qen);
		    
			HttpsDataServer dataServer = new HttpsDataServer(mActivity);
			HttpResponse response = dataServer.connectAndGetInputStream( url, requestType, "Search");
			
			parseSearchResultsXMLresult( response.getContent());
			
		} 
		catch (Exception e) 
		{
			TTHandledException.action( getClass().getName() + " getSearchResults", e);
		}
		
		// Runs over the whole vector, including entries from earlier calls; those have already
		// lost their brackets, so they only get their boldedName set again.
		boldQueryTerm();
	    
		return searchResultsVector;
	}
	
	/**
	 * Requests page group.getCurrentPage() of the group's type, tags each parsed symbol with the
	 * group's security-type name, and appends the accepted ones to the shared result vector.
	 */
	public Vector<Symbol> getMoreSearchResults( String searchParameter, Group group)
	{
		try 
		{
			int securityType = group.getTypeID();
			int nextPage = group.getCurrentPage();
			
			String qen = "";
			String url = mActivity.getString(R.string.tt_leading_server_url) + mActivity.getString(R.string.tt_search_symbol);

			qen = java.net.URLEncoder.encode( searchParameter, "UTF-8");
		    	
		    url = url.replace("__TERM_HOLDER__", qen);
		    url = url.replace("__PAGE_RECORDS_HOLDER__", Integer.toString(nextPage));
		    url = url.replace("__TYPE_HOLDER__", Integer.toString(securityType));
		    
			HttpsDataServer dataServer = new HttpsDataServer(mActivity);
			HttpResponse response = dataServer.connectAndGetInputStream( url, requestType, "Search, more result");

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(response.getContent());

			dom.getDocumentElement().normalize(); 

			NodeList symbolListNodes = dom.getElementsByTagName("SymbolList");

			NodeList nodes = dom.getElementsByTagName("Symbol");
			
			int nodesSize = nodes.getLength();
			
	        for ( int i = 0; i < nodesSize; i++) 
	        {
	        	Node node = nodes.item(i);
	        	Symbol searchResultSymbol = processSearchResultNodeSymbol( node);
	        	
	        	searchResultSymbol.group = group.getSecurityType();
	        	
	        	// Symbols with no group name, a null name or the group flag set are dropped.
	        	if ( searchResultSymbol.group != null && searchResultSymbol.group != "" && searchResultSymbol.getName(true) != null && !(searchResultSymbol.isGroup))
	        		searchResultsVector.add( searchResultSymbol);
	        }
	        
		} 
		catch (Exception e) 
		{
			TTHandledException.action( getClass().getName() + " getMoreSearchResults", e);
		}
		    
		return searchResultsVector;
	}
	
	/**
	 * The server marks the matched part of a name with square brackets, so "[App]le" yields
	 * boldedName "<b>App</b>le" and plain name "Apple".
	 */
	private void boldQueryTerm()
	{
		for (int i = 0; i < searchResultsVector.size(); i++)
		{
			Symbol sym = searchResultsVector.get(i);
			String boldedName = sym.getName(true);
			String realName = sym.getName(true).replace("[", "");
			realName = realName.replace("]", "");
			
			boldedName = boldedName.replace("[", "<b>");
			boldedName = boldedName.replace("]", "</b>");
			
			sym.boldedName = boldedName;
			
			sym.setName(realName);
		}
	}
	
	/**
	 * For a search type other than the two handled, nodes stays null and getLength throws;
	 * getSearchResults catches and reports this.
	 */
	private void parseSearchResultsXMLresult( InputStream inputStream)  throws Exception
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document dom = db.parse( inputStream);
		dom.getDocumentElement().normalize(); 
		
		NodeList nodes = null;
		
        switch ( mSearchType )
        {
            case LIVE:
                nodes = dom.getElementsByTagName("Symbol");
                break;

            case WITHSTATISTICS_SHOW:
                nodes = dom.getElementsByTagName("SymbolStatistics");
                break;
            default:
                break;
        }
        
        int nodesNumber = nodes.getLength();
        
        int index = 0;
        // Each node has its own try so that one bad node, such as a non-numeric typeID, is
        // reported and skipped. index is advanced on both paths so the loop still ends.
        while (index < nodesNumber)
        {
			try
			{
				Node node = nodes.item(index);
				
				processSearchResultNode( node);
				index++;
			}
			catch ( Exception e)
			{
			    TTHandledException.action (getClass().getName() + " parseSearchResultsXMLresult", e);
				index++;
			}
        }
	}
	
	/**
	 * LIVE builds a symbol from id, name and typeID with group "live". WITHSTATISTICS_SHOW instead
	 * records a Group whose location is the vector's current size, which marks where its members
	 * would start. Its member count is isinCount + emptyIsinCount, so 3 and 2 give 5.
	 */
	private void processSearchResultNode(Node node)
	{
		NamedNodeMap nodeMap = node.getAttributes();
		
        Symbol sym = new Symbol();    
        switch (mSearchType)
        {
            case LIVE:
            {
                sym.id = XMLDataParsing.getAttributeValue( nodeMap, "id", "");
                sym.setName(XMLDataParsing.getAttributeValue(nodeMap, "name", ""));
                sym.typeID = XMLDataParsing.getAttributeValue(nodeMap, "typeID", "");
                sym.group = "live";

                break;
            }
            
            case WITHSTATISTICS_SHOW:
            {
            	// A missing typeID falls back to "", and parseInt then throws
            	// NumberFormatException, which the per-node catch handles.
            	int securityType = Integer.parseInt(XMLDataParsing.getAttributeValue(nodeMap, "typeID", ""));
                int isinCount = Integer.parseInt( XMLDataParsing.getAttributeValue( nodeMap, "isinCount", "0"));
            	int emptyIsinCount = Integer.parseInt( XMLDataParsing.getAttributeValue( nodeMap, "emptyIsinCount", "0"));
            	
            	currentGroup = new Group();
            	currentGroup.setTypeID( securityType);
            	currentGroup.setMembersCNT( isinCount + emptyIsinCount);
            	
            	String groupName = "";
            	// Every negative type id maps to the single name "security_type__1"; any other id
            	// maps to its own name, so 7 gives "security_type_7".
            	if (securityType < 0)
            		groupName = "security_type__1";
            	else
            		groupName = "security_type_" + Integer.toString( securityType);
            	
            	sym.group = groupName;
            	sym.isGroup = true;
            	currentGroup.setSecurityType( groupName);
            	currentGroup.setLocation( searchResultsVector.size());
            	groups.add( currentGroup);
            	
            	break;
            }
  
            default: break;
        }       

		// Group header symbols are flagged isGroup and are not added, since their data went into
		// groups instead.
		if ( sym.group != "" && sym.getName(true) != "" && !sym.isGroup)
			searchResultsVector.add( sym);
	}

	/**
	 * Adds the first batch of a group's members to the caller's items and stores the reported
	 * total in totalSymbolsInGroup. The group's member count is updated only when that total is
	 * positive.
	 */
	public void getGroupOfSymbols(Group group, Vector<Symbol> items, String searchParameters)
	{
		try 
		{
			String qen = "";
			String url = mActivity.getString(R.string.tt_leading_server_url) + mActivity.getString(R.string.tt_search_first_group);

			qen = java.net.URLEncoder.encode( searchParameters, "UTF-8");
		    	
		    url = url.replace("__TERM_HOLDER__", qen);
		    url = url.replace("__TYPE_HOLDER__", Integer.toString(group.getTypeID()));
		    
			HttpsDataServer dataServer = new HttpsDataServer(mActivity);
			HttpResponse response = dataServer.connectAndGetInputStream( url, requestType, "Group of symbols");

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(response.getContent());

			dom.getDocumentElement().normalize(); 

			NodeList symbolListNodes = dom.getElementsByTagName("SymbolList");
			// Only the first SymbolList is read. If there is none, node is null, getAttributes
			// throws, and the catch resets totalSymbolsInGroup to 0.
			Node node = symbolListNodes.item(0);

			NamedNodeMap nodeMap = node.getAttributes();
			
			// A missing totalRecords attribute falls back to "", and parseInt then throws, which
			// ends in the same catch and a total of 0.
			int totalRecords = Integer.parseInt( XMLDataParsing.getAttributeValue( nodeMap, "totalRecords", ""));
						
			totalSymbolsInGroup = totalRecords;
			
			if ( totalSymbolsInGroup > 0)
			{
				group.setMembersCNT( totalSymbolsInGroup);
				
				NodeList nodes = dom.getElementsByTagName("Symbol");
				
				int nodesSize = nodes.getLength();
				
		        for ( int i = 0; i < nodesSize; i++) 
		        {
		        	node = nodes.item(i);
		        	Symbol searchResultSymbol = processSearchResultNodeSymbol( node);
		        	
		        	searchResultSymbol.group = group.getSecurityType();
		        	if ( searchResultSymbol.group != null && searchResultSymbol.group != "" && searchResultSymbol.getName(true) != null && !(searchResultSymbol.isGroup))
		        		items.add( searchResultSymbol);
		        }
			}
			
		} 
		catch (Exception e) 
		{
			totalSymbolsInGroup = 0;
			TTHandledException.action( getClass().getName() + " getGroupOfSymbols", e);
		}
	}

	/**
	 * A non-empty alias overrides the name. The identification is taken from the same attributes
	 * by XMLParseSymbolsList.
	 */
	private Symbol processSearchResultNodeSymbol( Node node)
	{	
		NamedNodeMap nodeMap = node.getAttributes();
		Symbol sym = new Symbol();
        
        sym.id = XMLDataParsing.getAttributeValue( nodeMap, "id", "");
        sym.identification = XMLParseSymbolsList.getIdentification( nodeMap);
        sym.setName( XMLDataParsing.getAttributeValue( nodeMap, "name", ""));
		
        String alias = XMLDataParsing.getAttributeValue( nodeMap, "alias", "");
        if (!alias.isEmpty()) {
        	sym.setName(alias);
        }

		return sym;
	}

	/**
	 * Returns the field itself, the same list that parsing appends Group headers to.
	 */
	public ArrayList<Group> getGroups()
	{
		return groups;
	}
}
