package com.sollaro.android.charting.chartengine.analysis.indicators;

import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.treebuilder.node.AttributeException;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

import java.util.StringTokenizer;

/**
 * Computes the indicator of a data group ("indicator:CODE_p1_p2_p3") from its source series.
 */
public class IndicatorFactory {

	private final Attributes _attribs;

	public IndicatorFactory(Attributes attribs) {
		_attribs = attribs;
	}

	private String getToken() throws AttributeException {
		return _attribs.getString("indicator").trim();
	}

	/**
	 * The indicator of the code (the part of the token before the first '_' or blank).
	 */
	private Curve createCurve() throws Exception {
		String token = getToken();
		StringTokenizer tokenizer = new StringTokenizer(token, " _");
		String code = tokenizer.hasMoreTokens() ? tokenizer.nextToken().toUpperCase() : "";
		Curve curve = createCurve(code);
		if (curve == null) {
			throw new IndicatorException("Unknown indicator " + token);
		}
		curve.collectParameters(token);
		return curve;
	}

	private Curve createCurve(String code) throws AttributeException {
		if (code.equals("MACD")) return new MACD(_attribs);
		if (code.equals("PC")) return new PriceChange(_attribs);
		if (code.equals("TMA")) return new TripleMovAvg(_attribs);
		if (StandardIndicator.isKnown(code)) return new StandardIndicator(_attribs, code);
		return null;
	}

	/**
	 * Runs the indicator on input[0] (input[1] is the second series of relative strength lines).
	 */
	public VisibleDataSet[] getIndicatorDataSets(VisibleDataSet[] input) throws Exception {
		if (input == null || input.length == 0 || input[0] == null) {
			throw new IndicatorException("No input data");
		}
		Curve curve = createCurve();
		curve.setDataSet(input[0]);
		if (input.length > 1) {
			curve.setSecondDataSet(input[1]);
		}
		curve.checkParameters();
		curve.calculate();
		return curve.getCurveDataSets();
	}

	/**
	 * Bars the source must have before its first shown bar for the indicator to start there.
	 */
	public int getNrOfExtraBarsNeeded() throws AttributeException {
		try {
			return createCurve().getNrOfExtraBarsNeeded();
		} catch (AttributeException e) {
			throw e;
		} catch (Exception e) {
			return 0;
		}
	}
}
