/*
 * Base of the template-configured elements: it keeps the engine and the node's attributes for
 * subclasses, and resolves the default font in three steps: the element's own "font", then the
 * root's "mainFont", then FALLBACK_FONT.
 */
package com.sollaro.android.charting.chartengine.graphics;

import com.sollaro.android.charting.chartengine.awtsurrogate.Dimension;
import com.sollaro.android.charting.chartengine.awtsurrogate.Font;
import com.sollaro.android.charting.chartengine.engine.Engine;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

/**
 * An element configured by the attributes of its template node.
 */
public abstract class AttributedElement extends GraphElement {

	public static final Font FALLBACK_FONT = new Font("Arial", Font.PLAIN, 12);

	protected Engine _engine;
	protected Attributes _attribs;

	public AttributedElement(Engine engine, Dimension size, Attributes attribs) {
		super(size);
		_engine = engine;
		_attribs = attribs;
	}

	public Attributes getAttributes() {
		return _attribs;
	}

	/**
	 * The element's "font", else the template's "mainFont".
	 */
	public Font getDefaultFont() {
		Font mainFont = FALLBACK_FONT;
		// The engine may be null, or its root attributes may not exist yet; then only the
		// element's own font or the fallback applies.
		if (_engine != null && _engine.getRootAttributes() != null) {
			mainFont = _engine.getRootAttributes().getFont("mainFont", FALLBACK_FONT);
		}
		return _attribs.getFont("font", mainFont);
	}
}
