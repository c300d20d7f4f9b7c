/*
 * Parses "labels" into values and names and "colors" into a list in the same order, then draws one
 * cell per parsed value, filling rows left to right. Each cell holds a filled square and the name
 * with the value's share of the sum of all values.
 */
package com.sollaro.android.charting.chartengine.graphics;

import com.sollaro.android.charting.chartengine.awtsurrogate.Color;
import com.sollaro.android.charting.chartengine.awtsurrogate.Dimension;
import com.sollaro.android.charting.chartengine.engine.Engine;
import com.sollaro.android.charting.chartengine.treebuilder.node.AttributeException;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

import java.text.DecimalFormat;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Legend of a pie: for every "value#name" of "labels" a square in its colour of "colors" and the name
 * with the value's share ("Format"), in "NumOfColumns" columns of "CellWidth" x "CellHeight" cells.
 */
public class LegendElement extends AttributedElement {

	public LegendElement(Engine engine, Dimension size, Attributes attribs) {
		super(engine, size, attribs);
	}

	@Override
	public void drawElement(ElementGraphics graphics) throws AttributeException {
		Vector<Double> values = new Vector<Double>();
		Vector<String> names = new Vector<String>();
		StringTokenizer entries = new StringTokenizer(_attribs.getString("labels", ""), "/");
		double sum = 0;
		while (entries.hasMoreTokens()) {
			String entry = entries.nextToken();
			int hash = entry.indexOf('#');
			try {
				// Text before '#' is the value and text after it the name; without '#' the whole
				// entry is the value and the name is empty. Entries whose value fails to parse are
				// dropped, and colours are matched by position among the kept entries.
				double value = Double.parseDouble((hash < 0 ? entry : entry.substring(0, hash)).trim());
				values.addElement(value);
				names.addElement(hash < 0 ? "" : entry.substring(hash + 1).trim());
				sum += value;
			} catch (NumberFormatException e) {
				// an entry without value is left out
			}
		}
		Vector<Color> colors = new Vector<Color>();
		StringTokenizer colorTokens = new StringTokenizer(_attribs.getString("colors", ""), "/");
		while (colorTokens.hasMoreTokens()) {
			Color color = Attributes.parseColor(colorTokens.nextToken());
			// Unreadable colours become grey so later colours keep their positions.
			colors.addElement(color != null ? color : new Color(100, 100, 100));
		}
		DecimalFormat format;
		try {
			format = new DecimalFormat(_attribs.getString("format", "0.0%"));
		} catch (IllegalArgumentException e) {
			format = new DecimalFormat("0.0%");
		}
		int columns = Math.max(1, _attribs.getInt("numofcolumns", 1));
		int cellHeight = Math.max(1, _attribs.getInt("cellheight", 30));
		// The cell width comes from the attribute, defaulting to the full width, but never exceeds
		// width / columns, e.g. 300 wide with 2 columns caps it at 150.
		int cellWidth = Math.max(1, Math.min(_attribs.getInt("cellwidth", _size.width), _size.width / columns));
		// The square is 60 percent of the cell height and at least 2, so cells of 30 give 18.
		int square = Math.max(2, cellHeight * 6 / 10);
		graphics.setFont(getDefaultFont());
		Color textColor = _attribs.getColor("textcolor", Color.WHITE);
		for (int i = 0; i < values.size(); i++) {
			int x = (i % columns) * cellWidth;
			int y = (i / columns) * cellHeight;
			graphics.setColor(i < colors.size() ? colors.elementAt(i) : new Color(100, 100, 100));
			graphics.fillRect(x, y + (cellHeight - square) / 2, square, square);
			graphics.setColor(textColor);
			// With a zero sum no share is shown; values 1 and 3 give 25.0% and 75.0% with the
			// default pattern.
			String share = sum != 0 ? format.format(values.elementAt(i) / sum) : "";
			String text = names.elementAt(i).length() > 0 ? names.elementAt(i) + " " + share : share;
			// The text starts half a square past the square; a baseline at (cellHeight + ascent) /
			// 2 centres the ascent within the cell.
			graphics.drawString(text, x + square + square / 2, y + (cellHeight + graphics.getFontAscent()) / 2);
		}
	}
}
