/*
 * Opens the Dow chart, turns studies on and off through the studies dialog and edits their
 * settings. It then recomputes SMA, RSI, MACD and Bollinger values from the main series' closes
 * and compares them with the engine's last values. The helpers find a study's row by name, change
 * one settings field, set a checkbox, confirm with a redraw and collect a study's series across
 * all panes. Finally, every study of IndicatorUtil is put on alone, one after the other.
 */
package com.sollaro.android.charting.interactive;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sollaro.android.charting.R;
import com.sollaro.android.charting.chartengine.data.Chartable;
import com.sollaro.android.charting.chartengine.data.IndicatorDataSet;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.graphics.ChartElement;
import com.sollaro.android.charting.chartingstudies.IndicatorUtil;
import com.sollaro.android.charting.chartingstudies.indicators.ChartingIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Studies are put on the chart, edited and taken off in the studies dialog; the engine computes each of them
 * from the backend's bars (some checked against a computation by hand).
 */
@RunWith(RobolectricTestRunner.class)
public class StudiesTest {

	/**
	 * Searches the five groups of the studies dialog for a row whose name equals the given name or
	 * starts with it followed by " (", so parameters in the name don't matter; throws if none
	 * matches.
	 */
	static View row(FullScreenChartHost host, String name) {
		int[] groups = {R.id.group_one, R.id.group_two, R.id.group_three, R.id.group_four, R.id.group_five};
		for (int group : groups) {
			ViewGroup rows = (ViewGroup) host.layout.indicatorDialog.findViewById(group);
			for (int i = 0; i < rows.getChildCount(); i++) {
				TextView text = (TextView) rows.getChildAt(i).findViewById(R.id.tt_indicatorNameTextView);
				if (text.getText().toString().startsWith(name + " (") || text.getText().toString().equals(name)) {
					return rows.getChildAt(i);
				}
			}
		}
		throw new AssertionError("no study " + name);
	}

	/**
	 * Returns the full row text, parameters included, such as "Simple Moving Average (5,0)".
	 */
	private static String name(FullScreenChartHost host, String name) {
		return ((TextView) row(host, name).findViewById(R.id.tt_indicatorNameTextView)).getText().toString();
	}

	/** The study's settings opened from its name, one field changed and confirmed. */
	private static void edit(FullScreenChartHost host, String name, String field, String value) {
		((TextView) row(host, name).findViewById(R.id.tt_indicatorNameTextView)).performClick();
		// The field is given as a resource name and resolved to its id at run time.
		int id = host.activity.getResources().getIdentifier(field, "id", host.activity.getPackageName());
		((EditText) host.layout.indicatorEditingDialog.findViewById(id)).setText(value);
		host.press(host.layout.indicatorEditingDialog, DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Clicks only when the state differs, so calling it twice with the same value changes nothing.
	 */
	static void check(FullScreenChartHost host, String name, boolean on) {
		CheckBox box = (CheckBox) row(host, name).findViewById(R.id.tt_indicatorCheckBox);
		if (box.isChecked() != on) {
			box.performClick();
		}
	}

	/**
	 * Confirming rebuilds the chart, so redraw waits for the new engine before series are read.
	 */
	private static void ok(FullScreenChartHost host) {
		host.redraw(() -> host.press(host.layout.indicatorDialog, DialogInterface.BUTTON_POSITIVE));
	}

	/** The series of the study of that code, in the panes the engine drew. */
	private static List<IndicatorDataSet> series(FullScreenChartHost host, String code) {
		// Every pane is scanned because a study may draw in the main pane or in a pane of its own;
		// line indexes follow the order found.
		List<IndicatorDataSet> series = new ArrayList<>();
		for (Object pane : host.engine().chartsVector) {
			for (VisibleDataSet set : ((ChartElement) pane).getLastDataSetsGroup().getVisibleDataSets()) {
				if (set instanceof IndicatorDataSet && ((IndicatorDataSet) set).getIndicatorName().equalsIgnoreCase(code)) {
					series.add((IndicatorDataSet) set);
				}
			}
		}
		return series;
	}

	private static double last(FullScreenChartHost host, String code, int line) {
		return series(host, code).get(line).getLastBar().getValue();
	}

	/** The average seeded with the simple average of the first period, then weighted 2 / (n + 1) (or 1 / n). */
	private static double[] smoothed(double[] values, int from, int period, double factor) {
		double[] result = new double[values.length];
		double average = 0;
		for (int i = from; i < from + period; i++) average += values[i] / period;
		result[from + period - 1] = average;
		for (int i = from + period; i < values.length; i++) result[i] = average += factor * (values[i] - average);
		return result;
	}

	@Test
	public void studiesAreAddedEditedRemovedAndComputed() throws Exception {
		FullScreenChartHost host = FullScreenChartHost.open("Dow Jones");
		host.touch(30, 300, 150, 300, 150);
		host.click(R.id.tt_settingsButton);
		host.click(R.id.tt_studiesButton);

		// the average's settings: a period of 5
		edit(host, "Simple Moving Average", "tt_editText1", "5");
		assertEquals("Simple Moving Average (5,0)", name(host, "Simple Moving Average"));
		check(host, "Relative Strength Index", true);
		check(host, "MACD", true);
		check(host, "Bollinger Bands", true);
		ok(host);
		// The engine reports additional panes once these studies are on.
		assertTrue(host.engine().hasAdditionalCharts());

		VisibleDataSet main = host.mainDataSet();
		int n = main.getTotalNrOfBars();
		double[] close = new double[n];
		for (int i = 0; i < n; i++) close[i] = main.getBarAtIndex(i).getValue(Chartable.CLOSE);

		// The last value of a five-bar simple average of the closes.
		double sma5 = (close[n - 1] + close[n - 2] + close[n - 3] + close[n - 4] + close[n - 5]) / 5;
		assertEquals(sma5, last(host, "SMA", 0), 1e-6);

		// Gains and losses start at index 1, since the first bar has no previous close; the
		// smoothing therefore seeds from bars 1 to 14 with factor 1/14.
		double[] gains = new double[n], losses = new double[n];
		for (int i = 1; i < n; i++) {
			gains[i] = Math.max(0, close[i] - close[i - 1]);
			losses[i] = Math.max(0, close[i - 1] - close[i]);
		}
		double gain = smoothed(gains, 1, 14, 1.0 / 14)[n - 1], loss = smoothed(losses, 1, 14, 1.0 / 14)[n - 1];
		// For example, an average gain of 2 and loss of 1 gives 100 − 100 / 3 ≈ 66.67.
		assertEquals(100 - 100 / (1 + gain / loss), last(host, "RSI", 0), 1e-6);
		assertEquals(70, last(host, "RSI", 1), 0);

		// The 26-bar average first has a value at index 25, so the MACD line starts there and its
		// 9-bar signal is seeded from indexes 25 to 33.
		double[] ema12 = smoothed(close, 0, 12, 2.0 / 13), ema26 = smoothed(close, 0, 26, 2.0 / 27);
		double[] macd = new double[n];
		for (int i = 25; i < n; i++) macd[i] = ema12[i] - ema26[i];
		double signal = smoothed(macd, 25, 9, 2.0 / 10)[n - 1];
		// The MACD series order is histogram (0), signal (1), MACD line (2).
		assertEquals(macd[n - 1], last(host, "MACD", 2), 1e-6);
		assertEquals(signal, last(host, "MACD", 1), 1e-6);
		assertEquals(macd[n - 1] - signal, last(host, "MACD", 0), 1e-6);

		// The bands use the last 20 closes and the population deviation (divided by 20, not 19).
		double mean = 0, squares = 0;
		for (int i = n - 20; i < n; i++) mean += close[i] / 20;
		for (int i = n - 20; i < n; i++) squares += (close[i] - mean) * (close[i] - mean);
		assertEquals(mean, last(host, "BOLL", 0), 1e-6);
		assertEquals(mean + 2 * Math.sqrt(squares / 20), last(host, "BOLL", 1), 1e-6);

		// taking them off again
		host.click(R.id.tt_studiesButton);
		for (String name : new String[]{"Simple Moving Average", "Relative Strength Index", "MACD", "Bollinger Bands"}) {
			check(host, name, false);
		}
		ok(host);
		assertFalse(host.engine().hasAdditionalCharts());
		// After unchecking all studies, no extra pane and no SMA series are left.
		assertTrue(series(host, "SMA").isEmpty());

		// settings entered and then cancelled are dropped; settings a study does not accept are not taken
		host.click(R.id.tt_studiesButton);
		edit(host, "Relative Strength Index", "tt_editText1", "9");
		assertEquals("Relative Strength Index (9,70,30)", name(host, "Relative Strength Index"));
		// Cancelling the studies dialog drops the period 9 entered before, so reopening shows 14
		// again and RSI stays unchecked.
		host.press(host.layout.indicatorDialog, DialogInterface.BUTTON_NEGATIVE);
		host.click(R.id.tt_studiesButton);
		assertEquals("Relative Strength Index (14,70,30)", name(host, "Relative Strength Index"));
		assertFalse(((CheckBox) row(host, "Relative Strength Index").findViewById(R.id.tt_indicatorCheckBox)).isChecked());
		edit(host, "Bollinger Bands", "tt_editText3", "2");
		ok(host);
		assertEquals(mean - 2 * Math.sqrt(squares / 20), last(host, "BOLL", 2), 1e-6);
		host.click(R.id.tt_studiesButton);
		assertEquals("Bollinger Bands (20,2,-2)", name(host, "Bollinger Bands"));
		check(host, "Bollinger Bands", false);
		ok(host);

		// every study of the list, one after the other, draws series of numbers
		String previous = null;
		for (ChartingIndicator study : IndicatorUtil.getInstance().getAllIndicators()) {
			// The trailing parenthesised parameters are stripped from the display name so row can
			// match the dialog entry.
			String name = study.getDisplayName().replaceAll(" \\(.*\\)$", "");
			String sentence = study.getTemplateSentence();
			// The code is the template text after the first '(' up to the first '_' or ','; for
			// "(ABC_1,2)" it is "ABC".
			String code = sentence.substring(sentence.indexOf('(') + 1).split("[_,]")[0];
			host.click(R.id.tt_studiesButton);
			// The previous study is turned off first, so each pass checks one study alone.
			if (previous != null) {
				check(host, previous, false);
			}
			check(host, name, true);
			ok(host);
			List<IndicatorDataSet> series = series(host, code);
			assertFalse(name, series.isEmpty());
			assertTrue(name, series.get(0).getTotalNrOfBars() > 0);
			assertFalse(name, Double.isNaN(series.get(0).getLastBar().getValue()) || Double.isInfinite(series.get(0).getLastBar().getValue()));
			// A study gets an extra pane exactly when it says it needs a new area.
			assertEquals(name, study.needsNewArea(), host.engine().hasAdditionalCharts());
			previous = name;
		}
	}
}
