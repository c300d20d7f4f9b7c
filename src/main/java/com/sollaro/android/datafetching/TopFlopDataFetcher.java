/*
 * Fetches top and flop symbols for the hot-stock markets: it joins the market ids of the visible
 * symbols in TTConfig's hotStocksMarketsList into a plus-separated group string, puts it into the
 * hot stocks URL template, requests it and parses the result through the inherited
 * parseSymbolsXMLresult into symbolsList. It returns the HTTP status, or -1 when no group string
 * is available or the request throws.
 */
package com.sollaro.android.datafetching;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.io.InputStream;

public class TopFlopDataFetcher extends SymbolsListDataFetcher
{
	public TopFlopDataFetcher(Context activity)
	{
		super(activity);
	}

	/** Fetch data for top/flop symbols. */
	public int fetchSymbolsData(SymbolsList fetchList, String caching)
	{
		this.symbolsList = fetchList;

		String leadingServerUrl = mActivity.getString(R.string.tt_leading_server_url);
		// Symbol and quote tokens are filled here; the group token is replaced later once the
		// group string is known.
		String urlStringTemplate = mActivity.getString(R.string.tt_hot_stocks_url)
		                                    .replace("__SYMBOL_INFO_HOLDER__", Util.getSymbolsInfoAttributes(Util.SymbolInfoType.REGULAR, mActivity))
		                                    .replace("__QUOTE_INFO_HOLDER__", Util.getQuoteInfoAttributes(Util.QuoteInfoType.REGULAR, mActivity));

		String groupIdString;
		try
		{
			groupIdString = buildSymbolGroups();
		}
		catch (Exception e)
		{
			TTHandledException.action(this.getClass().getName() + " fetchSymbolsData 1", e);
			// Used only when building the groups throws; an empty result from a list with no
			// visible symbols skips the request instead.
			groupIdString = "5+6+7"; // fallback market groups
		}

		int status = -1;

		if (groupIdString != null && !groupIdString.isEmpty())
		{
			String fetchPageUrl = leadingServerUrl + urlStringTemplate.replace("__SYMBOL_GROUP_HOLDER__", groupIdString);
			try
			{
				HttpResponse response = new HttpsDataServer(mActivity).connectAndGetInputStream(fetchPageUrl, caching, "Top Flop");
				InputStream is = response.getContent();

				// Status is read before parsing, so a parse failure still returns the received
				// status.
				status = response.getStatus();
				// Parses with bClearAndAdd set to true.
				parseSymbolsXMLresult(is, true);
			}
			catch (Exception e)
			{
				TTHandledException.action(getClass().getName() + " fetchSymbolsData 2", e);
			}
		}

		return status;
	}

	private String buildSymbolGroups()
	{
		// Called before each read so the visible symbols are rebuilt from the current
		// configuration.
		TTConfig.getInstance(mActivity).hotStocksMarketsList.createSubordinateLists();

		String separator = "+";
		String groupIdString = "";
		// Each market id is followed by a separator, e.g. ids 5 and 9 give "5+9+".
		for (Symbol sym : TTConfig.getInstance(mActivity).hotStocksMarketsList.getVisibleSymbolsWithoutSeparators())
			groupIdString += sym.marketID + separator;

		return groupIdString;
	}
}
