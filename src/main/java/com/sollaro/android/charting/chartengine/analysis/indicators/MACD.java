/*
 * Computes MACD from the value type 3 series: the difference of two exponential averages, a
 * trigger line that is an exponential average of that difference, and a histogram of MACD minus
 * trigger. collectParameters() parses the periods, and checkParameters() tests them against the
 * bar count. calculate() must fill the series before getCurveDataSets() wraps them.
 */
package com.sollaro.android.charting.chartengine.analysis.indicators;

import com.sollaro.android.charting.chartengine.awtsurrogate.Color;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.treebuilder.node.AttributeException;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;
import com.sollaro.android.charting.chartengine.treebuilder.node.LeafNode;
import com.sollaro.android.charting.chartengine.treebuilder.node.SubtreeNode;

import java.util.StringTokenizer;
import java.util.Vector;

public class MACD extends Curve {
	
	// Period for the first exp. average.
	private int _period1 = 12;
	
	// Period for the second exp. average.
	private int _period2 = 26;
	
	// Trigger line etc. for signal generation.
	private int _triggerPeriod = 9;
	/**
	 * Longest period plus trigger period minus 2, e.g. 26 + 9 - 2 = 33.
	 */
	int _triggerOffset;
	
	private Vector _first;
	private Vector _second;	
	private Vector _values;
	private Vector _trigger;
	private Vector _histogram;
	
	/**
	 * Stays 0 until collectParameters() runs; calculate() sizes the MACD series from it.
	 */
	private int _maxPeriod;
	
	private String _periodText1 = "12";
	private String _periodText2 = "26";
	private String _triggerText = "9";
	
	private int _tmpIndex;	
	
	MACD(Attributes attributes) throws AttributeException {
		super(attributes);
	}
	
	/**
	 * Histogram goes at index 0, trigger at 1 and MACD line at 2, labelled e.g. name +
	 * "(12,26,9)".
	 */
	public VisibleDataSet[] getCurveDataSets() {
		VisibleDataSet[] dataSets = new VisibleDataSet[3];
		
		Color firstColor = getDefaultColor("MACD_FIRST_COLOR");
		Color secondColor = getDefaultColor("MACD_SECOND_COLOR");
		Color histogramColor = getDefaultColor("MACD_HISTOGRAM_COLOR");
		
		String periodsString = "(" + _periodText1 + "," + _periodText2 + "," + _triggerText + ")";
		String curveDescription = _name + periodsString;
		String barDescription = "MOVS" + periodsString;
		
		// A non-empty namefortitle replaces the MACD label and blanks the trigger label.
		String nameForTitle = _attribs.getString("namefortitle", "");
		if (!nameForTitle.equals("")) {
			curveDescription = nameForTitle;
			barDescription = "";
		}
		
		dataSets[2] = convertToVisibleDataSet(_values, firstColor, curveDescription);
	    dataSets[1] = convertToVisibleDataSet(_trigger, secondColor, barDescription);

		dataSets[0] = convertToVisibleDataSet(_histogram, histogramColor, "");
	    dataSets[0].setStyle(5);

	    // Only the MACD line data set gets the zero-axis flag.
	    SubtreeNode tree  = (SubtreeNode)dataSets[2].getAttributes().getNode();
	    tree.addNode(new LeafNode("DisplayBarsZeroAxis", tree, "true"));
	    
	    return dataSets;
	}

	/**
	 * Each step needs the one before: averages, then MACD, then trigger, then histogram.
	 */
	public void calculate() throws IndicatorException { 
		Vector barDataItems = _dataSet.getVectorForValueType(3);

		_first = IndicatorUtil.calculateExponentialAverage(barDataItems, _period1);
		_second = IndicatorUtil.calculateExponentialAverage(barDataItems, _period2);
		
		// One entry per bar from the longest period on, e.g. 100 bars and period 26 give 75.
		_values = new Vector(_dataSet.getTotalNrOfBars() - _maxPeriod + 1);
		// The shorter-period average is read offset by the period gap: 12 and 26 give diff 14, so
		// first is read from index 14 and second from 0.
		int diff = _period2 - _period1;
		if (diff >= 0) {
			calculateValues(diff, 0);
		} else {
			calculateValues(0, -diff);
		}
		
		_trigger = IndicatorUtil.calculateExponentialAverage(_values, _triggerPeriod);
		
		_tmpIndex = _dataSet.getLastBarIndex();
		calculateHistogram();
	}
	
	private void calculateValues(int indexFirst, int indexSecond) {
		for (int i = 0; i < _dataSet.getTotalNrOfBars() - _maxPeriod + 1; i++) {
			Double d = new Double( IndicatorUtil.getValueAt(_first, i + indexFirst) - 
						IndicatorUtil.getValueAt(_second, i + indexSecond) );
			
			_values.addElement(d);
		}
	}
	
	private void calculateHistogram() {
		_histogram = new Vector();
	
		// Pairs the trigger with the tail of the MACD series: if trigger is 8 entries shorter,
		// histogram[0] is values[8] minus trigger[0].
		int startIndex = _values.size() - _trigger.size();
		for (int i = 0; i < _trigger.size(); i++) {
			double macd = ((Double)_values.elementAt(i + startIndex)).doubleValue();
			double trigger = ((Double)_trigger.elementAt(i)).doubleValue();
			double value = macd - trigger;
			_histogram.addElement(new Double(value));
		}
	}
	
	/**
	 * Expects a name plus three period tokens split on spaces or underscores; fewer tokens make
	 * nextToken() throw NoSuchElementException.
	 */
	public void collectParameters(String source) throws IndicatorException {
		StringTokenizer tokenizer = new StringTokenizer(source, " _");
		_name = tokenizer.nextToken();

		_periodText1 = tokenizer.nextToken();
		_periodText2 = tokenizer.nextToken();
		_triggerText = tokenizer.nextToken();
		collectParameters();
	}
	
	/**
	 * Longest average period minus one, e.g. 25 with the defaults.
	 */
	public int getNrOfExtraBarsNeeded() {
		return Math.max(_period1, _period2) - 1;
	}

	/**
	 * Non-numeric text becomes an IndicatorException; periods parsed before it keep their new
	 * values.
	 */
	protected void collectParameters() throws IndicatorException {
		try {
			_period1 = Integer.parseInt(_periodText1);
			_period2 = Integer.parseInt(_periodText2);
			_triggerPeriod = Integer.parseInt(_triggerText);
			
			_maxPeriod = Math.max(_period1, _period2);
			_triggerOffset = _maxPeriod + _triggerPeriod - 2;

		} catch (NumberFormatException ex) {
			throw new IndicatorException("Invalid format");
		}
	}
	
	protected void checkParameters() throws IndicatorException {
		int min = Math.min(_period1, _period2);
		min = Math.min(min, _triggerPeriod);
		
		int maxSum = Math.max(_period1, _period2);
		maxSum = maxSum + _triggerPeriod - 1;
		
		// Needs positive periods and more bars than longest period plus trigger minus one: the
		// defaults give 34, so at least 35 bars.
		if (min <= 0 || maxSum >= _dataSet.getTotalNrOfBars()) {
			throw new IndicatorException("Invalid values");
		}
	}
}
