package com.sollaro.android.charting.chartengine.analysis.indicators;

import com.sollaro.android.charting.chartengine.awtsurrogate.Color;
import com.sollaro.android.charting.chartengine.data.DataSource;
import com.sollaro.android.charting.chartengine.data.IndicatorDataSet;
import com.sollaro.android.charting.chartengine.data.InvalidDataBarException;
import com.sollaro.android.charting.chartengine.data.SingleValueDataBar;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.treebuilder.node.AttributeException;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;
import com.sollaro.android.charting.chartengine.treebuilder.node.LeafNode;
import com.sollaro.android.charting.chartengine.treebuilder.node.Node;
import com.sollaro.android.charting.chartengine.treebuilder.node.SubtreeNode;
import com.sollaro.android.charting.chartengine.util.DefaultColors;

import java.util.Vector;

/**
 * An engine indicator. The factory sets the input series, then calls collectParameters(token) with
 * the token of the "indicator" attribute (e.g. "MACD_12_26_9"), checkParameters, calculate and
 * getCurveDataSets.
 */
public abstract class Curve {

	protected Attributes _attribs;
	protected VisibleDataSet _dataSet;
	protected String _name = "";

	public Curve(Attributes attribs) throws AttributeException {
		if (attribs == null) {
			throw new AttributeException("Indicator without attributes");
		}
		_attribs = attribs;
	}

	void setDataSet(VisibleDataSet dataSet) {
		_dataSet = dataSet;
	}

	/**
	 * Second input series (relative strength lines); ignored by most indicators.
	 */
	void setSecondDataSet(VisibleDataSet dataSet) {
	}

	public abstract VisibleDataSet[] getCurveDataSets();

	protected abstract void calculate() throws IndicatorException;

	public abstract void collectParameters(String source) throws IndicatorException;

	protected abstract void collectParameters() throws IndicatorException;

	protected abstract void checkParameters() throws IndicatorException;

	public abstract int getNrOfExtraBarsNeeded();

	/**
	 * The attribute colour of that key, else the default colour of that name.
	 */
	protected Color getDefaultColor(String key) {
		return _attribs.getColor(key, DefaultColors.getInstance().getColor(key));
	}

	/**
	 * The colour of the curve (attribute "color").
	 */
	protected Color getDefaultColor() {
		return _attribs.getColor("color", DefaultColors.getInstance().getColor("INDICATOR_COLOR"));
	}

	protected Color getColor(Color defaultColor) {
		return _attribs.getColor("color", defaultColor);
	}

	/**
	 * A series of the values, which belong to the last bars of the input (the values are shorter
	 * than the bars by the warm-up of the indicator). Each series gets its own copy of the
	 * indicator's attributes.
	 */
	protected VisibleDataSet convertToVisibleDataSet(Vector values, Color color, String description) {
		Vector bars = new Vector();
		int total = _dataSet.getTotalNrOfBars();
		int offset = total - values.size();
		for (int i = Math.max(0, -offset); i < values.size(); i++) {
			double value = ((Double) values.elementAt(i)).doubleValue();
			try {
				bars.addElement(new SingleValueDataBar(_dataSet.getBarAtIndex(offset + i).getDate(), value, "Equal"));
			} catch (InvalidDataBarException e) {
				// a value that is no number is left out
			}
		}
		DataSource dataSource = new DataSource(bars, _dataSet.getPeriod(), _dataSet.getSymbolName(), _dataSet.getDateRange());
		return new IndicatorDataSet(copyAttributes(), dataSource, _dataSet, _name, description, color);
	}

	private Attributes copyAttributes() {
		SubtreeNode original = (SubtreeNode) _attribs.getNode();
		SubtreeNode copy = new SubtreeNode(original.getName(), original.getParent(), SubtreeNode.DATA_GROUP);
		Vector<Node> children = original.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Node child = children.elementAt(i);
			if (child instanceof LeafNode) {
				copy.addNode(new LeafNode(child.getName(), copy, ((LeafNode) child).getValue()));
			}
		}
		return new Attributes(copy);
	}
}
