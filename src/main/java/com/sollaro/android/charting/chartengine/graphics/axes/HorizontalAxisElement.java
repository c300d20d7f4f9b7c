/*
 * Canvas element for the x-axis. Each draw adds the element to the engine's horizontalAxesVector,
 * queues its group for initialisation, builds a fresh axis through AxisFactory and lets that axis
 * draw. Position queries turn canvas x into element-local x and ask the most recently built axis,
 * so they need at least one prior draw.
 */
package com.sollaro.android.charting.chartengine.graphics.axes;

import com.sollaro.android.charting.chartengine.awtsurrogate.Dimension;
import com.sollaro.android.charting.chartengine.engine.ElementFactory;
import com.sollaro.android.charting.chartengine.engine.Engine;
import com.sollaro.android.charting.chartengine.graphics.DataSetsGroup;
import com.sollaro.android.charting.chartengine.graphics.DataSetsGroupElement;
import com.sollaro.android.charting.chartengine.graphics.ElementGraphics;
import com.sollaro.android.charting.chartengine.treebuilder.node.AttributeException;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;
import com.sollaro.android.charting.tools.crosshair.ShowValueElement;

import java.util.Locale;

/**
 * Draws x-axis with the date labels.
 */
public class HorizontalAxisElement extends DataSetsGroupElement {
	private final Locale _locale;

	/**
	 * Replaced on every draw; it stays null until drawElement first runs.
	 */
	private DAbstractHorizontalAxis horizontalAxis;

	public HorizontalAxisElement(Engine engine, Dimension size, Attributes initialAttribs, ElementFactory factory, Locale locale) throws AttributeException {
		super(engine, size, initialAttribs, factory);
		_locale = locale;
	}

	@Override
	public void drawElement(ElementGraphics graphics) throws AttributeException {
		_engine.horizontalAxesVector.add(this);
		DataSetsGroup dataGroup = getDataSetsGroup();
		_engine.addDataSetGroupToInitialise(dataGroup);
		horizontalAxis = AxisFactory.createHorizontalAxis(_engine, _size, _attribs, dataGroup, _locale);
		horizontalAxis.drawElement(graphics);
	}

	/**
	 * x is a canvas coordinate.
	 */
	public ShowValueElement[] getBarForPosition(int x) {
		// Subtracts the element's left edge, e.g. an element at x 30 turns canvas x 130 into axis
		// x 100.
		return horizontalAxis.getBarForPosition(x - getPosition().x);
	}

	public String getLabelForPosition(int x, Locale locale) {
		return horizontalAxis.getLabelForPosition(x - getPosition().x, locale);
	}
}
