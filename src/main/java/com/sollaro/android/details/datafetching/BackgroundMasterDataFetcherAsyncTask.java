/*
 * Loads master data for the fragment's current symbol through MasterDataFetcher and shows it in
 * masterDataView. The progress bar is shown and removed only while the master data page is
 * current. A negative code, a detached fragment or a missing view ends onPostExecute without an
 * update. A FROM_CACHE result makes the view call fetchMasterData("no-cache"), so cached data is
 * shown first and then refetched.
 */
package com.sollaro.android.details.datafetching;

import android.content.Context;

import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.MasterDataFetcher;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.util.TTHandledException;

public class BackgroundMasterDataFetcherAsyncTask extends TTAsyncTask<Void, Void, Integer> {
    private final SymbolDetailsFragment symbolDetailsFragment;
    private Context mActivity = null;
    private final String requestType;

    public BackgroundMasterDataFetcherAsyncTask(SymbolDetailsFragment symbolDetailsFragment, String requestType) {

        this.requestType = requestType;

        this.symbolDetailsFragment = symbolDetailsFragment;

        // Application context is taken at construction; it stays null when the fragment is
        // detached, which makes doInBackground return -1.
        if (symbolDetailsFragment.getActivity() != null) {
            mActivity = symbolDetailsFragment.getActivity().getApplicationContext();
        }
    }

    @Override
    protected void onPreExecute() {
        if (symbolDetailsFragment.currentPage == SymbolDetailsFragment.DetailsPageType.MASTER_DATA) {
            symbolDetailsFragment.addProgressBar();
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (mActivity != null) {
            MasterDataFetcher symbolDataFetcher = new MasterDataFetcher();
            return symbolDataFetcher.fetchData(mActivity, symbolDetailsFragment.currentSymbol, requestType);
        } else {
            return Integer.valueOf(-1);
        }
    }

    @Override
    protected void onPostExecute(Integer retCode) {
        try {
            super.onPostExecute(retCode);

            if (symbolDetailsFragment.currentPage == SymbolDetailsFragment.DetailsPageType.MASTER_DATA) {
                symbolDetailsFragment.removeProgressBar();
            }

            // The -1 from a missing context, or any negative code from the fetcher, skips the view
            // update; the progress bar was already removed above.
            if (retCode < 0) {
                return;
            }

            if (symbolDetailsFragment.getActivity() == null || symbolDetailsFragment.masterDataView == null) {
                return;
            }

            // The request type used for this fetch is passed on together with the symbol.
            symbolDetailsFragment.masterDataView.dataFetched(symbolDetailsFragment.currentSymbol, requestType);

            if (retCode.intValue() == HttpResponse.FROM_CACHE) {
                symbolDetailsFragment.masterDataView.fetchMasterData("no-cache");
            }

        } catch (Exception ex) {
            TTHandledException.action(this.getClass().getName(), ex);
        }
    }
}
