package com.sollaro.android.search;

import android.app.Activity;

import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;

/**
 * Host of LiveViewAdapter. It supplies the activity and the search string logged with each
 * selection, and it receives the chosen symbol along with its list.
 */
public interface ISearchAdapterHolder {

	Activity getActivity();

	String getSearchString();

	/**
	 * The caller can make use of this callback to handle the actions needed to
	 * be done before {@link #searchSymbolSelected(Symbol, SymbolsList)}.</p>
	 * This method is called before {@link #searchSymbolSelected(Symbol, SymbolsList)}.</p>
	 * 
	 * @param symbol
	 * @return <b> true </b>if the caller handled the selection, <b>
	 *         false </b>if the selection will continue its execution and call
	 *         {@link #searchSymbolSelected(Symbol, SymbolsList)}
	 */
	boolean searchSymbolSelectedAlt(Symbol symbol);

	void searchSymbolSelected(Symbol symbol, SymbolsList list);

}
