/*
 * Chart element that, on each draw, registers itself with the engine, queues its data group for
 * initialisation and builds a fresh VerticalAxis through AxisFactory to do the actual drawing.
 * Pixel-to-label lookups are forwarded to that axis after converting the y coordinate into one
 * relative to the axis top, so they need an earlier draw.
 */
package com.sollaro.android.charting.chartengine.graphics.axes;

import com.sollaro.android.charting.chartengine.awtsurrogate.Dimension;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.engine.ElementFactory;
import com.sollaro.android.charting.chartengine.engine.Engine;
import com.sollaro.android.charting.chartengine.graphics.DataSetsGroup;
import com.sollaro.android.charting.chartengine.graphics.DataSetsGroupElement;
import com.sollaro.android.charting.chartengine.graphics.ElementGraphics;
import com.sollaro.android.charting.chartengine.treebuilder.node.AttributeException;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

import java.util.Locale;

/**
 * Draws y-axis with the scale.
 */
public class VerticalAxisElement extends DataSetsGroupElement{
	private final Locale _locale;

	/**
	 * Replaced on every draw and null until the first drawElement call.
	 */
	private VerticalAxis verticalAxis;

	public VerticalAxisElement(Engine             engine
							  ,Dimension          size
						      ,Attributes         initialAttribs
						      ,ElementFactory factory
						      ,Locale             locale) throws AttributeException{
		super(engine, size, initialAttribs, factory);
		_locale = locale;
	}

	@Override
	public void drawElement(ElementGraphics graphics) throws AttributeException{
		_engine.verticalAxesVector.add(this);
		DataSetsGroup dataGroup = getDataSetsGroup();
		_engine.addDataSetGroupToInitialise(dataGroup);
		verticalAxis = AxisFactory.createVerticalAxis(_engine, _size, _attribs, dataGroup, _locale);
		verticalAxis.drawElement(graphics);
	}
	
	public String getLabelForPosition(VisibleDataSet visibleDataSet
	                                                ,int y
	                                                ) {
		 return getLabelForPosition(visibleDataSet, y, false);
	}

	public String getLabelForPosition(VisibleDataSet visibleDataSet
	                                                ,int y
	                                                ,boolean inCrosshair
	                                                ) {
		final int topCoordinateOfAxis = getPosition().y;
		// Example: an axis top at 40 and y 100 give 60, the element-relative row VerticalAxis
		// expects.
		final int coordinateRelativeToAxisHeight = y-topCoordinateOfAxis;
		return verticalAxis.getLabelForPosition(visibleDataSet, coordinateRelativeToAxisHeight, inCrosshair);
	}
}
