package com.sollaro.android.charting.tools.trendline;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sollaro.android.charting.InteractiveFinanceChartingView;

/**
 * Shows the colours a trend line can take; a pick colours the selected line.
 */
public class ColorPickerDialog {

	private static final int[] COLORS = {
			Color.rgb(0, 0, 0), Color.rgb(0, 102, 255), Color.rgb(0, 0, 153), Color.rgb(0, 102, 0), Color.rgb(153, 0, 0),
			Color.rgb(204, 0, 102), Color.rgb(102, 0, 153), Color.rgb(204, 153, 0), Color.rgb(64, 64, 64), Color.rgb(153, 153, 153),
			Color.rgb(0, 204, 0), Color.rgb(102, 204, 255), Color.rgb(153, 255, 153), Color.rgb(255, 153, 204), Color.rgb(204, 153, 255),
			Color.rgb(255, 128, 0), Color.rgb(255, 0, 0), Color.rgb(255, 51, 153), Color.rgb(153, 51, 255), Color.rgb(255, 255, 255),
			Color.rgb(255, 255, 0)};
	private static final int COLUMNS = 7;

	public ColorPickerDialog(final InteractiveFinanceChartingView chartingView) {
		final Dialog dialog = new Dialog(chartingView.getContext());
		LinearLayout grid = new LinearLayout(chartingView.getContext());
		grid.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = null;
		for (int i = 0; i < COLORS.length; i++) {
			if (i % COLUMNS == 0) {
				row = new LinearLayout(chartingView.getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
				grid.addView(row);
			}
			final int color = COLORS[i];
			Button button = new Button(chartingView.getContext());
			button.setBackgroundColor(color);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					TrendLineDrawer.getInstance().setSelectedLineColor(color);
					chartingView.invalidate();
					dialog.dismiss();
				}
			});
			row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		dialog.setContentView(grid);
		dialog.show();
	}
}
