/*
 * Supplies the time/date and last captions for the two data columns of the name-sorting header,
 * and styles the name and ticker labels. The label whose flag matches NameTickerUtil's answer for
 * this header, with a leading key of 4, is bold and white, and the other is normal and gray.
 */
package com.sollaro.android.market.headerlines;

import android.graphics.Typeface;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.market.views.MarketView;
import com.sollaro.android.util.NameTickerUtil;

public class TimeDateLastHeaderLine extends OnlyNameSortingHeaderLine
{

	public TimeDateLastHeaderLine(MarketView parent) {
		super(parent);
	}
	
	int resId_string_time_date_short;
	int resId_string_last;
	
	@Override
	protected void setResourceIds() {
		// The base ids must be set first. This override is reached from the base constructor, so
		// it must not depend on fields that this class initializes.
		super.setResourceIds();
		
		parent.context.getPackageName();
		this.resId_string_time_date_short = R.string.tt_time_date_short;
		this.resId_string_last = R.string.tt_last;
	}
	
	@Override
	protected String getFirstColumnHeaderText(MarketView parent) {
		return parent.context.getString(resId_string_time_date_short);
	}

	@Override
	protected String getSecondColumnHeaderText(MarketView parent) {
		return parent.context.getString(resId_string_last);
	}

	@Override
	protected void setNameTickerTextViewTypeFace(MarketView parent,
			TextView tv, boolean isName) {
		if (NameTickerUtil.getNameOrTicker(this.getNameTickerViewKey(),
				4, parent.context) == isName) {
			tv.setTypeface(null, Typeface.BOLD);
			tv.setTextColor(parent.context.getResources().getColor(
					R.color.tt_white));
			tv.setTag("BOLD");
		} else {
			tv.setTypeface(null, Typeface.NORMAL);
			tv.setTextColor(parent.context.getResources().getColor(
					R.color.tt_inactive_name_ticker_gray_color));
			tv.setTag("NORMAL");
		}
	}
}
