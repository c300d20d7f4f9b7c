/*
 * The constructor builds a scrolling column of five header-plus-container groups, then files each
 * study into a group by its class's simple name. Each row's check box is bound to the study's
 * temporary on-chart status. Tapping the name either toggles that box or opens an editing dialog,
 * which is stored in the layout's indicatorEditingDialog field.
 */
package com.sollaro.android.charting.chartingstudies;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sollaro.android.charting.R;
import com.sollaro.android.charting.chartengine.util.ChartingUtil;
import com.sollaro.android.charting.chartingstudies.indicators.ChartingIndicator;
import com.sollaro.android.charting.interactivelandscapechart.InteractiveChartingLayout;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * The list of the studies dialog, in five groups (averages, bands, oscillators, trend and volatility, volume):
 * a row tt_indicator_list_item per study with its check box (its temporary on-chart status) and its name, which
 * opens the study's editing view when the study has parameters (icon indicator_settings).
 */
public class IndicatorListView extends LinearLayout {

	/**
	 * GROUPS, GROUP_HEADERS and GROUP_NAMES are parallel by index. GROUP_DIVIDERS has one entry
	 * fewer, so no divider follows the last group.
	 */
	private static final int[] GROUPS = {R.id.group_one, R.id.group_two, R.id.group_three, R.id.group_four, R.id.group_five};
	private static final int[] GROUP_HEADERS = {R.id.group_one_header, R.id.group_two_header, R.id.group_three_header,
			R.id.group_four_header, R.id.group_five_header};
	private static final int[] GROUP_DIVIDERS = {R.id.group_one_divider, R.id.group_two_divider, R.id.group_three_divider,
			R.id.group_four_divider};
	/**
	 * Resource names resolved through getStringResourceByName, so a missing string shows its own
	 * name as the header.
	 */
	private static final String[] GROUP_NAMES = {"tt_indicator_group_averages", "tt_indicator_group_bands",
			"tt_indicator_group_oscillators", "tt_indicator_group_trend", "tt_indicator_group_volume"};
	/**
	 * Matched against getSimpleName of the study's class, so a class missing from all four lists
	 * lands in the oscillators group.
	 */
	private static final List<String> AVERAGES = Arrays.asList("SimpleAverage", "ExponentialAverage", "WeightedAverage",
			"RollingAverage", "TripleMovAvg");
	private static final List<String> BANDS = Arrays.asList("BollingerBand", "Envelopes", "HighestHigh", "LowestLow",
			"PriceChangeBand", "ParabolicSAR");
	/**
	 * Group index 3, although it is declared before VOLUME and after BANDS.
	 */
	private static final List<String> TREND = Arrays.asList("AverageDirectionalIndex", "DMI", "DMIPlus", "DMIMinus", "DMSystem",
			"AverageTrueRange", "TrueRange", "StandardDeviation", "Volatility", "BollingerBandWidth");
	private static final List<String> VOLUME = Arrays.asList("OnBalanceVolume", "NegativeVolumeIndex", "PositiveVolumeIndex",
			"MoneyFlowIndex", "WilliamsAccDist");

	private final InteractiveChartingLayout chartingLayout;
	private final LayoutInflater inflater;

	public IndicatorListView(Context context, InteractiveChartingLayout chartingLayout, Vector<ChartingIndicator> indicators) {
		super(context);
		this.chartingLayout = chartingLayout;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setOrientation(VERTICAL);
		ScrollView scrollView = new ScrollView(context);
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(VERTICAL);
		scrollView.addView(list);
		addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// All group containers exist before any row is added, so each index getGroup returns is
		// valid.
		LinearLayout[] groups = new LinearLayout[GROUPS.length];
		for (int i = 0; i < GROUPS.length; i++) {
			TextView header = new TextView(context);
			header.setId(GROUP_HEADERS[i]);
			header.setText(ChartingUtil.getStringResourceByName(GROUP_NAMES[i]));
			header.setTextSize(13);
			header.setPadding(16, 12, 16, 6);
			// getIdentifier returns 0 when the colour is missing, and setBackgroundResource(0)
			// leaves the header without a background.
			header.setBackgroundResource(getResources().getIdentifier("tools_header_background", "color", context.getPackageName()));
			list.addView(header);
			groups[i] = new LinearLayout(context);
			groups[i].setId(GROUPS[i]);
			groups[i].setOrientation(VERTICAL);
			list.addView(groups[i]);
			if (i < GROUP_DIVIDERS.length) {
				View divider = new View(context);
				divider.setId(GROUP_DIVIDERS[i]);
				divider.setBackgroundResource(getResources().getIdentifier("tt_horizontal_divider", "color", context.getPackageName()));
				// A full-width divider one pixel high.
				list.addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
			}
		}
		for (int i = 0; i < indicators.size(); i++) {
			ChartingIndicator indicator = indicators.elementAt(i);
			// Within each group, rows keep the order of the given vector.
			groups[getGroup(indicator)].addView(createRow(indicator));
		}
	}

	private static int getGroup(ChartingIndicator indicator) {
		String name = indicator.getClass().getSimpleName();
		if (AVERAGES.contains(name)) {
			return 0;
		} else if (BANDS.contains(name)) {
			return 1;
		} else if (TREND.contains(name)) {
			return 3;
		} else if (VOLUME.contains(name)) {
			return 4;
		}
		// Every study not listed above goes to index 2, the oscillators group.
		return 2;
	}

	private View createRow(final ChartingIndicator indicator) {
		View row = inflater.inflate(R.layout.tt_indicator_list_item, null);
		final CheckBox checkBox = (CheckBox) row.findViewById(R.id.tt_indicatorCheckBox);
		final TextView name = (TextView) row.findViewById(R.id.tt_indicatorNameTextView);
		// The initial state is set before the listener is attached, so showing the list does not
		// call setTempOnChartStatus.
		checkBox.setChecked(indicator.isTempOnChart());
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				indicator.setTempOnChartStatus(isChecked);
			}
		});
		name.setText(indicator.getDisplayName());
		// The icon only shows whether an editing view exists; the click handler asks again on
		// every tap.
		boolean hasSettings = indicator.getEditingView() != null;
		name.setCompoundDrawablesWithIntrinsicBounds(0, 0, hasSettings ? R.drawable.indicator_settings : R.drawable.no_indicator_settings, 0);
		name.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (indicator.getEditingView() == null) {
					// For a study without parameters, tapping the name has the same effect as
					// tapping the box, going through the listener to setTempOnChartStatus.
					checkBox.setChecked(!checkBox.isChecked());
				} else {
					showEditingDialog(indicator, checkBox, name);
				}
			}
		});
		return row;
	}

	/**
	 * The parameters entered are kept as the study's temporary ones and put it on the chart; the studies
	 * dialog's OK confirms them.
	 */
	private void showEditingDialog(final ChartingIndicator indicator, final CheckBox checkBox, final TextView name) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(indicator.getDisplayName());
		builder.setView(indicator.getEditingView());
		builder.setPositiveButton(ChartingUtil.getStringResourceByName("ok"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// collectParams reads the editing view. The name is then set again from
				// getDisplayName, and checking the box reaches setTempOnChartStatus only when it
				// was unchecked, because the listener fires only on a change.
				indicator.collectParams();
				name.setText(indicator.getDisplayName());
				checkBox.setChecked(true);
			}
		});
		// Cancel only closes the dialog; the entered values are not collected.
		builder.setNegativeButton(ChartingUtil.getStringResourceByName("cancel"), null);
		// Each opened dialog replaces the one held in the layout's field.
		chartingLayout.indicatorEditingDialog = builder.create();
		chartingLayout.indicatorEditingDialog.show();
	}
}
