/*
 * Runs StockTickerDataFetcher.getTickerData in the background, then asks the fragment to redraw
 * its ticker. No result is passed back; the fetcher writes its output into shared static state
 * instead.
 */
package com.sollaro.android.ticker.footerticker.stockticker;

import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.customcomponents.TTFragment;

/*******************************************************************************

  Description: AsyncTask to fetch the stock ticker data
 
*******************************************************************************/

public class StockTickerDataBackgroundAsyncTask extends  TTAsyncTask <Void, Void, Void> {

	private TTActivity ttActivity;
	private TTFragment ttFragment;
	
public StockTickerDataBackgroundAsyncTask(TTActivity ttActivity, TTFragment ttFragment) {
		this.ttActivity = ttActivity;
		this.ttFragment = ttFragment;
	}

	@Override
	protected Void doInBackground(Void... params) {
		new StockTickerDataFetcher().getTickerData(ttActivity);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// This redraw also happens when the fetch returned early or failed, so the ticker keeps
		// whatever the shared state already held.
		ttFragment.setTicker();
	}


	
}
