package com.sollaro.android.charting.chartengine.graphics;

import com.sollaro.android.charting.chartengine.awtsurrogate.Dimension;
import com.sollaro.android.charting.chartengine.engine.ElementFactory;
import com.sollaro.android.charting.chartengine.engine.Engine;
import com.sollaro.android.charting.chartengine.treebuilder.node.AttributeException;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

import java.util.Vector;

/**
 * An element that shows the series of the data group named by its "source" attribute.
 */
public abstract class DataSetsGroupElement extends AttributedElement {

	protected ElementFactory _factory;

	public DataSetsGroupElement(Engine engine, Dimension size, Attributes attribs, ElementFactory factory) throws AttributeException {
		super(engine, size, attribs);
		_factory = factory;
	}

	/**
	 * A new group of the source's series with their current windows, sized like this element.
	 */
	public DataSetsGroup getDataSetsGroup() {
		return getGroup("source");
	}

	protected DataSetsGroup getGroup(String key) {
		Vector dataSets = new Vector();
		try {
			Attributes source = _attribs.getGroup(key);
			dataSets = _factory.getVisibleDataSets(source);
		} catch (AttributeException e) {
			// an element without source shows nothing
		}
		return new DataSetsGroup(dataSets, _size);
	}
}
