/*
 * Base for header-line builders: it holds the MarketView whose context, listeners and name/ticker
 * key they read.
 */
package com.sollaro.android.market.headerlines;

import com.sollaro.android.market.views.MarketView;

public class HeaderLine {
	protected MarketView parent;
	public HeaderLine(MarketView parent){
		this.parent = parent;
	}
	protected int getNameTickerViewKey(){
		return parent.mNameTickerViewKey;
	}
}
