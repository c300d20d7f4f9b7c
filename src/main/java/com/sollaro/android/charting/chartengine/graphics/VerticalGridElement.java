/*
 * Draws vertical grid lines over the element's full height at every shown bar whose period start
 * differs from the bar before it. The series with the most shown bars is the time reference.
 * Colour, line width, style, dash and gap sizes are read from the attributes on each draw, and the
 * period defaults to the next larger one after the group's period. The group's bar-point converter
 * places the lines, so they line up with the drawn bars.
 */
package com.sollaro.android.charting.chartengine.graphics;

import com.sollaro.android.charting.chartengine.awtsurrogate.Dimension;
import com.sollaro.android.charting.chartengine.data.Period;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.engine.ElementFactory;
import com.sollaro.android.charting.chartengine.engine.Engine;
import com.sollaro.android.charting.chartengine.treebuilder.node.AttributeException;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;
import com.sollaro.android.charting.chartengine.util.DefaultColors;

import java.util.Calendar;

/**
 * Vertical grid lines at the first bar of every "period" (solid, or dashed with "Style:dash",
 * "DashSize" and "gapSize").
 */
public class VerticalGridElement extends DataSetsGroupElement {

	public VerticalGridElement(Engine engine, Dimension size, Attributes attribs, ElementFactory factory) throws AttributeException {
		super(engine, size, attribs, factory);
	}

	@Override
	public void drawElement(ElementGraphics graphics) throws AttributeException {
		DataSetsGroup group = getDataSetsGroup();
		// A group without data is skipped before the reference series is read at index 0.
		if (!group.containsData()) {
			return;
		}
		VisibleDataSet reference = group.getVisibleDataSets()[0];
		VisibleDataSet[] dataSets = group.getVisibleDataSets();
		// Strict comparison keeps the earlier series on ties, e.g. bar counts 40, 60, 60 pick the
		// second series.
		for (int i = 1; i < dataSets.length; i++) {
			if (dataSets[i].getNrOfVisibleBars() > reference.getNrOfVisibleBars()) {
				reference = dataSets[i];
			}
		}
		Period period = _attribs.getPeriod("period", group.getGroupPeriod().getNextLargerPeriod());
		graphics.setColor(_attribs.getColor("color", DefaultColors.getInstance().getColor("GRID_COLOR")));
		graphics.setStroke((float) _attribs.getDouble("linewidth", 1), 0, 0);
		// Compared case-insensitively, so "DASH" also selects dashed lines; any other value draws
		// solid lines.
		boolean dashed = _attribs.getString("style", "line").equalsIgnoreCase("dash");
		int dash = _attribs.getInt("dashsize", 2);
		int gap = _attribs.getInt("gapsize", 2);
		Calendar cal = Calendar.getInstance();
		long previous = Long.MIN_VALUE;
		for (int i = 0; i < reference.getNrOfVisibleBars(); i++) {
			cal.setTime(reference.getBarAtVisibleIndex(i).getDate());
			// Rounds the bar's date down to its period start, so bars in the same period give the
			// same millis.
			period.resetCalendarToPeriodBoundary(cal);
			long periodStart = cal.getTimeInMillis();
			// Bar 0 never gets a line, even when it starts a period. With a monthly period and
			// bars dated Jan 30, Jan 31 and Feb 1, one line is drawn, at Feb 1.
			if (i > 0 && periodStart != previous) {
				int x = group.getBarPointConverter().convertBarIndexToXCoord(reference, _size.width, i);
				if (dashed) {
					graphics.drawDashedLine(x, 0, x, _size.height, dash, gap);
				} else {
					graphics.drawLine(x, 0, x, _size.height);
				}
			}
			previous = periodStart;
		}
	}
}
