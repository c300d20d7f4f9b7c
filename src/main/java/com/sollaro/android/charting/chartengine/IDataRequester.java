package com.sollaro.android.charting.chartengine;

import com.sollaro.android.charting.chartengine.data.DataSource;

/**
 * Receives the data of the requests an engine has started.
 */
public interface IDataRequester {

	/**
	 * Called by a request each time its data have arrived (possibly twice: cached, then fresh).
	 */
	public void dataAreFetched(DataSource dataSource);

	/**
	 * Passed on to IDataProvider.getData.
	 */
	public boolean isCacheOK();
}
