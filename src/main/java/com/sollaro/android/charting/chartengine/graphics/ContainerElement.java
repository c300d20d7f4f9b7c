package com.sollaro.android.charting.chartengine.graphics;

import com.sollaro.android.charting.chartengine.awtsurrogate.Dimension;
import com.sollaro.android.charting.chartengine.engine.Engine;
import com.sollaro.android.charting.chartengine.treebuilder.node.AttributeException;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

import java.util.Vector;

/**
 * An element that lays out its children (or, without children, an empty spacer). Children are
 * stacked from top to bottom, side by side with "across", or on the same rectangle with "overlay".
 * A child's "weight" is its height (width when across) in pixels, or with '%' a share of what the
 * pixel weights leave (the shares are scaled down when they add up to more than 100%); children
 * without weight split the rest. "show:false" leaves a child out, and the margins
 * (topmargin, bottommargin, leftmargin, rightmargin) shrink an element inside its cell.
 */
public class ContainerElement extends AttributedElement {

	private final Vector<GraphElement> _children = new Vector<GraphElement>();

	public ContainerElement(Engine engine, Dimension size, Attributes attribs) {
		super(engine, size, attribs);
	}

	public void addChild(GraphElement child) {
		_children.addElement(child);
	}

	public Vector<GraphElement> getChildren() {
		return _children;
	}

	@Override
	public void drawElement(ElementGraphics graphics) throws AttributeException {
	}

	public static boolean isShown(GraphElement element) {
		return !(element instanceof AttributedElement) || ((AttributedElement) element).getAttributes().getBoolean("show", true);
	}

	/**
	 * Places the element into the cell, less its margins, and then its children.
	 */
	public static void layout(GraphElement element, int x, int y, int width, int height) {
		if (element instanceof AttributedElement) {
			Attributes attribs = ((AttributedElement) element).getAttributes();
			int top = attribs.getInt("topmargin", 0);
			int bottom = attribs.getInt("bottommargin", 0);
			int left = attribs.getInt("leftmargin", 0);
			int right = attribs.getInt("rightmargin", 0);
			x += left;
			y += top;
			width -= left + right;
			height -= top + bottom;
		}
		element.setBounds(x, y, width, height);
		if (element instanceof ContainerElement) {
			((ContainerElement) element).layoutChildren();
		}
	}

	private void layoutChildren() {
		Vector<GraphElement> shown = new Vector<GraphElement>();
		for (int i = 0; i < _children.size(); i++) {
			if (isShown(_children.elementAt(i))) {
				shown.addElement(_children.elementAt(i));
			}
		}
		int x = _position.x;
		int y = _position.y;
		if (_attribs.getBoolean("overlay", false)) {
			for (int i = 0; i < shown.size(); i++) {
				layout(shown.elementAt(i), x, y, _size.width, _size.height);
			}
			return;
		}
		boolean across = _attribs.getBoolean("across", false);
		int total = across ? _size.width : _size.height;
		int[] lengths = getLengths(shown, total);
		int position = across ? x : y;
		for (int i = 0; i < shown.size(); i++) {
			if (across) {
				layout(shown.elementAt(i), position, y, lengths[i], _size.height);
			} else {
				layout(shown.elementAt(i), x, position, _size.width, lengths[i]);
			}
			position += lengths[i];
		}
	}

	/**
	 * Lengths of the children along the layout direction.
	 */
	static int[] getLengths(Vector<GraphElement> children, int total) {
		int n = children.size();
		double[] percents = new double[n];
		int[] pixels = new int[n];
		boolean[] isPercent = new boolean[n];
		boolean[] hasWeight = new boolean[n];
		int fixed = 0;
		double percentSum = 0;
		int unweighted = 0;
		for (int i = 0; i < n; i++) {
			String weight = null;
			if (children.elementAt(i) instanceof AttributedElement) {
				weight = ((AttributedElement) children.elementAt(i)).getAttributes().getString("weight", null);
			}
			if (weight != null && weight.trim().endsWith("%")) {
				try {
					percents[i] = Math.max(0, Double.parseDouble(weight.trim().substring(0, weight.trim().length() - 1).trim()));
					isPercent[i] = true;
					hasWeight[i] = true;
					percentSum += percents[i];
				} catch (NumberFormatException e) {
					hasWeight[i] = false;
				}
			} else if (weight != null) {
				try {
					pixels[i] = Math.max(0, (int) Double.parseDouble(weight.trim()));
					hasWeight[i] = true;
					fixed += pixels[i];
				} catch (NumberFormatException e) {
					hasWeight[i] = false;
				}
			}
			if (!hasWeight[i]) {
				unweighted++;
			}
		}
		int available = Math.max(0, total - fixed);
		double scale = percentSum > 100 ? 100 / percentSum : 1;
		double usedByPercents = 0;
		double[] exact = new double[n];
		for (int i = 0; i < n; i++) {
			if (isPercent[i]) {
				exact[i] = available * percents[i] * scale / 100;
				usedByPercents += exact[i];
			} else if (hasWeight[i]) {
				exact[i] = pixels[i];
			}
		}
		double rest = Math.max(0, available - usedByPercents);
		for (int i = 0; i < n; i++) {
			if (!hasWeight[i]) {
				exact[i] = rest / unweighted;
			}
		}
		int[] lengths = new int[n];
		double position = 0;
		int previous = 0;
		for (int i = 0; i < n; i++) {
			position += exact[i];
			int end = (int) Math.round(position);
			lengths[i] = Math.max(0, end - previous);
			previous = end;
		}
		return lengths;
	}
}
