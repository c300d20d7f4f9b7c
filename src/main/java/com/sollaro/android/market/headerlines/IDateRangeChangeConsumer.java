/*
 * Callback for objects that are handed the newly selected date range string.
 */
package com.sollaro.android.market.headerlines;

public interface IDateRangeChangeConsumer {
	public void dateRangeChanged(String selectedDateRange); 
}
