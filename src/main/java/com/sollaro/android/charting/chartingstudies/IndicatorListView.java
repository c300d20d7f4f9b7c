package com.sollaro.android.charting.chartingstudies;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sollaro.android.charting.R;
import com.sollaro.android.charting.chartengine.util.ChartingUtil;
import com.sollaro.android.charting.chartingstudies.indicators.ChartingIndicator;
import com.sollaro.android.charting.interactivelandscapechart.InteractiveChartingLayout;

import java.util.Vector;

/**
 * The list of the studies dialog: a check box per study (its temporary on-chart status) and, for
 * studies with parameters, a settings icon that opens their editing view.
 */
public class IndicatorListView extends LinearLayout {


	public IndicatorListView(Context context, InteractiveChartingLayout chartingLayout, Vector<ChartingIndicator> indicators) {
		super(context);
		setOrientation(VERTICAL);
		ScrollView scrollView = new ScrollView(context);
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(VERTICAL);
		scrollView.addView(list);
		addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		for (int i = 0; i < indicators.size(); i++) {
			list.addView(createRow(context, indicators.elementAt(i)));
		}
	}

	private View createRow(final Context context, final ChartingIndicator indicator) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		final CheckBox checkBox = new CheckBox(context);
		checkBox.setChecked(indicator.isTempOnChart());
		checkBox.setText(indicator.getDisplayName());
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				indicator.setTempOnChartStatus(isChecked);
			}
		});
		row.addView(checkBox, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		ImageView settings = new ImageView(context);
		final View editingView = indicator.getEditingView();
		settings.setImageResource(editingView != null ? R.drawable.indicator_settings : R.drawable.no_indicator_settings);
		if (editingView != null) {
			settings.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showEditingDialog(context, indicator, checkBox);
				}
			});
		}
		row.addView(settings);
		return row;
	}

	private void showEditingDialog(Context context, final ChartingIndicator indicator, final CheckBox checkBox) {
		View editingView = indicator.getEditingView();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(indicator.getDisplayName());
		builder.setView(editingView);
		builder.setPositiveButton(ChartingUtil.getStringResourceByName("ok"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				indicator.collectParams();
				checkBox.setText(indicator.getDisplayName());
				checkBox.setChecked(true);
			}
		});
		builder.setNegativeButton(ChartingUtil.getStringResourceByName("cancel"), null);
		builder.show();
	}
}
