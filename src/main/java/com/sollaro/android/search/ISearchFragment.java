/*
 * Declares the callbacks that search adapters make into their host screen: fetching a group's
 * symbols or its next page, rerunning an earlier term, and reporting a selected symbol.
 */
package com.sollaro.android.search;

import android.app.Activity;

import com.sollaro.android.model.Group;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;

import java.util.Vector;

public interface ISearchFragment {

	Activity getActivity();

	String getSearchString();

	void onPreExecute();

	void onGroupResult(Group gr, Vector<Symbol> vs);

	/**
	 * A true result makes ExpandableListViewAdapter stop, skipping searchSymbolSelected.
	 */
	boolean searchSymbolSelectedAlt(Symbol symbol);
	
	void searchSymbolSelected(Symbol symbol, SymbolsList sl);
	
	void searchForPreviouslySearchedTerm(String s);

	void onMoreResult(Vector<Symbol> symbols);

	void searchForMore(String query, Group group);

	void searchFetchGroup(String query, Group group);
	
}
