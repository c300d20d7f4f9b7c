/*
 * Loads the user's limits and the market data for their symbols, then hands both to the holder.
 * doInBackground fetches the limits summary and keeps only limits whose destination is not
 * "app.cryptomarkets". It builds a deduplicated, "+"-joined symbol list from them and, if that
 * list is non-empty, requests data for those symbols into mSymbolsList. The returned status comes
 * from the last request that completed. onPostExecute removes the holder's progress bar in both
 * branches and delivers the lists only for a non-negative status.
 */
package com.sollaro.android.limits;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.datafetching.SymbolsListDataFetcher;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.model.Limit;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.NetworkConnectionUtil;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.util.ArrayList;

public class BackgroundLimitsAsyncTask extends TTAsyncTask<Void, Void, Integer> {

    private final Context mContext;
    private final LimitsFragment.ILimitsFragmentHolder myLimitsFragmentHolder;
    /**
     * Filled by createLimitsSymbolList with one Symbol per distinct id, then with fetched data,
     * and passed to the holder along with the limits.
     */
    private final SymbolsList mSymbolsList = new SymbolsList("Limits");
    /**
     * Stock-market limits kept from the summary; appended to in doInBackground and read in
     * onPostExecute, so each task instance serves a single load.
     */
    private ArrayList<Limit> onlyStockMarketsLlimits = null;

    public BackgroundLimitsAsyncTask(LimitsFragment.ILimitsFragmentHolder holder,
                                     Context context) {
        mContext = context;

        myLimitsFragmentHolder = holder;
        onlyStockMarketsLlimits = new ArrayList<>();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Offline returns -1 at once, skipping both requests; onPostExecute then only clears the
        // progress bar.
        if (!NetworkConnectionUtil.isOnline(mContext)) {
            return -1;
        }

        // Starts at -1 so that an exception before the first response still reports failure.
        Integer status = -1;

        try {
            String urlstring = mContext.getString(R.string.tt_leading_server_url) +
                    mContext.getString(R.string.notify_limits_summary);

            HttpResponse response = new HttpsDataServer(mContext).connectAndGetInputStream(
                    urlstring,
                    "no-cache", "Limits");

            status = response.getStatus();


            ArrayList<Limit> inputLimits = XMLDataParsing.parseLimitsXMLresult(response.getContent());
            for (int j=0; j<inputLimits.size(); j++) {
                Limit l = inputLimits.get(j);
                // Every limit not tagged "app.cryptomarkets" is kept; for example, destinations
                // app.stockmarkets, app.cryptomarkets and app.stockmarkets leave two limits.
                if (!l.nfDestination.equals("app.cryptomarkets")) {
                    onlyStockMarketsLlimits.add(l);
                }
            }


            String symbolsList = createLimitsSymbolList();

            String baseSymbolsUrl = mContext
                    .getString(R.string.tt_leading_server_url)
                    + mContext.getString(R.string.tt_symbols_list_for_limits);

            // With no kept limits the symbol request is skipped and the summary request's status
            // is returned, so an empty list is still delivered.
            if (!symbolsList.isEmpty()) {

                baseSymbolsUrl = baseSymbolsUrl.replace("__SYMBOL_HOLDER__",
                        symbolsList);

                response = new HttpsDataServer(mContext).connectAndGetInputStream(
                        baseSymbolsUrl,
                        "no-cache", "Limits");

                status = response.getStatus();

                new SymbolsListDataFetcher(mContext).fetchSymbolsData(mSymbolsList, response.getContent());
            }

            return status;

        } catch (Exception ex) {
            // Errors are logged and the status of the last completed request is returned. A
            // failure while parsing or during the second request can therefore still deliver
            // partial results when that status is non-negative.
            TTHandledException
                    .action(getClass().getName() + " doInBackground", ex);
        }
        return status;
    }

    /**
     * Cancellation does nothing here, so the holder's progress bar is not removed when the task is
     * cancelled.
     */
    @Override
    public void onCancelled() {
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        if (result.intValue() < 0) {
            if (result.intValue() == HttpResponse.ERROR
                    || result.intValue() == HttpResponse.IO_ERROR) {
                TTActivity.showErrorMsg(mContext, result.intValue(), this);
            }
            if (myLimitsFragmentHolder != null) {
                myLimitsFragmentHolder.removeLimitsProgressBar();
            }
            return;
        }

        if (myLimitsFragmentHolder != null) {
            myLimitsFragmentHolder.removeLimitsProgressBar();
            myLimitsFragmentHolder.onLimitsFetched(onlyStockMarketsLlimits, mSymbolsList);
        }
    }

    /**
     * Deduplicates the kept limits' symbol ids in first-seen order and adds a Symbol for each to
     * mSymbolsList, with its index passed through Util.toTwoDigitString. It returns the ids joined
     * with "+"; for example, ids A, B, A give Symbols for A at index 0 and B at index 1, and the
     * string "A+B".
     */
    private String createLimitsSymbolList() {

        final ArrayList<String> symbolsNoDuplicatesIds = new ArrayList<>();
        final StringBuilder symbols = new StringBuilder();

        // The symbols are added to the SymbolsList and
        // used to ask the server for the complete Symbol objects.
        for (int i = 0; i < onlyStockMarketsLlimits.size(); ++i) {
            final String symbolId = onlyStockMarketsLlimits.get(i).id;
            if (!Util.arrayListContainsString(symbolsNoDuplicatesIds, symbolId)) {
                symbolsNoDuplicatesIds.add(symbolId);
            }
        }

        for (int i = 0; i < symbolsNoDuplicatesIds.size(); ++i) {
            final Symbol symbol = new Symbol(symbolsNoDuplicatesIds.get(i), Util.toTwoDigitString(i), true, false);
            mSymbolsList.addSymbol(symbol);
            if (i > 0) {
                symbols.append("+");
            }
            symbols.append(symbolsNoDuplicatesIds.get(i));
        }
        return symbols.toString();
    }
}
