package com.sollaro.android.charting.interfaces;

/**
 * Shows or hides the progress bar of a chart (View.VISIBLE / View.INVISIBLE).
 */
public interface IProgressBarHolder {
	public void setProgresBarVisibility(int visibility);
}
