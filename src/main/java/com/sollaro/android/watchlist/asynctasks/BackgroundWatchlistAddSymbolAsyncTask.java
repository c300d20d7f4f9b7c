/*
 * Sends one request that adds a symbol to a watchlist on the server and refreshes ticker data in
 * the same background pass. On success it updates the local list and whichever screen started the
 * task. Each constructor sets exactly one caller reference (symbol details, watchlist fragment,
 * edit-watchlist fragment or onboarding dialog) and leaves the others null, and onPostExecute
 * checks which one is set to decide what to update. The symbol arrives as the first execute
 * argument and is kept in symbolToAdd so onPostExecute can use it after the request.
 */
package com.sollaro.android.watchlist.asynctasks;

import android.content.Context;
import android.widget.Toast;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.WatchList;
import com.sollaro.android.onboarding.OnBoardingSettingsDialog;
import com.sollaro.android.ticker.footerticker.stockticker.StockTickerDataFetcher;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.watchlist.WatchListFragment;
import com.sollaro.android.watchlist.editwatchlists.EditSingleWatchListFragment;

public class BackgroundWatchlistAddSymbolAsyncTask extends TTAsyncTask<Symbol, Void, Integer> {

	private final Context mContext;
	private final WatchList currentWachlist;
	/**
	 * Set in doInBackground and read in onPostExecute; it stays null only when the argument was
	 * null, and that path returns -1, so the success branch never reads it.
	 */
	private Symbol symbolToAdd;	
	private final WatchListFragment mWatchListFragment;
	private final EditSingleWatchListFragment mEditWatchListFragment;
	private final SymbolDetailsFragment mSymbolDetailsFragment;
	private int watchListOrdinal;
	private final OnBoardingSettingsDialog onBoardingSettingsDialog;

	public BackgroundWatchlistAddSymbolAsyncTask(Context context, WatchList watchlist, int watchListOrdinal, SymbolDetailsFragment symbolDetailsFragment) {
		this.mContext = context;
		this.currentWachlist = watchlist;
		this.mWatchListFragment = null;
		this.mEditWatchListFragment = null;
		this.mSymbolDetailsFragment = symbolDetailsFragment;
		this.watchListOrdinal = watchListOrdinal;
		this.onBoardingSettingsDialog = null;
	}

	public BackgroundWatchlistAddSymbolAsyncTask(Context context, WatchList watchlist, int watchListOrdinal, WatchListFragment watchListFragment) {
		this.mContext = context;
		this.currentWachlist = watchlist;
		this.mWatchListFragment = watchListFragment;
		this.mEditWatchListFragment = null;
		this.mSymbolDetailsFragment = null;
		this.watchListOrdinal = watchListOrdinal;
		this.onBoardingSettingsDialog = null;
	}
	
	public BackgroundWatchlistAddSymbolAsyncTask(Context context, WatchList watchlist, int watchListOrdinal, EditSingleWatchListFragment editWatchListFragment) {
		this.mContext = context;
		this.currentWachlist = watchlist;
		this.mWatchListFragment = null;
		this.mEditWatchListFragment = editWatchListFragment;
		this.mSymbolDetailsFragment = null;
		this.watchListOrdinal = watchListOrdinal;
		this.onBoardingSettingsDialog = null;
	}

	public BackgroundWatchlistAddSymbolAsyncTask(Context context, WatchList watchlist, int watchListOrdinal, OnBoardingSettingsDialog onBoardingSettingsDialog) {
		this.mContext = context;
		this.currentWachlist = watchlist;
		this.mWatchListFragment = null;
		this.mEditWatchListFragment = null;
		this.mSymbolDetailsFragment = null;
		this.onBoardingSettingsDialog = onBoardingSettingsDialog;
		this.watchListOrdinal = watchListOrdinal;
	}
	
	@Override
	protected Integer doInBackground(Symbol... params) {
		// -1 is returned when no symbol is given or when the request throws before a status is
		// read; onPostExecute treats any negative value as an error.
		int returnCode = -1;
		Symbol symbol = params[0];
		if (symbol == null) {
			return returnCode;
		}		
		symbolToAdd = symbol;
		String watchListId = Integer.toString(currentWachlist.id);
		String symbolId = String.valueOf(symbolToAdd.id);
		String watchlistAddRequest = mContext.getString(R.string.tt_leading_server_url) + mContext.getString(R.string.tt_watchlist_add_symbol);
		// The server path carries two placeholders, so watchlist id 12 and symbol id 345 yield a
		// URL with 12 and 345 in their places.
		watchlistAddRequest = watchlistAddRequest.replace("__WATCHLIST_ID_HOLDER__", watchListId).replace("__SYMBOL_ID_HOLDER__", symbolId);
		try {
			HttpsDataServer dataServer = new HttpsDataServer(mContext);
			HttpResponse httpResponse = dataServer.connectAndGetInputStream(watchlistAddRequest, "no-cache", "Watchlist add symbol");
			returnCode = httpResponse.getStatus();
			// Ticker data is fetched again whatever status came back, and is skipped only when the
			// request itself throws.
			StockTickerDataFetcher stockTickerDataFetcher = new StockTickerDataFetcher();
			stockTickerDataFetcher.getTickerData(mContext);
		} catch (Exception e) {
			String msg = getClass().getName() + " doInBackground ";
			TTHandledException.action(msg, e);
		}
		return returnCode;
	}

	@Override
	protected void onPostExecute(final Integer result) {
		if (result.intValue() < 0) {
			TTActivity.showErrorMsg(mContext, result.intValue(), this);
		} else {
			// The onboarding-dialog constructor leaves every other reference null, so for that
			// caller a success shows no toast, leaves the local list alone and reaches no further
			// update.
			if (onBoardingSettingsDialog == null) {
				Toast.makeText(mContext, mContext.getString(R.string.tt_symbol_added_to_watchlist), Toast.LENGTH_SHORT).show();

				// The local list is changed only after the server returned a non-negative status,
				// so a failed add leaves the model as it was.
				symbolToAdd.setOnScreen(true);
				currentWachlist.symbolList.addSymbol(symbolToAdd, true);
				if (mEditWatchListFragment != null) {
					mEditWatchListFragment.onAddSymbols(currentWachlist, symbolToAdd);
				}
				if (mWatchListFragment != null) {
					mWatchListFragment.onAddSymbols(currentWachlist);
				}
				TTActivity.reset(mContext, true, currentWachlist.id);
			}
			// Ticker views are redrawn only on the success branch.
			if (mWatchListFragment != null) {
				mWatchListFragment.setTicker();
			}
			if (mSymbolDetailsFragment != null) {
				mSymbolDetailsFragment.setTicker();
			}

		}
	}
}
