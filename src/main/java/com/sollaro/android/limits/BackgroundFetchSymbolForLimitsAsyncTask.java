/*
 * Fetches market data for a given symbols list off the main thread, then tells the create-limit
 * dialog that the data is ready. The Limit arguments are ignored, and the returned -1 is not read
 * in onPostExecute, so the dialog is notified after every fetch that returns, whatever its
 * outcome.
 */
package com.sollaro.android.limits;

import android.content.Context;

import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.SymbolsListDataFetcher;
import com.sollaro.android.model.Limit;
import com.sollaro.android.model.SymbolsList;

public class BackgroundFetchSymbolForLimitsAsyncTask extends TTAsyncTask<Limit, Void, Integer> {

    private CreateLimitDialogFragment dialogFragment;
    private SymbolsList oneSymbolList;
    private Context context;


    public BackgroundFetchSymbolForLimitsAsyncTask(CreateLimitDialogFragment dialogFragment, SymbolsList oneSymbolList, Context context) {
        this.dialogFragment = dialogFragment;
        this.oneSymbolList = oneSymbolList;
        this.context = context;
    }


    @Override
    protected Integer doInBackground(Limit... params) {

        new SymbolsListDataFetcher(context).fetchSymbolsData(oneSymbolList,
                SymbolsListDataFetcher.FetchType.REGULAR, "no-cache");

        return -1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        dialogFragment.symbolsDataFetched();
    }
}
