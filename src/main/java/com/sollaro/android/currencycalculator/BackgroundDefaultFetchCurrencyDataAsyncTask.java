/*
 * Waits two minutes on the background thread, then sets
 * MarketFragment.CurrencyCalculatorDataLoaded and launches a currency list fetch that passes
 * "no-cache". An interrupt during the wait ends the task with neither step taken, and any other
 * exception is reported through TTHandledException.
 */
package com.sollaro.android.currencycalculator;

import android.content.Context;

import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.market.MarketFragment;
import com.sollaro.android.util.TTHandledException;

public class BackgroundDefaultFetchCurrencyDataAsyncTask extends
		TTAsyncTask<Void, Void, Void> {
	private final Context mContext;
	/**
	 * 2 * 60 * 1000 = 120000 milliseconds, the sleep before the flag is set and the fetch starts.
	 */
	private int DELAY = 2 * 60 * 1000;

	public BackgroundDefaultFetchCurrencyDataAsyncTask(Context context) {
		super();
		this.mContext = context;
	}
	@Override
	protected Void doInBackground(Void... arg) {
		try {
			Thread.sleep(DELAY);

			MarketFragment.CurrencyCalculatorDataLoaded=true;
			new BackgroundCurrencyListDataFetcherAsyncTask(mContext,null,"no-cache").executeParallel();

		} catch (final InterruptedException ex) {
			// normal
		} catch (final Exception e) {
			TTHandledException.action(getClass().getName()
					+ " doInBackground", e);
		}
		return null;
	}

}
