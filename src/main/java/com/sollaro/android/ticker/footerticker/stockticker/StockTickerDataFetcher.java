/*
 * Loads the watchlist summary over HTTPS and takes the first watchlist. It then fetches data for
 * that watchlist's symbols and publishes the list to TTFragment.STOCK_TICKER_SYMBOLS_ARRAY and to
 * the StockTickerPushClient singleton. On every failure path it returns quietly or logs through
 * TTHandledException, which leaves the earlier ticker state in place.
 */
package com.sollaro.android.ticker.footerticker.stockticker;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTFragment;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.datafetching.SymbolsListDataFetcher;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.model.WatchList;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;

import java.io.InputStream;
import java.util.ArrayList;

/** 
 * Load watchlists
 * Set symbols and values to stock ticker
 *
 */
public class StockTickerDataFetcher {
	public StockTickerDataFetcher() {}
	
	public void getTickerData(Context context){
		
		//Check if stock ticker is enabled
		if (GlobalSettings.stockTickerEnabled==false) return;
		
		try {
			WatchList wl;
			//get watchlist symbols for stock ticker
			//includes getting the watchlist summary
			String url = context.getString(R.string.tt_leading_server_url)
					+ context.getString(R.string.tt_watchlist_summary);
			HttpsDataServer hds = new HttpsDataServer(context);
			InputStream is = hds.connectAndGetInputStream(url, "no-cache", "Stock Ticker Data").getContent();
			// A missing response stream ends the fetch without changing anything.
			if(is == null) return;
			
			//Parse the Watchlist response
			ArrayList<WatchList> watchlistVector = XMLDataParsing.parseWatchlistXMLresult(is,context);
			// Only the first parsed watchlist feeds the ticker; an empty result skips the update.
			if (watchlistVector.size()>0) {
				wl=watchlistVector.get(0);
				//Get prices
				SymbolsListDataFetcher slf = new SymbolsListDataFetcher(context);
				// The watchlist's own symbol list and its id, as a string, are passed in; the
				// count check below reads that same list after this call.
				slf.fetchSymbolsData(wl.symbolList, SymbolsListDataFetcher.FetchType.WATCHLIST, "no-cache", Integer.toString(wl.id),null);
				// Both consumers are updated only when at least one symbol is present; otherwise
				// they keep their previous contents.
				if (wl.symbolList.getSymbolsCount() > 0) {	
					wl.symbolList.toTickerSymbolsArray(TTFragment.STOCK_TICKER_SYMBOLS_ARRAY);
					StockTickerPushClient.getInstance().setStockTickerSymbolsList(wl.symbolList);
				}
			}
			
		} catch (Exception e) {
			TTHandledException.action(getClass().getName()+"getTickerData", e);
		}
	}
}
