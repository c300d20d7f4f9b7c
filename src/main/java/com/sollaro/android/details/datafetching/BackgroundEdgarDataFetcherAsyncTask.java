/*
 * Runs the EDGAR fetch for the fragment's current symbol on a background thread and then tells the
 * given EdgarDataView to refresh from that symbol. The fragment's progress bar is added before the
 * run and removed after it, each only if the EDGAR page is the current page at that moment. The
 * application context is captured in the constructor; if the fragment had no activity then, the
 * fetch is skipped and -1 is returned.
 */
package com.sollaro.android.details.datafetching;

import android.content.Context;

import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.EdgarDataFetcher;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.details.views.EdgarDataView;
import com.sollaro.android.util.TTHandledException;

public class BackgroundEdgarDataFetcherAsyncTask extends
		TTAsyncTask<Void, Void, Integer> {

	private final SymbolDetailsFragment symbolDetailsFragment;
	/**
	 * Stays null if the fragment had no activity at construction, which makes doInBackground skip
	 * the fetch.
	 */
	private Context mContext = null;
	private final EdgarDataView edgarDataView;
	private final String requestType;

	public BackgroundEdgarDataFetcherAsyncTask(EdgarDataView edgarDataView,
			SymbolDetailsFragment symbolDetailsFragment, String requestType) {
		super();
		this.requestType = requestType;
		this.edgarDataView = edgarDataView;
		this.symbolDetailsFragment = symbolDetailsFragment;
		if (symbolDetailsFragment.getActivity() != null)
			this.mContext = symbolDetailsFragment.getActivity().getApplicationContext();
	}

	@Override
	protected void onPreExecute() {
		if (symbolDetailsFragment.currentPage == SymbolDetailsFragment.DetailsPageType.EDGAR_DATA) {
			symbolDetailsFragment.addProgressBar();
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {

		if (mContext != null) {
			// The fetcher's result is returned as is, but onPostExecute never checks it.
			return new EdgarDataFetcher().fetchData(mContext, symbolDetailsFragment.currentSymbol, requestType);
		}
		
		return -1;

	}

	@Override
	protected void onPostExecute(Integer result) {
		try {
			super.onPostExecute(result);
			// check if we must remove the progress bar
			if (symbolDetailsFragment.currentPage == SymbolDetailsFragment.DetailsPageType.EDGAR_DATA) {
				symbolDetailsFragment.removeProgressBar();
			}
			
			// dataFetched runs for any result, including -1, so the view refreshes from whatever
			// the symbol currently holds.
			edgarDataView.dataFetched(symbolDetailsFragment.currentSymbol);

		} catch (Exception e){
			TTHandledException.action(getClass().getName(), e);
		}
	}

}
