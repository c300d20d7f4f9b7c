/*
 * Lets a screen supply the header's period-arrow click handlers and a date-range change method.
 */
package com.sollaro.android.customcomponents;

import android.view.View;

public interface DateRangeOwner {
	public void changeTheDateRange();
	public View.OnClickListener getSmallerPeriodListener();
	public View.OnClickListener getBiggerPeriodListener();
	

}
