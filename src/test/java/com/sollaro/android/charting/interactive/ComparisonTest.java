/*
 * Opens the Dow Jones full-screen chart through FullScreenChartHost, searches the comparison
 * dialog for a symbol and picks the first result. It then checks the comparison series against the
 * backend store, the relative scale, the line style and the hidden log button, and removes the
 * comparison again. The helper comparison is used both to wait for the series to appear and to
 * check that it is gone.
 */
package com.sollaro.android.charting.interactive;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.sollaro.android.AppHost;
import com.sollaro.android.charting.R;
import com.sollaro.android.charting.chartengine.data.Chartable;
import com.sollaro.android.charting.chartengine.data.ComparisonDataSet;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.graphics.ChartElement;
import com.sollaro.stubs.backend.MarketData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A symbol found by the live search is compared with the chart's symbol, on the relative scale, and the
 * comparison is removed again.
 */
@RunWith(RobolectricTestRunner.class)
public class ComparisonTest {

	/**
	 * Looks only at the first pane (element 0) and its last data-set group, and returns the first
	 * ComparisonDataSet found there.
	 */
	private static ComparisonDataSet comparison(FullScreenChartHost host) {
		for (VisibleDataSet set : ((ChartElement) host.engine().chartsVector.elementAt(0)).getLastDataSetsGroup().getVisibleDataSets()) {
			if (set instanceof ComparisonDataSet) {
				return (ComparisonDataSet) set;
			}
		}
		// Null means no comparison is drawn, which the wait treats as not ready and the final
		// check expects.
		return null;
	}

	@Test
	public void aSymbolFoundIsComparedWithTheChartAndRemovedAgain() throws Exception {
		FullScreenChartHost host = FullScreenChartHost.open("Dow Jones");
		// A 30 ms touch pressed and released at (300, 150) with no real movement, since the only
		// move point is the same as the start.
		host.touch(30, 300, 150, 300, 150);
		host.click(R.id.tt_settingsButton);
		host.click(R.id.tt_comparisonButton);
		ListView results = (ListView) host.layout.comparisonDialog.findViewById(R.id.liveResults);
		// While no comparison exists, the remove button stays GONE; after one is added it must be
		// VISIBLE.
		assertEquals(View.GONE, host.layout.comparisonDialog.findViewById(R.id.removeComparison).getVisibility());
		// The suggestion count is kept so the wait below can tell when search results have been
		// added above the suggestions.
		int suggestions = results.getAdapter().getCount();
		assertTrue(suggestions > 0);

		EditText query = (EditText) host.layout.comparisonDialog.findViewById(R.id.tt_search_query);
		query.setText("apple");
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.until(() -> results.getAdapter().getCount() > suggestions);
		assertEquals(View.GONE, host.layout.comparisonDialog.findViewById(R.id.suggested).getVisibility());
		// the result, a blank row, then the suggestions
		assertEquals(suggestions + 2, results.getAdapter().getCount());
		// redraw waits for a new engine, but the comparison series can come later, so the next
		// wait keeps drawing until comparison finds it.
		host.redraw(() -> results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0));
		host.until(() -> {
			host.draw();
			return comparison(host) != null;
		});

		ComparisonDataSet apple = comparison(host);
		// The comparison's last close must match the store's last price for that record within
		// 0.001.
		assertEquals(MarketData.last(AppHost.backend().store.market.find("tts-1")), apple.getLastBar().getValue(Chartable.CLOSE), 0.001);
		// With a comparison on, the pane switches to the relative scale, the main series is drawn
		// as a line and the log button is hidden.
		assertEquals(VisibleDataSet.SCALE_RELATIVE, ((ChartElement) host.engine().chartsVector.elementAt(0)).getLastDataSetsGroup().getTypeOfVerticalScale());
		assertEquals(VisibleDataSet.STYLE_LINE, host.mainDataSet().getStyle());
		assertEquals(View.INVISIBLE, host.activity.findViewById(R.id.tt_logButton).getVisibility());

		host.click(R.id.tt_comparisonButton);
		assertEquals(View.VISIBLE, host.layout.comparisonDialog.findViewById(R.id.removeComparison).getVisibility());
		// Done through redraw so the chart has rebuilt its engine before the check that the
		// comparison is gone.
		host.redraw(() -> host.layout.comparisonDialog.findViewById(R.id.removeComparison).performClick());
		assertNull(comparison(host));
		assertEquals(View.VISIBLE, host.activity.findViewById(R.id.tt_logButton).getVisibility());
	}
}
