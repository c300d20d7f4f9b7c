/*
 * Builds the drawable element tree from the template's node tree and supplies chart elements with
 * their series. createElement reads each node's "type" (lowercased and trimmed, "container" when
 * unset) and calls the matching element constructor with the engine, a zero size, the node's
 * attributes and, for most types, this factory. Any other type, or a constructor that throws,
 * becomes a container that recursively holds the elements of its element children.
 * getVisibleDataSets walks a data group and its nested data groups depth-first, asking the request
 * factory for each node's request and collecting that request's series once each.
 */
package com.sollaro.android.charting.chartengine.engine;

import android.util.Log;

import com.sollaro.android.charting.chartengine.awtsurrogate.Dimension;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.graphics.ChartElement;
import com.sollaro.android.charting.chartengine.graphics.ContainerElement;
import com.sollaro.android.charting.chartengine.graphics.GraphElement;
import com.sollaro.android.charting.chartengine.graphics.HorizontalGridElement;
import com.sollaro.android.charting.chartengine.graphics.LastValueCallout;
import com.sollaro.android.charting.chartengine.graphics.LegendElement;
import com.sollaro.android.charting.chartengine.graphics.PieChartElement;
import com.sollaro.android.charting.chartengine.graphics.TitleElement;
import com.sollaro.android.charting.chartengine.graphics.VerticalGridElement;
import com.sollaro.android.charting.chartengine.graphics.axes.HorizontalAxisElement;
import com.sollaro.android.charting.chartengine.graphics.axes.VerticalAxisElement;
import com.sollaro.android.charting.chartengine.server.request.Request;
import com.sollaro.android.charting.chartengine.server.request.RequestFactory;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;
import com.sollaro.android.charting.chartengine.treebuilder.node.Node;
import com.sollaro.android.charting.chartengine.treebuilder.node.SubtreeNode;

import java.util.Locale;
import java.util.Vector;

/**
 * Makes the elements of the element nodes ("[ ... ]") by their "type" and gives them the series of
 * their data groups.
 */
public class ElementFactory {

	/**
	 * Passed to every element made here, so each element can reach the engine while it draws.
	 */
	private final Engine _engine;
	/**
	 * Maps data group nodes to their requests; collectDataSets looks each visited node up in it.
	 */
	private final RequestFactory _requestFactory;
	/**
	 * Handed only to the axes and the callout, the elements that format numbers and dates.
	 */
	private final Locale _locale;

	public ElementFactory(Engine engine, RequestFactory requestFactory, Locale locale) {
		_engine = engine;
		_requestFactory = requestFactory;
		_locale = locale;
	}

	/**
	 * The element of the node; containers (no type or "container") get the elements of their element
	 * children. Unknown types give empty spacers.
	 */
	public GraphElement createElement(SubtreeNode node) {
		Attributes attribs = new Attributes(node);
		// Trimming and lowercasing make " Chart " and "CHART" select the same branch as "chart".
		String type = attribs.getString("type", "container").trim().toLowerCase();
		// Every element starts at 0 x 0; its real size comes from the layout pass the engine runs
		// before each draw.
		Dimension size = new Dimension(0, 0);
		try {
			if (type.equals("chart")) {
				return new ChartElement(_engine, size, attribs, this);
			} else if (type.equals("v-axis")) {
				return new VerticalAxisElement(_engine, size, attribs, this, _locale);
			} else if (type.equals("h-axis")) {
				return new HorizontalAxisElement(_engine, size, attribs, this, _locale);
			} else if (type.equals("v-grid")) {
				return new VerticalGridElement(_engine, size, attribs, this);
			} else if (type.equals("h-grid")) {
				return new HorizontalGridElement(_engine, size, attribs, this);
			} else if (type.equals("title")) {
				return new TitleElement(_engine, size, attribs, this);
			} else if (type.equals("piechart")) {
				return new PieChartElement(_engine, size, attribs);
			} else if (type.equals("legend")) {
				return new LegendElement(_engine, size, attribs);
			} else if (type.equals("callout") || type.equals("lastvaluecallout")) {
				return new LastValueCallout(_engine, size, attribs, this, _locale);
			}
		} catch (Exception e) {
			Log.e("ttd", "ElementFactory,createElement " + type + " " + e.toString());
		}
		ContainerElement container = new ContainerElement(_engine, size, attribs);
		Vector<Node> children = node.getChildren();
		// Children are added in node order, which is also the order in which the engine's drawTree
		// visits them.
		for (int i = 0; i < children.size(); i++) {
			Node child = children.elementAt(i);
			// Only element subtrees become children; data groups and plain attribute nodes are
			// skipped here.
			if (child instanceof SubtreeNode && ((SubtreeNode) child).isElement()) {
				container.addChild(createElement((SubtreeNode) child));
			}
		}
		return container;
	}

	/**
	 * The series of a data group: those of its own request and of the data groups inside it. Requests
	 * without data (yet) add nothing.
	 */
	public Vector getVisibleDataSets(Attributes group) {
		Vector result = new Vector();
		// The group's node must be a SubtreeNode, or the cast throws ClassCastException.
		collectDataSets((SubtreeNode) group.getNode(), result);
		return result;
	}

	/**
	 * Order of the result: the node's own series come first, then those of its data-group
	 * children, depth-first, in child order.
	 */
	private void collectDataSets(SubtreeNode node, Vector result) {
		Request request = _requestFactory.findRequest(node);
		if (request != null) {
			try {
				VisibleDataSet[] dataSets = request.getDataSets();
				if (dataSets != null) {
					for (int i = 0; i < dataSets.length; i++) {
						// The contains check (equals-based) keeps a series reachable through two
						// requests from being added twice; null entries are dropped.
						if (dataSets[i] != null && !result.contains(dataSets[i])) {
							result.addElement(dataSets[i]);
						}
					}
				}
			} catch (Exception e) {
				// no data (yet): the series is left out
			}
		}
		Vector<Node> children = node.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Node child = children.elementAt(i);
			// Recursion goes only into data groups, so series of groups nested inside an element
			// child are not collected.
			if (child instanceof SubtreeNode && ((SubtreeNode) child).isDataGroup()) {
				collectDataSets((SubtreeNode) child, result);
			}
		}
	}
}
