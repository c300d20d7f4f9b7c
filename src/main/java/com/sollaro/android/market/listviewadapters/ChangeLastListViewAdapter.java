/*
 * Specialises OneOneListViewAdapter so the first value column shows a symbol's change percent,
 * coloured green, red or white by the sign of the change, and the second shows the last price
 * without colouring. The change column is mapped to the same change percent and the same
 * colouring. Colour resource ids are assigned in setResourceIds and turned into colour ints by the
 * constructor. Push messages update the quote and patch the cached row's two text views,
 * highlighting the last-price cell.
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

public class ChangeLastListViewAdapter extends OneOneListViewAdapter
{	

	private int changeViewForegroundGreen;
	private int changeViewForegroundRed;
	private int changeViewForegroundWhite;
	
	/**
	 * These id fields have no initializer, so a value assigned to them during the superclass
	 * constructor is not overwritten when this class's field initializers run.
	 */
	private int resId_color_overview_change_green;
	private int resId_color_overview_change_red;
	private int resId_color_overview_change_white;
	private boolean doInvalidate = false;
	
	@Override
	protected void setResourceIds() {
		super.setResourceIds();

		String packageName = mContext.getPackageName();
		
		resId_color_overview_change_green = R.color.tt_overview_change_green;
		resId_color_overview_change_red = R.color.tt_overview_change_red;
		resId_color_overview_change_white = R.color.tt_overview_change_white;

} 	
	public ChangeLastListViewAdapter(SymbolsList mPricesSettings, Context context, int resId_view_key_nameticker)
	{
		super (mPricesSettings, context, resId_view_key_nameticker);

		// getColors reads the ids assigned in setResourceIds, so those must already be set when
		// this line runs; otherwise getColor would be passed 0.
		getColors();
	}
	
	private void getColors() {
		changeViewForegroundGreen = mContext.getResources().getColor(resId_color_overview_change_green);
		changeViewForegroundRed =  mContext.getResources().getColor(resId_color_overview_change_red);
		changeViewForegroundWhite =  mContext.getResources().getColor(resId_color_overview_change_white);
	
	}

	@Override
	protected String getChgValueString(Symbol symbol) {
		return getFirstValueString(symbol);
	}
    
	@Override
	protected String getFirstValueString(Symbol symbol) {
		try {
			return symbol.quote.getChangePercent();
		}
		catch (Exception e) {
            TTHandledException.action(this.getClass().getName() + " getFirstValueString ", e);
			// A missing quote shows "0", which reads the same as a real zero change.
			return "0";
		}
	}

	@Override
	protected String getSecondValueString(Symbol symbol) {
		try {
			return symbol.quote.getLast();
		}
 		catch (Exception e) {
            TTHandledException.action(this.getClass().getName() + " getSecondValueString ", e);
			return "0";
		}
	}

	@Override
	protected void setFirstTextViewColors(TextView changePercentTextView, Symbol symbol)
	{
		Quote quote = symbol.quote;
		if (quote == null) return;
	       	
        // Positive is tested first; a quote that is neither positive nor negative is white.
        if (quote.isChangePositive())
        	changePercentTextView.setTextColor(changeViewForegroundGreen);
        else if (quote.isChangeNegative())
        	changePercentTextView.setTextColor(changeViewForegroundRed);
        else
        	changePercentTextView.setTextColor(changeViewForegroundWhite);	
	}
		
	@Override
	protected void setSecondTextViewColors(TextView changePercentTextView, Symbol symbol)
	{	
		//do nothing. not needed here
	}
	
	protected void setChgTextViewColors(TextView changeTextView, Symbol symbol) {
		setFirstTextViewColors(changeTextView, symbol);
	}
	
	@Override
	public void handleBundlePushMessage(Bundle bundle) throws Exception
	{
		TextView changePercent;
		TextView last;
		
		// Concatenation always yields a non-null string, so it is the symbol lookup below that
		// rejects unknown ids.
		String _tid = "tts-" + bundle.getString("symbolId");
		String newChangePercent = bundle.getString("changePercent");
		String newLast = bundle.getString("last");
		
		if (_tid != null)
		{
			Symbol symbol = symbolsList.getSymbolByTTS(_tid);
			if (symbol == null || symbol.quote == null) return;
			
			if (newChangePercent != null)
			{ 
				symbol.quote.setChangePercent(newChangePercent);
				View convertView = viewsHash.get(_tid);
				// Without a cached row only the model is updated, and a "last" value in the same
				// message is still applied.
				
				changePercent = convertView == null ? null : (TextView) convertView.findViewById(resId_id_first);
				if (changePercent != null) 
				{
					changePercent.setText(symbol.quote.getChangePercent());
					setFirstTextViewColors(changePercent, symbol);
					
					doInvalidate = true;
				}	
			}
			
			if (newLast != null) {
				symbol.quote.setLast(newLast);
				View convertView = viewsHash.get(_tid);
				// Reaching here without a cached row means the change-percent branch could not
				// have set doInvalidate either, so skipping notifyDataSetChanged loses nothing.
				if (convertView == null) return;
				
				last = (TextView) convertView.findViewById(resId_id_second);
				if (last != null) {
					String lastVisibleValue = last.getText().toString();
					last.setText(symbol.quote.getLast()); 
					
					boolean snapshot = bundle.getBoolean(MarketDataClient.SYMBOL_SNAPSHOT, false);
					mPushTextViewHighlightHelper.highlightTextView(lastVisibleValue, newLast, last, snapshot);
					
					doInvalidate = true;
				}
			}
			
			if (doInvalidate) {
				notifyDataSetChanged();
				doInvalidate = false;
			}
		}
	}
	
	@Override
	protected int getViewType() {
		return 0;
	}
}
