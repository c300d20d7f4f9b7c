/*
 * Draws full-width horizontal lines at the y coordinates that the source group's vertical metrics
 * give for the element's height, solid or dashed according to "style".
 */
package com.sollaro.android.charting.chartengine.graphics;

import com.sollaro.android.charting.chartengine.awtsurrogate.Dimension;
import com.sollaro.android.charting.chartengine.engine.ElementFactory;
import com.sollaro.android.charting.chartengine.engine.Engine;
import com.sollaro.android.charting.chartengine.treebuilder.node.AttributeException;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;
import com.sollaro.android.charting.chartengine.util.DefaultColors;

/**
 * Horizontal grid lines at the grid values of the source's vertical scale.
 */
public class HorizontalGridElement extends DataSetsGroupElement {

	public HorizontalGridElement(Engine engine, Dimension size, Attributes attribs, ElementFactory factory) throws AttributeException {
		super(engine, size, attribs, factory);
	}

	@Override
	public void drawElement(ElementGraphics graphics) throws AttributeException {
		DataSetsGroup group = getDataSetsGroup();
		// Nothing is drawn when the source has no data or its range is inverted, with max below
		// min.
		if (!group.containsData() || group.getMax() < group.getMin()) {
			return;
		}
		graphics.setColor(_attribs.getColor("color", DefaultColors.getInstance().getColor("GRID_COLOR")));
		// Cap and join code 0 mean butt and miter in ElementGraphics.
		graphics.setStroke((float) _attribs.getDouble("linewidth", 1), 0, 0);
		boolean dashed = _attribs.getString("style", "line").equalsIgnoreCase("dash");
		int dash = _attribs.getInt("dashsize", 2);
		int gap = _attribs.getInt("gapsize", 2);
		int[] coords = group.getVerticalMetrics().getGridCoords(_size.height);
		for (int i = 0; i < coords.length; i++) {
			int y = coords[i];
			// Coordinates outside 0..height are skipped, e.g. with height 100 a line at 104 is
			// dropped, while lines at exactly 0 or 100 are still drawn.
			if (y < 0 || y > _size.height) {
				continue;
			}
			if (dashed) {
				graphics.drawDashedLine(0, y, _size.width, y, dash, gap);
			} else {
				graphics.drawLine(0, y, _size.width, y);
			}
		}
	}
}
