/*
 * Builds two groups of series from the element's attributes: "source" for scaling, and a drawing
 * group from "drawsource" when that key exists, else from "source" again. Both go through one
 * private lookup that asks the factory for the visible data sets and wraps them with this
 * element's size object.
 */
package com.sollaro.android.charting.chartengine.graphics;

import com.sollaro.android.charting.chartengine.awtsurrogate.Dimension;
import com.sollaro.android.charting.chartengine.engine.ElementFactory;
import com.sollaro.android.charting.chartengine.engine.Engine;
import com.sollaro.android.charting.chartengine.treebuilder.node.AttributeException;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

import java.util.Vector;

/**
 * An element scaled by one data group ("source") that draws the series of another ("drawsource",
 * the source itself when missing).
 */
public abstract class DoubleGroupElement extends AttributedElement {

	protected ElementFactory _factory;
	protected boolean _useCliping;

	public DoubleGroupElement(Engine engine, Dimension size, Attributes attribs, ElementFactory factory) {
		super(engine, size, attribs);
		_factory = factory;
		// Clipping stays on unless the attributes set "useclipping" to false.
		_useCliping = attribs.getBoolean("useclipping", true);
	}

	public DataSetsGroup getDataSetsGroup() {
		return getGroup("source");
	}

	public DataSetsGroup getDrawingGroup() {
		return getGroup(_attribs.containsKey("drawsource") ? "drawsource" : "source");
	}

	private DataSetsGroup getGroup(String key) {
		Vector dataSets = new Vector();
		try {
			// A missing or unreadable group leaves the vector empty, so callers get a group
			// without data instead of an exception.
			Attributes source = _attribs.getGroup(key);
			dataSets = _factory.getVisibleDataSets(source);
		} catch (AttributeException e) {
			// nothing to show without source
		}
		return new DataSetsGroup(dataSets, _size);
	}
}
