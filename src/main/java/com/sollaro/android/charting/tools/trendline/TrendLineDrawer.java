/*
 * Holds one shared list of trend lines for the current symbol through a lazily created singleton,
 * and converts each line between data space (dates and values) and cached pixel positions. Touch
 * code selects lines with the pressOn methods and sets mode. While a finger is down,
 * drawCurrentTrendLine previews the new or changed line from the press and current points held by
 * TrendLineEventProcessor, and addCurrentDrawnTrendLineToVector turns that preview back into dates
 * and values on release. Cached pixels stay in use until resetTrendLinesPixelsSpace marks them
 * stale, and the next draw then recomputes them. The lines persist as one string per symbol in
 * SharedPreferences, so setCurentSymbol has to come before reading or saving.
 */
package com.sollaro.android.charting.tools.trendline;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;

import com.sollaro.android.charting.chartengine.InteractiveChartEngine;
import com.sollaro.android.charting.chartengine.awtsurrogate.Rectangle;
import com.sollaro.android.charting.chartengine.graphics.converters.BarPointConverterWrapper;
import com.sollaro.android.charting.interactivelandscapechart.InteractiveChartingLayout;
import com.sollaro.android.charting.interactivelandscapechart.TrendLineToolsHandler;

import java.util.Date;
import java.util.Vector;

/**
 * The trend lines of the current symbol (shared by all charts): drawing, selection by touch, editing
 * of the selected line and keeping them per symbol.
 */
public class TrendLineDrawer {

	/**
	 * The mode decides what the next gesture does: getChangedLine and
	 * addCurrentDrawnTrendLineToVector branch on it, and every release sets it back to
	 * UNDEFINED_MODE.
	 */
	public static final int UNDEFINED_MODE = 0;
	public static final int LINE_DRAWING_MODE = 1;
	public static final int LINE_MOVING_MODE = 2;
	public static final int LINE_EDITING_MODE = 3;
	public static final int LINE_EDITING_PARALLEL_SPAN_MODE = 4;

	private static final String PREFERENCES = "charting_trend_lines";
	private static final String LINE_SEPARATOR = "|";
	/**
	 * Radius in pixels within which a press hits an end, the parallel handle or a segment.
	 */
	private static final float TOUCH_DISTANCE = 30;
	/**
	 * A new non-horizontal line shorter than this many pixels is dropped on release, so a tap
	 * creates no line.
	 */
	private static final float MIN_LINE_LENGTH = 10;

	private static TrendLineDrawer instance = null;

	public int mode = UNDEFINED_MODE;
	/**
	 * Kind of the next line to draw; getChangedLine reads it only in LINE_DRAWING_MODE.
	 */
	public int type = TrendLine.REGULAR;
	public TrendLine currentSelectedTrendLine = null;

	private final Vector<TrendLine> trendLines = new Vector<TrendLine>();
	/**
	 * Key of the SharedPreferences entry that is read and written; it stays empty until a symbol
	 * is set.
	 */
	private String currentSymbol = "";
	// the end of the selected line that is being moved: 1 or 2
	private int selectedEnd = 0;

	private TrendLineDrawer() {
	}

	public static synchronized TrendLineDrawer getInstance() {
		if (instance == null) {
			instance = new TrendLineDrawer();
		}
		return instance;
	}

	//------------------------------------------------------------ persistence

	public void setCurentSymbol(String symbol) {
		// A null symbol maps to the empty key, not to null.
		currentSymbol = symbol == null ? "" : symbol;
	}

	private static SharedPreferences getPreferences(Context context) {
		// A null context gives null, and the callers then neither read nor save.
		return context == null ? null : context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public void readTrendLines() {
		// The list and the selection are cleared first, so lines of the previous symbol never
		// survive even when nothing can be read.
		trendLines.removeAllElements();
		currentSelectedTrendLine = null;
		SharedPreferences preferences = getPreferences(InteractiveChartingLayout.chartingLayoutContext);
		if (preferences == null) {
			return;
		}
		String saved = preferences.getString(currentSymbol, "");
		// The separator is escaped because split takes a regular expression, in which a bare "|"
		// is alternation; parts that TrendLine.decode cannot parse come back as null and are
		// skipped.
		for (String part : saved.split("\\" + LINE_SEPARATOR)) {
			TrendLine line = TrendLine.decode(part);
			if (line != null) {
				trendLines.addElement(line);
			}
		}
	}

	public void saveExistingTrendLines() {
		SharedPreferences preferences = getPreferences(InteractiveChartingLayout.chartingLayoutContext);
		if (preferences == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		// The separator goes only between entries, so an empty list stores an empty string for the
		// symbol.
		for (int i = 0; i < trendLines.size(); i++) {
			if (i > 0) {
				sb.append(LINE_SEPARATOR);
			}
			sb.append(trendLines.elementAt(i).encode());
		}
		preferences.edit().putString(currentSymbol, sb.toString()).apply();
	}

	/**
	 * This clears memory only; the saved lines of the symbol are kept.
	 */
	public void resetTrendLines() {
		trendLines.removeAllElements();
		currentSelectedTrendLine = null;
		mode = UNDEFINED_MODE;
	}

	public void deleteSavedTrendLines(Context context) {
		SharedPreferences preferences = getPreferences(context);
		if (preferences != null) {
			// clear() removes the entries of every symbol in this preferences file, not only the
			// current one.
			preferences.edit().clear().apply();
		}
	}

	/**
	 * The next drawExistingTrendLines recomputes each line's pixels from its dates and values.
	 */
	public void resetTrendLinesPixelsSpace() {
		for (int i = 0; i < trendLines.size(); i++) {
			trendLines.elementAt(i).pixelsValid = false;
		}
	}

	//------------------------------------------------------------ drawing

	private static Paint getPaint(TrendLine line) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(line.color);
		paint.setStrokeWidth(line.getLineWeight());
		paint.setStyle(Paint.Style.STROKE);
		if (line.dashed) {
			// The dash pattern scales with the weight: weight 2 gives 8 px drawn and 6 px gap.
			paint.setPathEffect(new DashPathEffect(new float[]{4 * line.getLineWeight(), 3 * line.getLineWeight()}, 0));
		}
		return paint;
	}

	/**
	 * Places the line by its data on the main pane.
	 */
	private static void computePixels(TrendLine line, BarPointConverterWrapper converter) {
		line.x1 = converter.dateToX(line.date1);
		line.x2 = converter.dateToX(line.date2);
		line.y1 = converter.valueToY(line.value1);
		line.y2 = converter.valueToY(line.value2);
		// The parallel line has the same dates, and its values are raised by parallelOffset.
		line.parallelY1 = converter.valueToY(line.value1 + line.parallelOffset);
		line.parallelY2 = converter.valueToY(line.value2 + line.parallelOffset);
		line.pixelsValid = true;
	}

	private static void drawSegment(Canvas canvas, Paint paint, TrendLine line, float x1, float y1, float x2, float y2, Rectangle chart) {
		float startX = x1, startY = y1, endX = x2, endY = y2;
		// A horizontal line spans the full chart width at y1, ignoring its x ends and the extend
		// flags.
		if (line.getType() == TrendLine.HORIZONTAL) {
			startX = chart.x;
			endX = chart.x + chart.width;
			endY = startY;
		} else if (x2 != x1) {
			float slope = (y2 - y1) / (x2 - x1);
			if (line.extendLeft) {
				// The start is point 1, so it moves to the edge lying beyond point 1. Example:
				// ends (100,200) and (200,100) with chart.x 0 give slope -1, so startY = 200 +
				// (-1)(0 - 100) = 300 at x 0.
				float edge = x1 < x2 ? chart.x : chart.x + chart.width;
				startY = y1 + slope * (edge - x1);
				startX = edge;
			}
			if (line.extendRight) {
				float edge = x2 > x1 ? chart.x + chart.width : chart.x;
				endY = y2 + slope * (edge - x2);
				endX = edge;
			}
		}
		canvas.drawLine(startX, startY, endX, endY, paint);
	}

	private void drawLine(Canvas canvas, TrendLine line, Rectangle chart) {
		Paint paint = getPaint(line);
		canvas.save();
		// The clip stops extended lines at the chart area, and the restore runs before the handles
		// are drawn, so the handles are not clipped.
		canvas.clipRect(chart.x, chart.y, chart.x + chart.width, chart.y + chart.height);
		drawSegment(canvas, paint, line, line.x1, line.y1, line.x2, line.y2, chart);
		if (line.getType() == TrendLine.PARALLEL) {
			drawSegment(canvas, paint, line, line.x1, line.parallelY1, line.x2, line.parallelY2, chart);
		}
		canvas.restore();
		if (line == currentSelectedTrendLine) {
			Paint handle = new Paint(Paint.ANTI_ALIAS_FLAG);
			handle.setColor(line.color);
			// Handle radius is 2 * weight + 4, so weight 2 gives 8 px.
			canvas.drawCircle(line.x1, line.y1, 2 * line.getLineWeight() + 4, handle);
			canvas.drawCircle(line.x2, line.y2, 2 * line.getLineWeight() + 4, handle);
			if (line.getType() == TrendLine.PARALLEL) {
				// This handle sits at the midpoint of the second line, the spot pressOnHalfLine
				// tests.
				canvas.drawCircle((line.x1 + line.x2) / 2, (line.parallelY1 + line.parallelY2) / 2, 2 * line.getLineWeight() + 4, handle);
			}
		}
	}

	public void drawExistingTrendLines(Canvas canvas, InteractiveChartEngine engine) {
		BarPointConverterWrapper converter = engine == null ? null : engine.getBarPointConverter();
		if (converter == null) {
			return;
		}
		for (int i = 0; i < trendLines.size(); i++) {
			TrendLine line = trendLines.elementAt(i);
			// Pixels are computed before the skip below, so the line being changed still has the
			// pixels that getChangedLine starts from.
			if (!line.pixelsValid) {
				computePixels(line, converter);
			}
			// During a gesture on the selected line only its preview from drawCurrentTrendLine
			// shows, not its old position as well.
			if (isBeingChanged(line)) {
				continue;
			}
			drawLine(canvas, line, converter.getChartRectangle());
		}
	}

	private boolean isBeingChanged(TrendLine line) {
		// A pressX of 0 counts as no finger down.
		return line == currentSelectedTrendLine && (mode == LINE_MOVING_MODE || mode == LINE_EDITING_MODE || mode == LINE_EDITING_PARALLEL_SPAN_MODE)
				&& TrendLineEventProcessor.getInstance().pressX != 0;
	}

	/**
	 * Draws the line under the finger: a new one, or the selected one being moved or changed.
	 */
	public void drawCurrentTrendLine(Canvas canvas, InteractiveChartEngine engine, TrendLineToolsHandler handler) {
		BarPointConverterWrapper converter = engine == null ? null : engine.getBarPointConverter();
		TrendLineEventProcessor processor = TrendLineEventProcessor.getInstance();
		// A press point of (0,0) counts as no gesture.
		if (converter == null || (processor.pressX == 0 && processor.pressY == 0)) {
			return;
		}
		TrendLine preview = getChangedLine(processor.pressX, processor.pressY, processor.currentX, processor.currentY);
		if (preview != null) {
			drawLine(canvas, preview, converter.getChartRectangle());
		}
	}

	/**
	 * The line (in pixels) as the gesture from press to current makes it, or null.
	 */
	private TrendLine getChangedLine(float pressX, float pressY, float currentX, float currentY) {
		TrendLine line;
		if (mode == LINE_DRAWING_MODE) {
			// In drawing mode the preview exists only in pixels; its dates and values play no part
			// in drawing it.
			line = new TrendLine(type, new Date(), 0, new Date(), 0);
			line.x1 = pressX;
			line.y1 = pressY;
			line.x2 = currentX;
			line.y2 = type == TrendLine.HORIZONTAL ? pressY : currentY;
			line.parallelY1 = line.y1 + (type == TrendLine.PARALLEL ? 40 : 0);
			line.parallelY2 = line.y2 + (type == TrendLine.PARALLEL ? 40 : 0);
			return line;
		}
		TrendLine selected = currentSelectedTrendLine;
		if (selected == null || !selected.pixelsValid) {
			return null;
		}
		// The encode/decode copy carries the selected line's colour, weight, dash and extensions,
		// and leaves the selected line unchanged until release.
		line = TrendLine.decode(selected.encode());
		line.x1 = selected.x1;
		line.y1 = selected.y1;
		line.x2 = selected.x2;
		line.y2 = selected.y2;
		line.parallelY1 = selected.parallelY1;
		line.parallelY2 = selected.parallelY2;
		float dx = currentX - pressX;
		float dy = currentY - pressY;
		// Moving shifts every point by the drag delta.
		if (mode == LINE_MOVING_MODE) {
			line.x1 += dx;
			line.x2 += dx;
			line.y1 += dy;
			line.y2 += dy;
			line.parallelY1 += dy;
			line.parallelY2 += dy;
		} else if (mode == LINE_EDITING_MODE) {
			// The end that moves is the one pressOnLineEnd chose, and a horizontal line keeps both
			// ends at the same y.
			if (selectedEnd == 1) {
				line.x1 = currentX;
				line.y1 = currentY;
				if (selected.getType() == TrendLine.HORIZONTAL) line.y2 = currentY;
			} else {
				line.x2 = currentX;
				line.y2 = currentY;
				if (selected.getType() == TrendLine.HORIZONTAL) line.y1 = currentY;
			}
			// Each end keeps its pixel gap to the parallel line.
			line.parallelY1 = line.y1 + (selected.parallelY1 - selected.y1);
			line.parallelY2 = line.y2 + (selected.parallelY2 - selected.y2);
		} else if (mode == LINE_EDITING_PARALLEL_SPAN_MODE) {
			// Span editing moves only the second line.
			line.parallelY1 += dy;
			line.parallelY2 += dy;
		} else {
			return null;
		}
		return line;
	}

	/**
	 * On release: keeps the new line, or the change of the selected one, in data space.
	 */
	public void addCurrentDrawnTrendLineToVector(BarPointConverterWrapper converter, TrendLineToolsHandler handler) {
		TrendLineEventProcessor processor = TrendLineEventProcessor.getInstance();
		TrendLine changed = getChangedLine(processor.pressX, processor.pressY, processor.currentX, processor.currentY);
		// Without a converter or a change, only the mode is reset.
		if (converter == null || changed == null) {
			mode = UNDEFINED_MODE;
			return;
		}
		if (mode == LINE_DRAWING_MODE) {
			// Horizontal lines are exempt from the length limit, since only their y counts.
			if (Math.hypot(changed.x2 - changed.x1, changed.y2 - changed.y1) < MIN_LINE_LENGTH && type != TrendLine.HORIZONTAL) {
				mode = UNDEFINED_MODE;
				return;
			}
			TrendLine line = new TrendLine(type, converter.xToDate((int) changed.x1), converter.yToValue((int) changed.y1),
					converter.xToDate((int) changed.x2), converter.yToValue((int) changed.y2));
			if (type == TrendLine.PARALLEL) {
				// The offset is stored in value units, measured from the first end.
				line.parallelOffset = converter.yToValue((int) changed.parallelY1) - line.value1;
			}
			trendLines.addElement(line);
			currentSelectedTrendLine = line;
			// the new line is the selected one: its tools show, and the next touches edit lines
			if (handler != null) {
				handler.setTrendLineEditMode();
				TrendLineEventProcessor.getInstance().setSelectedTrendLineToolsLayoutVisibility(View.VISIBLE);
			}
		} else if (currentSelectedTrendLine != null) {
			TrendLine line = currentSelectedTrendLine;
			line.date1 = converter.xToDate((int) changed.x1);
			line.value1 = converter.yToValue((int) changed.y1);
			line.date2 = converter.xToDate((int) changed.x2);
			// A horizontal line always stores value2 equal to value1.
			line.value2 = line.getType() == TrendLine.HORIZONTAL ? line.value1 : converter.yToValue((int) changed.y2);
			line.parallelOffset = converter.yToValue((int) changed.parallelY1) - line.value1;
		}
		// Every line is marked stale so that all are redrawn from data, including the changed one.
		resetTrendLinesPixelsSpace();
		mode = UNDEFINED_MODE;
	}

	//------------------------------------------------------------ selection

	private static double distanceToSegment(float px, float py, float x1, float y1, float x2, float y2) {
		double dx = x2 - x1;
		double dy = y2 - y1;
		double lengthSquared = dx * dx + dy * dy;
		// t is the projection of the point onto the segment, clamped to 0..1, and a zero-length
		// segment gives t 0. Example: point (5,5) on segment (0,0)-(10,0) gives t 0.5 and distance
		// 5.
		double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((px - x1) * dx + (py - y1) * dy) / lengthSquared));
		return Math.hypot(px - (x1 + t * dx), py - (y1 + t * dy));
	}

	public boolean pressOnLineEnd(float x, float y) {
		// The search runs from the last line, so the most recently added line, drawn on top, wins;
		// end 1 is tested before end 2.
		for (int i = trendLines.size() - 1; i >= 0; i--) {
			TrendLine line = trendLines.elementAt(i);
			if (!line.pixelsValid) {
				continue;
			}
			if (Math.hypot(x - line.x1, y - line.y1) < TOUCH_DISTANCE) {
				currentSelectedTrendLine = line;
				selectedEnd = 1;
				return true;
			}
			if (Math.hypot(x - line.x2, y - line.y2) < TOUCH_DISTANCE) {
				currentSelectedTrendLine = line;
				selectedEnd = 2;
				return true;
			}
		}
		return false;
	}

	public boolean pressOnHalfLine(float x, float y) {
		for (int i = trendLines.size() - 1; i >= 0; i--) {
			TrendLine line = trendLines.elementAt(i);
			if (line.pixelsValid && line.getType() == TrendLine.PARALLEL
					&& Math.hypot(x - (line.x1 + line.x2) / 2, y - (line.parallelY1 + line.parallelY2) / 2) < TOUCH_DISTANCE) {
				currentSelectedTrendLine = line;
				return true;
			}
		}
		return false;
	}

	public boolean pressOnLine(float x, float y) {
		for (int i = trendLines.size() - 1; i >= 0; i--) {
			TrendLine line = trendLines.elementAt(i);
			if (!line.pixelsValid) {
				continue;
			}
			// Only the segment between the ends counts, even when the line is drawn extended.
			boolean onLine = distanceToSegment(x, y, line.x1, line.y1, line.x2, line.y2) < TOUCH_DISTANCE
					|| (line.getType() == TrendLine.PARALLEL && distanceToSegment(x, y, line.x1, line.parallelY1, line.x2, line.parallelY2) < TOUCH_DISTANCE);
			if (onLine) {
				currentSelectedTrendLine = line;
				return true;
			}
		}
		return false;
	}

	//------------------------------------------------------------ the selected line

	public TrendLine getSelectedTrendLine() {
		return currentSelectedTrendLine;
	}

	public void deleteSelectedLine() {
		if (currentSelectedTrendLine != null) {
			// The line is removed from memory only; saveExistingTrendLines stores the change.
			trendLines.removeElement(currentSelectedTrendLine);
			currentSelectedTrendLine = null;
		}
	}

	/**
	 * Like the editors below, this changes the selected line in place, does nothing without a
	 * selection, and neither redraws nor saves.
	 */
	public void switchSelectedLineLeftExtend() {
		if (currentSelectedTrendLine != null) {
			currentSelectedTrendLine.extendLeft = !currentSelectedTrendLine.extendLeft;
		}
	}

	public void switchSelectedLineRightExtend() {
		if (currentSelectedTrendLine != null) {
			currentSelectedTrendLine.extendRight = !currentSelectedTrendLine.extendRight;
		}
	}

	/**
	 * The weight also sets the dash lengths and the handle radius.
	 */
	public void setSelectedLineWeight(int weight) {
		if (currentSelectedTrendLine != null) {
			currentSelectedTrendLine.setLineWeight(weight);
		}
	}

	public void setSelectedLineDashed(boolean dashed) {
		if (currentSelectedTrendLine != null) {
			currentSelectedTrendLine.dashed = dashed;
		}
	}

	public void setSelectedLineColor(int color) {
		if (currentSelectedTrendLine != null) {
			currentSelectedTrendLine.setColor(color);
		}
	}
}
