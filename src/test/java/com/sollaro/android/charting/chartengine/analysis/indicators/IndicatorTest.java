/*
 * Follows studies from a tools string to computed series. IndicatorUtil parses the string into
 * studies, the composer turns them into its indicator command, and ChartTestData draws that
 * command over 80 daily bars. The test then reads the engine's panes back. A second test calls the
 * averaging helpers directly, checking how many values come out after the warm-up and how a
 * shifted series is padded.
 */
package com.sollaro.android.charting.chartengine.analysis.indicators;

import com.sollaro.android.charting.chartengine.ChartTestData;
import com.sollaro.android.charting.chartengine.CommandLineComposer;
import com.sollaro.android.charting.chartengine.RecordingCanvas;
import com.sollaro.android.charting.chartengine.data.Chartable;
import com.sollaro.android.charting.chartengine.data.IndicatorDataSet;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.engine.Engine;
import com.sollaro.android.charting.chartengine.graphics.ChartElement;
import com.sollaro.android.charting.chartingstudies.IndicatorUtil;
import com.sollaro.android.charting.chartingstudies.indicators.ChartingIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Studies chosen in the tools reach the engine as command tokens and come back as series.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IndicatorTest {

	/**
	 * Reaches into the engine's chart elements and returns the visible data sets of the element's
	 * last group. The tests read the main pane at index 0 and the first added indicator area at
	 * index 1.
	 */
	private static VisibleDataSet[] pane(Engine engine, int index) {
		return ((ChartElement) engine.chartsVector.elementAt(index)).getLastDataSetsGroup().getVisibleDataSets();
	}

	@Test
	public void studiesOfTheToolsAreComputedInTheirPanes() throws Exception {
		IndicatorUtil studies = IndicatorUtil.getInstance();
		// Two studies with colours: a 5-bar SMA added to the main data group, and RSI 14 with
		// levels 70 and 30 in an area of its own.
		studies.buildIndicatorsFromString(";data.append:@addIndicator(SMA_5_0,#5c00e6);;append:@newIndicatorArea(RSI_14_70_30,#e6b800);");
		int onChart = 0;
		for (ChartingIndicator study : studies.getAllIndicators()) {
			if (study.isOnChart()) onChart++;
		}
		// Both parsed studies count here, the RSI as well, even though it is drawn in its own area
		// rather than on the price pane.
		assertEquals(2, onChart);
		CommandLineComposer composer = ChartTestData.composer("3m", "line");
		composer.setIndicator(studies.getIndicatorsCommand());

		RecordingCanvas canvas = ChartTestData.canvas();
		// The RSI area makes hasAdditionalCharts true.
		Engine engine = ChartTestData.draw(composer.getWorkingCommand(), ChartTestData.dailyHistory(80), canvas);
		assertTrue(engine.hasAdditionalCharts());

		// the average of the last five closes, on the main pane
		VisibleDataSet main = engine.getMainDataSet();
		IndicatorDataSet sma = (IndicatorDataSet) pane(engine, 0)[1];
		double expected = 0;
		// Sums the closes of bars total-1 down to total-5, which are the last five bars of the
		// main series.
		for (int i = 1; i <= 5; i++) expected += main.getBarAtIndex(main.getTotalNrOfBars() - i).getValue(Chartable.CLOSE);
		assertEquals(expected / 5, sma.getLastBar().getValue(), 0.0001);
		assertEquals("SMA", sma.getIndicatorName());

		// RSI of the up and down closes stays between its levels, which are drawn as lines
		VisibleDataSet[] rsiPane = pane(engine, 1);
		// The RSI pane holds the RSI line plus one data set for each level line.
		assertEquals(3, rsiPane.length);
		assertTrue(rsiPane[0].getMin() > 30 && rsiPane[0].getMax() < 70);
		assertEquals(70, rsiPane[1].getLastBar().getValue(), 0);
		assertEquals(30, rsiPane[2].getLastBar().getValue(), 0);
		// The RSI starts on the main series' date, so the bars fetched for its warm-up are not
		// shown.
		assertEquals(main.getStartDate(), rsiPane[0].getStartDate());
	}

	@Test
	public void warmUpOfTheAveragesAndTheirShift() {
		java.util.Vector values = new java.util.Vector();
		// Values 1 to 6.
		for (int i = 1; i <= 6; i++) values.addElement(Double.valueOf(i));
		// Fully qualified because this IndicatorUtil, in the analysis package, is a different
		// class from the chartingstudies one imported above.
		java.util.Vector simple = com.sollaro.android.charting.chartengine.analysis.indicators.IndicatorUtil.calculateSimpleAverage(values, 3);
		// A window of 3 over 6 values gives 6 - 3 + 1 = 4 averages; the first is (1 + 2 + 3) / 3 =
		// 2.
		assertEquals(4, simple.size());
		assertEquals(2, com.sollaro.android.charting.chartengine.analysis.indicators.IndicatorUtil.getValueAt(simple, 0), 0);
		java.util.Vector exponential = com.sollaro.android.charting.chartengine.analysis.indicators.IndicatorUtil.calculateExponentialAverage(values, 3);
		assertEquals(4, exponential.size());
		// The second exponential value moves from the previous one, 2, towards the next input, 4,
		// by a factor of 0.5 (2 / (3 + 1)), giving 3.
		assertEquals(2 + 0.5 * (4 - 2), com.sollaro.android.charting.chartengine.analysis.indicators.IndicatorUtil.getValueAt(exponential, 1), 0.0001);
		// Series.sma keeps all six slots, with NaN at 0 and 1 and the averages 2..5 at 2..5.
		// Shifting by 2 moves each slot two places later, so the first average, 2, lands at index
		// 4.
		double[] shifted = Series.shift(Series.sma(new double[]{1, 2, 3, 4, 5, 6}, 3), 2);
		assertTrue(Double.isNaN(shifted[3]));
		assertEquals(2, shifted[4], 0);
		assertEquals(3, shifted[5], 0);
	}
}
