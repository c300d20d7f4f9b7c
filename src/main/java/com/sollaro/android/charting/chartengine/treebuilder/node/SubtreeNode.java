package com.sollaro.android.charting.chartengine.treebuilder.node;

import java.util.Vector;

/**
 * A group of nodes: a graphic element "[ ... ]" or a data group "{ ... }", named or anonymous.
 */
public class SubtreeNode extends Node {

	public static final char ELEMENT = '[';
	public static final char DATA_GROUP = '{';

	private final Vector<Node> _children = new Vector<Node>();
	private final char _kind;

	public SubtreeNode(String name, SubtreeNode parent, char kind) {
		super(name, parent);
		_kind = kind;
	}

	public boolean isDataGroup() {
		return _kind == DATA_GROUP;
	}

	public boolean isElement() {
		return _kind == ELEMENT;
	}

	public void addNode(Node node) {
		node.setParent(this);
		_children.addElement(node);
	}

	public Vector<Node> getChildren() {
		return _children;
	}

	/**
	 * The last leaf with that key (later lines override earlier ones), or null.
	 */
	public LeafNode getLeaf(String key) {
		for (int i = _children.size() - 1; i >= 0; i--) {
			Node node = _children.elementAt(i);
			if (node instanceof LeafNode && node.hasName(key)) {
				return (LeafNode) node;
			}
		}
		return null;
	}

	/**
	 * The direct child (leaf or subtree) with that name, the last one first, or null.
	 */
	public Node getChild(String name) {
		for (int i = _children.size() - 1; i >= 0; i--) {
			Node node = _children.elementAt(i);
			if (node.hasName(name)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * The nearest subtree below this one with that name (breadth first), or null.
	 */
	public SubtreeNode findSubtree(String name) {
		Vector<SubtreeNode> level = new Vector<SubtreeNode>();
		level.addElement(this);
		while (!level.isEmpty()) {
			Vector<SubtreeNode> next = new Vector<SubtreeNode>();
			for (int i = 0; i < level.size(); i++) {
				Vector<Node> children = level.elementAt(i).getChildren();
				for (int j = 0; j < children.size(); j++) {
					Node child = children.elementAt(j);
					if (child instanceof SubtreeNode) {
						if (child.hasName(name)) {
							return (SubtreeNode) child;
						}
						next.addElement((SubtreeNode) child);
					}
				}
			}
			level = next;
		}
		return null;
	}

	/**
	 * Replaces the value of the leaf with that key, or adds a leaf.
	 */
	public void setLeafValue(String key, String value) {
		LeafNode leaf = getLeaf(key);
		if (leaf != null) {
			leaf.setValue(value);
		} else {
			addNode(new LeafNode(key, this, value));
		}
	}
}
