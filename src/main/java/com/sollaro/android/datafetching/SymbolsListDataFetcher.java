/*
 * Builds HTTPS request URLs for symbol quote data by joining a leading server URL resource with a
 * page template resource and swapping its placeholder tokens, fetches the response and hands the
 * stream to XMLParseSymbolsList. Each fetch method first points the shared symbolsList field at
 * the target list, and parseSymbolsXMLresult then stores the parser's returned list back into that
 * field, which is how results reach the caller and subclasses. The constructor must run
 * setResourceIds before any fetch, since the URL builders read those ids. The main
 * fetchSymbolsData returns the HTTP status, or -1 when no URL was built or any step throws.
 */
package com.sollaro.android.datafetching;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.dataparsing.XMLParseSymbolsList;
import com.sollaro.android.details.views.ConstituentsView;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.io.InputStream;
import java.util.ArrayList;

public class SymbolsListDataFetcher
{

	protected final Context mActivity;

	protected SymbolsList symbolsList;

	protected boolean refresh;

	public enum FetchType
	{
		REGULAR, DETAILS, ARBITRAGE_LIST, GROUP_OR_CONSTITUENTS, ARBITRAGE_LIST_ID_102,
		          WATCHLIST, ARBITRAGE_LIST_ID_0, CURRENCY_ONLY
	}

	/**
	 * Fills the resource id fields; until this runs they hold 0.
	 */
	private void setResourceIds()
	{
		resId_string_leading_server_url = R.string.tt_leading_server_url;
		resId_string_watchlist_page = R.string.tt_watchlist_page;
		resId_string_symbols_list_url = R.string.tt_symbols_list_url;
		resId_string_symbols_list_by_ISIN_url = R.string.tt_symbols_list_by_ISIN_url;
	}

	/** Fetch data for symbols */
	public SymbolsListDataFetcher(Context activity)
	{
		this(activity, 0);
	}

	public SymbolsListDataFetcher(Context activity, int is_refresh)
	{
		mActivity = activity;

		// Only the exact value 1 turns refresh on; 0, 2 or negative values all give false.
		refresh = is_refresh == 1;

		setResourceIds();
	}

	/** Get Quote Data for the fetchList symbols list */
	public int fetchSymbolsData(SymbolsList fetchList, FetchType fetchType, String caching)
	{
		return fetchSymbolsData(fetchList, fetchType, caching, null, null);
	}

	/** Get Quote Data for the fetchList symbols list, using the specified symbol */
	public int fetchSymbolsData(SymbolsList fetchList, FetchType fetchType, String caching, Symbol sym)
	{
		return fetchSymbolsData(fetchList, fetchType, caching, null, sym);
	}

	/** Parse Quote Data for the fetchList symbols list from the given stream */
	public void fetchSymbolsData(SymbolsList fetchList, InputStream is)
	{
		this.symbolsList = fetchList;

		try
		{
			parseSymbolsXMLresult(is, true);
		}
		catch (Exception e)
		{
			TTHandledException.action(getClass().getName() + " fetchSymbolsData", e);
		}
	}

	/** Get Quote Data for the fetchList symbols list */
	public int fetchSymbolsData(SymbolsList fetchList, FetchType fetchType, String caching, String id, Symbol sym)
	{
		// Must be set before the request, because the list name sent with it and the parse both
		// read this field.
		this.symbolsList = fetchList;

		// Passed to the parser as its bClearAndAdd flag: REGULAR and DETAILS leave it false, every
		// other built URL sets it true.
		boolean isRegularRequest = false;

		String fetchPageUrl = "";

		// Stays -1 when no URL is built, for example for CURRENCY_ONLY, which has no case below,
		// or an empty symbol string.
		int status = -1;

		try
		{
			switch (fetchType)
			{
				case REGULAR:
					String symbols1 = null;

					try
					{
						// A failure here is only logged; symbols1 stays null, so no URL is built
						// and the method ends with -1.
						symbols1 = fetchList.getDataFetchSymbolsString();
					}
					catch (Exception e)
					{
						TTHandledException.action(getClass().getName() + " fetchSymbolsData 1", e);
					}

					// A null or empty symbol string leaves fetchPageUrl empty, which skips the
					// request.
					if (symbols1 != null && !symbols1.equals(""))
					{
						// Replacement runs on the joined string, so tokens in either the server
						// part or the template are substituted.
						fetchPageUrl = (mActivity.getResources().getString(resId_string_leading_server_url) + mActivity.getResources().getString(resId_string_symbols_list_url))
						                                                                              .replace("__SYMBOL_INFO_HOLDER__", Util.getSymbolsInfoAttributes(Util.SymbolInfoType.REGULAR, mActivity))
						                                                                              .replace("__QUOTE_INFO_HOLDER__", Util.getQuoteInfoAttributes(Util.QuoteInfoType.REGULAR, mActivity))
						                                                                              .replace("__SYMBOL_HOLDER__", symbols1);
					}
					break;

				case DETAILS:
					String symbols2 = null;

					try
					{
						symbols2 = fetchList.getDataFetchSymbolsString();
					}
					catch (Exception e)
					{
						TTHandledException.action(getClass().getName() + " fetchSymbolsData 2.1", e);

						// Unlike REGULAR, a failure to get the symbol string returns -1 at once.
						return - 1;
					}

					if (symbols2 != null && !symbols2.equals(""))
					{
						// The targetCurrency parameter is appended after substitution, so it is
						// never touched by the token replacement.
						fetchPageUrl = (mActivity.getResources().getString(resId_string_leading_server_url) + mActivity.getResources().getString(R.string.tt_symbols_list_details_url))
						                                                                              .replace("__SYMBOL_INFO_HOLDER__", Util.getSymbolsInfoAttributes(Util.SymbolInfoType.REGULAR, mActivity))
						                                                                              .replace("__QUOTE_INFO_HOLDER__", Util.getQuoteInfoAttributes(Util.QuoteInfoType.REGULAR, mActivity))
						                                                                              .replace("__SYMBOL_HOLDER__", symbols2)
						               + "&targetCurrency=SymbolCurrency";
					}
					break;

				case ARBITRAGE_LIST:
					isRegularRequest = true;
					// Needs a non-null sym with non-null isin and typeID; String.replace throws on
					// a null replacement, and the outer catch turns that into -1.
					fetchPageUrl = (mActivity.getResources().getString(R.string.tt_leading_server_url) + mActivity.getResources().getString(R.string.tt_arbitrage_list_url))
					                                                                               .replace("__ISIN_HOLDER__", sym.isin)
					                                                                               .replace("__TYPE_ID_HOLDER__", sym.typeID)
					                                                                               .replace("__QUOTE_INFO_HOLDER__", Util.getQuoteInfoAttributes(Util.QuoteInfoType.REGULAR, mActivity));
					break;

				case ARBITRAGE_LIST_ID_102:
					isRegularRequest = true;
					// Uses the rootID as contract id and the ARBITRAGE_LIST_ID_102 quote attribute
					// type instead of REGULAR.
					fetchPageUrl = (mActivity.getResources().getString(R.string.tt_leading_server_url) + mActivity.getResources().getString(R.string.tt_arbitrage_list_url_102))
					                                                                               .replace("__CONTRACT_ID_HOLDER__", sym.rootID)
					                                                                               .replace("__QUOTE_INFO_HOLDER__", Util.getQuoteInfoAttributes(Util.QuoteInfoType.ARBITRAGE_LIST_ID_102, mActivity));
					break;

				case ARBITRAGE_LIST_ID_0:
					isRegularRequest = true;
					fetchPageUrl = (mActivity.getResources().getString(R.string.tt_leading_server_url) + mActivity.getResources().getString(R.string.tt_arbitrage_list_url_0))
					                                                                               .replace("__SYMBOL_HOLDER__", sym.id)
					                                                                               .replace("__QUOTE_INFO_HOLDER__", Util.getQuoteInfoAttributes(Util.QuoteInfoType.REGULAR, mActivity));
					break;

				case WATCHLIST:
					isRegularRequest = true;
					fetchPageUrl = mActivity.getResources().getString(resId_string_watchlist_page)
					                        .replace("__ID_HOLDER__", id)
					                        .replace("__SYMBOL_INFO_HOLDER__", Util.getSymbolsInfoAttributes(Util.SymbolInfoType.REGULAR, mActivity))
					                        .replace("__QUOTE_INFO_HOLDER__", Util.getQuoteInfoAttributes(Util.QuoteInfoType.REGULAR, mActivity));
					fetchPageUrl = mActivity.getResources().getString(resId_string_leading_server_url) + fetchPageUrl;
					break;

				case GROUP_OR_CONSTITUENTS:
					isRegularRequest = true;
					// The group comes from the static ConstituentsView.SELECTED_SYMBOLS_GROUP, so
					// that field must be set before this call; TTConfig may remap it using sym.
					fetchPageUrl = mActivity.getResources().getString(R.string.tt_symbols_group_list_url)
					                        .replace("__SYMBOL_GROUP_HOLDER__", TTConfig.getRemapedSymbolGroupId(String.valueOf(ConstituentsView.SELECTED_SYMBOLS_GROUP), sym))
					                        .replace("__SYMBOL_INFO_HOLDER__", Util.getSymbolsInfoAttributes(Util.SymbolInfoType.REGULAR, mActivity))
					                        .replace("__QUOTE_INFO_HOLDER__", Util.getQuoteInfoAttributes(Util.QuoteInfoType.REGULAR, mActivity));

					fetchPageUrl = mActivity.getResources().getString(R.string.tt_leading_server_url) + fetchPageUrl;
					break;
			}
		}
		catch (Exception e)
		{
			// Any exception while building the URL ends the call with -1 before any network
			// request.
			TTHandledException.action(getClass().getName() + " fetchSymbolsData 2.1", e);

			return -1;
		}

		try
		{
			if (!fetchPageUrl.equals(""))
			{
				HttpsDataServer httpsServer = new HttpsDataServer(mActivity);

				// Sends the caching mode and the current list's name along with the URL.
				HttpResponse response = httpsServer.connectAndGetInputStream(fetchPageUrl, caching, symbolsList.listName);

				InputStream is = response.getContent();

				// A null stream skips parsing, but the status is still read and returned.
				if (is != null)
					parseSymbolsXMLresult(is, isRegularRequest);

				// Also check for status!
				status = response.getStatus();
			}
		}
		catch (Exception e)
		{
			// A parse failure also lands here, so -1 is returned even though a response arrived.
			TTHandledException.action(getClass().getName() + " fetchSymbolsData 2.2", e);

			return -1;
		}

		return status;
	}

	protected void parseSymbolsXMLresult(InputStream istream, boolean bClearAndAdd) throws Exception
	{
		// The parser's return value replaces symbolsList, so later reads of the field see that
		// list.
		symbolsList = XMLParseSymbolsList.parseSymbolsXMLresult(mActivity, istream, bClearAndAdd, symbolsList, false);
	}

	/**
	 * Set from R.string resources by setResourceIds; the four fields below work the same way.
	 */
	private int resId_string_leading_server_url;

	private int resId_string_watchlist_page;

	private int resId_string_symbols_list_url;

	private int resId_string_symbols_list_by_ISIN_url;

	/**
	 * Looks up symbols by ISIN using the NEWS symbol and quote attribute sets, with caching
	 * disabled, and returns a fresh list without root symbols.
	 */
	public SymbolsList fetchRelevantSymbolsList(ArrayList<String> isins)
	{
		SymbolsList relevantSymbols = new SymbolsList("FetchRelevantSymbolsList");
		// Points the shared field at the new list so the list name and the parse use it.
		symbolsList = relevantSymbols;

		StringBuffer isinBuffer = new StringBuffer();

		String fetchPageUrl = this.mActivity.getResources().getString(this.resId_string_leading_server_url);

		// Each ISIN is followed by a plus sign, e.g. ["A1", "B2"] gives "A1+B2+".
		for (String isin : isins)
		{
			isinBuffer.append(isin);
			isinBuffer.append('+');
		}
		String url =
		fetchPageUrl + this.mActivity.getResources().getString(this.resId_string_symbols_list_by_ISIN_url)
		                             .replace("__ISIN_HOLDER__", isinBuffer.toString())
		                             .replace("__SYMBOL_INFO_HOLDER__", Util.getSymbolsInfoAttributes(Util.SymbolInfoType.NEWS, mActivity))
		                             .replace("__QUOTE_INFO_HOLDER__", Util.getQuoteInfoAttributes(Util.QuoteInfoType.NEWS, mActivity));
		try
		{
			InputStream istream = new HttpsDataServer(this.mActivity).connectAndGetInputStream(url, "no-cache", this.symbolsList.listName).getContent();

			parseSymbolsXMLresult(istream, true);
		}
		catch (Exception e)
		{
			TTHandledException.action(getClass().getName() + " fetchRelevantSymbolsList", e);

			// On failure the list is returned as it stands, possibly empty, without removing root
			// symbols.
			return relevantSymbols;
		}

		// Root symbols are only removed after a request and parse that did not throw.
		relevantSymbols.removeRootSymbols();

		return relevantSymbols;
	}
}
