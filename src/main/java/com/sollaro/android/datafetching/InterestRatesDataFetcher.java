/*
 * Loads interest-rate quotes for the active group of a SymbolsList through HttpsDataServer, using
 * the list name as the screen name. The "overview" group requests an explicit symbol string from
 * the InterestRatesSymbolsList, and any other group requests the whole group by id. The response
 * goes to the inherited parseSymbolsXMLresult and then to createSubordinateLists.
 */
package com.sollaro.android.datafetching;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.model.lists.InterestRatesSymbolsList;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.io.InputStream;

public class InterestRatesDataFetcher extends SymbolsListDataFetcher {

	
	public InterestRatesDataFetcher(Context context) {
		super(context);
	}
	
	/**
	 * Returns the response status, or -1 when no URL could be built and no request was made. The
	 * status is taken before parsing, so a parse failure still returns it.
	 */
	public int fetchSymbolsData(SymbolsList symbolsList, String requestTypeParam) {
		int statusCode = -1;

		// This must be stored before the URL is built, because createGroupDrivenRequestUrlString
		// reads the list from the inherited field.
		this.symbolsList = symbolsList;
		
		String url = createGroupDrivenRequestUrlString();

		try {
			if (!url.equals("")) {
				HttpsDataServer connector = new HttpsDataServer(mActivity);
								
				HttpResponse response = connector.connectAndGetInputStream(url, requestTypeParam, symbolsList.listName);
				InputStream in = response.getContent();
				statusCode = response.getStatus();
				parseSymbolsXMLresult(in, true);
				symbolsList.createSubordinateLists();

			}
		} catch (Exception e) {
			TTHandledException.action(getClass().getName() + " fetchSymbolsData", e);
		}
		
		return statusCode;
	}
	
	/**
	 * Returns "" when the overview symbol string is null or empty, or when the group id is empty,
	 * and fetchSymbolsData treats "" as "skip the request".
	 */
	private String createGroupDrivenRequestUrlString() {
		String url = "";
		String leadingServerUrlString = mActivity.getResources().getString(R.string.tt_leading_server_url);
		String activeGroupId = symbolsList.getActiveSymbolsGroupIdString();
		
		if (activeGroupId.equalsIgnoreCase("overview")) {
			// The overview branch casts, so the list must be an InterestRatesSymbolsList whenever
			// its active group is "overview".
			String symbolsString = ((InterestRatesSymbolsList) symbolsList).getInterestRatesOverviewSymbolsString();
			if (symbolsString != null && !symbolsString.equals("")) {
				String symbolsUrlString = mActivity.getResources().getString(R.string.tt_symbols_list_url);
				symbolsUrlString = symbolsUrlString.replace("__SYMBOL_INFO_HOLDER__", Util.getSymbolsInfoAttributes(Util.SymbolInfoType.REGULAR, mActivity));
				symbolsUrlString = symbolsUrlString.replace("__QUOTE_INFO_HOLDER__", Util.getQuoteInfoAttributes(Util.QuoteInfoType.REGULAR, mActivity));
				symbolsUrlString = symbolsUrlString.replace("__SYMBOL_HOLDER__", symbolsString);
				
				url = leadingServerUrlString + symbolsUrlString;
			}
		} else {
			String groupSymbolsUrlString = mActivity.getResources().getString(R.string.tt_symbols_group_list_url);
			if (activeGroupId != null && !activeGroupId.equals("")) {
				// The group URL is filled with the group id plus the regular quote and symbol info
				// attributes, the same attribute sets the overview URL uses.
				groupSymbolsUrlString = groupSymbolsUrlString.replace("__SYMBOL_GROUP_HOLDER__", activeGroupId);
				groupSymbolsUrlString = groupSymbolsUrlString.replace("__QUOTE_INFO_HOLDER__", Util.getQuoteInfoAttributes(Util.QuoteInfoType.REGULAR, mActivity));
				groupSymbolsUrlString = groupSymbolsUrlString.replace("__SYMBOL_INFO_HOLDER__", Util.getSymbolsInfoAttributes(Util.SymbolInfoType.REGULAR, mActivity));
				url = leadingServerUrlString + groupSymbolsUrlString;
			}					
		}	

		return url;
	}

}
