package com.sollaro.android.charting.chartengine;

import android.graphics.Bitmap;

import com.sollaro.android.charting.chartengine.data.DataSource;
import com.sollaro.android.charting.chartengine.engine.Engine;
import com.sollaro.android.charting.chartengine.enginetemplates.TemplateFactory;
import com.sollaro.android.charting.chartengine.graphics.AndroidCanvasAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ExploreTest {
	@Test
	public void explore() throws Exception {
		CommandLineComposer composer = new CommandLineComposer();
		composer.setFontSize(20);
		composer.setSymbolName("tts-1");
		composer.setMainDateRange("3m");
		composer.setChartStyle(System.getProperty("style", "candle"));
		composer.showVolume(true);
		String command = composer.getWorkingCommand() + ";width:600;height:400";
		final Engine engine = new Engine();
		engine.createRootNode(new TemplateFactory().getTemplate(0), command);
		Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.RGB_565);
		final RecordingCanvas canvas = new RecordingCanvas(bitmap);
		final AndroidCanvasAdapter adapter = new AndroidCanvasAdapter(canvas, null);
		ChartTestData.Provider provider = new ChartTestData.Provider(ChartTestData.dailyHistory(60));
		engine.attachElementsAndFetchData(provider, new IDataRequester() {
			public void dataAreFetched(DataSource ds) { engine.draw(adapter); }
			public boolean isCacheOK() { return true; }
		});
		System.out.println("REQ " + provider.requests);
		System.out.println("CMD " + command);
		for (RecordingCanvas.Op op : canvas.ops) {
			StringBuilder sb = new StringBuilder(op.kind + " " + Integer.toHexString(op.color) + (op.fill?" F":"") + (op.dashed?" D":"") + (op.gradient?" G":"") + " ");
			for (int i = 0; i < Math.min(op.points.length, 8); i++) sb.append((int) op.points[i]).append(',');
			if (op.points.length > 8) sb.append("... n=" + op.points.length);
			if (op.text != null) sb.append(" '" + op.text + "'");
			System.out.println(sb);
		}
		System.out.println("charts " + engine.getAllChartsRectanglesVector() + " main " + engine.getMainChartRectangle() + " vol " + engine.getVolumeChartRectangle());
		System.out.println("main visible " + engine.getMainDataSet().getNrOfVisibleBars() + " of " + engine.getMainDataSet().getTotalNrOfBars());
	}
}
