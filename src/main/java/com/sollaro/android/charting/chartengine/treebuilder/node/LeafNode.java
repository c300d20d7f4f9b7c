package com.sollaro.android.charting.chartengine.treebuilder.node;

/**
 * One "key:value" line of a template or command; a bare word is a flag with the value "true".
 */
public class LeafNode extends Node {

	private String _value;

	public LeafNode(String name, SubtreeNode parent, String value) {
		super(name, parent);
		_value = value == null ? "" : value.trim();
	}

	public String getValue() {
		return _value;
	}

	public void setValue(String value) {
		_value = value == null ? "" : value.trim();
	}

	public String toString() {
		return _name + ":" + _value;
	}
}
