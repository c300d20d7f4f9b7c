/*
 * Fetches the watchlist summary from the server in the background and parses it into WatchList
 * objects held in watchlists. On the main thread it hands that list to the caller chosen by the
 * constructor: a WatchListFragment, a widget holder, or a symbol-details callback with a symbol to
 * add. The execute argument fetchType selects the add-symbol flow when it is 1; there, several
 * lists open a chooser and a single list gets the symbol added at once. The result code is an
 * HttpResponse status or one of the local values -3 and NO_WATCHLISTS_RESPONSE.
 */
package com.sollaro.android.watchlist.asynctasks;

import android.app.Activity;
import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.details.ISymbolDetailsCallback;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.WatchList;
import com.sollaro.android.util.TTAlert;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.watchlist.WatchListFragment;
import com.sollaro.android.widget.IWatchlistHolderForWidget;

import java.io.InputStream;
import java.util.ArrayList;

public class BackgroundWatchlistAsyncTask extends TTAsyncTask<Integer, Void, Integer> {
	private final Context mContext;
	private IWatchlistHolderForWidget holder;
	private WatchListFragment mFragment;	
    private String requestType;
	private boolean newWLCreated;
	private String newWLID;
	private ArrayList<WatchList> watchlists;
	private ISymbolDetailsCallback sdc = null;
	private int fetchType;
	private Symbol mSymbol = null;
	private SymbolDetailsFragment mSymbolDetailsFragment;

	/**
	 * Returned only when a symbol is waiting to be added and the server lists no watchlists;
	 * onPostExecute then shows an alert and stops.
	 */
	final int NO_WATCHLISTS_RESPONSE = -4;

	public BackgroundWatchlistAsyncTask(String requestType, WatchListFragment fragment, boolean watchlistCreated,
			String watchListId) {
		this.requestType = requestType;
		this.newWLCreated = watchlistCreated;
		this.newWLID = watchListId;
		this.mFragment = fragment;
		Activity activity = fragment.getActivity();
		Context context = activity.getApplicationContext();
		this.mContext = context;
		// The passed requestType is replaced here, as in every constructor, so each fetch asks for
		// no-cache.
		this.requestType = "no-cache";
	}
	
	public BackgroundWatchlistAsyncTask(String requestType, IWatchlistHolderForWidget holder, Context context) {
		this.mContext = context;
		this.holder = holder;
		this.requestType = "no-cache";
	}

	public BackgroundWatchlistAsyncTask(Symbol symbol, ISymbolDetailsCallback sdc, Context context, SymbolDetailsFragment symbolDetailsFragment) {
		mSymbol = symbol;
		this.sdc = sdc;
		this.mContext = context;
		this.requestType = "no-cache";
		this.mSymbolDetailsFragment = symbolDetailsFragment;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		// Kept for onPostExecute, which reads it to pick the add-symbol flow.
		this.fetchType = params[0];
		if (mContext == null) {
			return -3;
		}
		String watchlistRequest = mContext.getString(R.string.tt_leading_server_url)
				+ mContext.getString(R.string.tt_watchlist_summary);
		// Stays -3 when an exception is thrown before the status is read.
		int cacheUsedCode = -3;
		try {
			HttpsDataServer dataServer = new HttpsDataServer(mContext);		
			HttpResponse httpResponse = dataServer.connectAndGetInputStream(watchlistRequest, requestType, "Watch list summary");
			InputStream inputStream = httpResponse.getContent();
			cacheUsedCode = httpResponse.getStatus();
			watchlists = XMLDataParsing.parseWatchlistXMLresult(inputStream, mContext);			
			String watchlistNames = "";
			for (WatchList watchList : watchlists) {
				watchlistNames += watchList.name + " ";
			}
			// A numberError other than "0" on XMLDataParsing turns the result into
			// UNSPECIFIED_ERROR even when the HTTP status succeeded.
			boolean daoErrorCode = !XMLDataParsing.numberError.equalsIgnoreCase("0");
			if (daoErrorCode) {							
				return HttpResponse.UNSPECIFIED_ERROR;
			}
			
			if (watchlists.size() == 0 && mSymbol != null) {
				cacheUsedCode = NO_WATCHLISTS_RESPONSE;
			}
		} catch (Exception e) {
			String msg = getClass().getName() + " doInBackground ";
			TTHandledException.action(msg, e);
		}
		return cacheUsedCode;
	}

	@Override
	protected void onPostExecute(Integer cacheUsedCode) {
		super.onPostExecute(cacheUsedCode);
		
		if (cacheUsedCode == NO_WATCHLISTS_RESPONSE) {
			TTAlert.show(mContext, mContext.getString(R.string.no_watchlist));
			return;
		}
		
		if (fetchType == 1) {
			try {
				// With exactly one list, its updatedWL_ flag (for example updatedWL_Tech for a
				// list named Tech) is committed before the add task starts on that list with
				// ordinal 0; with no lists, neither branch runs.
				if (watchlists.size() > 1 && sdc != null) {
					sdc.showChooseWLDialog(watchlists);
				} else if (watchlists.size() == 1 && mSymbol != null) {
					TTPreferenceManager.getPreferences(mContext).putBoolean("updatedWL_" + watchlists.get(0).name, true);
					TTPreferenceManager.getPreferences(mContext).commit();
					new BackgroundWatchlistAddSymbolAsyncTask(mContext, watchlists.get(0), 0, mSymbolDetailsFragment).executeParallel(new Symbol[]{mSymbol});
				}
			} catch (Exception e) {
				String msg = getClass().getName() + " onPostExecute ";
				TTHandledException.action(msg, e);
			}
			return;
		}
		if (mFragment != null) {

			// Only these three errors show a message, and they return before the widget holder is
			// reached; any code other than these and FROM_CACHE or FROM_SERVER reaches neither the
			// message nor the fragment.
			if (cacheUsedCode == HttpResponse.ERROR || cacheUsedCode == HttpResponse.IO_ERROR || cacheUsedCode == HttpResponse.UNSPECIFIED_ERROR) {
				TTActivity.showErrorMsg(mContext, cacheUsedCode, this);
				return;
			} else if (cacheUsedCode == HttpResponse.FROM_CACHE || cacheUsedCode == HttpResponse.FROM_SERVER) {
				mFragment.watchlistSummaryFetched(mContext, watchlists, cacheUsedCode, newWLCreated, newWLID);
				if (cacheUsedCode == HttpResponse.FROM_CACHE) {
					mFragment.getActivity();
				}
			}
		}
		// The widget constructor never sets newWLCreated or newWLID, so the holder gets false and
		// null for them, along with whatever code the fetch produced.
		if (holder != null) {
			holder.watchlistSummaryFetched(mContext, watchlists, cacheUsedCode, newWLCreated, newWLID);
		}
		if (holder != null) {			
			holder.removeWatchlistProgressBar();
		}
	}
}
