/*
 * Notified by DateRangeHeaderLine after the fund-adjusted mode or its label changes.
 */
package com.sollaro.android.customcomponents;

public interface IFundOwner {
	public void fundAdjustedTypeChanged();

}
