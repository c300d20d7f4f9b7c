package com.sollaro.android.model;

import java.util.List;

/**
 * One crypto matrix row: a crypto currency with its prices in the matrix columns. Same data as a
 * metals matrix row, read through accessors.
 */
public class CryptoMatrixRow extends MetalsMatrixRow {

	public CryptoMatrixRow() {
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getFlagId() {
		return flagId;
	}

	public void setFlagId(String flagId) {
		this.flagId = flagId;
	}

	public void addSymbolToList(Symbol symbol) {
		mySymbols.add(symbol);
	}

	public List<Symbol> getSymbols() {
		return mySymbols;
	}
}
