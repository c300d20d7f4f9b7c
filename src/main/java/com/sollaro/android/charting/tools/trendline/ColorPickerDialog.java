/*
 * Builds and shows a dialog at once on construction, with no title, using layout, style, button
 * ids and colours that it looks up by name in the resources of the shared charting-layout context.
 * Each button's click sets its colour on the trend line selected in the shared TrendLineDrawer,
 * redraws the given charting view and closes the dialog.
 */
package com.sollaro.android.charting.tools.trendline;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.sollaro.android.charting.InteractiveFinanceChartingView;
import com.sollaro.android.charting.interactivelandscapechart.InteractiveChartingLayout;

/**
 * Shows the colours a trend line can take (layout tt_color_picker); a pick colours the selected line.
 * Button tt_button_color_picker_X shows colour tt_color_picker_X.
 */
public class ColorPickerDialog {

	private static final String[] COLOR_NAMES = {"black", "darl_gray", "gray", "white", "dark_red", "red", "orange",
			"dark_yellow", "yellow", "dark_green", "green", "light_green", "dark_blue", "blue", "light_blue",
			"dark_violet", "violet", "light_violet", "dark_rose", "rose", "light_rose"};

	private final Dialog dialog;

	public ColorPickerDialog(final InteractiveFinanceChartingView chartingView) {
		Context context = InteractiveChartingLayout.chartingLayoutContext;
		String packageName = context.getPackageName();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View colorPickerView = inflater.inflate(context.getResources().getIdentifier("tt_color_picker", "layout", packageName), null);

		dialog = new Dialog(context, context.getResources().getIdentifier("tt_custom_dialog", "style", packageName));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(colorPickerView);

		// Each entry names both a button id and a colour resource, so the layout and the colour
		// resources must define every name in the list.
		for (int i = 0; i < COLOR_NAMES.length; i++) {
			int buttonID = context.getResources().getIdentifier("tt_button_color_picker_" + COLOR_NAMES[i], "id", packageName);
			// The colour lookup uses the entry with "darl_" replaced by "dark_", so for
			// "darl_gray" the button is tt_button_color_picker_darl_gray and its colour is
			// tt_color_picker_dark_gray.
			int colorID = context.getResources().getIdentifier("tt_color_picker_" + COLOR_NAMES[i].replace("darl_", "dark_"), "color", packageName);
			// Read once here and captured by the listener, so a click looks nothing up again.
			final int color = context.getResources().getColor(colorID);
			colorPickerView.findViewById(buttonID).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					TrendLineDrawer.getInstance().setSelectedLineColor(color);
					chartingView.invalidate();
					dialog.dismiss();
				}
			});
		}
		dialog.show();
	}
}
