/*
 * Draws the chart engine through ChartTestData onto a RecordingCanvas, then checks the recorded
 * operations: what kinds were drawn, in which colour, and where they lie relative to the engine's
 * chart and axis rectangles. Each test composes a command, and draw answers it with the 60-bar
 * history. The inside method narrows the ops to one kind and one exact colour that lie within a
 * rectangle. The canvas is a field, so each test starts with its own. ChartTestData clears the
 * recorded ops each time data arrive, so the ops checked are those of the last drawing.
 */
package com.sollaro.android.charting.chartengine;

import android.graphics.Color;

import com.sollaro.android.charting.chartengine.awtsurrogate.Rectangle;
import com.sollaro.android.charting.chartengine.engine.Engine;
import com.sollaro.android.charting.chartengine.enginetemplates.TemplateFactory;
import com.sollaro.android.charting.chartengine.graphics.AndroidCanvasAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The drawing paths of the engine, read back from the canvas: 60 daily bars whose close goes up
 * and down in turn between 97 and 159, drawn at 600 x 400.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChartDrawingTest {

	private static final int BARS = 60;
	/**
	 * The bar colours are matched by exact ARGB value, so a change of shade in the engine fails
	 * these tests.
	 */
	private static final int RISING = Color.rgb(0x22, 0xff, 0x22);
	private static final int FALLING = Color.rgb(0xdd, 0, 0);

	private RecordingCanvas canvas = ChartTestData.canvas();

	private Engine draw(CommandLineComposer composer) throws Exception {
		return ChartTestData.draw(composer.getWorkingCommand(), ChartTestData.dailyHistory(BARS), canvas);
	}

	private List<RecordingCanvas.Op> inside(Rectangle rectangle, String kind, int color) {
		List<RecordingCanvas.Op> result = new ArrayList<RecordingCanvas.Op>();
		for (RecordingCanvas.Op op : canvas.ops(kind)) {
			// An op counts if its first x lies within the rectangle's width and all its y values
			// lie within its height, edges included; later x values are not checked.
			if (op.color == color && op.points[0] >= rectangle.x && op.points[0] <= rectangle.x + rectangle.width
					&& op.minY() >= rectangle.y && op.maxY() <= rectangle.y + rectangle.height) {
				result.add(op);
			}
		}
		return result;
	}

	@Test
	public void lineRunsThroughTheClosesBetweenTheMargins() throws Exception {
		CommandLineComposer composer = ChartTestData.composer("3m", "line");
		composer.appendCustom(";lineColor:#ff0000");
		Engine engine = draw(composer);
		Rectangle chart = engine.getMainChartRectangle();
		List<RecordingCanvas.Op> lines = inside(chart, "polyline", Color.RED);
		assertEquals(1, lines.size());
		RecordingCanvas.Op line = lines.get(0);
		// drawLines takes four floats per segment, so 60 closes joined pairwise give 59 segments,
		// or 236 floats.
		assertEquals((BARS - 1) * 4, line.points.length);
		// internal margins of 20 pixels: the highest close (159) at 20, the lowest (100) at height - 20
		assertEquals(chart.y + 20, line.minY(), 1);
		assertEquals(chart.y + chart.height - 20, line.maxY(), 1);
		// The first segment starts left of the last one, so the line runs from left to right.
		assertTrue(line.points[0] < line.points[line.points.length - 2]);
	}

	@Test
	public void mountainIsFilledWithTheGradient() throws Exception {
		Engine engine = draw(ChartTestData.composer("3m", "mountain"));
		List<RecordingCanvas.Op> fills = canvas.ops("path");
		// Exactly one path is drawn, and its shader is a LinearGradient; its points are not
		// recorded, so only the flag is checked.
		assertEquals(1, fills.size());
		assertTrue(fills.get(0).gradient);
		assertEquals(1, inside(engine.getMainChartRectangle(), "polyline", Color.WHITE).size());
	}

	@Test
	public void candlesAreColouredByTheCloseBefore() throws Exception {
		Engine engine = draw(ChartTestData.composer("3m", "candle"));
		Rectangle chart = engine.getMainChartRectangle();
		// the first bar has no close before it and is measured against its open: falling
		assertEquals(BARS / 2 - 1, inside(chart, "rect", RISING).size());
		assertEquals(BARS / 2 + 1, inside(chart, "rect", FALLING).size());
		// Each candle also has one wick line in one of the two colours, 60 in all.
		assertEquals(BARS, inside(chart, "line", RISING).size() + inside(chart, "line", FALLING).size());
	}

	@Test
	public void ohlcBarsHaveOpenAndCloseTicks() throws Exception {
		Engine engine = draw(ChartTestData.composer("3m", "ohlc"));
		Rectangle chart = engine.getMainChartRectangle();
		// 180 lines means three per bar, and there are no body rectangles.
		assertEquals(3 * BARS, inside(chart, "line", RISING).size() + inside(chart, "line", FALLING).size());
		assertEquals(0, inside(chart, "rect", RISING).size());
	}

	@Test
	public void volumePaneShowsABarPerDay() throws Exception {
		CommandLineComposer composer = ChartTestData.composer("3m", "line");
		composer.showVolume(true);
		Engine engine = draw(composer);
		Rectangle volume = engine.getVolumeChartRectangle();
		// The volume pane lies wholly below the main chart rectangle.
		assertTrue(volume.y > engine.getMainChartRectangle().y + engine.getMainChartRectangle().height);
		List<RecordingCanvas.Op> bars = inside(volume, "rect", RISING);
		bars.addAll(inside(volume, "rect", FALLING));
		assertEquals(BARS, bars.size());
		// every bar stands on the bottom of the pane; the last (largest) volume is the tallest
		float top = Float.MAX_VALUE;
		for (RecordingCanvas.Op bar : bars) {
			// Checked with zero tolerance: each bar's bottom is exactly the pane's bottom.
			assertEquals(volume.y + volume.height, bar.maxY(), 0);
			top = Math.min(top, bar.minY());
		}
		// The volume is 1000 * (i + 1), so the last bar at 60000 has the smallest top y of all the
		// bars.
		assertEquals(bars.get(bars.size() - 1).minY(), top, 0);
		assertTrue(canvas.texts().contains("40T"));
	}

	@Test
	public void gridsAndAxesUseTheLabelFormats() throws Exception {
		Engine engine = draw(ChartTestData.composer("3m", "line"));
		Rectangle chart = engine.getMainChartRectangle();
		List<RecordingCanvas.Op> verticalGrid = new ArrayList<RecordingCanvas.Op>();
		List<Float> horizontalGrid = new ArrayList<Float>();
		for (RecordingCanvas.Op op : inside(chart, "line", Color.rgb(0x66, 0x66, 0x66))) {
			// Grey lines with equal x ends and a path effect count as vertical grid lines; those
			// with equal y ends and no effect count as horizontal, and only their y is kept.
			if (op.points[0] == op.points[2] && op.dashed) verticalGrid.add(op);
			if (op.points[1] == op.points[3] && !op.dashed) horizontalGrid.add(op.points[1]);
		}
		// a dashed line at the first bar of every month, a solid one at every price label
		assertTrue(verticalGrid.size() >= 2);
		List<String> texts = canvas.texts();
		int priceLabels = 0;
		for (RecordingCanvas.Op text : canvas.ops("text")) {
			// Price labels are digit-only texts drawn to the right of the chart; each must be a
			// multiple of 10, and their count must equal the number of horizontal grid lines.
			if (text.text.matches("\\d+") && text.points[0] > chart.x + chart.width) {
				priceLabels++;
				assertTrue(Integer.parseInt(text.text) % 10 == 0);
			}
		}
		assertEquals(horizontalGrid.size(), priceLabels);
		// the first date label is "'yy MMM", the later ones month names
		SimpleDateFormat month = new SimpleDateFormat("MMM", Locale.getDefault());
		String lastMonth = month.format(engine.getMainDataSet().getEndDate());
		assertTrue(texts.toString(), texts.contains(lastMonth));
		boolean yearLabel = false;
		for (String text : texts) {
			// Matches an apostrophe, two digits, a space and a word, which is the "'yy MMM" shape.
			yearLabel |= text.matches("'\\d\\d \\S+");
		}
		assertTrue(texts.toString(), yearLabel);
	}

	@Test
	public void widerAxisLabelsWidenTheAxisColumnOfEveryRow() throws Exception {
		CommandLineComposer composer = ChartTestData.composer("3m", "line");
		composer.appendCustom(";verticalAxisWidth:2");
		Engine engine = draw(composer);
		Rectangle chart = engine.getMainChartRectangle();
		Rectangle axis = engine.verticalAxesVector.elementAt(0).getRectangle();
		Rectangle timeAxis = engine.horizontalAxesVector.elementAt(0).getRectangle();
		assertTrue(axis.width > 2);
		// A requested width of 2 ends up wider, and the axis ends flush with the 600-pixel right
		// edge.
		assertEquals(axis.x + axis.width, 600);
		// the time axis keeps the width of the chart above it (both have a right margin of 2)
		assertEquals(chart.width, timeAxis.width);
		// The root attribute now holds the width actually used, not the 2 that was asked for.
		assertEquals(engine.getRootAttributes().getInt("verticalAxisWidth", 0), axis.width);
	}

	@Test
	public void titlesShowTheSeriesNamesAndTexts() throws Exception {
		CommandLineComposer composer = ChartTestData.composer("3m", "line");
		// Adds a comparison series named Second in #e65c00; its name must be drawn in that colour,
		// and the main symbol's id must not appear in any text.
		composer.setComparison(";data.append:@addComparison(tts-2,Second,#e65c00);");
		composer.appendCustom(";sharpeRatio.text:Sharpe ratio 1.5");
		draw(composer);
		int comparisonName = -1;
		int sharpe = -1;
		for (RecordingCanvas.Op text : canvas.ops("text")) {
			if (text.text.equals("Second")) comparisonName = text.color;
			if (text.text.equals("Sharpe ratio 1.5")) sharpe = text.color;
		}
		assertEquals(Color.rgb(0xe6, 0x5c, 0), comparisonName);
		// The custom text keeps the engine's own colour for that title.
		assertEquals(Color.rgb(0x7c, 0xdc, 0xd8), sharpe);
		assertFalse(canvas.texts().contains("tts-1"));
	}

	@Test
	public void pieAndLegendShowTheShares() throws Exception {
		Engine engine = new Engine();
		// Template 1 with two slices of 1 and 3 makes shares of 1/4 = 25% and 3/4 = 75%; the arcs
		// come out in data order, in the listed colours.
		engine.createRootNode(new TemplateFactory().getTemplate(1),
				";pieData:1#First/3#Second;;pieColors:#ff0000/#0000ff;legend_element.show:true;width:600;height:400");
		engine.drawPieChart(new AndroidCanvasAdapter(canvas, null));
		List<RecordingCanvas.Op> arcs = canvas.ops("arc");
		assertEquals(2, arcs.size());
		assertEquals(Color.RED, arcs.get(0).color);
		assertEquals(Color.BLUE, arcs.get(1).color);
		assertTrue(canvas.texts().toString(), canvas.texts().contains("First 25.0%"));
		assertTrue(canvas.texts().contains("Second 75.0%"));
	}

	@Test
	public void missingDataShowsTheErrorText() throws Exception {
		ChartTestData.draw(ChartTestData.composer("3m", "line").getWorkingCommand(),
				"BEGINDATA TTS-400019 DAILY 1\n2012-01-01-00-00;0.0;0.0;0.0;0.0;0;0\n---packet end---\n", canvas);
		assertEquals(1, canvas.ops("text").size());
		assertEquals("Error", canvas.texts().get(0));
	}
}
