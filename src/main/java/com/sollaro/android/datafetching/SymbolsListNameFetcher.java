/*
 * Fetches display names for the symbols of a list: it builds a names URL from the list's names
 * symbol string, requests it with caching disabled, parses the XML into the list and marks the
 * list's names as fetched. It returns the HTTP status, or -1 when the list has no symbols to ask
 * for or the request fails.
 */
package com.sollaro.android.datafetching;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.dataparsing.XMLParseSymbolsList;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.io.InputStream;

public class SymbolsListNameFetcher
{

	protected SymbolsList symbolsList;

	/** Get Symbol Names for the specified List */
	public int fetchSymbolsNames(Context activity, SymbolsList symbolsList)
	{
		this.symbolsList = symbolsList;

		// Reads the symbolsList field, so the assignment above must come first.
		String fetchPageUrl = createRequestUrlString(activity);

		int status = -1;

		try
		{
			if (!fetchPageUrl.equals(""))
			{
				HttpsDataServer httpsServer = new HttpsDataServer(activity);

				HttpResponse response = httpsServer.connectAndGetInputStream(fetchPageUrl, "no-cache", "Symbol names");

				InputStream is = response.getContent();

				// Also check for status!
				status = response.getStatus();

				// The status was already stored, so a parse failure caught below still returns the
				// HTTP status; bClearAndAdd is false here.
				parseSymbolsXMLresult(activity, is, false);
			}
		}
		catch (Exception e)
		{
			TTHandledException.action(this.getClass().getName() + " fetchSymbolsNames", e);
		}

		return status;
	}

	protected String createRequestUrlString(Context activity)
	{
		String fetchPageUrl = activity.getResources().getString(R.string.tt_leading_server_url);
		String symbols1 = symbolsList.getDataFetchSymbolsNamesString();

		if (symbols1 != null && !symbols1.equals(""))
		{
			fetchPageUrl = fetchPageUrl + activity.getResources().getString(R.string.tt_symbols_list_names_url)
			                                      .replace("__SYMBOL_INFO_HOLDER__", Util.getSymbolsInfoAttributes(Util.SymbolInfoType.REGULAR, activity))
			                                      .replace("__SYMBOL_HOLDER__", symbols1);
		}
		else
		{
			// An empty string tells fetchSymbolsNames to skip the request and return -1.
			fetchPageUrl = "";
		}

		return fetchPageUrl;
	}

	protected void parseSymbolsXMLresult(Context activity, InputStream istream, boolean bClearAndAdd) throws Exception
	{
		symbolsList = XMLParseSymbolsList.parseSymbolsXMLresult(activity, istream, bClearAndAdd, symbolsList, false);

		// Only reached when parsing does not throw, so a failed parse leaves the list unmarked.
		symbolsList.setNamesFetched();
	}
}
