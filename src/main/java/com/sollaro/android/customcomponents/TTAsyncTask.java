/*
 * Base task that can run on a shared, lazily built thread pool instead of the default executor.
 * executeParallel submits to that pool, and shutdown stops it and drops it so the next call builds
 * a new one.
 */
package com.sollaro.android.customcomponents;

import android.os.AsyncTask;

import com.sollaro.android.market.MarketFragment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class TTAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
	
	private static ThreadPoolExecutor sThreadPoolExecutor;
	
	public AsyncTask<Params, Progress, Result> executeParallel(Params... params)
	{
		return executeOnExecutor(getThreadPoolExecutor(), params);
	}
	
	// Special case for the market fragment: refresh its real time data icon.
	protected void onPostExecute(MarketFragment mFragment)
	{
		if (mFragment != null)
			mFragment.checkRealTimeDataIcon();
	}
	
	private static ThreadPoolExecutor getThreadPoolExecutor()
	{
		if (sThreadPoolExecutor == null)
		{
			// Up to 128 threads with 64 queued tasks; once both are full, the oldest queued task
			// is discarded to admit the new one.
			sThreadPoolExecutor = new ThreadPoolExecutor(64, 128, 10L,
					TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(64, true),
					new ThreadPoolExecutor.DiscardOldestPolicy());
		}
		return sThreadPoolExecutor;
	}
	
	public static void shutdown()
	{
		if (sThreadPoolExecutor != null)
		{
			sThreadPoolExecutor.shutdownNow();
			sThreadPoolExecutor = null;
		}
	}
	
	@Override
	protected void onPostExecute(Result result)
	{
	}
}
