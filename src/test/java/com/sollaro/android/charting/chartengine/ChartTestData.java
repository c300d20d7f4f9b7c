package com.sollaro.android.charting.chartengine;

import android.graphics.Bitmap;

import com.sollaro.android.charting.chartengine.data.DataSource;
import com.sollaro.android.charting.chartengine.engine.Engine;
import com.sollaro.android.charting.chartengine.enginetemplates.TemplateFactory;
import com.sollaro.android.charting.chartengine.graphics.AndroidCanvasAdapter;
import com.sollaro.android.charting.interfaces.IDataConsumer;
import com.sollaro.android.charting.interfaces.IDataProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * History answers for engine tests, and a provider that answers every request at once.
 */
public class ChartTestData {

	/**
	 * n daily bars (weekdays) ending today: close i = 100 + i on even and 97 + i on odd bars (so
	 * bars rise and fall in turn), open = close + 1, high = close + 2, low = close - 3,
	 * volume = 1000 * (i + 1).
	 */
	public static String dailyHistory(int n) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.US);
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		List<String> lines = new ArrayList<String>();
		int added = 0;
		while (added < n) {
			int day = cal.get(Calendar.DAY_OF_WEEK);
			if (day != Calendar.SATURDAY && day != Calendar.SUNDAY) {
				lines.add(0, format.format(cal.getTime()));
				added++;
			}
			cal.add(Calendar.DAY_OF_MONTH, -1);
		}
		StringBuilder sb = new StringBuilder("BEGINDATA tts-1 DAILY " + n + "\n");
		for (int i = 0; i < n; i++) {
			double close = i % 2 == 0 ? 100 + i : 97 + i;
			double open = close + 1;
			sb.append(lines.get(i)).append(';').append(open).append(';').append(close + 2).append(';').append(close - 3)
					.append(';').append(close).append(';').append(1000 * (i + 1)).append(";0\n");
		}
		sb.append("---packet end---\n");
		return sb.toString();
	}

	/**
	 * 10-minute bars from 9:00 to 17:00 of the given number of days, ending with the last one three
	 * days ago (so "today" has no bars).
	 */
	public static String intradayHistory(int days) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.US);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -2 - days);
		StringBuilder sb = new StringBuilder("BEGINDATA tts-1 INTRADAY10 0\n");
		for (int d = 0; d < days; d++) {
			day.add(Calendar.DAY_OF_MONTH, 1);
			Calendar bar = (Calendar) day.clone();
			bar.set(Calendar.HOUR_OF_DAY, 9);
			bar.set(Calendar.MINUTE, 0);
			for (int i = 0; i < 48; i++) {
				double close = 50 + d + (i % 2) * 0.5;
				sb.append(format.format(bar.getTime())).append(';').append(close).append(';').append(close + 1).append(';')
						.append(close - 1).append(';').append(close).append(";100;0\n");
				bar.add(Calendar.MINUTE, 10);
			}
		}
		return sb.append("---packet end---\n").toString();
	}

	/**
	 * Answers every history request with the same text, right away.
	 */
	public static class Provider implements IDataProvider {
		public final List<String> requests = new ArrayList<String>();
		private final String answer;

		public Provider(String answer) {
			this.answer = answer;
		}

		@Override
		public void getData(String requestText, IDataConsumer consumer, boolean loadOlder, String instrumentId) {
			requests.add(requestText);
			consumer.onDataArrived(answer);
		}

		@Override
		public void getData(String requestText, String instrument, String timeFrame, IDataConsumer consumer, boolean loadOlder) {
			getData(requestText, consumer, loadOlder, timeFrame);
		}
	}

	/**
	 * The command of a 600 x 400 chart of tts-1 as the app's views compose it.
	 */
	public static CommandLineComposer composer(String dateRange, String style) {
		CommandLineComposer composer = new CommandLineComposer();
		composer.setFontSize(20);
		composer.setSymbolName("tts-1");
		composer.setMainDateRange(dateRange);
		composer.setChartStyle(style);
		return composer;
	}

	/**
	 * Builds an engine of the finance template for the command, answers its requests with the
	 * answer and draws it on a 600 x 400 recording canvas whenever data arrive.
	 */
	public static Engine draw(String command, String answer, final RecordingCanvas canvas) throws Exception {
		return draw(command, new Provider(answer), canvas);
	}

	public static Engine draw(String command, IDataProvider provider, final RecordingCanvas canvas) throws Exception {
		final Engine engine = new Engine();
		engine.createRootNode(new TemplateFactory().getTemplate(0), command + ";width:600;height:400");
		final AndroidCanvasAdapter adapter = new AndroidCanvasAdapter(canvas, null);
		engine.attachElementsAndFetchData(provider, new IDataRequester() {
			public void dataAreFetched(DataSource dataSource) {
				canvas.ops.clear();
				engine.draw(adapter);
			}

			public boolean isCacheOK() {
				return true;
			}
		});
		return engine;
	}

	public static RecordingCanvas canvas() {
		return new RecordingCanvas(Bitmap.createBitmap(600, 400, Bitmap.Config.RGB_565));
	}
}
