/*
 * Checks which bars the engine fetches and shows. DateRange turns a range code into a start date.
 * The history request adds warm-up bars that an indicator needs, and these bars stay hidden. A
 * one-day range fetches intraday bars. Zoom and pan move the engine's start and end indexes, which
 * the main series adopts on the next draw. ChartTestData.Provider records each request string so
 * the tests can parse it.
 */
package com.sollaro.android.charting.chartengine.engine;

import com.sollaro.android.charting.chartengine.ChartTestData;
import com.sollaro.android.charting.chartengine.CommandLineComposer;
import com.sollaro.android.charting.chartengine.RecordingCanvas;
import com.sollaro.android.charting.chartengine.data.DateRange;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Which bars are shown: the requested range, the bars fetched before it for indicators, zoom and pan.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WindowingTest {

	@Test
	public void dateRangeCodesEndAtTheGivenDay() throws Exception {
		// A fixed pattern and locale keep parsing and formatting independent of the device
		// settings.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		Date end = format.parse("20240515");
		// 3m goes back three calendar months (15 May to 15 Feb), 1w goes back seven days, ytd goes
		// to 1 January of the end date's year, and 2000y goes back to year 24, which prints as
		// 0024.
		assertEquals("20240215", format.format(DateRange.fromCode("3m", end).getStartDate()));
		assertEquals("20240508", format.format(DateRange.fromCode("1w", end).getStartDate()));
		assertEquals("20240101", format.format(DateRange.fromCode("ytd", end).getStartDate()));
		assertEquals("00240515", format.format(DateRange.fromCode("2000y", end).getStartDate()));
		// An unrecognised code gives null rather than a default range.
		assertEquals(null, DateRange.fromCode("abc", end));
	}

	@Test
	public void barsFetchedForAnIndicatorAreNotShown() throws Exception {
		CommandLineComposer composer = ChartTestData.composer("3m", "line");
		composer.setIndicator(";append:@newIndicatorArea(MACD_12_26_9,#cc0000);");
		RecordingCanvas canvas = ChartTestData.canvas();
		ChartTestData.Provider provider = new ChartTestData.Provider(ChartTestData.dailyHistory(120));
		Engine engine = ChartTestData.draw(composer.getWorkingCommand(), provider, canvas);

		// the request asks for the bars of three months (five a week) and the 25 the MACD needs
		// before them (at 1.5 days a bar)
		String[] tokens = provider.requests.get(0).split(" ");
		// Token 3 is the bar count and token 5 the start day as yyyyMMdd; tokens 4 and 6 are not
		// checked.
		assertEquals(7, tokens.length);
		assertEquals("HISTORY tts-1 DAILY", tokens[0] + " " + tokens[1] + " " + tokens[2]);
		int bars = Integer.parseInt(tokens[3]);
		// About 13 weeks of 5 bars plus 25 for the MACD: the count must fall between 90 and 95.
		assertTrue(bars > 64 + 25 && bars < 68 + 25 + 3);
		Calendar from = Calendar.getInstance();
		from.add(Calendar.MONTH, -3);
		// 25 bars at 1.5 days each is 900 hours, or 37.5 days, before the point three months back.
		// The expected day is derived from the current clock, as the request is.
		from.add(Calendar.HOUR_OF_DAY, -(int) (25 * 1.5 * 24));
		assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(from.getTime()), tokens[5]);

		VisibleDataSet main = engine.getMainDataSet();
		Date rangeStart = main.getRequestedDateRange().getStartDate();
		// The visible window starts at the first bar on or after the requested start; every bar
		// before it serves only as indicator warm-up.
		int start = main.getVisibleStartBarIndex();
		assertTrue(start > 0);
		assertFalse(main.getBarAtIndex(start).getDate().before(rangeStart));
		assertTrue(main.getBarAtIndex(start - 1).getDate().before(rangeStart));
		// The window runs to the last bar, so the chart sits at its end.
		assertEquals(main.getTotalNrOfBars() - 1, main.getVisibleEndBarIndex());

		// the indicator pane shows the same dates
		VisibleDataSet macd = ((com.sollaro.android.charting.chartengine.graphics.ChartElement) engine.chartsVector.elementAt(1))
				.getLastDataSetsGroup().getVisibleDataSets()[2];
		// Element 1 is the MACD area; its data set 2 must cover exactly the main series' dates.
		assertEquals(main.getStartDate(), macd.getStartDate());
		assertEquals(main.getEndDate(), macd.getEndDate());
	}

	@Test
	public void oneDayIsTheLastTradingDay() throws Exception {
		ChartTestData.Provider provider = new ChartTestData.Provider(ChartTestData.intradayHistory(3));
		Engine engine = ChartTestData.draw(ChartTestData.composer("1d", "line").getWorkingCommand(), provider, ChartTestData.canvas());
		// The 1d code requests ten-minute intraday bars.
		assertEquals("HISTORY tts-1 INTRADAY10 146 0", provider.requests.get(0));
		VisibleDataSet main = engine.getMainDataSet();
		// All three loaded days stay in the series, 48 bars each, but only the last day's 48 are
		// visible.
		assertEquals(3 * 48, main.getTotalNrOfBars());
		assertEquals(48, main.getNrOfVisibleBars());
		assertEquals(52.5, main.getLastBar().getValue(), 0.0);
		assertEquals(52, main.getMin(), 0.0);
	}

	@Test
	public void zoomAndPanMoveTheWindowOfTheMainSeries() throws Exception {
		RecordingCanvas canvas = ChartTestData.canvas();
		Engine engine = ChartTestData.draw(ChartTestData.composer("6m", "line").getWorkingCommand(),
				new ChartTestData.Provider(ChartTestData.dailyHistory(90)), canvas);
		VisibleDataSet main = engine.getMainDataSet();
		// Six months were requested but only 90 bars exist, so all of them are shown.
		assertEquals(90, main.getNrOfVisibleBars());
		assertTrue(engine.isChartOnTheEnd());

		// The zoom keeps the right edge: end stays at 89, and 60 bars give a start of 30. goLeft
		// then moves the start six bars back, to 24.
		assertTrue(engine.zoom());
		assertEquals(89, engine.endIndex);
		assertEquals(89 - 60 + 1, engine.startIndex);
		assertTrue(engine.goLeft());
		assertEquals(24, engine.startIndex);
		assertFalse(engine.isChartOnTheEnd());

		// The engine's indexes change at once; the main series takes the new window only when it
		// is drawn, so the checks below come after a draw.
		engine.draw(new com.sollaro.android.charting.chartengine.graphics.AndroidCanvasAdapter(canvas, null), null);
		assertEquals(60, main.getNrOfVisibleBars());
		assertEquals(main.getBarAtIndex(24).getDate(), main.getStartDate());

		engine.moveChartToTheEnd();
		assertTrue(engine.isChartOnTheEnd());
		// The first call widens to all bars and returns true; the second finds nothing to change
		// and returns false.
		assertTrue(engine.unzoomToAll());
		assertFalse(engine.unzoomToAll());
		assertEquals(0, engine.startIndex);
		// Repeated zooms stop at MIN_VISIBLE_BARS, after which zoom reports false.
		for (int i = 0; i < 20; i++) {
			engine.zoom();
		}
		assertEquals(Engine.MIN_VISIBLE_BARS, engine.endIndex - engine.startIndex + 1);
		assertFalse(engine.zoom());
	}
}
