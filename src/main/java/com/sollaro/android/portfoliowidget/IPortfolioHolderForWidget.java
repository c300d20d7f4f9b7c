/*
 * Callbacks reporting whether a portfolio summary was fetched.
 */
package com.sollaro.android.portfoliowidget;

public interface IPortfolioHolderForWidget {

	public abstract void portfolioSummaryNotFetched();
	public abstract void portfolioSummaryFetched();
	
}
