/*
 * Reuses ChangeLastHeaderLine's header building unchanged and only swaps the inflated layout for
 * the large/extra-large one.
 */
package com.sollaro.android.market.headerlines;

import com.sollaro.android.R;
import com.sollaro.android.market.views.MarketView;

/**
 * Change/last header line that uses the tt_market_list_header_large_and_extra_large layout.
 */
public class LargeLayoutsHeaderLine extends ChangeLastHeaderLine{

	public LargeLayoutsHeaderLine(MarketView parent) {
		super(parent);
		// Runs after the parent constructor has filled the same fields, so these values win. Only
		// the layout id differs; the other ids repeat the parent's.
		setResourceIds();
	}

	/**
	 * Private and not an override: each constructor calls its own class's version, the parent's
	 * first.
	 */
	private void setResourceIds(){
		resId_layout_market_list_header_name_and_first_column_sorting = R.layout.tt_market_list_header_large_and_extra_large;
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
}
