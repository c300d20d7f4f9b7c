/*
 * Builds a header row with name and ticker labels, an ISIN column and a last-price column. It uses
 * the same shared layout and name/ticker highlighting as ChangeLastHeaderLine, but the first
 * column cannot be sorted. Resource ids are filled once in the constructor. getHeaderLine inflates
 * a detached row, attaches the parent's name and ticker sort listeners, and stores both labels in
 * the parent. The ISIN label is blanked for CryptoView parents, and its sort icon is hidden while
 * keeping its space.
 */
package com.sollaro.android.market.headerlines;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.market.views.CryptoView;
import com.sollaro.android.market.views.MarketView;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.NameTickerUtil;

public class IsinLastHeaderLine extends HeaderLine{

	protected int resId_layout_market_list_header_name_and_first_column_sorting;
	protected int resId_id_listName;
	protected int resId_id_ticker;
	protected int resId_string_name;
	protected int resId_string_ticker;
	protected int resId_id_sortName;
	protected int resId_id_firstColumnName;
	protected int resId_string_isin;
	protected int resId_id_sortFirstColumn;
	protected int resId_id_secondColumnName;
	protected int resId_string_last;

	/**
	 * Called only from the constructor, after super has stored parent, so all ids are set before
	 * getHeaderLine reads them.
	 */
	private void setResourceIds(){
		resId_layout_market_list_header_name_and_first_column_sorting = R.layout.tt_market_list_header_name_and_first_column_sorting;
		resId_id_listName = R.id.tt_listName;
		resId_id_ticker = R.id.tt_listTicker;
		resId_string_name = R.string.tt_name;
		resId_string_ticker = R.string.tt_symbol_ticker;

		resId_id_sortName = R.id.tt_sortName;
		resId_id_firstColumnName = R.id.tt_firstColumnName;
		resId_string_isin = R.string.tt_symbol_isin;
		resId_id_sortFirstColumn = R.id.tt_sortFirstColumn;
		resId_id_secondColumnName = R.id.tt_secondColumnName;
		resId_string_last = R.string.tt_last;
	}
	public IsinLastHeaderLine(MarketView parent){
		super(parent);
		setResourceIds();
	}

	private ImageView listHeaderNameSortImageView;
	/**
	 * Null until getHeaderLine runs; afterwards it holds the icon from the latest row built.
	 */
	public ImageView getListHeaderNameSortImageView(){
		return listHeaderNameSortImageView;
	}

	private ImageView listHeaderFirstColumnSortImageView;

	/**
	 * <code>nameTickerActivenessType</code> is the argument to NameTickerUtil.getNameOrTicker.
	 */
	public LinearLayout getHeaderLine(int nameTickerActivenessType) {
		LayoutInflater inflater = (LayoutInflater) parent.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The null root leaves the row unattached, so the caller has to add it to a container.
		LinearLayout viewContainer = (LinearLayout) inflater.inflate(
				resId_layout_market_list_header_name_and_first_column_sorting,
				null);

		TextView nameTextView = (TextView) viewContainer.findViewById(resId_id_listName);
		nameTextView.setOnClickListener(parent.sortNameListener);
		nameTextView.setText(resId_string_name);
		// Each call replaces the parent's name label reference with the label from the new row.
		parent.nameTextView = nameTextView;

		// When NameTickerUtil reports Symbol.NAME for this view key and activeness type, the name
		// label is bold white tagged "BOLD". Otherwise it is normal gray tagged "NORMAL".
		if (NameTickerUtil.getNameOrTicker(getNameTickerViewKey(), nameTickerActivenessType, parent.context) == Symbol.NAME) {
			nameTextView.setTypeface(
					Typeface.defaultFromStyle(Typeface.BOLD));
			nameTextView
					.setTag("BOLD");
			nameTextView.setTextColor(parent.context
					.getResources().getColor(R.color.tt_white));
		} else {
			nameTextView.setTypeface(
					Typeface.defaultFromStyle(Typeface.NORMAL));
			nameTextView
					.setTag("NORMAL");
			nameTextView
					.setTextColor((parent.context.getResources()
							.getColor(R.color.tt_inactive_name_ticker_gray_color)));
		}

		TextView tickerTextView = (TextView) viewContainer.findViewById(resId_id_ticker);
		tickerTextView.setOnClickListener(parent.sortTickerListener);
		tickerTextView.setText(resId_string_ticker);
		parent.tickerTextView = tickerTextView;

		// The ticker label repeats the same lookup and becomes bold only when the result is
		// Symbol.TICKER.
		if (NameTickerUtil.getNameOrTicker(getNameTickerViewKey(), nameTickerActivenessType, parent.context) == Symbol.TICKER) {
			tickerTextView.setTypeface(
					Typeface.defaultFromStyle(Typeface.BOLD));
			tickerTextView
					.setTag("BOLD");
			tickerTextView.setTextColor(parent.context
					.getResources().getColor(R.color.tt_white));
		} else {
			tickerTextView.setTypeface(
					Typeface.defaultFromStyle(Typeface.NORMAL));
			tickerTextView
					.setTag("NORMAL");
			tickerTextView
					.setTextColor((parent.context.getResources()
							.getColor(R.color.tt_inactive_name_ticker_gray_color)));
		}

		// The name sort icon uses the same listener as the name label, so tapping either has the
		// same effect.
		listHeaderNameSortImageView = (ImageView) viewContainer.findViewById(resId_id_sortName);
		listHeaderNameSortImageView.setOnClickListener(parent.sortNameListener);
		

		TextView firstColumnNameTextView = (TextView) viewContainer.findViewById(resId_id_firstColumnName);
		// The ISIN label gets no click listener, unlike the change-percent column in the shared
		// layout.
		firstColumnNameTextView.setText(resId_string_isin);
		// Crypto lists keep the column but show no heading text in it.
		if (parent instanceof CryptoView) {
			firstColumnNameTextView.setText("");
		}
		listHeaderFirstColumnSortImageView = (ImageView) viewContainer.findViewById(resId_id_sortFirstColumn);
		// INVISIBLE rather than GONE keeps the icon's space, so the columns stay aligned with
		// headers that show a sort icon in this layout.
		listHeaderFirstColumnSortImageView.setVisibility(View.INVISIBLE);	
		

		TextView secondColumnNameTextView = 
			(TextView) viewContainer.findViewById(resId_id_secondColumnName);
		secondColumnNameTextView.setText(resId_string_last);
		return viewContainer;
	}

}
