package com.sollaro.android.charting.chartengine.treebuilder;

import com.sollaro.android.charting.chartengine.treebuilder.node.LeafNode;
import com.sollaro.android.charting.chartengine.treebuilder.node.SubtreeNode;

import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads the template language into a node tree and applies commands to it.
 * <p>
 * Template: one item per line. "key:value" is a leaf (split at the first ':'), a bare word a flag
 * with the value "true", "name:[" / "[" opens an element and "name:{" / "{" a data group (the
 * bracket may also stand on the next line), "]" / "}" closes it. "@def name" ... "@end name" defines
 * a macro whose "%argN" are replaced by the arguments of "@name(a0,a1,...)"; brackets a macro leaves
 * open are closed at its end.
 * <p>
 * Command: ";"-separated "path:value" pairs applied in order. The path is dot separated node names
 * (each one the nearest subtree of that name below the previous one), its last part the key; a
 * single key addresses the root. "append:@m(...)" and "path.append:@m(...)" add the macro's nodes
 * to the root or to the node of the path. Pairs whose path does not exist are ignored.
 */
public class TreeBuilder {

	public static final String ROOT_NAME = "root";

	private final Hashtable<String, Vector<String>> _macros = new Hashtable<String, Vector<String>>();
	private SubtreeNode _root;

	public SubtreeNode getRoot() {
		return _root;
	}

	public SubtreeNode buildTree(String template) {
		_root = new SubtreeNode(ROOT_NAME, null, SubtreeNode.ELEMENT);
		Vector<String> lines = new Vector<String>();
		StringTokenizer tokenizer = new StringTokenizer(template == null ? "" : template, "\n\r");
		String macroName = null;
		Vector<String> macroLines = null;
		while (tokenizer.hasMoreTokens()) {
			String line = tokenizer.nextToken().trim();
			if (line.length() == 0) {
				continue;
			}
			if (macroName == null && line.startsWith("@def ")) {
				macroName = line.substring(5).trim().toLowerCase();
				macroLines = new Vector<String>();
			} else if (macroName != null && line.startsWith("@end")) {
				_macros.put(macroName, macroLines);
				macroName = null;
			} else if (macroName != null) {
				macroLines.addElement(line);
			} else {
				lines.addElement(line);
			}
		}
		parseLines(lines, _root);
		return _root;
	}

	public boolean hasMacro(String name) {
		return _macros.containsKey(name.toLowerCase());
	}

	/**
	 * Parses the lines into nodes below the parent; open brackets are closed at the end.
	 */
	private void parseLines(Vector<String> lines, SubtreeNode parent) {
		Stack<SubtreeNode> stack = new Stack<SubtreeNode>();
		stack.push(parent);
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.elementAt(i).trim();
			if (line.length() == 0) {
				continue;
			}
			SubtreeNode current = stack.peek();
			if (line.equals("[") || line.equals("{")) {
				SubtreeNode node = new SubtreeNode("", current, line.charAt(0));
				current.addNode(node);
				stack.push(node);
			} else if (line.equals("]") || line.equals("}")) {
				if (stack.size() > 1) {
					stack.pop();
				}
			} else {
				int colon = line.indexOf(':');
				if (colon < 0) {
					current.addNode(new LeafNode(line, current, "true"));
					continue;
				}
				String key = line.substring(0, colon).trim();
				String value = line.substring(colon + 1).trim();
				if (value.length() == 0 && i + 1 < lines.size()) {
					String next = lines.elementAt(i + 1).trim();
					if (next.equals("[") || next.equals("{")) {
						value = next;
						i++;
					}
				}
				if (value.equals("[") || value.equals("{")) {
					SubtreeNode node = new SubtreeNode(key, current, value.charAt(0));
					current.addNode(node);
					stack.push(node);
				} else {
					current.addNode(new LeafNode(key, current, value));
				}
			}
		}
	}

	/**
	 * Instantiates "@name(a0,a1,...)" below the target. Returns false for an unknown macro or call.
	 */
	public boolean expandMacro(SubtreeNode target, String call) {
		String text = call.trim();
		if (!text.startsWith("@")) {
			return false;
		}
		int open = text.indexOf('(');
		int close = text.lastIndexOf(')');
		String name = (open < 0 ? text.substring(1) : text.substring(1, open)).trim().toLowerCase();
		Vector<String> body = _macros.get(name);
		if (body == null) {
			return false;
		}
		Vector<String> args = new Vector<String>();
		if (open >= 0) {
			String argText = close > open ? text.substring(open + 1, close) : text.substring(open + 1);
			StringTokenizer tokenizer = new StringTokenizer(argText, ",");
			while (tokenizer.hasMoreTokens()) {
				args.addElement(tokenizer.nextToken().trim());
			}
		}
		Vector<String> lines = new Vector<String>();
		for (int i = 0; i < body.size(); i++) {
			String line = body.elementAt(i);
			// the highest argument numbers first, so that %arg1 does not eat the start of %arg10
			for (int a = args.size() - 1; a >= 0; a--) {
				line = line.replace("%arg" + a, args.elementAt(a));
			}
			lines.addElement(line);
		}
		parseLines(lines, target);
		return true;
	}

	/**
	 * Applies a command to the tree built last.
	 */
	public void applyCommand(String command) {
		if (command == null || _root == null) {
			return;
		}
		StringTokenizer pairs = new StringTokenizer(command, ";");
		while (pairs.hasMoreTokens()) {
			String pair = pairs.nextToken().trim();
			int colon = pair.indexOf(':');
			if (colon <= 0) {
				continue;
			}
			String path = pair.substring(0, colon).trim();
			String value = pair.substring(colon + 1).trim();
			applyPair(path, value);
		}
	}

	private void applyPair(String path, String value) {
		Vector<String> parts = new Vector<String>();
		StringTokenizer tokenizer = new StringTokenizer(path, ".");
		while (tokenizer.hasMoreTokens()) {
			String part = tokenizer.nextToken().trim();
			if (part.length() > 0) {
				parts.addElement(part);
			}
		}
		if (parts.isEmpty()) {
			return;
		}
		SubtreeNode node = _root;
		for (int i = 0; i < parts.size() - 1; i++) {
			node = node.findSubtree(parts.elementAt(i));
			if (node == null) {
				return;
			}
		}
		String key = parts.lastElement();
		if (key.equalsIgnoreCase("append") && value.startsWith("@")) {
			expandMacro(node, value);
		} else {
			node.setLeafValue(key, value);
		}
	}
}
