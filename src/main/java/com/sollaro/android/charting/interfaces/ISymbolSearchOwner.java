/*
 * Searches symbols by name and hands the result to the given consumer.
 */
package com.sollaro.android.charting.interfaces;

public interface ISymbolSearchOwner {
	public void searchSymbolByName(String symbolName, ISymbolSearchConsumer searchConsumer);
}
