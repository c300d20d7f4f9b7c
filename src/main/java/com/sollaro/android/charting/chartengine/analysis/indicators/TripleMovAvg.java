/*
 * Computes three simple moving averages of the value type 3 series, with periods 15, 30 and 50
 * unless the parameter string supplies others. collectParameters() parses the periods, and
 * checkParameters() tests them against the bar count. calculate() fills one series per period, and
 * getCurveDataSets() turns them into three labelled, coloured data sets in period order.
 */
package com.sollaro.android.charting.chartengine.analysis.indicators;

import com.sollaro.android.charting.chartengine.awtsurrogate.Color;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.treebuilder.node.AttributeException;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

import java.util.StringTokenizer;
import java.util.Vector;

public class TripleMovAvg extends Curve {
	
	private Vector _average1;
	private Vector _average2;
	private Vector _average3;
	
	private int _period1 = 15;
	private int _period2 = 30;
	private int _period3 = 50;
	
	private String _periodText1 = "15";
	private String _periodText2 = "30";
	private String _periodText3 = "50";
	
	TripleMovAvg(Attributes attributes) throws AttributeException {
		super(attributes);
	}
	
	public void calculate() {
		Vector barDataItems = _dataSet.getVectorForValueType(3);

		_average1 = IndicatorUtil.calculateSimpleAverage(barDataItems, _period1);
		_average2 = IndicatorUtil.calculateSimpleAverage(barDataItems, _period2);
		_average3 = IndicatorUtil.calculateSimpleAverage(barDataItems, _period3);
	}
	
	public VisibleDataSet[] getCurveDataSets() {
		VisibleDataSet[] dataSets = new VisibleDataSet[3];

		getColor(getDefaultColor());
		
		// Labels take the form "MOV(" + period + ") ", e.g. "MOV(15) "; a non-empty namefortitle
		// replaces the first and blanks the other two.
		String description1 = "MOV(" + _periodText1 + ") ";
		String description2 = "MOV(" + _periodText2 + ") ";
		String description3 = "MOV(" + _periodText3 + ") ";
		
		String nameForTitle = _attribs.getString("namefortitle", "");
		if (!nameForTitle.equals("")) {
			description1 = nameForTitle;
			description2 = "";
			description3 = "";
		}
		
		// These are fixed fallback colours; each is replaced by the default colour for its MOV3_
		// key only when the attributes contain that key.
		Color defaultColor1 = new Color(100, 200, 210);
		Color defaultColor2 = new Color(200, 140, 110);
		Color defaultColor3 = new Color(77, 145, 80);
		
		Color color1 = defaultColor1;
		Color color2 = defaultColor2;
		Color color3 = defaultColor3;
		
		if (_attribs.containsKey("MOV3_1")) {
			color1 = getDefaultColor("MOV3_1");
		}
		if (_attribs.containsKey("MOV3_2")) {
			color2 = getDefaultColor("MOV3_2");
		}
		if (_attribs.containsKey("MOV3_3")) {
			color3 = getDefaultColor("MOV3_3");
		}
		
	    dataSets[0] = convertToVisibleDataSet(_average1, color1, description1);
	    dataSets[1] = convertToVisibleDataSet(_average2, color2, description2);
	    dataSets[2] = convertToVisibleDataSet(_average3, color3, description3);
	    
	    return dataSets;
	}

	/**
	 * Expects a name plus three period tokens; fewer than four tokens make nextToken() throw
	 * NoSuchElementException.
	 */
	public void collectParameters(String source) throws IndicatorException {
		StringTokenizer tokenizer = new StringTokenizer(source, " _");
		_name = tokenizer.nextToken();

		_periodText1 = tokenizer.nextToken();
		_periodText2 = tokenizer.nextToken();
		_periodText3 = tokenizer.nextToken();
		collectParameters();
	}
	
	/**
	 * Longest of the three periods minus one, e.g. 49 with the defaults.
	 */
	public int getNrOfExtraBarsNeeded() {
		return Math.max(
			Math.max(_period1, _period2), _period3) - 1;
	}

	/**
	 * A non-numeric period becomes an IndicatorException; periods parsed before it keep their new
	 * values.
	 */
	protected void collectParameters() throws IndicatorException {
		try {
			_period1 = Integer.parseInt(_periodText1);
			_period2 = Integer.parseInt(_periodText2);
			_period3 = Integer.parseInt(_periodText3);
		} catch (NumberFormatException ex) {
			throw new IndicatorException("Invalid format");
		}
	}
	
	protected void checkParameters() throws IndicatorException {
		int total = _dataSet.getTotalNrOfBars();
		int min = Math.min(_period1, _period2);
		min = Math.min(min, _period3);
		
		int max = Math.max(_period1, _period2);
		max = Math.max(max, _period3);
		
		// Each period must be at least 2 and the longest below the bar count, so the defaults need
		// at least 51 bars.
		if (min <= 1 || max >= total) {
			throw new IndicatorException("Invalid value");
		}
	}
}
