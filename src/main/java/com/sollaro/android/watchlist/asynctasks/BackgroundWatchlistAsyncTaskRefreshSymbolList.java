/*
 * Reloads one watchlist's symbols. onPreExecute shows the fragment's progress bar, doInBackground
 * swaps in a new empty SymbolsList and fills it through SymbolsListDataFetcher, and onPostExecute
 * hides the bar and redraws the screen given by myScreen.
 */
package com.sollaro.android.watchlist.asynctasks;

import android.app.Activity;
import android.content.Context;

import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.SymbolsListDataFetcher;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.model.WatchList;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.watchlist.WatchListFragment;

public class BackgroundWatchlistAsyncTaskRefreshSymbolList extends TTAsyncTask<Void, Void, Void> {

	private final Context mActivity;
	private String requestType;
	private final int myScreen;
	private final WatchList myWatchList;
	private final WatchListFragment myWatchListHolder;

	public BackgroundWatchlistAsyncTaskRefreshSymbolList(String requestType, WatchListFragment fragment,
			WatchList watchList, int screen) {
		this.requestType = requestType;
		this.myWatchListHolder = fragment;
		this.myScreen = screen;
		this.myWatchList = watchList;
		// The fragment must be attached to an activity when the task is built, since its activity
		// is dereferenced to get the application context.
		Activity activity = fragment.getActivity();
		Context context = activity.getApplicationContext();
		this.mActivity = context;
		this.requestType = "no-cache";
	}

	@Override
	protected void onPreExecute() {
		if (myWatchListHolder != null) {
			myWatchListHolder.addProgressBar();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {

		try {
			// The list is replaced before the fetch, so if the fetch throws, the watchlist keeps
			// the new list with only what was added before the failure.
			this.myWatchList.symbolList = new SymbolsList("WatchList");
			String watchListId = Integer.toString(myWatchList.id);
			SymbolsListDataFetcher symbolListDataFetcher = new SymbolsListDataFetcher(mActivity);
			symbolListDataFetcher.fetchSymbolsData(myWatchList.symbolList, SymbolsListDataFetcher.FetchType.WATCHLIST, requestType, watchListId, null);
		} catch (Exception e) {
			String msg = getClass().getName() + " doInBackground ";
			TTHandledException.action(msg, e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (myWatchListHolder != null) {
			myWatchListHolder.removeWatchlistProgressBar();
			// The redraw also runs after a failed fetch, because errors are only reported inside
			// doInBackground.
			myWatchListHolder.refreshWatchList(myScreen);
		}
	}
}
