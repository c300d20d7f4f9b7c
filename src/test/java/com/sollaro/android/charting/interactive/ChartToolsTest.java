/*
 * Drives the full-screen chart through FullScreenChartHost with taps, clicks, a pinch and drags,
 * and reads the engine back after each change. The first test checks the range, data compression,
 * style, scale, volume, grid, zoom, pan, crosshair and refresh in turn. Each step starts from the
 * state the one before left. The second test drags the border between the price and volume panes
 * and compares the pane heights.
 */
package com.sollaro.android.charting.interactive;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sollaro.android.charting.R;
import com.sollaro.android.charting.chartengine.awtsurrogate.Rectangle;
import com.sollaro.android.charting.chartengine.data.Chartable;
import com.sollaro.android.charting.chartengine.data.Period;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The chart's tools, reached by a tap on the chart and the settings button, change what the chart shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartToolsTest {

	/**
	 * The visibility of the view with this id in the activity.
	 */
	private static int visibility(FullScreenChartHost host, int id) {
		return host.activity.findViewById(id).getVisibility();
	}

	@Test
	public void toolsChangeRangeCompressionStyleScaleVolumeGridAndView() throws Exception {
		FullScreenChartHost host = FullScreenChartHost.open("Dow Jones");
		// The date-range tools stay hidden until the chart is tapped.
		assertEquals(View.INVISIBLE, visibility(host, R.id.tt_dateRangeTools));
		host.touch(30, 300, 150, 300, 150);
		assertEquals(View.VISIBLE, visibility(host, R.id.tt_dateRangeTools));
		assertEquals(View.VISIBLE, visibility(host, R.id.tt_settingsButton));

		// a year of weekly bars, then of daily ones
		host.redraw(() -> host.click(R.id.tt_dateRangeButton1y));
		VisibleDataSet weekly = host.mainDataSet();
		assertEquals(Period.WEEKLY, weekly.getPeriod().getType());
		// One year of weekly bars: 52 to 56, depending on how the year's weeks fall.
		assertTrue(weekly.getTotalNrOfBars() >= 52 && weekly.getTotalNrOfBars() <= 56);
		// The week's close is the close of its last day, the same value the crosshair and refresh
		// show further down.
		assertEquals(38834.86, weekly.getLastBar().getValue(Chartable.CLOSE), 0.001);

		host.click(R.id.tt_settingsButton);
		assertEquals(View.VISIBLE, visibility(host, R.id.tt_commonTools));
		// The compression button shows the current period.
		assertEquals("Weekly", ((TextView) host.activity.findViewById(R.id.tt_compressionButton)).getText().toString());
		host.click(R.id.tt_compressionButton);
		assertEquals("Daily", host.layout.dataCompressionDialog.getListView().getAdapter().getItem(0));
		host.redraw(() -> host.layout.dataCompressionDialog.getListView().performItemClick(null, 0, 0));
		VisibleDataSet daily = host.mainDataSet();
		assertEquals(Period.DAILY, daily.getPeriod().getType());
		// A year of daily bars, about 252 trading days.
		assertTrue(daily.getTotalNrOfBars() > 245 && daily.getTotalNrOfBars() < 265);
		// The close of the second-to-last bar.
		assertEquals(38712.21, daily.getBarAtIndex(daily.getTotalNrOfBars() - 2).getValue(Chartable.CLOSE), 0.001);

		host.click(R.id.tt_settingsButton);
		host.redraw(() -> host.click(R.id.tt_candleButton));
		assertEquals(VisibleDataSet.STYLE_CANDLE, host.mainDataSet().getStyle());
		host.redraw(() -> host.click(R.id.tt_lineButton));
		assertEquals(VisibleDataSet.STYLE_LINE, host.mainDataSet().getStyle());

		host.redraw(() -> host.click(R.id.tt_logButton));
		assertEquals(VisibleDataSet.SCALE_LOGARITHMIC, host.mainDataSet().getTypeOfVerticalScale());
		// The percent button is hidden while the scale is logarithmic, so the test returns to
		// linear before pressing it.
		assertEquals(View.INVISIBLE, visibility(host, R.id.tt_percentButton));
		host.redraw(() -> host.click(R.id.tt_linearButton));
		host.redraw(() -> host.click(R.id.tt_percentButton));
		assertEquals(VisibleDataSet.SCALE_RELATIVE, host.mainDataSet().getTypeOfVerticalScale());
		host.redraw(() -> host.click(R.id.tt_valueButton));
		assertEquals(VisibleDataSet.SCALE_LINEAR, host.mainDataSet().getTypeOfVerticalScale());

		// Volume starts off, so it has no rectangle.
		assertNull(host.engine().getVolumeChartRectangle());
		host.redraw(() -> host.click(R.id.tt_volumeButton));
		assertNotNull(host.engine().getVolumeChartRectangle());
		// The vertical grid starts on; the grid button turns it off.
		assertTrue(host.engine().getRootAttributes().getBoolean("showVerticalGrid", false));
		host.redraw(() -> host.click(R.id.tt_gridButton));
		assertFalse(host.engine().getRootAttributes().getBoolean("showVerticalGrid", true));

		// two fingers spread: fewer bars; a drag to the right goes back in time, and the button brings the end back
		int bars = host.mainDataSet().getNrOfVisibleBars();
		host.pinch(150, 300, 400, 200, 500);
		assertTrue(host.mainDataSet().getNrOfVisibleBars() < bars);
		host.touch(300, 200, 150, 260, 150, 320, 150, 380, 150, 440, 150);
		assertFalse(host.chart.getChartEngine().isChartOnTheEnd());
		// The button for moving to the end appears once the chart has left its end.
		assertEquals(View.VISIBLE, visibility(host, R.id.tt_move_chart_to_the_end));
		host.click(R.id.tt_move_chart_to_the_end);
		assertTrue(host.chart.getChartEngine().isChartOnTheEnd());

		// the crosshair shows the values of the bar under the finger while it is down
		host.click(R.id.tt_crosshair_tool);
		TextView values = (TextView) host.activity.findViewById(com.sollaro.android.R.id.tt_landscape_layout_first_row);
		// Three pixels inside the right edge of the main chart is over the last bar.
		float lastBarX = host.engine().getMainChartRectangle().x + host.engine().getMainChartRectangle().width - 3;
		long down = android.os.SystemClock.uptimeMillis();
		host.chart.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, lastBarX, 150, 0));
		host.draw();
		assertEquals(View.VISIBLE, visibility(host, com.sollaro.android.R.id.tt_landscape_layout_data_view));
		// The close is shown with a thousands separator.
		assertTrue(values.getText().toString(), values.getText().toString().contains("C:38,834.86"));

		host.chart.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, lastBarX, 150, 0));
		// Lifting the finger hides the values again.
		assertEquals(View.INVISIBLE, visibility(host, com.sollaro.android.R.id.tt_landscape_layout_data_view));

		host.redraw(() -> host.click(com.sollaro.android.R.id.tt_imageButtonRefresh));
		// Refreshing reloads the data, and the last close is unchanged.
		assertEquals(38834.86, host.mainDataSet().getLastBar().getValue(Chartable.CLOSE), 0.001);
	}

	@Test
	public void theBorderBelowThePricePaneIsDraggedDown() throws Exception {
		FullScreenChartHost host = FullScreenChartHost.open("Dow Jones");
		host.redraw(() -> host.click(R.id.tt_volumeButton));
		Rectangle main = host.engine().getMainChartRectangle();
		Rectangle volume = host.engine().getVolumeChartRectangle();
		// The border is the bottom of the main chart. It is dragged 40 pixels down, and each
		// pane's height may differ from the expected value by up to 4 pixels.
		float border = main.y + main.height;
		host.redraw(() -> host.touch(300, 400, border, 400, border + 20, 400, border + 40));
		assertEquals(main.height + 40, host.engine().getMainChartRectangle().height, 4);
		assertEquals(volume.height - 40, host.engine().getVolumeChartRectangle().height, 4);
	}
}
