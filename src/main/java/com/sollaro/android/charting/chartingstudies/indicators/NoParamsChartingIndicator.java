/*
 * Base for studies without settings. The display name gets no parameter suffix, no editing view is
 * offered, the parameter check always passes, and collecting or confirming edits does nothing.
 */
package com.sollaro.android.charting.chartingstudies.indicators;

import android.view.View;

public abstract class NoParamsChartingIndicator extends ChartingIndicator {
	
	@Override
	protected String getParameterDisplayNamePart() {
		return "";
	}
	
	public int getParamsCount() {
		return 0;
	}

	@Override
	public View getEditingView() {
		return null;
	}
	
	public boolean checkParameters() {
		return true;
	}
	
	@Override
	public void collectParams() {
	}

	@Override
	public void confirmTemporaryParams() {
	}
}
