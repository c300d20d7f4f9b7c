package com.sollaro.android.charting.chartengine.treebuilder.node;

/**
 * A node of the template tree: a leaf ("key:value") or a subtree ("name:[ ... ]", "name:{ ... }").
 */
public abstract class Node {

	protected String _name;
	protected SubtreeNode _parent;

	protected Node(String name, SubtreeNode parent) {
		_name = name == null ? "" : name;
		_parent = parent;
	}

	public String getName() {
		return _name;
	}

	public SubtreeNode getParent() {
		return _parent;
	}

	void setParent(SubtreeNode parent) {
		_parent = parent;
	}

	public boolean hasName(String name) {
		return _name.length() > 0 && _name.equalsIgnoreCase(name);
	}
}
