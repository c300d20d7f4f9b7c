package com.sollaro.android.charting.interactive;

import com.sollaro.android.AppHost;
import com.sollaro.android.charting.chartengine.data.Chartable;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FullScreenChartTest {

	@Test
	public void landscapeDetailsShowTheInteractiveChartOfTheSymbol() throws Exception {
		FullScreenChartHost host = FullScreenChartHost.open("tts-394917", "Dow Jones", "tts-898974");
		VisibleDataSet main = host.mainDataSet();
		System.out.println("bars " + main.getTotalNrOfBars() + " " + host.chart.getWidth() + "x" + host.chart.getHeight());
		System.out.println(AppHost.visibleTexts(host.fragment.getView()));
		assertEquals(38834.86, main.getLastBar().getValue(Chartable.CLOSE), 0.001);
	}
}
