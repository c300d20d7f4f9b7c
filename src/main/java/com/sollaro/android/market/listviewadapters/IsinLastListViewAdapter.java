/*
 * Shows symbols with the ISIN in the first column, the last price in the second and the change
 * percent coloured green, red or white by its sign, building on OneOneListViewAdapter's row
 * handling. Each value getter logs any failure and shows "0" instead. handleBundlePushMessage
 * stores a pushed change percent and last price on the symbol's quote, rewrites the last cell of a
 * visible row with highlighting, then rebinds the list.
 */
package com.sollaro.android.market.listviewadapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.model.Quote;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.push.MarketDataClient;
import com.sollaro.android.util.TTHandledException;

public class IsinLastListViewAdapter extends OneOneListViewAdapter {

	/**
	 * Colour resource ids filled in setResourceIds and turned into colour values by getColors.
	 */
	private int resId_color_overview_change_green;
	private int resId_color_overview_change_red;
	private int resId_color_overview_change_white;
	private int changeViewForegroundGreen;
	private int changeViewForegroundRed;
	private int changeViewForegroundWhite;
	private boolean doInvalidate = false;
	
	@Override
	protected void setResourceIds() {
		super.setResourceIds();
		resId_color_overview_change_green = R.color.tt_overview_change_green;
		resId_color_overview_change_red = R.color.tt_overview_change_red;
		resId_color_overview_change_white = R.color.tt_overview_change_white;
	}
	
	public IsinLastListViewAdapter(SymbolsList symbolsList, Context context, int viewType) {
		super(symbolsList, context, viewType);
		// getColors reads the resource ids that setResourceIds stores, so it must run after they
		// are set.
		getColors();
	}

	private void getColors(){
		changeViewForegroundGreen = mContext.getResources().getColor(resId_color_overview_change_green);
		changeViewForegroundRed = mContext.getResources().getColor(resId_color_overview_change_red);
		changeViewForegroundWhite = mContext.getResources().getColor(resId_color_overview_change_white);
	}
	
	@Override
	protected String getFirstValueString(Symbol symbol) {
		try
		{
			// A null symbol or quote in these getters lands in the catch block, so the cell reads
			// "0" instead of the list failing.
			return symbol.isin;
		}
		catch(Exception ex)
		{
			TTHandledException.action(this.getClass().getName() + " getFirstValueString ", ex);
			return "0";
		}
	}

	@Override
	protected String getSecondValueString(Symbol symbol) {
		try
		{
			return symbol.quote.getLast();
		}
		catch(Exception ex)
		{
			TTHandledException.action(this.getClass().getName() + " getSecondValueString ", ex);
			return "0";
		}
	}

	@Override
	protected String getChgValueString(Symbol symbol) {
		try
		{
			return symbol.quote.getChangePercent();
		}
		catch(Exception ex)
		{
			TTHandledException.action(this.getClass().getName() + " getFirstValueString ", ex);
			return "0";
		}
	}

	/**
	 * Left empty, so the ISIN and last columns get no colour by sign here.
	 */
	@Override
	protected void setFirstTextViewColors(TextView isinView, Symbol symbol) {

	}

	@Override
	protected void setSecondTextViewColors(TextView lastView, Symbol symbol) {

	}

	@Override
	protected View getStandardRow() {
		return layoutInflater.inflate(R.layout.tt_market_row_one_one_isin, null);
	}

	@Override
	protected void setChgTextViewColors(TextView chgPercentView, Symbol symbol) {
        Quote quote = symbol.quote;
        // Without a quote the colour is left as it was.
        if(quote == null) return;

        if(quote.isChangePositive()){										// change positive?
            chgPercentView.setTextColor(changeViewForegroundGreen);							// set foregroundcolor to green
        }
        else if(quote.isChangeNegative()){									// change negative?
            chgPercentView.setTextColor(changeViewForegroundRed);							// set foregroundcolor to red 
        }
        else{ 																// else
            chgPercentView.setTextColor(changeViewForegroundWhite);							// set foregroundcolor to white
        }

	}
	
    @Override
    public void handleBundlePushMessage(Bundle bundle) throws Exception {
    	String symbolId = "tts-" + bundle.getString("symbolId");
    	String changePercent = bundle.getString("changePercent");
    	String last = bundle.getString("last");

    	if(symbolId == null) return;
    	
        Symbol symbol = symbolsList.getSymbolByTTS(symbolId);
        if(symbol == null) return;

        // Crypto rows show the change in the first column, drawn from the quote.
        if(changePercent != null && symbol.quote != null){
        	// The change percent is only stored; it reaches the screen through the rebind below or
        	// the next draw of the row.
        	symbol.quote.setChangePercent(changePercent);
        }
    	
        if(last != null && symbol.quote != null){
	        symbol.quote.setLast(last);

	        View symbolView = viewsHash.get(symbolId);
	        // With no row registered for this symbol the method returns here, before any rebind,
	        // so the stored values show only when the row is next drawn.
	        if(symbolView == null) return;

	        // resId_id_second is the base class id of the second column, which holds the last
	        // price in this adapter.
	        TextView lastView = (TextView)symbolView.findViewById(resId_id_second);
	        if(lastView != null){

	        	String oldText = lastView.getText().toString();
	        	lastView.setText(symbol.quote.getLast());
				boolean isSnapShot = bundle.getBoolean(MarketDataClient.SYMBOL_SNAPSHOT, false);			                
		        mPushTextViewHighlightHelper.highlightTextView(oldText, last, lastView, isSnapShot);
		        
	        	doInvalidate = true;
	        }
        }
        
        // doInvalidate is set only after a last cell was rewritten, so a push carrying only a
        // change percent does not rebind.
        if(doInvalidate) {
        	notifyDataSetChanged();
        	doInvalidate = false;
    	}
    }

	@Override
	protected int getViewType() {
		return 13;
	}
}
