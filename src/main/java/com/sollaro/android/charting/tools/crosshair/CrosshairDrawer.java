/*
 * Draws a touch crosshair over the chart engine's graphs and fills two text rows with the values
 * under the touch point. The public entry uses the event processor's own rows when it has a
 * layout, and otherwise the tools holder's rows. A private pass then draws the lines, recomputes
 * the size fields from the canvas width, draws the two axis clouds and writes the values, in that
 * order. The size fields are static and shared, so the recompute must run before either cloud
 * drawer reads them. A cross at (0,0) is the released state set by the event processor and draws
 * nothing.
 */
package com.sollaro.android.charting.tools.crosshair;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Html;
import android.widget.TextView;

import com.sollaro.android.charting.chartengine.InteractiveChartEngine;
import com.sollaro.android.charting.chartengine.awtsurrogate.Font;
import com.sollaro.android.charting.chartengine.data.Chartable;
import com.sollaro.android.charting.chartengine.graphics.GraphElement;
import com.sollaro.android.charting.chartengine.graphics.axes.HorizontalAxisElement;
import com.sollaro.android.charting.chartengine.graphics.axes.VerticalAxisElement;
import com.sollaro.android.charting.interactivelandscapechart.IToolsHolder;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class CrosshairDrawer {

	/**
	 * Divisors of the canvas width; calculateCloudAndFontSize turns them into the pixel sizes
	 * below.
	 */
	private static int fontSizeRatio = 50;
	private static int horzontalAxisCloudHeightRatio = 55;
	private static int verticalAxisCloudHeightRatio = 34;
	private static int stringHeightRatio = 55;
	/**
	 * Pixel sizes rewritten from the canvas width on every draw; these initial values hold only
	 * until the first recompute.
	 */
	private static int cloudFontSize = 60;
	private static int horzontalAxisCloudHeight = 50;
	private static int verticalAxisCloudHeight = 70;
	private static int stringHeight = 50;
	private static int yAxisValueYPositionCorrection = 28;
	private static int yAxisValueYPositionCorrectionRatio = 170;
	
	private static int crossToolLinesColor = Color.BLUE;
	private static int crossToolValuesColor = Color.WHITE;
	
	public static void drawCrosshair(Locale locale, Canvas canvas, IToolsHolder toolsHolder, CrosshairEventProcessor cep, InteractiveChartEngine chartEngine) {
		canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight());
		if(cep.layout!=null){
			drawCrosshair(locale, canvas, cep.crossX, cep.crossY, chartEngine, cep.firstRow, cep.secondRow);
		}else{
			drawCrosshair(locale, canvas, cep.crossX, cep.crossY, chartEngine, toolsHolder.getCrosshairValueFirstRow(), toolsHolder.getCrosshairValueSecondRow());
		}		
	}
	
	private static void drawCrosshair(Locale locale, Canvas canvas, float crossX, float crossY, InteractiveChartEngine chartEngine, TextView firstRow, TextView secondRow) {
		// (0,0) is what CrosshairEventProcessor stores on release, so it means no active
		// crosshair.
		if(crossX ==0 && crossY == 0)
			return;
		if(chartEngine == null)
			return;
		Paint paint = new Paint();
		// Any exception in a step is swallowed, so steps already drawn stay on the canvas and
		// later ones, including the text rows, are skipped.
		try{
			drawHorizontalCrossLine(canvas, crossX, crossY, chartEngine, paint);
			drawVerticalCrossLines(canvas, crossX, crossY, chartEngine, paint);
			calculateCloudAndFontSize(canvas);
			drawCloudOnVerticalAxis(canvas, crossX, crossY, chartEngine, paint);
			drawCloudOnHorizontalAxis(locale, canvas, crossX, crossY, chartEngine, paint);
			drawValues(locale, crossX, crossY, chartEngine, firstRow, secondRow);
		}catch(Exception ex){
		}
	}
	
	/**
	 * Fills the first row with the date and OHLC plus volume of the first value found at the cross
	 * column, and the second row with one coloured close value per further named series.
	 */
	private static void drawValues(Locale locale, float crossX, float crossY, InteractiveChartEngine chartEngine, TextView firstRow, TextView secondRow){
		Vector<VerticalAxisElement> vel = chartEngine.getVerticalAxes();
		// Only runs when the cross is left of the first vertical axis; otherwise both rows keep
		// their previous text.
		if(crossX < vel.elementAt(0).getPosition().x){
			Vector<HorizontalAxisElement> hel = chartEngine.getHorizontalAxes();
			Vector<ShowValueElement> elements = new Vector<ShowValueElement>();
			for(int i = 0; i < hel.size(); i++){
				// Values from every horizontal axis are gathered in axis order, so element 0 comes
				// from the first axis.
				ShowValueElement[] values = hel.elementAt(i).getBarForPosition((int)crossX);
				for(int j = 0; j < values.length; j++){					
					elements.addElement(values[j]);
				}
			}
			// Grouped, at least two and up to ten decimals: 1234.5 gives "1,234.50".
			DecimalFormat sdf = new DecimalFormat("###,###,###,##0.00########");
			Chartable ds = elements.elementAt(0).chartable;
			// value indices: 0 open, 1 high, 2 low, 3 close, 4 volume
			String o = "O:" + sdf.format(ds.getValue(Chartable.OPEN));
			String h = "H:" + sdf.format(ds.getValue(Chartable.HIGH));
			String l = "L:" + sdf.format(ds.getValue(Chartable.LOW));
			String c = "C:" + sdf.format(ds.getValue(Chartable.CLOSE));
			String date = hel.elementAt(0).getLabelForPosition((int)crossX, locale);
			String vol = "Vol:" + sdf.format(ds.getValue(Chartable.VOLUME));

			firstRow.setText(Html.fromHtml(date + "&nbsp;&nbsp;&nbsp;&nbsp;" + o + "&nbsp;&nbsp;&nbsp;" + h + "&nbsp;&nbsp;&nbsp;" + l + "&nbsp;&nbsp;&nbsp;" + c + "&nbsp;&nbsp;&nbsp;" + vol));
			// A single value means there is no further series to list, so the second row is left
			// unchanged.
			if (elements.size() == 1) {
				return;
			}
			
			// Identical row strings are appended only once; the table just records which rows were
			// seen, while the builder keeps their first-seen order.
			Hashtable<String, String> lines = new Hashtable<String, String>();
			DecimalFormat value = new DecimalFormat("###,###,###,##0.00");
			StringBuilder sb = new StringBuilder();
			// Starts at 1 because element 0 is already shown in the first row.
			for (int i = 1; i < elements.size(); i++) {
				if (elements.elementAt(i).chartable != null) {
					if (!elements.elementAt(i).name.isEmpty()) {
						String row = "<font color="
								+ elements.elementAt(i).color + ">"
								+ elements.elementAt(i).name + ":&nbsp;"
								+ value.format(elements.elementAt(i).chartable.getValue(Chartable.CLOSE))
								+ "</font>&nbsp;&nbsp;&nbsp;&nbsp;";
						if (!lines.containsKey(row)) {
							sb.append(row);
						}
						lines.put(row, "");
					}
				}
			}
			
			secondRow.setText(Html.fromHtml((sb.toString())));
		}
	}

	/**
	 * Spans only the first chart's width, at crossY, whatever crossX is.
	 */
	private static void drawHorizontalCrossLine(Canvas canvas, float crossX,
			float crossY, InteractiveChartEngine chartEngine, Paint paint) {
		GraphElement ge = chartEngine.getCharts().elementAt(0);
		float xStart = ge.getPosition().x;
		float xEnd = ge.getPosition().x + ge.getSize().width;
		paint.setColor(crossToolLinesColor);
		canvas.drawLine(xStart, crossY, xEnd, crossY, paint);
	}

	private static void drawVerticalCrossLines(Canvas canvas, float crossX,
			float crossY, InteractiveChartEngine chartEngine, Paint paint) {		
		Vector<VerticalAxisElement> vel = chartEngine.getVerticalAxes();
		// Left of the first vertical axis only, matching the other crossX checks.
		if(crossX > vel.elementAt(0).getPosition().x)
			return;
		paint.setColor(crossToolLinesColor);
		Vector<GraphElement> graphVector = chartEngine.getCharts();
		// One vertical segment per chart, each limited to that chart's height.
		for(int i = 0; i < graphVector.size(); i++){
			GraphElement ge = graphVector.elementAt(i);
			canvas.drawLine(crossX, ge.getPosition().y, crossX, ge.getPosition().y + ge.getSize().height, paint);
		}
	}
	
	/**
	 * Integer division of the canvas width; a 1100 px wide canvas gives font 22, string height 20,
	 * horizontal cloud 20, vertical cloud 32 and baseline correction 6.
	 */
	private static void calculateCloudAndFontSize(Canvas canvas){
		int canvasWidth = canvas.getWidth();
		cloudFontSize = canvasWidth / fontSizeRatio;
		stringHeight = canvasWidth / stringHeightRatio;
		horzontalAxisCloudHeight = canvasWidth / horzontalAxisCloudHeightRatio;
		verticalAxisCloudHeight = canvasWidth / verticalAxisCloudHeightRatio;
		yAxisValueYPositionCorrection = canvasWidth / yAxisValueYPositionCorrectionRatio;
	}

	private static void drawCloudOnVerticalAxis(Canvas canvas, float crossX,
			float crossY, InteractiveChartEngine chartEngine, Paint paint) {
		String valueAsString = "";
		
		Vector<VerticalAxisElement> vel = chartEngine.getVerticalAxes();
		// If several axes contain crossY, the last one in the vector supplies the label.
		for(int i = 0; i < vel.size(); i++){
			VerticalAxisElement v = vel.elementAt(i);
			if(crossY >= v.getPosition().y && crossY <= v.getPosition().y + v.getSize().height) {
				valueAsString = v.getLabelForPosition(chartEngine.getMainVisibleDataSet(), (int)crossY, true);
			}
		}
		
		Font font = new Font("Arial", Font.PLAIN, cloudFontSize);
		paint.setTypeface(font.getTypeface());
		paint.setTextSize(font.size);
		
		// The font is set even when no axis matched, so the paint leaves here with the cloud text
		// size.
		if(valueAsString.equals(""))
			return;
		
		Rect bounds = new Rect();
		paint.getTextBounds(valueAsString, 0, valueAsString.length(), bounds);

		// The rounded box is the text width plus 5, plus another 5 added at its right edge below.
		int width = bounds.width() + 5;
		int height = verticalAxisCloudHeight;
		
		paint.setColor(crossToolLinesColor);
		GraphElement ge = chartEngine.getCharts().elementAt(0);
		float xStart = ge.getPosition().x + ge.getSize().width;
		
		
		// Triangle pointing left at the first chart's right edge, 16 px wide and one cloud height
		// tall, joining the box.
		Path path = new Path ();
		path.setLastPoint(xStart, crossY );
		path.lineTo(xStart + 8 + 8, crossY - (height / 2));
		path.lineTo(xStart + 8 + 8, crossY + (height / 2));
		path.lineTo(xStart, crossY);

		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(crossToolLinesColor);
		canvas.drawPath (path, paint);
		
		canvas.drawRoundRect(new RectF(xStart + 8 + 8, crossY - (height / 2), xStart + 8 + 8 + width + 5, crossY + (height / 2)), 6, 6, paint);
		
		paint.setColor(crossToolValuesColor);

		// Text starts at the box's left edge; its baseline is moved down from crossY by the
		// width-derived correction.
		canvas.drawText(valueAsString, xStart + 8 + 8, crossY  + yAxisValueYPositionCorrection, paint);
	}

	private static void drawCloudOnHorizontalAxis(Locale locale, Canvas canvas, float crossX, float crossY,
			InteractiveChartEngine chartEngine, Paint paint) {
		Vector<VerticalAxisElement> vel = chartEngine.getVerticalAxes();
		if(crossX > vel.elementAt(0).getPosition().x)
			return;
		Vector<HorizontalAxisElement> hel = chartEngine.getHorizontalAxes();	
		HorizontalAxisElement axis = hel.elementAt(0);
		// Picks the axis lowest on screen, the one with the largest y.
		for(int i = 1; i < hel.size(); i++){
			if(hel.elementAt(i).getPosition().y > axis.getPosition().y)
				axis = hel.elementAt(i);
		}
		String valueAsString = axis.getLabelForPosition((int) crossX, locale);
				
		Font font = new Font("Arial", Font.PLAIN, cloudFontSize);
		paint.setTypeface(font.getTypeface());
		paint.setTextSize(font.size);
		
		Rect bounds = new Rect();
		paint.getTextBounds(valueAsString, 0, valueAsString.length(), bounds);
		
		int triangleWidth = 16;
		int triangleHeight = 6;
		// The box is 20 px wider than the text and centred on crossX.
		int width = bounds.width() + 20;
		
		int pos = axis.getPosition().y;
		Path path = new Path ();
		// Small triangle pointing up at the axis top, 16 px wide and 6 px tall, with the box
		// hanging below it.
		path.setLastPoint(crossX, pos);
		path.lineTo(crossX + (triangleWidth / 2), pos + triangleHeight);
		path.lineTo(crossX - (triangleWidth / 2), pos + triangleHeight);
		path.lineTo(crossX, pos);

		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(crossToolLinesColor);
		canvas.drawPath (path, paint);
		
		canvas.drawRoundRect(new RectF(crossX - (width/ 2), pos + triangleHeight, crossX + (width/ 2), pos + triangleHeight + horzontalAxisCloudHeight), 6, 6, paint);
		
		paint.setColor(crossToolValuesColor);
		
		// Text is centred on crossX; its baseline sits 3 px plus the string height below the axis
		// top.
		canvas.drawText(valueAsString, crossX - (bounds.width() / 2), pos + 3 + stringHeight, paint);
	}
}
