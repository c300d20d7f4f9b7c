/*
 * Builds a list header row from an inflated layout in which the name label, the ticker label and
 * the name sort arrow trigger the parent view's sort listeners. The captions of the two data
 * columns, and whether the name and ticker labels are bold or normal, come from abstract methods
 * that a subclass supplies. The constructor calls setResourceIds to copy resource ids into fields,
 * so they are set before getHeaderLine runs. A subclass that overrides it calls this version first
 * and then adds its own ids.
 */
package com.sollaro.android.market.headerlines;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.market.views.MarketView;
import com.sollaro.android.model.Symbol;

public abstract class OnlyNameSortingHeaderLine extends HeaderLine {

	public OnlyNameSortingHeaderLine(MarketView parent) {
		super(parent);
		// Through dynamic dispatch this runs the subclass override, if there is one. Subclass ids
		// are therefore set while the base constructor is still running, before the body of the
		// subclass constructor.
		setResourceIds();
	}
		
	int resId_layout_market_list_header_only_name_sorting;
	int resId_id_listName;
	int resId_id_ticker;
	int resId_string_name;
	int resId_string_ticker;
	int resId_id_sortName;
	int resId_id_firstColumnName;
	int resId_id_secondColumnName;

	protected void setResourceIds()	{
		parent.context.getPackageName();
		this.resId_layout_market_list_header_only_name_sorting = R.layout.tt_market_list_header_only_name_sorting;
		this.resId_id_listName = R.id.tt_listName;
		this.resId_id_ticker = R.id.tt_listTicker;
		this.resId_string_name = R.string.tt_name;
		this.resId_string_ticker = R.string.tt_symbol_ticker;
		this.resId_id_sortName = R.id.tt_sortName;
		this.resId_id_firstColumnName = R.id.tt_firstColumnName;
		this.resId_id_secondColumnName = R.id.tt_secondColumnName;
	}

	/**
	 * Receives Symbol.NAME for the name label and Symbol.TICKER for the ticker label, so an
	 * implementation can tell which of the two it is styling.
	 */
	protected abstract void setNameTickerTextViewTypeFace(MarketView parent, TextView tv, boolean isName);

    protected abstract String getFirstColumnHeaderText(MarketView parent);

    protected abstract String getSecondColumnHeaderText(MarketView parent);
	
	protected ImageView listHeaderNameSortImageView;
	public ImageView getListHeaderNameSortImageView()
	{
		return listHeaderNameSortImageView;
	}
	
	public LinearLayout getHeaderLine()
	{
		LayoutInflater inflater = (LayoutInflater) parent.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		LinearLayout listHeader = (LinearLayout) inflater.inflate(
				resId_layout_market_list_header_only_name_sorting, null);
		
		TextView lsNameTextView = (TextView) listHeader.findViewById(resId_id_listName);
		lsNameTextView.setOnClickListener(parent.sortNameListener);
		lsNameTextView.setText(resId_string_name);
		// Stores the new label on the parent. Each call to getHeaderLine therefore replaces the
		// views the parent holds.
		this.parent.nameTextView = lsNameTextView;
		setNameTickerTextViewTypeFace(parent, lsNameTextView, Symbol.NAME);

		TextView lsTickerTextView = (TextView) listHeader.findViewById(resId_id_ticker);
		lsTickerTextView.setOnClickListener(parent.sortTickerListener);
		lsTickerTextView.setText(resId_string_ticker);
		this.parent.tickerTextView = lsTickerTextView;
		setNameTickerTextViewTypeFace(parent, lsTickerTextView, Symbol.TICKER);
		
		listHeaderNameSortImageView = (ImageView) listHeader.findViewById(resId_id_sortName);
		listHeaderNameSortImageView.setOnClickListener(parent.sortNameListener);
		
		TextView listHeaderTimeTV = (TextView) listHeader.findViewById(resId_id_firstColumnName);
		listHeaderTimeTV.setText(getFirstColumnHeaderText(parent));
		
		TextView listHeaderLastTV = (TextView) listHeader.findViewById(resId_id_secondColumnName);
		listHeaderLastTV.setText(getSecondColumnHeaderText(parent));
        
        listHeader.invalidate();
        
        return listHeader;
	}
}
