/*
 * Groups the symbols of one matrix row with its flag id and currency.
 */
package com.sollaro.android.model;

import java.util.Vector;

public class MetalsMatrixRow {
	public Vector<Symbol> mySymbols = new Vector<Symbol>();
	public String flagId;
	public String currency;

	public MetalsMatrixRow(){
	}
}
