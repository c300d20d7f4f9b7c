package com.sollaro.android.charting.interfaces;

/**
 * Receives the raw answer of an IDataProvider request (on the UI thread, possibly twice: cached,
 * then fresh).
 */
public interface IDataConsumer {
	public void onDataArrived(String data);
}
