/*
 * Builds the list header row with name and ticker labels, a sortable change-percent column and a
 * last-price column. Resource ids sit in protected fields that the constructor fills, so a
 * subclass constructor can overwrite them before getHeaderLine inflates. getHeaderLine wires the
 * parent MarketView's sort listeners onto labels and sort icons and stores the name and ticker
 * labels back into the parent. It also bolds whichever of the two NameTickerUtil reports as
 * active. The two sort icons are kept for the getters, which return null until getHeaderLine has
 * run.
 */
package com.sollaro.android.market.headerlines;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.market.views.MarketView;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.NameTickerUtil;

public class ChangeLastHeaderLine extends HeaderLine{

	/**
	 *	Those are resource ids
	 *	There is  three kinds of element
	 *	1 layout
	 *	2 string
	 *	3 id
	 */	


	protected int resId_layout_market_list_header_name_and_first_column_sorting;
	protected int resId_id_listName;
	protected int resId_id_ticker;
	protected int resId_string_name;
	protected int resId_string_ticker;
	protected int resId_id_sortName;
	protected int resId_id_firstColumnName;
	protected int resId_string_chgperc;
	protected int resId_id_sortFirstColumn;
	protected int resId_id_secondColumnName;
	protected int resId_string_last;
	
	/**
	 * This method is private, so a subclass's own setResourceIds does not override it. The
	 * parent's values are set first and the subclass can overwrite them later.
	 */
	private void setResourceIds(){
		resId_layout_market_list_header_name_and_first_column_sorting = R.layout.tt_market_list_header_name_and_first_column_sorting;
		resId_id_listName = R.id.tt_listName;
		resId_id_ticker = R.id.tt_listTicker;
		resId_string_name = R.string.tt_name;
		resId_string_ticker = R.string.tt_symbol_ticker;
		
		resId_id_sortName = R.id.tt_sortName;
		resId_id_firstColumnName = R.id.tt_firstColumnName;
		resId_string_chgperc = R.string.tt_chgperc;
		resId_id_sortFirstColumn = R.id.tt_sortFirstColumn;
		resId_id_secondColumnName = R.id.tt_secondColumnName;
		resId_string_last = R.string.tt_last;
	}
	public ChangeLastHeaderLine(MarketView parent){
		super(parent);
		setResourceIds();
	}
	
	private ImageView listHeaderNameSortImageView;
	/**
	 * Returns null before the first getHeaderLine call, and the icon from the latest call
	 * afterwards.
	 */
	public ImageView getListHeaderNameSortImageView(){
		return listHeaderNameSortImageView;
	}

	private ImageView listHeaderFirstColumnSortImageView;
	public ImageView getListHeaderFirstColumnSortImageView(){
		return listHeaderFirstColumnSortImageView;
	}

	/**
	 * <code>nameTickerActivenessType</code> is the argument to NameTickerUtil.getNameOrTicker.
	 */
	public LinearLayout getHeaderLine(int nameTickerActivenessType) {
		// Inflating with a null root returns a detached row without layout params from its root,
		// so the caller has to add it to a parent view.
		LayoutInflater inflater = (LayoutInflater) parent.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout viewContainer = (LinearLayout) inflater.inflate(
				resId_layout_market_list_header_name_and_first_column_sorting,
				null);

		TextView nameTextView = (TextView) viewContainer.findViewById(resId_id_listName);
		nameTextView.setOnClickListener(parent.sortNameListener);
		nameTextView.setText(resId_string_name);
		// The parent's field is overwritten on each call and therefore refers to the most recently
		// built header.
		parent.nameTextView = nameTextView;

		// NameTickerUtil is asked separately for the name label and for the ticker label with the
		// same arguments. A result equal to Symbol.NAME makes the name label bold white, tagged
		// "BOLD". Any other result leaves it normal gray, tagged "NORMAL".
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

		// The name sort icon shares sortNameListener with the name label, so tapping either one
		// starts the same sort.
		listHeaderNameSortImageView = (ImageView) viewContainer.findViewById(resId_id_sortName);
		listHeaderNameSortImageView.setOnClickListener(parent.sortNameListener);
		

		TextView firstColumnNameTextView = (TextView) viewContainer.findViewById(resId_id_firstColumnName);
		// The first-column label and its icon both use sortFirstColumnListener. The last-price
		// label below gets no listener, so that column cannot be sorted from the header.
		firstColumnNameTextView.setOnClickListener(parent.sortFirstColumnListener);
		firstColumnNameTextView.setText(resId_string_chgperc);
		listHeaderFirstColumnSortImageView = (ImageView) viewContainer.findViewById(resId_id_sortFirstColumn);
		listHeaderFirstColumnSortImageView.setOnClickListener(parent.sortFirstColumnListener);		

		TextView secondColumnNameTextView = 
			(TextView) viewContainer.findViewById(resId_id_secondColumnName);
		secondColumnNameTextView.setText(resId_string_last);

		return viewContainer;
	}

}
