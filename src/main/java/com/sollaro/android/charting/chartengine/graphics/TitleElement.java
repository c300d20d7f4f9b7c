/*
 * Builds a list of text parts paired with colours, then draws them on one line with two spaces
 * between them. A "text" attribute wins over the template and gives at most one part in "color";
 * otherwise each listed series with a non-blank description gives one part. Drawing measures the
 * whole line first so it can be aligned right or centred.
 */
package com.sollaro.android.charting.chartengine.graphics;

import com.sollaro.android.charting.chartengine.awtsurrogate.Color;
import com.sollaro.android.charting.chartengine.awtsurrogate.Dimension;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.engine.ElementFactory;
import com.sollaro.android.charting.chartengine.engine.Engine;
import com.sollaro.android.charting.chartengine.treebuilder.node.AttributeException;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;
import com.sollaro.android.charting.chartengine.util.DefaultColors;

import java.util.Vector;

/**
 * A title: its "text" ("no_text" shows nothing), or with "template:$s" the names of the source's
 * series, each in the series' colour (series with "showOnTitle:false" are left out). Placed by
 * "Align" (left, center, right) and "VAlign" (top, center, bottom).
 */
public class TitleElement extends DataSetsGroupElement {

	public static final String NO_TEXT = "no_text";
	private static final String SEPARATOR = "  ";

	public TitleElement(Engine engine, Dimension size, Attributes attribs, ElementFactory factory) throws AttributeException {
		super(engine, size, attribs, factory);
	}

	/**
	 * The parts of the title and their colours.
	 */
	public Vector<Object[]> getParts() {
		Vector<Object[]> parts = new Vector<Object[]>();
		Color color = _attribs.getColor("color", DefaultColors.getInstance().getColor("TITLE_COLOR"));
		String text = _attribs.getString("text", null);
		if (text != null) {
			if (!text.equals(NO_TEXT) && text.length() > 0) {
				parts.addElement(new Object[]{text, color});
			}
			return parts;
		}
		String template = _attribs.getString("template", "");
		// Without "$s" or a "source" key the template gives no parts, so nothing is drawn.
		if (!template.contains("$s") || !_attribs.containsKey("source")) {
			return parts;
		}
		VisibleDataSet[] dataSets = getDataSetsGroup().getVisibleDataSets();
		for (int i = 0; i < dataSets.length; i++) {
			Attributes setAttribs = dataSets[i].getAttributes();
			String name = dataSets[i].getOnChartDescriptionString();
			if (!setAttribs.getBoolean("showOnTitle", true) || name == null || name.trim().length() == 0) {
				continue;
			}
			// replace changes every "$s", e.g. the template "$s ($s)" with the name "Sales" gives
			// "Sales (Sales)".
			parts.addElement(new Object[]{template.replace("$s", name.trim()), dataSets[i].getColor()});
		}
		return parts;
	}

	@Override
	public void drawElement(ElementGraphics graphics) throws AttributeException {
		Vector<Object[]> parts = getParts();
		if (parts.isEmpty()) {
			return;
		}
		graphics.setFont(getDefaultFont());
		int width = 0;
		for (int i = 0; i < parts.size(); i++) {
			// The separator width is added before every part but the first, matching the advance
			// in the drawing loop below.
			width += graphics.stringWidth((String) parts.elementAt(i)[0]) + (i > 0 ? graphics.stringWidth(SEPARATOR) : 0);
		}
		String align = _attribs.getString("align", "left");
		String vAlign = _attribs.getString("valign", "top");
		// Any align value other than right or center acts as left; a line wider than the element
		// gets a negative x when right-aligned or centred.
		int x = align.equalsIgnoreCase("right") ? _size.width - width : align.equalsIgnoreCase("center") ? (_size.width - width) / 2 : 0;
		int ascent = graphics.getFontAscent();
		// y is the baseline: top puts it one ascent down, bottom lifts it by the maximum descent,
		// and center puts the ascent's middle on the element's middle, e.g. height 40 and ascent
		// 12 give 26.
		int y = vAlign.equalsIgnoreCase("bottom") ? _size.height - graphics.getMaxDescent()
				: vAlign.equalsIgnoreCase("center") ? (_size.height + ascent) / 2 : ascent;
		for (int i = 0; i < parts.size(); i++) {
			String text = (String) parts.elementAt(i)[0];
			graphics.setColor((Color) parts.elementAt(i)[1]);
			graphics.drawString(text, x, y);
			x += graphics.stringWidth(text) + graphics.stringWidth(SEPARATOR);
		}
	}
}
