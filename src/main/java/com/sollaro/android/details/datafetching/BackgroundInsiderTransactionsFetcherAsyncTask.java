/*
 * Fetches one page of insider transactions for the fragment's current symbol and delivers it to an
 * InsidersTransactionsView, either replacing its data or appending a further page. onPreExecute
 * flags the adapter as fetching and shows the fragment's progress bar when the insiders page is
 * current. doInBackground runs InsiderTransactonsFetcher with the given request type and page, and
 * onPostExecute hands the result to the view. A result served from cache starts a second task for
 * the same page with "no-cache".
 */
package com.sollaro.android.details.datafetching;

import android.content.Context;

import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.InsiderTransactonsFetcher;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.details.views.InsidersTransactionsView;
import com.sollaro.android.model.InsidersTransaction;
import com.sollaro.android.util.TTHandledException;

import java.util.Vector;

public class BackgroundInsiderTransactionsFetcherAsyncTask extends TTAsyncTask<Void, Void, Integer> {

	private InsidersTransactionsView insidersTransactionsView;
	private final SymbolDetailsFragment symbolDetailsFragment;
	private InsiderTransactonsFetcher insiderTransactonsFetcher;
	private Context mContext = null;
	private final String requestType;
	private int page;
	private boolean moreData;

	public BackgroundInsiderTransactionsFetcherAsyncTask(SymbolDetailsFragment symbolDetailsFragment, InsidersTransactionsView insidersTransactionsView, String requestType, int page, boolean moreData) {

		this.requestType = requestType;

		this.symbolDetailsFragment = symbolDetailsFragment;
		this.insidersTransactionsView = insidersTransactionsView;
		this.page = page;
		this.moreData = moreData;

		// Only the application context is kept. It stays null when the fragment is detached, and
		// doInBackground then returns -1 without fetching.
		if (symbolDetailsFragment.getActivity() != null) {
			mContext = symbolDetailsFragment.getActivity().getApplicationContext();
		}
	}

	@Override
	protected void onPreExecute() {
		if (symbolDetailsFragment.currentPage == SymbolDetailsFragment.DetailsPageType.INSIDERS_TRANSACTIONS) {
			symbolDetailsFragment.addProgressBar();
		}

		insidersTransactionsView.getInsidersTransactionsViewAdapter().moreTransactionsFetchingInProgress = true;
	}

	@Override
	protected Integer doInBackground(Void... params) {

		if (mContext != null) {
			insiderTransactonsFetcher = new InsiderTransactonsFetcher();
			return insiderTransactonsFetcher.fetchData(mContext, symbolDetailsFragment.currentSymbol, requestType, page);
		} else {
			return Integer.valueOf(-1);
		}

	}

	@Override
	protected void onPostExecute(Integer retCode) {
		try {
			super.onPostExecute(retCode);

			if (symbolDetailsFragment.currentPage == SymbolDetailsFragment.DetailsPageType.INSIDERS_TRANSACTIONS) {
				symbolDetailsFragment.removeProgressBar();
			}

			if (symbolDetailsFragment.getActivity() == null || symbolDetailsFragment.insidersTransactionsView == null) {
				return;
			}

			Vector<InsidersTransaction> vector = insiderTransactonsFetcher.getData();
			// An empty page sets the adapter's allTransactionsFetched flag.
			if (vector.size() == 0) {
				insidersTransactionsView.getInsidersTransactionsViewAdapter().allTransactionsFetched = true;
			}
			// moreData chooses appending the page through moreDataFetched over replacing the list
			// through dataFetched.
			if (moreData) {
				symbolDetailsFragment.insidersTransactionsView.moreDataFetched(vector);
			} else {
				symbolDetailsFragment.insidersTransactionsView.dataFetched(vector);
			}

			// Cached data is shown first; a parallel task then refetches the same page, in the
			// same append or replace mode, with "no-cache".
			if (retCode.intValue() == HttpResponse.FROM_CACHE) {
				new BackgroundInsiderTransactionsFetcherAsyncTask(symbolDetailsFragment, insidersTransactionsView, "no-cache", page, moreData).executeParallel();
			}

		} catch (Exception ex) {
			TTHandledException.action(this.getClass().getName(), ex);
		}
	}
}
