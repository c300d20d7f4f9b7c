/*
 * Computes the percent change of the value type 3 series over a lookback period, which defaults to
 * 10 bars when the source string holds only the name token.
 */
package com.sollaro.android.charting.chartengine.analysis.indicators;

import com.sollaro.android.charting.chartengine.treebuilder.node.AttributeException;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

import java.util.StringTokenizer;
import java.util.Vector;

public class PriceChange extends SingleParamOneLineCurve {
	private final int PERIOD = 10;
	
	PriceChange(Attributes attributes) throws AttributeException {
		super(attributes);
	}
	
	protected String getDescription() {
		return "PC";
	}
	
	public void collectParameters(String source) throws IndicatorException {
		StringTokenizer tokenizer = new StringTokenizer(source, " _");
		_name = "PC";

		if (tokenizer.countTokens() == 1) {
			_parameter1 = PERIOD;
		} else {
			// The first token is skipped and the second parsed; any further tokens are ignored.
			tokenizer.nextToken();
			String text = tokenizer.nextToken();
			try {
				_parameter1 = Integer.parseInt(text);
			} catch (NumberFormatException ex) {
				throw new IndicatorException("Invalid format");
			}
		}
	}
	
	protected void calculate() throws IndicatorException {
 		_values = new Vector(_dataSet.getTotalNrOfBars());
		Vector closes = _dataSet.getVectorForValueType(3);
		
		for (int i = _parameter1; i < closes.size(); i++) {
			double close1 = IndicatorUtil.getValueAt(closes, i - _parameter1);
			double close2 = IndicatorUtil.getValueAt(closes, i);
			
			// Percent change against the value _parameter1 bars back, e.g. 110 over 100 gives
			// 10.0; output starts at that bar, so it has size minus _parameter1 entries.
			double pc = (close2/close1 - 1) * 100;
			_values.addElement(new Double(pc));
		}
	}
}
