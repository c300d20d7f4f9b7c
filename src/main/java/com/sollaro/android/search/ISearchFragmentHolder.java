/*
 * Receives the chosen search symbol; SearchActivity acts only on searchSymbolSelected.
 */
package com.sollaro.android.search;

import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;

public interface ISearchFragmentHolder {

	void searchSymbolSelected(Symbol symbol, SymbolsList list);

	void searchSymbolSelectedAlt(Symbol symbol);

}
