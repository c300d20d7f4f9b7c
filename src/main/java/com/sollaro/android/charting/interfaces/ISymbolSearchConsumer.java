/*
 * Callback that receives a fetched symbol search result as a vector of string pairs.
 */
package com.sollaro.android.charting.interfaces;

import android.util.Pair;

import java.util.Vector;

public interface ISymbolSearchConsumer {
	public void searchResultFetched(Vector<Pair<String, String>> newResult);
}
