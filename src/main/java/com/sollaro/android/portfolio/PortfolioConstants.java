/*
 * Integer codes for portfolio actions (view, buy, sell, storno, payments in and out, income, cost)
 * and the list of currency codes offered.
 */
package com.sollaro.android.portfolio;

public class PortfolioConstants {
	public static final int ID_VIEW = 1;
	public static final int ID_BUY = 2;
	public static final int ID_SELL = 3;
	public static final int ID_STORNO = 4;

	public static final int ID_INPAYMENT = 10; // add payment
	public static final int ID_OUTPAYMENT = 11; // remove payment

	public static final int ID_INCOME = 12; // revenue
	public static final int ID_COST = 13;

	/**
	 * Three-letter ISO 4217 currency codes, with EUR first.
	 */
	public static final String[] currencies = {
			"EUR",
			"USD",
			"CHF",
			"JPY",
			"GBP",
			"CAD",
			"AUD",
			"PLN",
			"HUF",
			"CZK",
			"INR",
			"HKD",
			"SGD"};
}
