/*
 * Callbacks a watchlist host activity provides: reordering, syncing, creating and deleting
 * watchlists, adding and removing symbols, and loading. AddWatchListFragment requires its activity
 * to implement it and passes it to the create task.
 */
package com.sollaro.android.watchlist;

import android.content.Context;

import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.WatchList;

import java.util.Vector;

public interface IWatchListFragmentHolder {
    void reorderWatchLists(int fromPosition, int toPosition);

    void syncCurrentWatchlist(String id, boolean reloadFromNextSteps);

    void onCreateWl(String wlName);

    void addSymbolToWatchList();

    void onRemoveSymbols(Context context, WatchList watchList, Vector<Symbol> symbolsToDelete);

    void onRemoveSymbols(WatchList watchList, Vector<Symbol> symbolsToDelete);

    void load(boolean checkIfDefaultLoad, boolean shouldMoveForward, String id);

    void load();

    void onDeleteWl(int id);
}
