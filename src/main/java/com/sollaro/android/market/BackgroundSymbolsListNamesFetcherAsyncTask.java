/*
 * Fills a caller's string array with display names for the symbols of a list and then refreshes a
 * choice adapter. doInBackground has SymbolsListNameFetcher load names into the list, then writes
 * each symbol's name, or its identification when the name is empty, into the array slot with the
 * same index. The array is written in place, and onPostExecute notifies the adapter on the UI
 * thread.
 */
package com.sollaro.android.market;

import android.content.Context;

import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.SymbolsListNameFetcher;
import com.sollaro.android.market.listviewadapters.SymbolChoiceAdapter;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.TTHandledException;

public class BackgroundSymbolsListNamesFetcherAsyncTask extends TTAsyncTask<Void, Void, Void> {

    private final SymbolsList currentSymbolsList;
    private final String[] currentStringArray;
    private final SymbolChoiceAdapter listAdapter;
    private final Context mActivity;

    public BackgroundSymbolsListNamesFetcherAsyncTask(Context activity, SymbolsList symbolsList,
            String[] stringList, SymbolChoiceAdapter adapter) {
        currentSymbolsList = symbolsList;
        currentStringArray = stringList;
        listAdapter = adapter;
        mActivity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        SymbolsListNameFetcher namesFetcher = new SymbolsListNameFetcher();
        namesFetcher.fetchSymbolsNames(mActivity, currentSymbolsList);
        // The count is read after the names fetch; an index past the end of the array throws, is
        // logged for that symbol, and the loop continues.
        int count = currentSymbolsList.getSymbolsCount();
        for (int i = 0; i < count; i++) {
            try {
                Symbol s = currentSymbolsList.getSymbolAt(i);

                try {
                    // A null name throws here and is logged, leaving that array slot unchanged.
                    currentStringArray[i] = s.getName().equals("") ? s.identification : s.getName();
                } catch (Exception ex) {
                    TTHandledException.action(this.getClass().getName() + " doInBackground 1", ex);
                }
            } catch (Exception ex) {
                TTHandledException.action(this.getClass().getName() + " doInBackground 2", ex);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        listAdapter.notifyDataSetChanged();
    }
}
