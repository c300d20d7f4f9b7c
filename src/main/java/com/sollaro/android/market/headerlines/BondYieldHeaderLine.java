/*
 * Header line for bond lists on OnlyNameSortingHeaderLine: the first column header is blank and
 * the second shows the yield string. Name/ticker emphasis is read from NameTickerUtil with
 * activeness type 8.
 */
package com.sollaro.android.market.headerlines;

import android.graphics.Typeface;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.market.views.MarketView;
import com.sollaro.android.util.NameTickerUtil;

public class BondYieldHeaderLine extends OnlyNameSortingHeaderLine{
	
	public BondYieldHeaderLine(MarketView parent){
		super(parent);
	}
	
	protected String getFirstColumnHeaderText(MarketView parent){
		return "";
	}
	protected String getSecondColumnHeaderText(MarketView parent){
		return parent.context.getString(R.string.tt_portfolio_yield);
	}

	
	/**
	 * A matching mode gives a bold white label tagged "BOLD". A mismatch gives normal gray tagged
	 * "NORMAL".
	 */
	protected void setNameTickerTextViewTypeFace(MarketView parent, TextView theTextView, boolean areWeNameOrTicker){
		boolean currentMode = NameTickerUtil.getNameOrTicker(
				getNameTickerViewKey(),
				8,
				parent.context);
		if(currentMode==areWeNameOrTicker){
			theTextView.setTypeface(null,Typeface.BOLD);
			theTextView.setTextColor(parent.context.getResources().getColor(R.color.tt_white));
			theTextView.setTag("BOLD");
		}
		else{
			theTextView.setTypeface(null,Typeface.NORMAL);
			theTextView.setTextColor(parent.context.getResources().getColor(R.color.tt_inactive_name_ticker_gray_color));
			theTextView.setTag("NORMAL");
		}
		
	}

}
