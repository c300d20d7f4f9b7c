/*
 * Adds every symbol from TTConfig's prefilledWLSymbols to one watchlist, sending one request per
 * symbol in list order, and on success tells the fragment through prefillingDone.
 */
package com.sollaro.android.watchlist.asynctasks;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.watchlist.WatchListFragment;

public class BackgroundWatchlistPrefilleAsyncTask extends TTAsyncTask<Void, Void, Integer> {

	private final Context mContext;
	private final WatchListFragment watchListFragment;
	private final String watchlistId;

	public BackgroundWatchlistPrefilleAsyncTask(Context context, String watchlistId, WatchListFragment watchListFragment) {
		this.mContext = context;
		this.watchListFragment = watchListFragment;
		this.watchlistId = watchlistId;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// With an empty symbol list the loop never runs, so -1 is returned and onPostExecute shows
		// an error instead of calling prefillingDone.
		int returnCode = -1;
		try {
			// Each entry is put into the URL as the symbol id exactly as it stands.
			for (int i = 0; i < TTConfig.getInstance().prefilledWLSymbols.size(); i++) {
				String symbolToAdd = TTConfig.getInstance().prefilledWLSymbols.get(i);
				String watchlistAddPrefilledSymbolsRequest = mContext.getString(R.string.tt_leading_server_url) + mContext.getString(R.string.tt_watchlist_add_symbol);
				watchlistAddPrefilledSymbolsRequest = watchlistAddPrefilledSymbolsRequest.replace("__WATCHLIST_ID_HOLDER__", watchlistId).replace("__SYMBOL_ID_HOLDER__", symbolToAdd);
                HttpsDataServer dataServer = new HttpsDataServer(mContext);
                HttpResponse httpResponse = dataServer.connectAndGetInputStream(watchlistAddPrefilledSymbolsRequest, "no-cache", "Watchlist add symbol");
                // Only the last status is kept: with three symbols where the second fails and the
                // third succeeds, the third status is returned. An exception stops the loop and
                // keeps the status of the last finished request.
                returnCode = httpResponse.getStatus();
			}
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
			watchListFragment.prefillingDone();
		}
	}
}
