/*
 * Creates axis objects by passing the caller's arguments unchanged to the constructors. The
 * vertical factory returns a VerticalAxis, and the horizontal factory returns a HorizontalAxis
 * typed as DAbstractHorizontalAxis.
 */
package com.sollaro.android.charting.chartengine.graphics.axes;

import com.sollaro.android.charting.chartengine.awtsurrogate.Dimension;
import com.sollaro.android.charting.chartengine.engine.Engine;
import com.sollaro.android.charting.chartengine.graphics.DataSetsGroup;
import com.sollaro.android.charting.chartengine.treebuilder.node.AttributeException;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

import java.util.Locale;

public class AxisFactory {

	public static VerticalAxis createVerticalAxis(Engine engine, Dimension size, Attributes attribs, DataSetsGroup dataGroup, Locale locale) throws AttributeException {
		return new VerticalAxis(engine, size, attribs, dataGroup, locale);
	}

	/**
	 * HorizontalAxisElement calls this on every draw, so each draw gets a new axis instance.
	 */
	public static DAbstractHorizontalAxis createHorizontalAxis(Engine engine, Dimension size, Attributes attribs, DataSetsGroup dataGroup, Locale locale) throws AttributeException {
		return new HorizontalAxis(engine, size, attribs, dataGroup, locale);
	}
}
