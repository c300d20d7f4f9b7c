/*
 * Computes all the standard studies from one code. collectParameters parses the name and numeric
 * parameters over per-code defaults. checkParameters validates the periods against the bar count,
 * the PSAR steps and RSLINE's second series. calculate copies the bars into OHLCV arrays, runs
 * Series helpers and stores each resulting line in _lines. getCurveDataSets turns those lines into
 * visible data sets. Call order is collectParameters, setSecondDataSet (needed only for RSLINE),
 * checkParameters, calculate, then getCurveDataSets; _lines is rebuilt on every calculate.
 */
package com.sollaro.android.charting.chartengine.analysis.indicators;

import com.sollaro.android.charting.chartengine.awtsurrogate.Color;
import com.sollaro.android.charting.chartengine.data.Chartable;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.treebuilder.node.AttributeException;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The studies of the chart tools, by their codes: averages (SMA, MOV, EMA, WMA, MOVR; period and
 * shift), bands (BOLL, ENV, PCB, HH, LL), PSAR, and the oscillators of their own panes (RSI, MOM,
 * PROC, STDEV, VOLA, TRIX, CHAIMF, OBV, NVI, PVI, WAD, TRUER, ATR, CCI, WILL, FSTO, SSTO, STRSI,
 * ULOSCI, ADX, DMIPLUS, DMIMINUS, DMIIND, DMSYS, RSL, BBW, rsline). Values before an indicator has
 * enough bars are left out.
 */
class StandardIndicator extends Curve {

	/**
	 * Gray used for the horizontal reference levels added by addLevel.
	 */
	private static final Color LEVEL_COLOR = new Color(153, 153, 153);

	private final String _code;
	/**
	 * Empty until collectParameters runs, so the period loops see zero periods before then.
	 */
	private double[] _params = new double[0];
	/**
	 * Only RSLINE reads it; checkParameters rejects RSLINE while it is null.
	 */
	private VisibleDataSet _secondDataSet;
	/**
	 * Each entry is Object[4]: double[] values, Color, String description, and a Boolean that
	 * makes the line draw as points. Entry 0 carries the title.
	 */
	private final Vector<Object[]> _lines = new Vector<Object[]>();

	StandardIndicator(Attributes attributes, String code) throws AttributeException {
		super(attributes);
		_code = code;
	}

	/**
	 * Exact, case-sensitive match against the codes listed in defaults.
	 */
	static boolean isKnown(String code) {
		return defaults(code) != null;
	}

	/**
	 * Parameters used when the token has fewer.
	 */
	private static double[] defaults(String code) {
		// The array length is also the maximum number of parameters read from a token; for
		// averages the second value is the shift.
		if (code.equals("SMA") || code.equals("MOV") || code.equals("EMA") || code.equals("WMA") || code.equals("MOVR")) return new double[]{20, 0};
		if (code.equals("BOLL") || code.equals("BBW")) return new double[]{20, 2, -2};
		if (code.equals("ENV")) return new double[]{20, 3, -3};
		if (code.equals("PCB") || code.equals("HH") || code.equals("LL") || code.equals("STDEV") || code.equals("VOLA")) return new double[]{20};
		if (code.equals("PSAR")) return new double[]{0.02, 0.2};
		if (code.equals("RSI")) return new double[]{14, 70, 30};
		if (code.equals("MOM") || code.equals("PROC")) return new double[]{10};
		if (code.equals("TRIX")) return new double[]{15};
		if (code.equals("CHAIMF") || code.equals("ATR") || code.equals("STRSI") || code.equals("ADX") || code.equals("DMIPLUS")
				|| code.equals("DMIMINUS") || code.equals("DMIIND") || code.equals("DMI") || code.equals("DMSYS")) return new double[]{14};
		// These codes take no parameters, so any extra tokens are ignored.
		if (code.equals("OBV") || code.equals("NVI") || code.equals("PVI") || code.equals("WAD") || code.equals("TRUER") || code.equals("RSLINE")) return new double[0];
		if (code.equals("CCI")) return new double[]{20, 100, -100};
		if (code.equals("WILL")) return new double[]{14, -20, -80};
		if (code.equals("FSTO")) return new double[]{14, 3};
		if (code.equals("SSTO")) return new double[]{14, 3, 3};
		if (code.equals("ULOSCI")) return new double[]{7, 14, 28};
		if (code.equals("RSL")) return new double[]{27};
		return null;
	}

	/**
	 * How many leading parameters are periods.
	 */
	private int getNumberOfPeriods() {
		// PSAR's parameters are acceleration steps, not periods, and RSLINE has no parameters.
		if (_code.equals("PSAR") || _code.equals("RSLINE")) return 0;
		// For these codes every parameter is a period, e.g. SSTO 14,3,3.
		if (_code.equals("FSTO") || _code.equals("SSTO") || _code.equals("ULOSCI")) return _params.length;
		// Otherwise only the first parameter is a period, so levels such as RSI's 70 and 30 are
		// not range-checked.
		return Math.min(1, _params.length);
	}

	@Override
	void setSecondDataSet(VisibleDataSet dataSet) {
		_secondDataSet = dataSet;
	}

	@Override
	public void collectParameters(String source) throws IndicatorException {
		StringTokenizer tokenizer = new StringTokenizer(source, " _");
		_name = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : _code;
		// Parsed values overwrite the defaults by position, and missing trailing values keep their
		// defaults: "BOLL_10" gives {10,2,-2}.
		double[] params = defaults(_code).clone();
		// Tokens beyond the default count are dropped; "RSI_9_80_20_5" ignores the 5.
		for (int i = 0; tokenizer.hasMoreTokens() && i < params.length; i++) {
			try {
				// Decimals are accepted; for periods they are later truncated by period().
				params[i] = Double.parseDouble(tokenizer.nextToken());
			} catch (NumberFormatException e) {
				throw new IndicatorException("Invalid format");
			}
		}
		_params = params;
	}

	/**
	 * Left empty because all parsing happens in collectParameters(String).
	 */
	@Override
	protected void collectParameters() throws IndicatorException {
	}

	@Override
	protected void checkParameters() throws IndicatorException {
		int total = _dataSet.getTotalNrOfBars();
		for (int i = 0; i < getNumberOfPeriods(); i++) {
			// Each period must be at least 1 and below the bar count; the check is made on the
			// double, so 0.5 fails.
			if (_params[i] < 1 || _params[i] >= total) {
				throw new IndicatorException("Invalid values");
			}
		}
		// The initial step must be positive and the maximum step must not be below it: 0.02/0.2
		// passes, 0.2/0.02 fails.
		if (_code.equals("PSAR") && (_params[0] <= 0 || _params[1] < _params[0])) {
			throw new IndicatorException("Invalid values");
		}
		// RSLINE needs setSecondDataSet to have been called before this check.
		if (_code.equals("RSLINE") && _secondDataSet == null) {
			throw new IndicatorException("No second series");
		}
	}

	@Override
	public int getNrOfExtraBarsNeeded() {
		int longest = 0;
		for (int i = 0; i < getNumberOfPeriods(); i++) {
			longest = Math.max(longest, (int) _params[i]);
		}
		// Triple smoothing needs three times the longest period: TRIX_15 needs 45 bars and SSTO
		// 14,3,3 needs 42.
		if (_code.equals("TRIX") || _code.equals("SSTO")) {
			return 3 * longest;
		}
		// The startsWith test covers DMI, DMIPLUS, DMIMINUS, DMIIND and DMSYS; ADX_14 needs 28
		// bars.
		if (_code.startsWith("DM") || _code.equals("ADX") || _code.equals("STRSI")) {
			return 2 * longest;
		}
		return longest;
	}

	private int period(int index) {
		// The cast truncates toward zero, so 2.9 becomes 2.
		return (int) _params[index];
	}

	private String periods() {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < _params.length; i++) {
			double value = _params[i];
			// Whole numbers print without decimals, so {20,2,-2} gives "(20,2,-2)" and {0.02,0.2}
			// gives "(0.02,0.2)"; no parameters give "()".
			sb.append(i > 0 ? "," : "").append(value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value));
		}
		return sb.append(")").toString();
	}

	private void addLine(double[] values, Color color, String description) {
		_lines.addElement(new Object[]{values, color, description, Boolean.FALSE});
	}

	private void addLevel(double level) {
		// A constant line spanning every bar, with an empty description so it adds no title.
		double[] values = new double[_dataSet.getTotalNrOfBars()];
		java.util.Arrays.fill(values, level);
		_lines.addElement(new Object[]{values, LEVEL_COLOR, "", Boolean.FALSE});
	}

	@Override
	protected void calculate() throws IndicatorException {
		int n = _dataSet.getTotalNrOfBars();
		double[] open = new double[n], high = new double[n], low = new double[n], close = new double[n], volume = new double[n];
		// Every bar is copied once into plain arrays, which is what the Series helpers take.
		for (int i = 0; i < n; i++) {
			Chartable bar = _dataSet.getBarAtIndex(i);
			open[i] = bar.getValue(Chartable.OPEN);
			high[i] = bar.getValue(Chartable.HIGH);
			low[i] = bar.getValue(Chartable.LOW);
			close[i] = bar.getValue(Chartable.CLOSE);
			volume[i] = bar.getValue(Chartable.VOLUME);
		}
		// Cleared so that repeated calculations do not pile up lines.
		_lines.removeAllElements();
		Color color = getDefaultColor();
		Color second = getDefaultColor("INDICATOR_SECOND_COLOR");
		Color third = getDefaultColor("INDICATOR_THIRD_COLOR");
		// Default title, e.g. "SMA(20,0)".
		String name = _code + periods();
		String c = _code;
		if (c.equals("SMA") || c.equals("MOV") || c.equals("EMA") || c.equals("WMA") || c.equals("MOVR")) {
			double[] average = c.equals("EMA") ? Series.ema(close, period(0)) : c.equals("WMA") ? Series.wma(close, period(0))
					: c.equals("MOVR") ? Series.rma(close, period(0)) : Series.sma(close, period(0));
			// The second parameter shifts the average sideways.
			addLine(Series.shift(average, period(1)), color, name);
		} else if (c.equals("BOLL") || c.equals("BBW")) {
			double[] middle = Series.sma(close, period(0));
			double[] deviation = Series.stdev(close, period(0));
			// abs makes the sign typed in the token irrelevant: the upper band always adds
			// deviations and the lower always subtracts, so 20,2,2 equals 20,2,-2.
			double[] upper = Series.combine(middle, deviation, Math.abs(_params[1]));
			double[] lower = Series.combine(middle, deviation, -Math.abs(_params[2]));
			if (c.equals("BOLL")) {
				addLine(middle, color, name);
				addLine(upper, second, "");
				addLine(lower, second, "");
			} else {
				double[] width = new double[n];
				// Band width as a percentage of the middle: upper 110, lower 90, middle 100 gives
				// 20.
				for (int i = 0; i < n; i++) width[i] = (upper[i] - lower[i]) / middle[i] * 100;
				addLine(width, color, name);
			}
		} else if (c.equals("ENV")) {
			double[] middle = Series.sma(close, period(0));
			addLine(middle, color, name);
			// Envelope percentages: 3 scales the middle by 1.03 above and by 0.97 below.
			addLine(Series.scale(middle, 1 + Math.abs(_params[1]) / 100), second, "");
			addLine(Series.scale(middle, 1 - Math.abs(_params[2]) / 100), second, "");
		} else if (c.equals("PCB")) {
			addLine(Series.highest(high, period(0)), color, name);
			addLine(Series.lowest(low, period(0)), second, "");
		} else if (c.equals("HH")) {
			addLine(Series.highest(high, period(0)), color, name);
		} else if (c.equals("LL")) {
			addLine(Series.lowest(low, period(0)), color, name);
		} else if (c.equals("PSAR")) {
			addLine(Series.parabolicSar(high, low, _params[0], _params[1]), color, name);
			// Flags the PSAR line to draw as points.
			_lines.lastElement()[3] = Boolean.TRUE;
		} else if (c.equals("RSI")) {
			addLine(Series.rsi(close, period(0)), color, name);
			// Horizontal overbought and oversold levels at the second and third parameters.
			addLevel(_params[1]);
			addLevel(_params[2]);
		} else if (c.equals("MOM")) {
			addLine(Series.momentum(close, period(0), false), color, name);
		} else if (c.equals("PROC")) {
			addLine(Series.momentum(close, period(0), true), color, name);
		} else if (c.equals("STDEV")) {
			addLine(Series.stdev(close, period(0)), color, name);
		} else if (c.equals("VOLA")) {
			addLine(Series.volatility(close, period(0)), color, name);
		} else if (c.equals("TRIX")) {
			double[] triple = Series.ema(Series.ema(Series.ema(close, period(0)), period(0)), period(0));
			// The one-period percentage change of the triple EMA.
			addLine(Series.momentum(triple, 1, true), color, name);
		} else if (c.equals("CHAIMF")) {
			addLine(Series.moneyFlowIndex(high, low, close, volume, period(0)), color, name);
		} else if (c.equals("OBV") || c.equals("NVI") || c.equals("PVI") || c.equals("WAD")) {
			// These codes have no parameters, so "OBV()" is shortened to "OBV".
			addLine(Series.cumulative(c, high, low, close, volume), color, name.replace("()", ""));
		} else if (c.equals("TRUER")) {
			addLine(Series.trueRange(high, low, close), color, "TRUER");
		} else if (c.equals("ATR")) {
			addLine(Series.rma(Series.trueRange(high, low, close), period(0)), color, name);
		} else if (c.equals("CCI")) {
			addLine(Series.cci(high, low, close, period(0)), color, name);
			addLevel(Math.abs(_params[1]));
			addLevel(-Math.abs(_params[2]));
		} else if (c.equals("WILL")) {
			double[] k = Series.stochastic(high, low, close, period(0));
			// Shifted down by 100, so it shares a scale with the negative -20 and -80 levels.
			for (int i = 0; i < n; i++) k[i] = k[i] - 100;
			addLine(k, color, name);
			// The levels are forced negative whatever sign the token gave.
			addLevel(-Math.abs(_params[1]));
			addLevel(-Math.abs(_params[2]));
		} else if (c.equals("FSTO")) {
			double[] k = Series.stochastic(high, low, close, period(0));
			addLine(k, color, name);
			addLine(Series.sma(k, period(1)), second, "");
		} else if (c.equals("SSTO")) {
			double[] k = Series.sma(Series.stochastic(high, low, close, period(0)), period(1));
			addLine(k, color, name);
			addLine(Series.sma(k, period(2)), second, "");
		} else if (c.equals("STRSI")) {
			double[] rsi = Series.rsi(close, period(0));
			// The RSI line is passed as high, low and close at once, giving the stochastic of the
			// RSI itself.
			addLine(Series.stochastic(rsi, rsi, rsi, period(0)), color, name);
		} else if (c.equals("ULOSCI")) {
			addLine(Series.ultimateOscillator(high, low, close, period(0), period(1), period(2)), color, name);
		} else if (c.equals("ADX") || c.equals("DMIPLUS") || c.equals("DMIMINUS") || c.equals("DMIIND") || c.equals("DMI") || c.equals("DMSYS")) {
			// Rows as used here: 0 is DMIPLUS, 1 is DMIMINUS, 2 is ADX.
			double[][] dmi = Series.directionalMovement(high, low, close, period(0));
			if (c.equals("ADX")) addLine(dmi[2], color, name);
			if (c.equals("DMIPLUS")) addLine(dmi[0], color, name);
			if (c.equals("DMIMINUS")) addLine(dmi[1], color, name);
			if (c.equals("DMIIND") || c.equals("DMI") || c.equals("DMSYS")) {
				addLine(dmi[0], color, name);
				addLine(dmi[1], second, "");
				// DMSYS shows only the two directional lines, without ADX.
				if (!c.equals("DMSYS")) addLine(dmi[2], third, "");
			}
		} else if (c.equals("RSL")) {
			double[] average = Series.sma(close, period(0));
			double[] rsl = new double[n];
			// Close over its own average: 105 against 100 gives 1.05.
			for (int i = 0; i < n; i++) rsl[i] = close[i] / average[i];
			addLine(rsl, color, name);
		} else if (c.equals("RSLINE")) {
			// Titled with the token's name, not with code plus parameters.
			addLine(relativeStrengthLine(close), color, _name);
		} else {
			// Reached only for codes that have no branch above.
			throw new IndicatorException("Unknown indicator " + _code);
		}
	}

	/**
	 * Close of the series divided by the close of the second series on the same day.
	 */
	private double[] relativeStrengthLine(double[] close) {
		double[] result = new double[close.length];
		// j only moves forward, so both series must be sorted by ascending date.
		int j = 0;
		int m = _secondDataSet.getTotalNrOfBars();
		for (int i = 0; i < close.length; i++) {
			Date date = _dataSet.getBarAtIndex(i).getDate();
			// Moves j to the last bar of the second series dated on or before this bar.
			while (j < m - 1 && _secondDataSet.getBarAtIndex(j + 1).getDate().compareTo(date) <= 0) {
				j++;
			}
			double other = m > 0 ? _secondDataSet.getBarAtIndex(j).getValue(Chartable.CLOSE) : Double.NaN;
			// NaN when the second series is empty, when its first bar is later than this date, or
			// when its close is zero. With second-series bars on days 2 and 4, a day-3 bar uses
			// day 2 and a day-1 bar gets NaN.
			result[i] = m > 0 && !_secondDataSet.getBarAtIndex(j).getDate().after(date) && other != 0 ? close[i] / other : Double.NaN;
		}
		return result;
	}

	@Override
	public VisibleDataSet[] getCurveDataSets() {
		String nameForTitle = _attribs.getString("namefortitle", "");
		VisibleDataSet[] dataSets = new VisibleDataSet[_lines.size()];
		for (int i = 0; i < _lines.size(); i++) {
			Object[] line = _lines.elementAt(i);
			String description = (String) line[2];
			// namefortitle replaces the first line's description and blanks all the others.
			if (nameForTitle.length() > 0) {
				description = i == 0 ? nameForTitle : "";
			}
			dataSets[i] = convertToVisibleDataSet(Series.withoutLeadingGaps((double[]) line[0]), (Color) line[1], description);
			if (((Boolean) line[3]).booleanValue()) {
				// Lines flagged in calculate, currently PSAR, are drawn as points.
				dataSets[i].setStyle(VisibleDataSet.STYLE_POINTS);
			}
		}
		return dataSets;
	}
}
