/*
 * Builds a ChartListViewAdapter for a list of two symbols and the period "3m", outside any app
 * screen. The row is laid out 1080 px wide and drawn into a bitmap, then drawn again once both
 * mini charts have loaded their main data sets from the backend. The test checks bar counts and
 * closing prices against the backend's data, and how each chart's width is split among its parts.
 * The licence flag is switched on for the test and switched off in tearDown.
 */
package com.sollaro.android.market;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.charting.SimpleChartingViewTest;
import com.sollaro.android.charting.SimpleFinanceChartingView;
import com.sollaro.android.charting.chartengine.engine.Engine;
import com.sollaro.android.charting.chartengine.data.Chartable;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.market.listviewadapters.ChartListViewAdapter;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The market list's "chart" view type: every row shows two mini charts of the stand-in's bars.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketChartViewTest {

	@After
	public void tearDown() throws Exception {
		// Runs even after a failure, so later tests find the flag off.
		SimpleChartingViewTest.beginBehindLicenceCheck(false);
	}

	private static Symbol symbol(String id, String name) {
		// id and name are set after the constructor, as the rows and the data requests read them.
		Symbol symbol = new Symbol(id, "0", true, false);
		symbol.id = id;
		symbol.name = name;
		return symbol;
	}

	private static void draw(View view) {
		// Exactly 1080 px wide and an unspecified height, so the row takes its natural height.
		view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, 1080, view.getMeasuredHeight());
		// Math.max keeps the bitmap at least 1 px high, because Bitmap.createBitmap rejects a zero
		// height.
		view.draw(new Canvas(Bitmap.createBitmap(1080, Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void miniChartsDrawTheBackendsBars() throws Exception {
		AppHost.backend();
		AppHost.bootDevice();
		SimpleChartingViewTest.beginBehindLicenceCheck(true);
		// A plain Activity serves only as the context of the adapter.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SymbolsList list = new SymbolsList("test");
		list.addSymbol(symbol("tts-394917", "Dow Jones"));
		list.addSymbol(symbol("tts-898974", "Nasdaq 100"));
		ChartListViewAdapter adapter = new ChartListViewAdapter(list, "3m", activity, false);
		// Two symbols make one row, since a row holds two chart boards.
		assertEquals(1, adapter.getCount());
		FrameLayout parent = new FrameLayout(activity);
		View row = adapter.getView(0, null, parent);
		// The row is attached to a parent so that measuring and drawing run as in a list.
		parent.addView(row);
		draw(parent);

		final SimpleFinanceChartingView[] charts = {
				(SimpleFinanceChartingView) row.findViewById(R.id.tt_singleChartBoard1).findViewById(R.id.tt_chartBoardChartingView),
				(SimpleFinanceChartingView) row.findViewById(R.id.tt_singleChartBoard2).findViewById(R.id.tt_chartBoardChartingView)};
		// The charts load their bars asynchronously, so the test waits up to 20 s for both data
		// sets.
		assertTrue(AppHost.idleUntil(() -> mainDataSet(charts[0]) != null && mainDataSet(charts[1]) != null, 20000));
		// Drawn again so that the engines lay out with the loaded data.
		draw(parent);

		// the Dow's bars of three months, ending at its last price (data/symbols.csv)
		VisibleDataSet dow = mainDataSet(charts[0]);
		// About three months of bars; the range allows for holidays and for where the data ends.
		assertTrue(dow.getNrOfVisibleBars() > 55 && dow.getNrOfVisibleBars() < 70);
		assertEquals(38834.86, dow.getLastBar().getValue(Chartable.CLOSE), 0.001);
		// The second-to-last bar sits at index total − 2.
		assertEquals(38712.21, dow.getBarAtIndex(dow.getTotalNrOfBars() - 2).getValue(Chartable.CLOSE), 0.001);
		assertEquals(19682.87, mainDataSet(charts[1]).getLastBar().getValue(Chartable.CLOSE), 0.001);
		// each chart pane was drawn into its view's bitmap
		for (SimpleFinanceChartingView chart : charts) {
			Engine engine = SimpleChartingViewTest.engineOf(chart);
			// The view's width must equal the main chart rectangle plus the first vertical axis
			// plus 2 px.
			assertEquals(chart.getWidth(), engine.getMainChartRectangle().width + engine.verticalAxesVector.elementAt(0).getSize().width + 2);
		}
	}

	private static VisibleDataSet mainDataSet(SimpleFinanceChartingView chart) {
		Engine engine = SimpleChartingViewTest.engineOf(chart);
		// The engine is null before the chart has initialised, so this returns null and the wait
		// above keeps polling.
		return engine == null ? null : engine.getMainDataSet();
	}
}
