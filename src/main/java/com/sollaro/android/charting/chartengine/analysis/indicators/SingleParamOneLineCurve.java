/*
 * Parses an indicator token such as "CODE_14" into a name and one integer period, checks that
 * period against the number of bars, and wraps the subclass-filled _values into a single visible
 * data set. collectParameters(String) must run first, because checkParameters,
 * getNrOfExtraBarsNeeded and the title all read _parameter1. This class never fills _values
 * itself.
 */
package com.sollaro.android.charting.chartengine.analysis.indicators;

import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.treebuilder.node.AttributeException;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An indicator with one period and one line ("CODE_period").
 */
public abstract class SingleParamOneLineCurve extends Curve {

	protected int _parameter1;
	protected Vector _values;
	private String _parameterText = null;

	public SingleParamOneLineCurve(Attributes attribs) throws AttributeException {
		super(attribs);
	}

	protected abstract String getDescription();

	/**
	 * Period used when the token has none.
	 */
	protected int getDefaultParameter() {
		return 14;
	}

	public void collectParameters(String source) throws IndicatorException {
		// Space and underscore are both separators, so "X_9" and "X 9" give the same name and
		// period; any tokens after the second are ignored.
		StringTokenizer tokenizer = new StringTokenizer(source, " _");
		_name = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : getDescription();
		_parameterText = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;
		collectParameters();
	}

	protected void collectParameters() throws IndicatorException {
		// No period token: the default is used, 14 unless a subclass overrides it.
		if (_parameterText == null) {
			_parameter1 = getDefaultParameter();
			return;
		}
		try {
			_parameter1 = Integer.parseInt(_parameterText);
		} catch (NumberFormatException e) {
			throw new IndicatorException("Invalid format");
		}
	}

	protected void checkParameters() throws IndicatorException {
		// The period must be at least 1 and strictly below the bar count; with 100 bars, 99 passes
		// and 100 fails.
		if (_parameter1 < 1 || _parameter1 >= _dataSet.getTotalNrOfBars()) {
			throw new IndicatorException("Invalid values");
		}
	}

	public int getNrOfExtraBarsNeeded() {
		return _parameter1;
	}

	public VisibleDataSet[] getCurveDataSets() {
		String description = _attribs.getString("namefortitle", "");
		// Without a namefortitle attribute the title becomes the description plus the period, e.g.
		// "description(14)".
		if (description.equals("")) {
			description = getDescription() + "(" + _parameter1 + ")";
		}
		return new VisibleDataSet[]{convertToVisibleDataSet(_values, getDefaultColor(), description)};
	}
}
