/*
 * Draws one chart pane. On each draw it takes its DataSetsGroup from the base class, reports
 * itself and the group to the engine (even when there is no data, so the engine knows the pane),
 * and then draws each non-empty series in group order. Antialiasing, line width and colour are set
 * on the shared graphics before each series is drawn by its style. Every x and y comes from the
 * group's BarPointConverter, scaled to this pane's own width and height, and uses the pane's local
 * coordinates.
 */
package com.sollaro.android.charting.chartengine.graphics;

import com.sollaro.android.charting.chartengine.awtsurrogate.Color;
import com.sollaro.android.charting.chartengine.awtsurrogate.Dimension;
import com.sollaro.android.charting.chartengine.data.Chartable;
import com.sollaro.android.charting.chartengine.data.DataBar;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.engine.ElementFactory;
import com.sollaro.android.charting.chartengine.engine.Engine;
import com.sollaro.android.charting.chartengine.graphics.converters.BarPointConverter;
import com.sollaro.android.charting.chartengine.treebuilder.node.AttributeException;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

/**
 * A chart pane ("type:chart"): draws every series of its source by the series' style - line,
 * mountain (filled down to the bottom, with the pane's gradient when "gradient" is set), candles,
 * OHLC bars, HLC bars, histogram (from the zero line) or points.
 */
public class ChartElement extends DataSetsGroupElement {

	/**
	 * Kept so that callers can reach the bar converter of what was last drawn.
	 */
	private DataSetsGroup _lastGroup;

	public ChartElement(Engine engine, Dimension size, Attributes attribs, ElementFactory factory) throws AttributeException {
		super(engine, size, attribs, factory);
	}

	/**
	 * The group of the last draw (null before it).
	 */
	public DataSetsGroup getLastDataSetsGroup() {
		return _lastGroup;
	}

	@Override
	public void drawElement(ElementGraphics graphics) throws AttributeException {
		DataSetsGroup group = getDataSetsGroup();
		_lastGroup = group;
		// Registration comes before the data check, so the engine's chart list and rectangles
		// include empty panes too.
		_engine.registerChart(this, group);
		if (!group.containsData()) {
			return;
		}
		VisibleDataSet[] dataSets = group.getVisibleDataSets();
		for (int i = 0; i < dataSets.length; i++) {
			VisibleDataSet dataSet = dataSets[i];
			if (dataSet.isEmpty()) {
				continue;
			}
			Attributes setAttribs = dataSet.getAttributes();
			// Antialiasing is on when either the pane or the series asks for it.
			graphics.setAntialiasing(_attribs.getBoolean("antialiasing", false) || setAttribs.getBoolean("antialiasing", false));
			// The series' "linewidth" overrides the pane's, which overrides the default of 1.
			float lineWidth = (float) setAttribs.getDouble("linewidth", _attribs.getDouble("linewidth", 1));
			graphics.setStroke(lineWidth, 1, 1);
			graphics.setColor(dataSet.getColor());
			switch (dataSet.getStyle()) {
				case VisibleDataSet.STYLE_MOUNTAIN:
					drawMountain(graphics, group, dataSet);
					break;
				case VisibleDataSet.STYLE_CANDLE:
					// Candle, OHLC and HLC styles need open, high, low and close; a series whose
					// bars are not DataBars is drawn as a line instead.
					if (hasBars(dataSet)) drawCandles(graphics, group, dataSet);
					else drawLine(graphics, group, dataSet);
					break;
				case VisibleDataSet.STYLE_OHLC:
				case VisibleDataSet.STYLE_HLC:
					if (hasBars(dataSet)) drawOhlc(graphics, group, dataSet, dataSet.getStyle() == VisibleDataSet.STYLE_OHLC);
					else drawLine(graphics, group, dataSet);
					break;
				case VisibleDataSet.STYLE_HISTOGRAM:
					drawHistogram(graphics, group, dataSet);
					break;
				case VisibleDataSet.STYLE_POINTS:
					drawPoints(graphics, group, dataSet);
					break;
				default:
					drawLine(graphics, group, dataSet);
			}
		}
	}

	/**
	 * Decides from the first visible bar alone.
	 */
	private static boolean hasBars(VisibleDataSet dataSet) {
		return dataSet.getBarAtVisibleIndex(0) instanceof DataBar;
	}

	private int getX(DataSetsGroup group, VisibleDataSet dataSet, int visibleIndex) {
		return group.getBarPointConverter().convertBarIndexToXCoord(dataSet, _size.width, visibleIndex);
	}

	private int getY(DataSetsGroup group, VisibleDataSet dataSet, double value) {
		return group.getBarPointConverter().convertValueToYCoord(dataSet, _size.height, value);
	}

	/**
	 * x and y of the shown bars (two points for a single bar, so that it shows as a short line; with
	 * "ExtendLineChart" the last value goes on to the right edge).
	 */
	private int[][] getLinePoints(DataSetsGroup group, VisibleDataSet dataSet) {
		int n = dataSet.getNrOfVisibleBars();
		int kind = dataSet.getKindOfValue();
		boolean extend = dataSet.getAttributes().getBoolean("ExtendLineChart", false);
		// One extra point is added for a single bar or for "ExtendLineChart". For example, one bar
		// at x 100 with a dash width of 10 gives xs {95, 105} at the same y. With extension on a
		// 300-wide pane, the last point is at x 299, or at the last bar's x if that lies further
		// right.
		int count = n + ((n == 1 || extend) ? 1 : 0);
		int[] xs = new int[count];
		int[] ys = new int[count];
		for (int i = 0; i < n; i++) {
			xs[i] = getX(group, dataSet, i);
			ys[i] = getY(group, dataSet, dataSet.getBarAtVisibleIndex(i).getValue(kind));
		}
		if (count > n) {
			int dash = group.getBarPointConverter().getBarDashWidth(dataSet, _size.width, true);
			xs[n] = extend ? Math.max(xs[n - 1], _size.width - 1) : xs[n - 1] + Math.max(1, dash / 2);
			ys[n] = ys[n - 1];
			if (n == 1 && !extend) {
				xs[0] = xs[0] - Math.max(1, dash / 2);
			}
		}
		return new int[][]{xs, ys};
	}

	private void drawLine(ElementGraphics graphics, DataSetsGroup group, VisibleDataSet dataSet) {
		int[][] points = getLinePoints(group, dataSet);
		graphics.drawPolyLine(points[0], points[1], points[0].length);
	}

	private void drawMountain(ElementGraphics graphics, DataSetsGroup group, VisibleDataSet dataSet) {
		int[][] points = getLinePoints(group, dataSet);
		int n = points[0].length;
		// The outline is closed by going straight down to the bottom edge under the last point,
		// then back under the first point.
		int[] xs = new int[n + 2];
		int[] ys = new int[n + 2];
		System.arraycopy(points[0], 0, xs, 0, n);
		System.arraycopy(points[1], 0, ys, 0, n);
		xs[n] = points[0][n - 1];
		ys[n] = _size.height;
		xs[n + 1] = points[0][0];
		ys[n + 1] = _size.height;
		// The highest point (smallest y) is where the gradient starts, so its top colour sits at
		// the peak, not at the pane's top.
		int top = _size.height;
		for (int i = 0; i < n; i++) {
			top = Math.min(top, points[1][i]);
		}
		Color lineColor = dataSet.getColor();
		if (_attribs.getBoolean("gradient", false)) {
			Color topColor = _attribs.getColor("gradtopcolor", lineColor);
			// By default the gradient fades to the line colour with alpha 0 at the bottom.
			Color bottomColor = _attribs.getColor("gradbotcolor", new Color(lineColor.red, lineColor.green, lineColor.blue, 0));
			graphics.fillPolygonWithGradient(xs, ys, n + 2, topColor, top, bottomColor, _size.height);
		} else {
			// Without a gradient the area is filled with the line colour at alpha 96, and the line
			// is drawn over it afterwards.
			graphics.setColor(new Color(lineColor.red, lineColor.green, lineColor.blue, 96));
			graphics.fillPolygon(xs, ys, n + 2);
		}
		graphics.setColor(lineColor);
		graphics.drawPolyLine(points[0], points[1], n);
	}

	private void drawCandles(ElementGraphics graphics, DataSetsGroup group, VisibleDataSet dataSet) {
		BarPointConverter converter = group.getBarPointConverter();
		int dashWidth = converter.getBarDashWidth(dataSet, _size.width, false);
		int start = dataSet.getVisibleStartBarIndex();
		for (int i = 0; i < dataSet.getNrOfVisibleBars(); i++) {
			Chartable bar = dataSet.getBarAtVisibleIndex(i);
			int x = getX(group, dataSet, i);
			int yOpen = getY(group, dataSet, bar.getValue(Chartable.OPEN));
			int yHigh = getY(group, dataSet, bar.getValue(Chartable.HIGH));
			int yLow = getY(group, dataSet, bar.getValue(Chartable.LOW));
			int yClose = getY(group, dataSet, bar.getValue(Chartable.CLOSE));
			// The colour follows the bar's orientation, looked up by absolute index (start + i),
			// not by visible index.
			graphics.setColor(dataSet.getColorForOrientation(dataSet.getOrientationOfBar(start + i)));
			graphics.drawLine(x, yHigh, x, yLow, 1);
			int top = Math.min(yOpen, yClose);
			// The body is at least 1 pixel tall, so a bar with open equal to close still shows.
			// dashWidth / 2 centres it: x 50 with a width of 7 spans 47..53.
			int height = Math.max(1, Math.abs(yOpen - yClose));
			graphics.fillRect(x - dashWidth / 2, top, Math.max(1, dashWidth), height);
		}
	}

	private void drawOhlc(ElementGraphics graphics, DataSetsGroup group, VisibleDataSet dataSet, boolean withOpen) {
		BarPointConverter converter = group.getBarPointConverter();
		// The open and close ticks are half a dash wide, at least 1 pixel.
		int tick = Math.max(1, converter.getBarDashWidth(dataSet, _size.width, false) / 2);
		int start = dataSet.getVisibleStartBarIndex();
		// The line width is tick / 2, an integer division, kept within 1..3. For example, a dash
		// of 12 gives tick 6 and width 3, and a dash of 4 gives tick 2 and width 1.
		float width = Math.max(1, Math.min(3, tick / 2));
		for (int i = 0; i < dataSet.getNrOfVisibleBars(); i++) {
			Chartable bar = dataSet.getBarAtVisibleIndex(i);
			int x = getX(group, dataSet, i);
			int yHigh = getY(group, dataSet, bar.getValue(Chartable.HIGH));
			int yLow = getY(group, dataSet, bar.getValue(Chartable.LOW));
			int yClose = getY(group, dataSet, bar.getValue(Chartable.CLOSE));
			graphics.setColor(dataSet.getColorForOrientation(dataSet.getOrientationOfBar(start + i)));
			graphics.drawLine(x, yHigh, x, yLow, width);
			if (withOpen) {
				int yOpen = getY(group, dataSet, bar.getValue(Chartable.OPEN));
				// The open tick points left and the close tick points right; HLC leaves out the
				// open tick.
				graphics.drawLine(x - tick, yOpen, x, yOpen, width);
			}
			graphics.drawLine(x, yClose, x + tick, yClose, width);
		}
	}

	private void drawHistogram(ElementGraphics graphics, DataSetsGroup group, VisibleDataSet dataSet) {
		BarPointConverter converter = group.getBarPointConverter();
		int dashWidth = Math.max(1, converter.getBarDashWidth(dataSet, _size.width, false));
		// Bars rise from the zero line when the series asks for it or the scale includes zero;
		// otherwise they rise from the bottom edge.
		boolean fromZero = dataSet.getAttributes().getBoolean("DisplayBarsZeroAxis", false) || group.verticalScaleRangeContainsZero();
		int base = fromZero ? converter.getBarsZeroAxisCoord(dataSet, _size) : _size.height;
		// Only volume series are coloured by bar orientation; the others keep the series colour
		// set in drawElement.
		boolean byOrientation = dataSet.isVolumeDataSet();
		int start = dataSet.getVisibleStartBarIndex();
		int kind = dataSet.getKindOfValue();
		for (int i = 0; i < dataSet.getNrOfVisibleBars(); i++) {
			int x = getX(group, dataSet, i);
			int y = getY(group, dataSet, dataSet.getBarAtVisibleIndex(i).getValue(kind));
			if (byOrientation) {
				graphics.setColor(dataSet.getColorForOrientation(dataSet.getOrientationOfBar(start + i)));
			}
			// Values below the base grow downwards from it. Each bar is at least 1 pixel tall, so
			// values on the base still show.
			int top = Math.min(y, base);
			graphics.fillRect(x - dashWidth / 2, top, dashWidth, Math.max(1, Math.abs(base - y)));
		}
	}

	private void drawPoints(ElementGraphics graphics, DataSetsGroup group, VisibleDataSet dataSet) {
		int kind = dataSet.getKindOfValue();
		for (int i = 0; i < dataSet.getNrOfVisibleBars(); i++) {
			int x = getX(group, dataSet, i);
			int y = getY(group, dataSet, dataSet.getBarAtVisibleIndex(i).getValue(kind));
			// A 4 x 4 dot centred on the value.
			graphics.fillOval(x - 2, y - 2, 4, 4);
		}
	}
}
