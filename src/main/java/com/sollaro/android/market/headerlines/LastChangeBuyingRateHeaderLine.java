/*
 * Builds a header row with last/change and buy-quote columns plus name and ticker labels. It
 * inflates a portfolio layout with a shares/value label when the parent is a PortfolioView, and a
 * market layout otherwise. It does not extend HeaderLine and keeps its own final parent.
 * Name/ticker emphasis comes from the page's sorting type through SortingUtil, not from
 * NameTickerUtil. The parent's sort listeners are attached, and the name and ticker labels are
 * stored back into the parent.
 */
package com.sollaro.android.market.headerlines;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.market.views.MarketView;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.portfolio.PortfolioView;
import com.sollaro.android.util.SortingUtil;

public class LastChangeBuyingRateHeaderLine  {

	private int resId_layout_market_last_change_buying_rate_header;
	int resId_layout_portfolio_shares_value_last_change_buying_rate_header;
	private int resId_id_firstColumnName;
	private int resId_string_last;
	private int resId_string_changeperc;
	private int resId_id_listName;
	private int resId_id_ticker;
	private int resId_string_name;
	private int resId_string_ticker;
	int resId_string_shares;
	int resId_string_value;
	private int resId_id_sortName;

	/**
	 * Reads parent.context, so parent must already be assigned. The constructor therefore sets
	 * parent before calling this; swapping those two steps would throw a NullPointerException.
	 */
	private void setResourceIds(){
		parent.context.getPackageName();
		resId_layout_market_last_change_buying_rate_header = R.layout.tt_market_last_change_buying_rate_header;
		resId_layout_portfolio_shares_value_last_change_buying_rate_header = R.layout.tt_portfolio_shares_value_last_change_buying_rate_header;
		resId_id_firstColumnName = R.id.tt_firstColumnName;
		resId_string_last = R.string.tt_last;
		resId_string_changeperc = R.string.tt_changeperc;
	
		resId_id_listName = R.id.tt_listName;
		resId_id_ticker = R.id.tt_listTicker;
		resId_string_name = R.string.tt_name;
		resId_string_ticker = R.string.tt_symbol_ticker;
		resId_string_shares = R.string.tt_pf_numberofshare;
		
		resId_string_value = R.string.tt_value;

		resId_id_sortName = R.id.tt_sortName;
	}
	
	
	private final MarketView parent;
	public LastChangeBuyingRateHeaderLine(MarketView parent){
		this.parent = parent;
		setResourceIds();
	}
	
	public ViewGroup getHeaderLine() {
		LayoutInflater inflater;
		ViewGroup viewContainer ;
		
		
		// The two branches differ only in the layout id they inflate.
		if (parent instanceof PortfolioView) {
			inflater = (LayoutInflater) parent.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			viewContainer = (ViewGroup) inflater.inflate(
					resId_layout_portfolio_shares_value_last_change_buying_rate_header,
					null);
		}
		else{
			inflater = (LayoutInflater) parent.context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			viewContainer = (ViewGroup) inflater.inflate(				
					resId_layout_market_last_change_buying_rate_header,
					null);
		}
		
		// The first-column, second-column and shares labels are optional: findViewById returns
		// null when the inflated layout lacks the id, and that label is skipped. The name, ticker
		// and name-sort views later are not checked, so both layouts need them.
		TextView t =(TextView) viewContainer.findViewById(resId_id_firstColumnName);
		// The "/\n" splits the heading over two lines: the last string plus a slash on the first
		// line, the change-percent string on the second.
		if (t != null) t.setText(parent.context.getString(resId_string_last) +"/\n" +parent.context.getString(resId_string_changeperc));
		
		 t =(TextView) viewContainer.findViewById(R.id.tt_secondColumnName);
		if (t != null) t.setText(parent.context.getString(R.string.tt_pf_buyquote)+"/%");
		
		 t =(TextView) viewContainer.findViewById(R.id.shares_value_label);
		if (t != null) t.setText(parent.context.getString(resId_string_shares)+"/\n"+parent.context.getString(resId_string_value));
		
		t =(TextView) viewContainer.findViewById(resId_id_listName);
		t.setOnClickListener(parent.sortNameListener);
		t.setText(resId_string_name);
		parent.nameTextView = t;
		setNameTickerTextViewTypeFace(parent,t, Symbol.NAME);
		
		 t =(TextView) viewContainer.findViewById(resId_id_ticker);
		t.setOnClickListener(parent.sortTickerListener);
		t.setText(resId_string_ticker);
		parent.tickerTextView = t;
		setNameTickerTextViewTypeFace(parent,t, Symbol.TICKER);
		
		 // Only the name sort icon is wired here; the other columns get no sort listener.
		 viewContainer.findViewById(resId_id_sortName).setOnClickListener(parent.sortNameListener);
		 
		 
		return viewContainer;
	}
	
	/**
	 * Sorting types 10, 11 and 12 bold the label whose flag is true; any other type bolds the
	 * label whose flag is false. For example, type 11 makes a label passed true bold white tagged
	 * "BOLD" and one passed false normal gray tagged "NORMAL", and type 3 does the reverse.
	 */
	protected void setNameTickerTextViewTypeFace(MarketView parent, TextView theTextView, boolean areWeNameOrTicker){
		int currentMode = SortingUtil.getSortingType(parent.context,parent.getPageTypeForSorting());
				// sorting types 10, 12 and 11 highlight the name column, all others the ticker column
				if(currentMode == 10 ||
						currentMode == 12 ||
						currentMode == 11)
				{
					if(areWeNameOrTicker==true){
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
				else
				{				
					if(areWeNameOrTicker==false){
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

}
