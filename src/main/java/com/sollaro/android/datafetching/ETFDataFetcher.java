/*
 * Builds the ETF data URL for a set of symbol groups, downloads it, and fills symbolsList through
 * XMLParseSymbolsList. It reuses the context and list fields inherited from
 * SymbolsListDataFetcher. The createSymbols flag given to the constructor is passed to every
 * parse.
 */
package com.sollaro.android.datafetching;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.dataparsing.XMLParseSymbolsList;
import com.sollaro.android.model.SymbolsGroup;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.io.InputStream;
import java.util.Vector;

public class ETFDataFetcher extends SymbolsListDataFetcher {

	private Vector<SymbolsGroup> mSymbolsGroup;
	private boolean createSymbols;
	
	public ETFDataFetcher(Context con, boolean create) {
		super(con);
		createSymbols = create; 
		
	}

	/**
	 * Returns -1 without a request when there are no groups. Otherwise it returns the HTTP status,
	 * or -1 if the request throws before a status is read. A parse error after the status is known
	 * is logged, and the status is still returned.
	 */
	public int fetchSymbolsData(Vector<SymbolsGroup> symbolsGroups, SymbolsList symbolsList,
			String cachePolicy) {
		
		this.symbolsList = symbolsList;
		this.mSymbolsGroup = symbolsGroups;		
		String leadingServer = mActivity.getString(R.string.tt_leading_server_url);
		String dataServerUrl = mActivity.getString(R.string.tt_etfs_url); 		
		String symbolGroupsString = getSymbolGroupsString();		
		// Each id is followed by "+", so any group gives at least two characters; an empty or null
		// group list gives "" and stops here.
		if(symbolGroupsString.length() <= 1)
			return -1;
			
		dataServerUrl = dataServerUrl.replace("__SYMBOL_GROUP_HOLDER__", symbolGroupsString);
		dataServerUrl = dataServerUrl.replace("__SYMBOL_INFO_HOLDER__", Util.getSymbolsInfoAttributes(Util.SymbolInfoType.REGULAR, mActivity));
		dataServerUrl = dataServerUrl.replace("__QUOTE_INFO_HOLDER__", Util.getQuoteInfoAttributes(Util.QuoteInfoType.ETFs, mActivity));
		dataServerUrl = leadingServer + dataServerUrl;
		InputStream response;
		int responseStatus = -1;
		try{ 
			HttpResponse httpResponse = new HttpsDataServer(mActivity).connectAndGetInputStream(dataServerUrl, cachePolicy, "ETF");
			response = httpResponse.getContent();				
			responseStatus = httpResponse.getStatus();
			parseSymbolsXMLresult(response, createSymbols);
		} catch (Exception e){	
			TTHandledException.action(this.getClass().getName() + " fetchSymbolsData", e);				
		}		
		return responseStatus;
	}

	/**
	 * Groups with ids 12 and 15 give "12+15+".
	 */
	private String getSymbolGroupsString(){
		StringBuffer sb = new StringBuffer(); 
		if(mSymbolsGroup != null){
			for(int i = 0; i < mSymbolsGroup.size(); i++){
				SymbolsGroup sg = mSymbolsGroup.elementAt(i);
				sb.append(sg.id);			
				sb.append("+");
			}
		}
		return sb.toString();
	}
	
	@Override
	protected void parseSymbolsXMLresult(InputStream response, boolean createSymbols) throws Exception {
		// The parser's return value replaces symbolsList, and the final true is passed for every
		// ETF parse.
		symbolsList = XMLParseSymbolsList.parseSymbolsXMLresult(mActivity, response, createSymbols, symbolsList, true);	
	}
	
}
