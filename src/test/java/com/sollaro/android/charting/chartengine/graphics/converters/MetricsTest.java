/*
 * Checks conversions between values, bar indexes and pixels without the engine or an Android
 * runner. Each series is built from template nodes whose scaleType leaf picks the vertical metrics
 * class. The series are placed in a DataSetsGroup of 400 by 220 pixels, and that group supplies
 * both metrics. The pixel sizes passed to every conversion match the group's area, so the expected
 * coordinates follow directly from the 10-pixel margins.
 */
package com.sollaro.android.charting.chartengine.graphics.converters;

import com.sollaro.android.charting.chartengine.awtsurrogate.Dimension;
import com.sollaro.android.charting.chartengine.data.DataBar;
import com.sollaro.android.charting.chartengine.data.DataSource;
import com.sollaro.android.charting.chartengine.data.Period;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.graphics.DataSetsGroup;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;
import com.sollaro.android.charting.chartengine.treebuilder.node.LeafNode;
import com.sollaro.android.charting.chartengine.treebuilder.node.SubtreeNode;

import org.junit.Test;

import java.util.Date;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Values to pixels (linear, logarithmic, relative) and bars to pixels.
 */
public class MetricsTest {

	/**
	 * Milliseconds in one day, used to space bars a day apart.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	/**
	 * A series of the closes on consecutive days, with 10 pixels of internal margin above and below.
	 */
	private static VisibleDataSet series(String scaleType, double... closes) throws Exception {
		// A data-group node whose leaves VisibleDataSet reads through Attributes: margins, scale
		// type and minRangeFactor.
		SubtreeNode node = new SubtreeNode("main", null, SubtreeNode.DATA_GROUP);
		node.addNode(new LeafNode("internaltopmargin", node, "10"));
		node.addNode(new LeafNode("internalbottommargin", node, "10"));
		node.addNode(new LeafNode("scaleType", node, scaleType));
		node.addNode(new LeafNode("minRangeFactor", node, "0.0001"));
		Vector bars = new Vector();
		for (int i = 0; i < closes.length; i++) {
			// Each bar gets its close in all four price fields and 0 in the last one, one day
			// after the previous bar.
			bars.addElement(new DataBar(new Date(1700000000000L + i * DAY), closes[i], closes[i], closes[i], closes[i], 0));
		}
		return new VisibleDataSet(new Attributes(node), new DataSource(bars, new Period(Period.DAILY), "S", null));
	}

	private static DataSetsGroup group(VisibleDataSet... dataSets) {
		Vector vector = new Vector();
		for (VisibleDataSet dataSet : dataSets) vector.addElement(dataSet);
		// The group's area is 400 wide and 220 high, the same sizes the conversions below receive.
		return new DataSetsGroup(vector, new Dimension(400, 220));
	}

	@Test
	public void linearScaleMapsTheRangeBetweenTheMargins() throws Exception {
		VisibleDataSet prices = series("linear", 100, 150, 200);
		DataSetsGroup group = group(prices);
		VerticalMetrics metrics = group.getVerticalMetrics();
		assertTrue(metrics instanceof LinearVerticalMetrics);
		// Between the 10-pixel margins 200 pixels remain, and y grows downwards. So 100 sits at
		// 220 - 10 = 210, 200 at 10, and 150 at 210 - 50 / 100 * 200 = 110.
		assertEquals(210, metrics.convertValueToYCoord(prices, 220, 100));
		assertEquals(110, metrics.convertValueToYCoord(prices, 220, 150));
		assertEquals(10, metrics.convertValueToYCoord(prices, 220, 200));
		// The inverse conversion maps pixel 110 back to 150.
		assertEquals(150, metrics.convertYCoordToValue(prices, 220, 110), 0.001);
		// grid values are round steps inside the range, each on its pixel
		double[] values = metrics.getGridValues(220);
		int[] coords = metrics.getGridCoords(220);
		// A range of 100 to 200 yields at least three grid lines.
		assertTrue(values.length >= 3);
		for (int i = 0; i < values.length; i++) {
			// Each grid value is a multiple of 10.
			assertEquals(0, values[i] % 10, 0.0001);
			assertEquals(metrics.convertValueToYCoord(prices, 220, values[i]), coords[i]);
		}
	}

	@Test
	public void logarithmicScaleGivesEqualRatiosEqualHeights() throws Exception {
		VisibleDataSet prices = series("logarithmic", 10, 100, 1000);
		VerticalMetrics metrics = group(prices).getVerticalMetrics();
		assertTrue(metrics instanceof LogarithmicVerticalMetrics);
		// In log10 the values are 1, 2 and 3, so 100 lies halfway, at pixel 110, just as 150 did
		// on the linear scale.
		assertEquals(210, metrics.convertValueToYCoord(prices, 220, 10));
		assertEquals(110, metrics.convertValueToYCoord(prices, 220, 100));
		assertEquals(10, metrics.convertValueToYCoord(prices, 220, 1000));
		// A tolerance of 1 allows for pixel rounding, which counts for more once the pixel is
		// mapped back through the exponential.
		assertEquals(100, metrics.convertYCoordToValue(prices, 220, 110), 1);
		double[] grid = metrics.getGridValues(220);
		// The grid starts and ends on the range's bounds, 10 and 1000.
		assertEquals(10, grid[0], 0.001);
		assertEquals(1000, grid[grid.length - 1], 0.001);
	}

	@Test
	public void relativeScaleComparesEachSeriesWithItsOwnStart() throws Exception {
		VisibleDataSet first = series("relative", 100, 110, 120);
		VisibleDataSet second = series("relative", 50, 55, 60);
		DataSetsGroup group = group(first, second);
		VerticalMetrics metrics = group.getVerticalMetrics();
		assertTrue(metrics instanceof RelativeVerticalMetrics);
		// Each value becomes its ratio to the series' first value, minus 1. Both series rise to
		// 1.2 times their start, so the group's range is 0 to 0.2.
		assertEquals(0, group.getMin(), 0.0001);
		assertEquals(0.2, group.getMax(), 0.0001);
		// 110 / 100 - 1 = 0.1 = 55 / 50 - 1, so both values share a pixel although their prices
		// differ.
		assertEquals(metrics.convertValueToYCoord(first, 220, 110), metrics.convertValueToYCoord(second, 220, 55));
		// 50 is 0 relative to its start, the bottom at 210; 120 is 0.2, the top at 10.
		assertEquals(210, metrics.convertValueToYCoord(second, 220, 50));
		assertEquals(10, metrics.convertValueToYCoord(first, 220, 120));
		// Pixel 110 is 0.1 of the range, which for the second series is 50 * 1.1 = 55.
		assertEquals(55, metrics.convertYCoordToValue(second, 220, 110), 0.01);
	}

	@Test
	public void barsGetSlotsOfEqualWidthAndOtherSeriesFollowByDate() throws Exception {
		VisibleDataSet prices = series("linear", 1, 2, 3, 4);
		VisibleDataSet twoBars = series("linear", 5, 6, 7, 8);
		// Only bars 2 and 3 of this series are visible.
		twoBars.setVisibleWindow(2, 3);
		HorizontalMetrics metrics = group(prices, twoBars).getHorizontalMetrics();
		// Four bars in 400 pixels give 100-pixel slots centred at 50, 150, 250 and 350. x = 260
		// falls inside slot 2, which spans 200 to 300.
		assertEquals(50, metrics.convertBarIndexToXCoord(prices, 400, 0));
		assertEquals(350, metrics.convertBarIndexToXCoord(prices, 400, 3));
		assertEquals(2, metrics.convertXCoordToBarIndex(prices, 400, 260));
		// the first shown bar of the shorter series lies on the same day as bar 2
		assertEquals(250, metrics.convertBarIndexToXCoord(twoBars, 400, 0));
		// 340 falls in the fourth slot, which is index 1 of twoBars' window.
		assertEquals(1, metrics.convertXCoordToBarIndex(twoBars, 400, 340));
		// The dash width is the full 100-pixel slot.
		assertEquals(100, metrics.getBarDashWidth(prices, 400, true));
	}
}
