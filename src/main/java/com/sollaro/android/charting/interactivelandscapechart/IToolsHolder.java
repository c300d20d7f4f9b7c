/*
 * Lets chart tools work on the landscape chart's overlay without knowing its layout. It hands out
 * the chart bitmap and the two crosshair text rows, and shows, hides or toggles groups of tool
 * buttons. ComparisonTool hides the common, date range, moving and settings groups before it
 * enters or leaves comparison mode.
 */
package com.sollaro.android.charting.interactivelandscapechart;

import android.graphics.Bitmap;
import android.widget.TextView;

/**
 * This interface provides a set of methods
 * that allow to partially manipulate the layout elements
 */
public interface IToolsHolder {
		Bitmap getChartBitmap();
		
		TextView getCrosshairValueFirstRow();
		TextView getCrosshairValueSecondRow();

		void setCommonToolsVisible();
		void setCommonToolsInvisible();
		boolean switchCommonToolsVisibility();
		
		void setDateRangeToolsVisible();
		void setDateRangeToolsInvisible();
		void switchDateRangeToolsVisibility();
		
		void setMovingToolsVisible();
		void setMovingToolsInvisible();
		void switchMovingToolsVisibility();

		void setSettingsButtonVisible();
		void setSettingsButtonInvisible();
		void switchSettingsButtonVisibility();
		
		void setTrendlineToolsButtonVisible();
		void setTrendlineToolsButtonInvisible();
		
		
		void setMoveToTheEndButtonVisibility(int visibility);
		
		void unlockDateRangeTools();
		void lockDateRangeToolsInvisible();
		
		void refresh();
		void highlightDateRangeButton(String code);
		void emptyCrosshairValues();
		void shareChart();
}
