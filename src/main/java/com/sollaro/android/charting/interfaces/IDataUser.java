package com.sollaro.android.charting.interfaces;

import com.sollaro.android.charting.chartengine.data.VisibleDataSet;

/**
 * Interface for the user of some VisibleDataSet. Implement this to charts etc.
 *
 */
public interface IDataUser {
	/**
	 * Hands the implementor the data set it should display.
	 */
	public void setDisplayedData(VisibleDataSet dataSet);
}
