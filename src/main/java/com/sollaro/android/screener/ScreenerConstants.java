/*
 * Defines the ranking metrics a screener can sort by and turns each into a localized display label
 * read from the app's string resources. The labels for period-based metrics join a shared base
 * label with a period label. Static fields keep the tablet's ranking choice and ranking list for
 * the whole process, so every class that reads them sees the same values.
 */
package com.sollaro.android.screener;

import android.content.Context;

import com.sollaro.android.R;

import java.util.Vector;

/**
 * Constants for the screener, including the available ranking metrics.
 *
 */
public class ScreenerConstants {

	/**
	 * Constants come in three groups: single fundamental or market figures, Sharpe ratios over 1,
	 * 5 and 10 years, and performance over periods from one week to ten years.
	 */
	public enum Rankings
	{
		marketcapTotal,
		changePercent,
		totalTurnover,
		operatingResult,
		ebitda,
		sales,
		netIncome,
		dividendYieldTTM,
		PERatioTTM,
		PBRatioMRQ,
		netMarginTTM,
		
		sharpeRatio1Y,
		sharpeRatio5Y,
		sharpeRatio10Y,
		
		performance1W,
		performance1M,
		performance3M,
		performance6M,
		performance1Y,
		performance3Y,
		performance5Y,
		performance10Y;
		
		/**
		 * The context must be non-null, since its resources are read for every label. Passing a
		 * null ranking throws NullPointerException at the switch. Every current constant has its
		 * own case, so a constant added later without one gets an empty string.
		 */
		public static String getRankingsArrayString(Rankings rankings, Context context) {
			
			context.getPackageName();
			switch (rankings) {
				case marketcapTotal:
					return context.getResources().getString(R.string.tt_market_cap);
				case changePercent:
					return context.getResources().getString(R.string.tt_change_perc_);
				case totalTurnover:
					return context.getResources().getString(R.string.tt_turnover);
				case operatingResult:
					return context.getResources().getString(R.string.tt_ebit);
				case ebitda:
					return context.getResources().getString(R.string.tt_ebitda);
				case sales:
					return context.getResources().getString(R.string.tt_sales);
				case netIncome:
					return context.getResources().getString(R.string.tt_net_income);
				case dividendYieldTTM:
					return context.getResources().getString(R.string.tt_screener_dividend_yield);
				case PERatioTTM:
					return context.getResources().getString(R.string.tt_screener_pe_ratio);
				case PBRatioMRQ:
					return context.getResources().getString(R.string.tt_screener_pb_ratio);
				case netMarginTTM:
					return context.getResources().getString(R.string.tt_screener_net_margin);
					
				case sharpeRatio1Y:
					// Compound labels are built as base label, one space, then period label;
					// sharpeRatio5Y yields the Sharpe ratio label followed by " " and the
					// five-year label.
					return context.getResources().getString(R.string.tt_rankings_sharpe_ratio) + " " + context.getResources().getString(R.string.tt_historic1y);
				case sharpeRatio5Y:
					return context.getResources().getString(R.string.tt_rankings_sharpe_ratio) +" " + context.getResources().getString(R.string.tt_historic5y);
				case sharpeRatio10Y:
					return context.getResources().getString(R.string.tt_rankings_sharpe_ratio) +" " + context.getResources().getString(R.string.tt_historic10y);
					
									
				// Performance labels all reuse the portfolio percent-of-value label as their base
				// and differ only in the period suffix.
				case performance1W:
					return context.getResources().getString(R.string.tt_portfolio_percportfoliovalue) +" "+ context.getResources().getString(R.string.tt_historic1w);
				case performance1M:
					return context.getResources().getString(R.string.tt_portfolio_percportfoliovalue) +" "+ context.getResources().getString(R.string.tt_historic1m);
				case performance3M:
					return context.getResources().getString(R.string.tt_portfolio_percportfoliovalue) +" "+ context.getResources().getString(R.string.tt_historic3m);
				case performance6M:
					return context.getResources().getString(R.string.tt_portfolio_percportfoliovalue) +" "+ context.getResources().getString(R.string.tt_historic6m);
				case performance1Y:
					return context.getResources().getString(R.string.tt_portfolio_percportfoliovalue) +" "+ context.getResources().getString(R.string.tt_historic1y);
				case performance3Y:
					return context.getResources().getString(R.string.tt_portfolio_percportfoliovalue)+" "+ context.getResources().getString(R.string.tt_historic3y);
				case performance5Y:
					return context.getResources().getString(R.string.tt_portfolio_percportfoliovalue)+" "+ context.getResources().getString(R.string.tt_historic5y);
				case performance10Y:
					return context.getResources().getString(R.string.tt_portfolio_percportfoliovalue)+" "+ context.getResources().getString(R.string.tt_historic10y);
										
				default:
					return "";
			}
		}
	}
	
	public static final int MSG_POSTEXECUTE = 0;
	
	/**
	 * Mutable and static, so a change made anywhere applies process-wide; it starts at market cap.
	 */
	public static Rankings tabletConfigurationRanking = Rankings.marketcapTotal;  
	
	/**
	 * Starts empty and is shared process-wide; Vector synchronizes its individual method calls.
	 */
	public static Vector<Rankings> rankingsForTablet = new Vector<Rankings>();
	
	
}
