/*
 * Builds the header row for the screener list from a fixed layout and wires the name label, the
 * ticker label and the name sort arrow to the parent view's sort listeners. The sort arrows and
 * the first column caption are kept in fields so callers can update them later. NameTickerUtil
 * decides, from this header's key and the leading key the caller passes, which of name and ticker
 * is shown bold and white and which is shown normal and gray. Each getter returns null until
 * getHeaderLine has run.
 */
package com.sollaro.android.market.headerlines;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.market.views.MarketView;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.NameTickerUtil;

public class ScreenerViewHeaderLine extends HeaderLine
{
	public ScreenerViewHeaderLine(MarketView parent) {
		super(parent);
	}
	
	private ImageView listHeaderNameSortImageView;
	private TextView listHeaderFirstColumnTextView;
	private ImageView listHeaderFirstColumnSortImageView;
	
	/**
	 * leadingSymbolViewKey is passed to NameTickerUtil together with this header's own key, and
	 * the result picks the label to emphasize.
	 */
	public ViewGroup getHeaderLine(int leadingSymbolViewKey)
	{
		LayoutInflater inflater = (LayoutInflater) parent.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		ViewGroup listHeader = (ViewGroup) inflater.inflate(
				R.layout.tt_market_list_header_screener_view, null);
		
		TextView lsNameTextView = (TextView) listHeader.findViewById(R.id.tt_listName);
		lsNameTextView.setOnClickListener(parent.sortNameListener);
		lsNameTextView.setText(R.string.tt_name);
		this.parent.nameTextView = lsNameTextView;
		if (NameTickerUtil.getNameOrTicker(this.getNameTickerViewKey(), leadingSymbolViewKey, parent.context) == Symbol.NAME) {
			lsNameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			// The tag records the chosen style as the string BOLD or NORMAL, alongside the
			// typeface.
			lsNameTextView.setTag("BOLD");
			lsNameTextView.setTextColor(parent.context.getResources().getColor(R.color.tt_white));
		} else {
			lsNameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			lsNameTextView.setTag("NORMAL");
			lsNameTextView.setTextColor(parent.context.getResources().getColor(R.color.tt_inactive_name_ticker_gray_color));
		}

		TextView lsTickerTextView = (TextView) listHeader.findViewById(R.id.tt_listTicker);
		lsTickerTextView.setOnClickListener(parent.sortTickerListener);
		lsTickerTextView.setText(R.string.tt_symbol_ticker);
		this.parent.tickerTextView = lsTickerTextView;
		// Calls NameTickerUtil a second time with the same arguments and compares the result with
		// Symbol.TICKER instead of Symbol.NAME.
		if (NameTickerUtil.getNameOrTicker(this.getNameTickerViewKey(), leadingSymbolViewKey, parent.context) == Symbol.TICKER) {
			lsTickerTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			lsTickerTextView.setTag("BOLD");
			lsTickerTextView.setTextColor(parent.context.getResources().getColor(R.color.tt_white));
		} else {
			lsTickerTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			lsTickerTextView.setTag("NORMAL");
			lsTickerTextView.setTextColor(parent.context.getResources().getColor(R.color.tt_inactive_name_ticker_gray_color));
		}
		
		listHeaderNameSortImageView = (ImageView) listHeader.findViewById(R.id.tt_sortName);
		listHeaderNameSortImageView.setOnClickListener(parent.sortNameListener);
		
		// The first column caption and its sort arrow are only looked up here and get no text or
		// listeners. Callers reach them through the getters.
		listHeaderFirstColumnTextView = (TextView) listHeader.findViewById(R.id.tt_firstColumnName);
		listHeaderFirstColumnSortImageView = (ImageView) listHeader.findViewById(R.id.tt_sortFirstColumn);
		
		listHeaderNameSortImageView = (ImageView) listHeader.findViewById(R.id.tt_sortName);
		listHeaderNameSortImageView.setOnClickListener(parent.sortNameListener);
		
		return listHeader;
	}
	
	public ImageView getListHeaderNameSortImageView()
	{
		return listHeaderNameSortImageView;
	}
	
	public ImageView getListHeaderFirstColumnSortImageView()
	{
		return listHeaderFirstColumnSortImageView;
	}
	
	public TextView getListHeaderFirstColumnTextView()
	{
		return listHeaderFirstColumnTextView;
	}
}
