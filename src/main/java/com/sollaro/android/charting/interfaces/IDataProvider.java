/*
 * Contract for fetching chart data for an instrument, optionally older history, and handing it to
 * an IDataConsumer.
 */
package com.sollaro.android.charting.interfaces;

public interface IDataProvider {
	public void getData(String requestText, IDataConsumer consumer, boolean loadOlder, String instrumentId);
	public void getData(String requestText, String instrument, String timeFrame,IDataConsumer consumer, boolean loadOlder);
}
