package com.sollaro.android.widget;

import android.content.Context;

import com.sollaro.android.model.WatchList;

import java.util.ArrayList;

/**
 * Receives watchlist fetch results for widget configuration. Every outcome should end with the
 * progress indicator removed, either inside a fetch callback or through
 * removeWatchlistProgressBar.
 */
public interface IWatchlistHolderForWidget
{
	/**
	 * called when the watchlist summary has been fetched
	 * @param context
	 * @param watchlistVector
	 * @param currentWL
	 * @param wasCancelled
	 * @param url
	 */
	public void watchlistSummaryFetched(Context context, ArrayList<WatchList> watchlistVector, int currentWL, boolean wasCancelled, final String url);
	
	/**
	 * called when a single watchlist has been fetched
	 * @param context
	 * @param watchlist
	 * @param url
	 */
	public void watchListFetched(Context context, WatchList watchlist, String url);
		
	/**
	 * remove the progress bar
	 */
	public void removeWatchlistProgressBar();
	
}
