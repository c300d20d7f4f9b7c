/*
 * Header line for lists with combined bid/ask and high/low columns, built on
 * OnlyNameSortingHeaderLine. setResourceIds extends the parent's version and records four string
 * ids. The two header-text methods join them in pairs with a slash, for example the bid string +
 * "/" + the ask string.
 */
package com.sollaro.android.market.headerlines;

import android.graphics.Typeface;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.market.views.MarketView;
import com.sollaro.android.util.NameTickerUtil;

public class BidAskHighLowHeaderLine extends OnlyNameSortingHeaderLine{
	private int resId_string_bid;
	private int resId_string_ask;
	private int resId_string_high;
	private int resId_string_low;
	protected void setResourceIds(){
		super.setResourceIds();
		parent.context.getPackageName();
		resId_string_bid = R.string.tt_bid;
		resId_string_ask = R.string.tt_ask;
		resId_string_high = R.string.tt_high;
		resId_string_low = R.string.tt_low;
	}
	public BidAskHighLowHeaderLine(MarketView parent){
		super(parent);
	}
	
	
	protected String getFirstColumnHeaderText(MarketView parent){
		return parent.context.getString(resId_string_bid)+"/"+parent.context.getString(resId_string_ask);
	}
	protected String getSecondColumnHeaderText(MarketView parent){
		return parent.context.getString(resId_string_high)+"/"+parent.context.getString(resId_string_low);
	}
	
	/**
	 * The label is bold white with tag "BOLD" when the mode from NameTickerUtil (activeness type
	 * 6) equals areWeNameOrTicker. Otherwise it is normal gray with tag "NORMAL", so only the
	 * label that matches the current mode stands out.
	 */
	protected void setNameTickerTextViewTypeFace(MarketView parent, TextView theTextView, boolean areWeNameOrTicker){
		boolean currentMode = NameTickerUtil.getNameOrTicker(
				getNameTickerViewKey(),
				6,
				parent.context);
		if(currentMode==areWeNameOrTicker){
			theTextView.setTypeface(null,Typeface.BOLD);
			theTextView.setTextColor(parent.getResources().getColor(R.color.tt_white));
			theTextView.setTag("BOLD");
		}
		else{
			theTextView.setTypeface(null,Typeface.NORMAL);
			theTextView.setTextColor(parent.getResources().getColor(R.color.tt_inactive_name_ticker_gray_color));
			theTextView.setTag("NORMAL");
		}
		
	}
}
