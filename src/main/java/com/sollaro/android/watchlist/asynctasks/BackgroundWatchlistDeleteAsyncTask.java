/*
 * Deletes one watchlist on the server by its id. On the main thread it then calls TTActivity.reset
 * for that id and either shows an error or tells the holder through onDeleteWl.
 */
package com.sollaro.android.watchlist.asynctasks;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.watchlist.IWatchListFragmentHolder;

public class BackgroundWatchlistDeleteAsyncTask extends TTAsyncTask<Void, Void, Integer> {
	
	private final Context mContext;
	private final IWatchListFragmentHolder mWatchListFragmentHolder;
	private final int mWatchlistId;
	
	public BackgroundWatchlistDeleteAsyncTask(Context context, IWatchListFragmentHolder watchListFragmentHolder, int watchListId) {
		this.mContext = context;
		this.mWatchListFragmentHolder = watchListFragmentHolder;
		this.mWatchlistId = watchListId;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// -1 is returned when the request throws before a status is read, and onPostExecute shows
		// that as an error.
		int returnCode = -1;
		String watchlistDeleteRequest = mContext.getString(R.string.tt_leading_server_url) + mContext.getString(R.string.tt_watchlist_delete);
		watchlistDeleteRequest = watchlistDeleteRequest.replace("__WATCHLIST_ID_HOLDER__", Integer.toString(mWatchlistId));
		try {
			HttpsDataServer dataServer = new HttpsDataServer(mContext);
			HttpResponse httpResponse = dataServer.connectAndGetInputStream(watchlistDeleteRequest, "no-cache", "Watchlist delete");
			returnCode = httpResponse.getStatus();
		} catch (Exception e) {
			String msg = getClass().getName() + " doInBackground ";
			TTHandledException.action(msg, e);
		}
		return returnCode;
	}

	@Override
	protected void onPostExecute(final Integer result) {
		super.onPostExecute(result);
		// The reset runs before the result is checked, so it happens after failed deletes too.
		TTActivity.reset(mContext, true, mWatchlistId);

		if (result.intValue() < 0) {
			TTActivity.showErrorMsg(mContext, result.intValue(), this);
		} else {
			// The holder is called without a null check, so callers must pass one.
			mWatchListFragmentHolder.onDeleteWl(mWatchlistId);
		}
	}

}
