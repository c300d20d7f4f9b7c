/*
 * Supplies the volume and last captions for the two data columns of the name-sorting header, and
 * styles the name and ticker labels. The label NameTickerUtil selects for this header, with a
 * leading key of 5, is bold and white, and the other is normal and gray.
 */
package com.sollaro.android.market.headerlines;

import android.graphics.Typeface;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.market.views.MarketView;
import com.sollaro.android.util.NameTickerUtil;

public class VolumeLastHeaderLine extends OnlyNameSortingHeaderLine
{

	public VolumeLastHeaderLine(MarketView parent) {
		super(parent);
	}
	
	int resId_string_volume;
	int resId_string_last;
	
	@Override
	protected void setResourceIds() {
		super.setResourceIds();
		
		parent.context.getPackageName();
		this.resId_string_volume = R.string.tt_volume;
		this.resId_string_last = R.string.tt_last;
	}
	
	@Override
	protected String getFirstColumnHeaderText(MarketView parent) {
		return this.parent.context.getString(resId_string_volume);
	}

	@Override
	protected String getSecondColumnHeaderText(MarketView parent) {
		return this.parent.context.getString(resId_string_last);
	}
	
	@Override
	protected void setNameTickerTextViewTypeFace(MarketView parent, TextView tv, boolean isName) {
		// isName is Symbol.NAME or Symbol.TICKER, as passed by the base getHeaderLine, so only the
		// label that matches the lookup gets the bold white style and the BOLD tag.
		if (NameTickerUtil.getNameOrTicker(this.getNameTickerViewKey(), 5, parent.context) == isName) {
			tv.setTypeface(null, Typeface.BOLD);
			tv.setTag("BOLD"); 
			tv. setTextColor(parent.context.getResources().getColor(R.color.tt_white));
		} else {
			tv.setTypeface(null, Typeface.NORMAL);
			tv.setTag("NORMAL");
			tv.setTextColor(parent.context.getResources().getColor(R.color.tt_inactive_name_ticker_gray_color));
		}
	}
}
