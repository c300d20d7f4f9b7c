/*
 * Every getter finds the last leaf with the key in the wrapped subtree and follows "&name" chains
 * through findReference for at most 16 hops. It then parses the resulting text, falling back to
 * the default or throwing AttributeException. Nothing is cached, so a value changed in the tree is
 * seen on the next read. setValue follows the same chain to write to the leaf it ends on, and
 * getGroup follows it until it reaches a subtree.
 */
package com.sollaro.android.charting.chartengine.treebuilder.node;

import com.sollaro.android.charting.chartengine.awtsurrogate.Color;
import com.sollaro.android.charting.chartengine.awtsurrogate.Font;
import com.sollaro.android.charting.chartengine.data.Period;
import com.sollaro.android.charting.chartengine.util.KeyWords;

import java.util.StringTokenizer;

/**
 * Typed view on the leaves of one subtree. Keys are case-insensitive; a value "&name" refers to the
 * node of that name, looked up when it is read, in the subtree itself and then outward to the root
 * (so the innermost node of that name wins). Getters with a default never throw.
 */
public class Attributes {

	/**
	 * Bounds reference chains, so a cycle such as "a:&b" with "b:&a" stops after 16 hops instead
	 * of looping; the unresolved "&..." text is then kept as the value.
	 */
	private static final int MAX_REFERENCE_DEPTH = 16;
	private final SubtreeNode _node;

	public Attributes(SubtreeNode node) {
		_node = node;
	}

	public Node getNode() {
		return _node;
	}

	public String getNodeName() {
		return _node.getName();
	}

	public boolean containsKey(String key) {
		return _node.getLeaf(key) != null;
	}

	/**
	 * Sets the value of the key. When the key refers to a setting ("weight:&verticalAxisWidth"), the
	 * setting is changed, so that every element using it follows.
	 */
	public void setValue(String key, String value) {
		LeafNode leaf = _node.getLeaf(key);
		int depth = 0;
		// Each hop starts from the current leaf's parent; the walk stops early when a name leads
		// to a subtree or to nothing.
		while (leaf != null && leaf.getValue().startsWith("&") && depth++ < MAX_REFERENCE_DEPTH) {
			Node target = findReference(leaf.getValue().substring(1).trim(), leaf.getParent(), leaf);
			if (!(target instanceof LeafNode)) {
				break;
			}
			leaf = (LeafNode) target;
		}
		// When the chain ends on a plain value, that setting is changed. Otherwise (no leaf, or an
		// unresolved reference) setLeafValue either adds the key here or overwrites the reference
		// leaf itself.
		if (leaf != null && !leaf.getValue().startsWith("&")) {
			leaf.setValue(value);
		} else {
			_node.setLeafValue(key, value);
		}
	}

	/**
	 * The node a "&name" value refers to, searched from the scope outward, or null.
	 */
	public static Node findReference(String name, SubtreeNode scope, Node exclude) {
		// Children are scanned last to first, so a later definition wins within a scope. Excluding
		// the asking leaf lets "color:&color" skip itself and find an outer "color". Anonymous
		// nodes never match, because hasName rejects an empty name.
		for (SubtreeNode s = scope; s != null; s = s.getParent()) {
			java.util.Vector<Node> children = s.getChildren();
			for (int i = children.size() - 1; i >= 0; i--) {
				Node child = children.elementAt(i);
				if (child != exclude && child.hasName(name)) {
					return child;
				}
			}
		}
		return null;
	}

	/**
	 * The value of the key with references followed to their leaf, or null.
	 */
	private String getResolvedValue(String key) {
		LeafNode leaf = _node.getLeaf(key);
		if (leaf == null) {
			return null;
		}
		String value = leaf.getValue();
		int depth = 0;
		while (value.startsWith("&") && depth++ < MAX_REFERENCE_DEPTH) {
			Node target = findReference(value.substring(1).trim(), leaf.getParent(), leaf);
			if (!(target instanceof LeafNode)) {
				return value;
			}
			leaf = (LeafNode) target;
			value = leaf.getValue();
		}
		return value;
	}

	public String getString(String key) throws AttributeException {
		String value = getResolvedValue(key);
		if (value == null) {
			throw new AttributeException("Missing attribute " + key + " in " + getNodeName());
		}
		return value;
	}

	public String getString(String key, String defaultValue) {
		String value = getResolvedValue(key);
		return value == null ? defaultValue : value;
	}

	public int getInt(String key, int defaultValue) {
		String value = getResolvedValue(key);
		if (value == null) {
			return defaultValue;
		}
		try {
			// Integer parsing first, then a double cut toward zero: "12.7" gives 12 and "-3.9"
			// gives -3; any other text gives the default.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(value);
			} catch (NumberFormatException e2) {
				return defaultValue;
			}
		}
	}

	public double getDouble(String key) throws AttributeException {
		String value = getString(key);
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			throw new AttributeException("Attribute " + key + " is not a number: " + value);
		}
	}

	public double getDouble(String key, double defaultValue) {
		String value = getResolvedValue(key);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * "-20" and "-20%" both give -20.
	 */
	public double getPercent(String key, double defaultValue) {
		String value = getResolvedValue(key);
		if (value == null) {
			return defaultValue;
		}
		if (value.endsWith("%")) {
			value = value.substring(0, value.length() - 1).trim();
		}
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String value = getResolvedValue(key);
		if (value == null) {
			return defaultValue;
		}
		// Only these six spellings count; text such as "on" falls through to the default.
		if (value.equalsIgnoreCase("true") || value.equals("1") || value.equalsIgnoreCase("yes")) {
			return true;
		}
		if (value.equalsIgnoreCase("false") || value.equals("0") || value.equalsIgnoreCase("no")) {
			return false;
		}
		return defaultValue;
	}

	public Color getColor(String key, Color defaultColor) {
		Color color = parseColor(getResolvedValue(key));
		return color == null ? defaultColor : color;
	}

	/**
	 * "#RRGGBB" or "#AARRGGBB" (alpha first, as in "#00ffffff" for transparent white); null when the
	 * text is no colour.
	 */
	public static Color parseColor(String value) {
		if (value == null) {
			return null;
		}
		String hex = value.trim();
		if (hex.startsWith("#")) {
			hex = hex.substring(1);
		}
		try {
			// Six digits are RGB, e.g. "#ff8000" gives 255, 128, 0. Any other length, such as
			// "#fff", gives null.
			if (hex.length() == 6) {
				int rgb = Integer.parseInt(hex, 16);
				return new Color((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff);
			}
			if (hex.length() == 8) {
				// Parsed as long because eight hex digits starting with 8 or higher overflow
				// Integer.parseInt. For example "#80ff0000" gives red 255 with the alpha byte 128
				// passed as the fourth argument.
				long argb = Long.parseLong(hex, 16);
				return new Color((int) ((argb >> 16) & 0xff), (int) ((argb >> 8) & 0xff), (int) (argb & 0xff), (int) ((argb >> 24) & 0xff));
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return null;
	}

	/**
	 * "Name,style,size", e.g. "Arial,2,20".
	 */
	public Font getFont(String key, Font defaultFont) {
		String value = getResolvedValue(key);
		if (value == null) {
			return defaultFont;
		}
		try {
			// A missing part throws NoSuchElementException and a bad number NumberFormatException;
			// both are caught and give the default. Parts after the size are ignored.
			StringTokenizer tokenizer = new StringTokenizer(value, ",");
			String name = tokenizer.nextToken().trim();
			int style = Integer.parseInt(tokenizer.nextToken().trim());
			int size = Integer.parseInt(tokenizer.nextToken().trim());
			return new Font(name, style, size);
		} catch (Exception e) {
			return defaultFont;
		}
	}

	public Period getPeriod(String key, Period defaultPeriod) {
		// A missing key passes null to Period.parse; a null result gives the default.
		Period period = Period.parse(getResolvedValue(key));
		return period == null ? defaultPeriod : period;
	}

	public int getKeyWordsCode(String key, int defaultCode, KeyWords keyWords) {
		return keyWords.getCode(getResolvedValue(key), defaultCode);
	}

	/**
	 * Attributes of the group the key refers to ("quoteof:&main").
	 */
	public Attributes getGroup(String key) throws AttributeException {
		LeafNode leaf = _node.getLeaf(key);
		if (leaf == null) {
			throw new AttributeException("Missing group attribute " + key + " in " + getNodeName());
		}
		String value = leaf.getValue();
		int depth = 0;
		// Unlike getResolvedValue, only a subtree is accepted. A leaf whose value is not a
		// reference, or a chain ending on a plain value or on nothing, reaches the exception.
		while (value.startsWith("&") && depth++ < MAX_REFERENCE_DEPTH) {
			Node target = findReference(value.substring(1).trim(), leaf.getParent(), leaf);
			if (target instanceof SubtreeNode) {
				return new Attributes((SubtreeNode) target);
			}
			if (!(target instanceof LeafNode)) {
				break;
			}
			leaf = (LeafNode) target;
			value = leaf.getValue();
		}
		throw new AttributeException("Attribute " + key + " refers to no group: " + value);
	}

	public boolean equals(Object o) {
		// Equality is by identity of the wrapped node, so two views on the same subtree are equal
		// and hash alike.
		return (o instanceof Attributes) && ((Attributes) o)._node == _node;
	}

	public int hashCode() {
		return _node.hashCode();
	}
}
