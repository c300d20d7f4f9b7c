/*
 * Extends a symbol list with a separate list of symbols for an interest-rates overview, and joins
 * their identifiers into one plus-separated string.
 */
package com.sollaro.android.model.lists;

import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;

import java.util.Vector;

public class InterestRatesSymbolsList extends SymbolsList {

    private Vector<Symbol> savedOverviewLiborSymbols = new Vector<Symbol>();

    public InterestRatesSymbolsList(String name) {
        super(name);
    }


    /**
     * Appends only to the overview list, and does not touch the inherited symbol list.
     */
    public void buildSymbolForLiborOverview(String id, String identification, boolean isDelayedQuotes, boolean isStreamingQuotes) {
        Symbol TTSymbol = new Symbol(id, identification, isDelayedQuotes, isStreamingQuotes);
        savedOverviewLiborSymbols.addElement(TTSymbol);
    }

    /**
     * Each symbol is followed by a plus, so the result ends with one. Symbols identified as A and
     * B give "A+B+", and an empty list gives an empty string.
     */
    public String getInterestRatesOverviewSymbolsString() {
        Symbol TTSymbol;
        StringBuffer symbolsWithPlusSign = new StringBuffer();
        for (int i = 0; i < savedOverviewLiborSymbols.size(); i++) {
            TTSymbol = savedOverviewLiborSymbols.elementAt(i);
            String symbolStr = TTSymbol.identification;
            if (symbolStr.compareToIgnoreCase("") == 0) { // no identification set, fall back to the id
                symbolStr = TTSymbol.id;
            }
            symbolsWithPlusSign.append(symbolStr);
            symbolsWithPlusSign.append("+");
        }
        return symbolsWithPlusSign.toString();
    }
}
