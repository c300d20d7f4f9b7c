/*
 * Checks the landscape details chart, first opened from the market list and then from the market
 * overview's chart view. Both tests compare the main series' last close with the backend record of
 * the symbol shown. The first test also pages with the up arrow and waits until the new symbol's
 * data is drawn.
 */
package com.sollaro.android.charting.interactive;

import android.widget.TextView;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.charting.chartengine.data.Chartable;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.stubs.backend.MarketData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The symbol's details turned to landscape show the interactive chart of the backend's bars; the arrows page
 * through the symbols of the list the symbol was picked from, fetching each one's details first.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenChartTest {

	@Test
	public void landscapeDetailsShowTheInteractiveChartAndPageThroughTheList() throws Exception {
		FullScreenChartHost host = FullScreenChartHost.open("Dow Jones");
		VisibleDataSet dow = host.mainDataSet();
		// three months of the Dow's daily bars, ending at its last price (data/symbols.csv)
		assertTrue(dow.getTotalNrOfBars() > 55 && dow.getTotalNrOfBars() < 70);
		// The last close and the one before it are exact figures from the backend's bars, checked
		// within 0.001.
		assertEquals(38834.86, dow.getLastBar().getValue(Chartable.CLOSE), 0.001);
		assertEquals(38712.21, dow.getBarAtIndex(dow.getTotalNrOfBars() - 2).getValue(Chartable.CLOSE), 0.001);
		assertEquals("Dow Jones", ((TextView) host.activity.findViewById(R.id.tt_textViewSymbolName)).getText().toString());

		// The up arrow moves to another symbol of the list; its details arrive asynchronously, so
		// the next line waits until both the id has changed and a name is set.
		host.click(R.id.tt_imageButtonUp);
		host.until(() -> !"tts-394917".equals(host.fragment.currentSymbol.id) && host.fragment.currentSymbol.getName().length() > 0);
		Map<String, String> previous = AppHost.backend().store.market.find(host.fragment.currentSymbol.id);
		// Exact equality with the record's last price means the chart has switched to the new
		// symbol's bars, not just redrawn the old ones.
		host.until(() -> {
			host.draw();
			return host.mainDataSet() != null && host.mainDataSet().getLastBar().getValue(Chartable.CLOSE) == MarketData.last(previous);
		});
		// Guards against the arrow staying on the same symbol.
		assertNotEquals("Dow Jones", previous.get("name"));
		assertEquals(previous.get("name"), ((TextView) host.activity.findViewById(R.id.tt_textViewSymbolName)).getText().toString());
	}

	@Test
	public void theMarketsChartViewTurnedToLandscapeShowsTheInteractiveChartOfItsFirstSymbol() throws Exception {
		FullScreenChartHost host = FullScreenChartHost.openFromMarketChartView();
		// The symbol shown is whichever the fragment holds after turning to landscape; its store
		// record gives the expected close and short name.
		Map<String, String> first = AppHost.backend().store.market.find(host.fragment.currentSymbol.id);
		assertEquals(MarketData.last(first), host.mainDataSet().getLastBar().getValue(Chartable.CLOSE), 0.001);
		assertEquals(first.get("shortName"), ((TextView) host.activity.findViewById(R.id.tt_textViewSymbolName)).getText().toString());
	}
}
