/*
 * Refreshes the fragment's current symbol for the market depth page. doInBackground wraps the
 * symbol in a one-element SymbolsList and calls createSubordinateLists. onPostExecute makes the
 * list's first symbol the fragment's current symbol and passes it to marketDepthView, but only
 * when the view exists, the symbol has market depth and the fragment is still attached.
 */
package com.sollaro.android.details.datafetching;

import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.TTHandledException;

public class BackgroundMarketDepthAsyncTask extends TTAsyncTask<Void, Void, Void> {
	private final SymbolDetailsFragment symbolDetailsFragment;
	private SymbolsList oneSymbolList;

	public BackgroundMarketDepthAsyncTask(SymbolDetailsFragment symbolDetailsFragment) {
		this.symbolDetailsFragment = symbolDetailsFragment;
	}

	@Override
	protected void onPreExecute() {
		if (symbolDetailsFragment.currentPage == SymbolDetailsFragment.DetailsPageType.MARKET_DEPTH) {
			symbolDetailsFragment.addProgressBar();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {

		oneSymbolList = new SymbolsList("MarketDepth");
		oneSymbolList.addSymbol(symbolDetailsFragment.currentSymbol);
		oneSymbolList.createSubordinateLists();

		if (symbolDetailsFragment.getActivity() == null) {
			return null;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void retCode) {
		try {
			super.onPostExecute(retCode);

			// currentSymbol is replaced before the view checks, so it is updated even when nothing
			// is displayed.
			symbolDetailsFragment.currentSymbol = oneSymbolList.getSymbolAt(0);

			if (symbolDetailsFragment.marketDepthView == null) {
				return;
			}

			if (symbolDetailsFragment.currentSymbol.hasMarketDepth() == false) {
				return;
			}

			if (symbolDetailsFragment.getActivity() == null)
				return;

			symbolDetailsFragment.marketDepthView.dataFetched(symbolDetailsFragment.currentSymbol);

			// The progress bar is removed here only after the view has received data.
			if (symbolDetailsFragment.currentPage == SymbolDetailsFragment.DetailsPageType.MARKET_DEPTH) {
				symbolDetailsFragment.removeProgressBar();
			}

		} catch (Exception ex) {
			TTHandledException.action(this.getClass().getName(), ex);
		}
	}
}
