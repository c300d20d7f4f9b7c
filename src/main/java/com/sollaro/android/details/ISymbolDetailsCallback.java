/*
 * Declares two requests a symbol-details screen can make of its host: showing a portfolio picker,
 * and showing a watch-list picker for the given watch lists.
 */
package com.sollaro.android.details;

import com.sollaro.android.model.WatchList;

import java.util.ArrayList;

public interface ISymbolDetailsCallback {

	void showChoosePortfolioDialog();
	void showChooseWLDialog(ArrayList<WatchList> watchlists);

}
