/*
 * Models a chart series as a vector of bars plus a window of them to show. Until a window is set,
 * it runs from the default start index to the last bar; setVisibleWindow by index or by date fixes
 * it, and resetVisibleWindow returns to the default. Minimum and maximum are computed lazily over
 * the window and cached until bars are added or changed or the window moves. Relative-scale values
 * are measured against a zero percent value taken from the bar before the window, and style,
 * scale, colours and options come from the group's attributes.
 */
package com.sollaro.android.charting.chartengine.data;

import com.sollaro.android.charting.chartengine.awtsurrogate.Color;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;
import com.sollaro.android.charting.chartengine.util.DefaultColors;
import com.sollaro.android.charting.chartengine.util.KeyWords;

import java.util.Date;
import java.util.Vector;

/**
 * One series of a chart: all its bars (oldest first) and the window of them that is shown. The
 * engine sets the window (zoom, pan, date range); extremes and relative values are taken over the
 * window.
 */
public class VisibleDataSet {

	public static final int STYLE_LINE = 0;
	public static final int STYLE_MOUNTAIN = 1;
	public static final int STYLE_CANDLE = 2;
	public static final int STYLE_OHLC = 3;
	public static final int STYLE_HLC = 4;
	public static final int STYLE_HISTOGRAM = 5;
	public static final int STYLE_POINTS = 6;

	public static final int SCALE_LINEAR = 0;
	public static final int SCALE_RELATIVE = 1;
	public static final int SCALE_LOGARITHMIC = 2;
	public static final int SCALE_LOGARITHMIC_PERCENT = 3;
	public static final int SCALE_LINEAR_ABSOLUTE = 4;
	public static final int SCALE_RELATIVE_ABSOLUTE = 5;
	public static final int SCALE_LOGARITHMIC_ABSOLUTE = 6;

	public static final int RISING = 1;
	public static final int FALLING = -1;
	public static final int EQUAL = 0;

	public static final KeyWords CHART_TYPES = new KeyWords(
			new String[]{"line", "mountain", "area", "candle", "candlestick", "ohlc", "bar", "ohlcbar", "hlc", "histogram", "volume", "points"},
			new int[]{STYLE_LINE, STYLE_MOUNTAIN, STYLE_MOUNTAIN, STYLE_CANDLE, STYLE_CANDLE, STYLE_OHLC, STYLE_OHLC, STYLE_OHLC, STYLE_HLC, STYLE_HISTOGRAM, STYLE_HISTOGRAM, STYLE_POINTS});

	public static final KeyWords SCALE_TYPES = new KeyWords(
			new String[]{"linear", "relative", "logarithmic", "log", "logarithmicpercent", "absolute", "relativeabsolute", "logarithmicabsolute"},
			new int[]{SCALE_LINEAR, SCALE_RELATIVE, SCALE_LOGARITHMIC, SCALE_LOGARITHMIC, SCALE_LOGARITHMIC_PERCENT, SCALE_LINEAR_ABSOLUTE, SCALE_RELATIVE_ABSOLUTE, SCALE_LOGARITHMIC_ABSOLUTE});

	protected Attributes _attribs;
	protected boolean _barBasedXAxis;
	protected int _kindOfValue = Chartable.CLOSE;
	protected Vector _dataVector;
	protected int _style;
	protected int _scaleType;
	protected boolean _showMinMax;
	protected Color _color;
	protected Color _equalColor;
	protected Color _fallingColor;
	protected Color _risingColor;
	/**
	 * These stay at the infinities when the window has no displayed bar, so getMin is then larger
	 * than getMax.
	 */
	protected double _minValue = Double.POSITIVE_INFINITY;
	protected double _maxValue = Double.NEGATIVE_INFINITY;
	public boolean isStraigntLine = false;

	protected Period _period;
	protected String _symbolName;
	protected DateRange _sourceDateRange;
	protected VisibleDataSet _dependsOn = null;
	private boolean _isMainDataSet = false;

	/**
	 * _visibleStart and _visibleEnd only count once _windowSet is true; before that the getters
	 * derive the window from _defaultVisibleStart and the bar count. An end of start - 1 means an
	 * empty window.
	 */
	private boolean _windowSet = false;
	private int _visibleStart = 0;
	private int _visibleEnd = -1;
	private int _defaultVisibleStart = 0;
	/**
	 * Cleared by every change to the bars or the window; ensureExtremes recomputes on the next
	 * getMin or getMax.
	 */
	private boolean _extremesValid = false;

	public VisibleDataSet(Attributes attribs, DataSource dataSource) {
		_attribs = attribs;
		// This is the DataSource's own vector, so bars added here also appear there.
		_dataVector = dataSource.getDataVector();
		_period = dataSource.getPeriod();
		_symbolName = dataSource.getSymbolName();
		_sourceDateRange = dataSource.getDateRange();
		initFromAttributes();
	}

	public VisibleDataSet(Attributes attribs, VisibleDataSet dependsOn) {
		_attribs = attribs;
		_dependsOn = dependsOn;
		// A dependent set starts with its own empty vector. The date range it takes is the span
		// the source shows at this moment.
		_dataVector = new Vector();
		_period = dependsOn.getPeriod();
		_symbolName = dependsOn.getSymbolName();
		_sourceDateRange = dependsOn.getDateRange();
		initFromAttributes();
	}

	private void initFromAttributes() {
		DefaultColors colors = DefaultColors.getInstance();
		_barBasedXAxis = _attribs.getBoolean("barBasedXAxis", true);
		_style = _attribs.getKeyWordsCode("style", STYLE_LINE, CHART_TYPES);
		_scaleType = _attribs.getKeyWordsCode("scaleType", SCALE_LINEAR, SCALE_TYPES);
		_showMinMax = _attribs.getBoolean("showMinMax", false);
		_color = _attribs.getColor("color", colors.getColor("CHART_COLOR"));
		_equalColor = _attribs.getColor("equalcolor", colors.getColor("EQUAL_CLOSE_CANDLE_COLOR"));
		_fallingColor = _attribs.getColor("fallingcolor", colors.getColor("FALLING_CLOSE_CANDLE_COLOR"));
		_risingColor = _attribs.getColor("risingcolor", colors.getColor("RISING_CLOSE_CANDLE_COLOR"));
	}

	public Attributes getAttributes() {
		return _attribs;
	}

	public boolean barBasedXAxis() {
		return _barBasedXAxis;
	}

	public void setStyle(int style) {
		_style = style;
	}

	public int getStyle() {
		return _style;
	}

	public void setMainDataSet(boolean isMain) {
		_isMainDataSet = isMain;
	}

	//---------------------------------------------------------------- bars

	public Vector getDataVector() {
		return _dataVector;
	}

	/**
	 * Bars of the set this one depends on, reduced to the given kind of value.
	 */
	public Vector getDataSetVectorFor(int kindOfValue) {
		Vector result = new Vector();
		// A set without a source reads its own bars.
		VisibleDataSet source = _dependsOn != null ? _dependsOn : this;
		Vector bars = source.getDataVector();
		for (int i = 0; i < bars.size(); i++) {
			Chartable bar = (Chartable) bars.elementAt(i);
			try {
				// The SingleValueDataBar constructor rejects NaN or infinite values, so those bars
				// are dropped; the result can be shorter than the source, and its positions need
				// not match bar indexes.
				result.addElement(new SingleValueDataBar(bar.getDate(), bar.getValue(kindOfValue), bar.getMovement()));
			} catch (InvalidDataBarException e) {
				// a bar without a usable value is left out
			}
		}
		return result;
	}

	/**
	 * The values of one kind over all bars, as Doubles (indicator input).
	 */
	public Vector getVectorForValueType(int kindOfValue) {
		// Unlike getDataSetVectorFor, this reads this set's own bars, all of them regardless of
		// the window, and keeps non-finite values.
		Vector result = new Vector(_dataVector.size());
		for (int i = 0; i < _dataVector.size(); i++) {
			result.addElement(new Double(((Chartable) _dataVector.elementAt(i)).getValue(kindOfValue)));
		}
		return result;
	}

	public int getTotalNrOfBars() {
		return _dataVector.size();
	}

	public Chartable getBarAtIndex(int index) {
		return (Chartable) _dataVector.elementAt(index);
	}

	/**
	 * The bar at that position of the window; positions outside the window give the nearest bar.
	 */
	public Chartable getBarAtVisibleIndex(int visibleIndex) {
		int total = getTotalNrOfBars();
		// Example: a window starting at 20 over 30 bars turns visible index 15 into 35, which is
		// clamped to 29. With no bars the index ends at -1 and elementAt throws.
		int index = getVisibleStartBarIndex() + visibleIndex;
		if (index < 0) {
			index = 0;
		}
		if (index >= total) {
			index = total - 1;
		}
		return getBarAtIndex(index);
	}

	/**
	 * The last bar of the window.
	 */
	public Chartable getLastBar() {
		// Reads the bar at the window's end index, which is a shown bar only when the window is
		// not empty.
		return getBarAtIndex(getVisibleEndBarIndex());
	}

	/**
	 * Window position of the last shown bar.
	 */
	public int getLastBarIndex() {
		return getNrOfVisibleBars() - 1;
	}

	public boolean isEmpty() {
		return getNrOfVisibleBars() <= 0;
	}

	public void addBar(Chartable bar) {
		// Checked before the add: a window that reached the last bar follows the new one (5..9
		// over 10 bars becomes 5..10), while one ending earlier stays put. Without a set window,
		// the end already tracks the last bar.
		boolean atEnd = isWindowAtEnd();
		_dataVector.addElement(bar);
		if (_windowSet && atEnd) {
			_visibleEnd = _dataVector.size() - 1;
		}
		_extremesValid = false;
	}

	public void barValuesChanged() {
		_extremesValid = false;
	}

	//---------------------------------------------------------------- window

	public int getNrOfVisibleBars() {
		if (getTotalNrOfBars() == 0) {
			return 0;
		}
		// An empty explicit window has its end at start - 1, which gives 0 here.
		return Math.max(0, getVisibleEndBarIndex() - getVisibleStartBarIndex() + 1);
	}

	public int getVisibleStartBarIndex() {
		if (!_windowSet) {
			// The default start is clamped to the last bar: a default of 50 with 30 bars gives 29,
			// so one bar shows.
			return Math.min(_defaultVisibleStart, Math.max(0, getTotalNrOfBars() - 1));
		}
		return _visibleStart;
	}

	public int getVisibleEndBarIndex() {
		if (!_windowSet) {
			return getTotalNrOfBars() - 1;
		}
		return _visibleEnd;
	}

	public void setVisibleEndBarIndex(int end) {
		setVisibleWindow(getVisibleStartBarIndex(), end);
	}

	/**
	 * Shows the bars from start to end (absolute indexes, both included, clamped to the bars).
	 */
	public void setVisibleWindow(int start, int end) {
		int total = getTotalNrOfBars();
		// Example with 10 bars: (-3, 20) gives 0..9, and (8, 2) gives start 8 and end 7, an empty
		// window. The end may sit one below the start but never lower.
		_visibleStart = Math.max(0, Math.min(start, total - 1));
		_visibleEnd = Math.max(_visibleStart - 1, Math.min(end, total - 1));
		if (total == 0) {
			_visibleStart = 0;
			_visibleEnd = -1;
		}
		_windowSet = true;
		_extremesValid = false;
	}

	/**
	 * Shows the bars dated from start to end (both included).
	 */
	public void setVisibleWindow(Date start, Date end) {
		int total = getTotalNrOfBars();
		int first = 0;
		// Bars are taken oldest first: first becomes the earliest bar not before start, and last
		// the latest bar not after end.
		while (first < total && getBarAtIndex(first).getDate().before(start)) {
			first++;
		}
		int last = total - 1;
		while (last >= first && getBarAtIndex(last).getDate().after(end)) {
			last--;
		}
		// No bar lies on or after start, so the window is left empty and placed past the last bar,
		// which the index clamp could not express. isWindowAtEnd then stays true, so the next
		// addBar brings the new bar into the window.
		if (first >= total) {
			_visibleStart = total;
			_visibleEnd = total - 1;
			_windowSet = true;
			_extremesValid = false;
			return;
		}
		// When every bar falls in a gap between the two dates, last ends at first - 1 and the
		// window is empty.
		setVisibleWindow(first, last);
	}

	/**
	 * Back to the default window: all bars from the default start on.
	 */
	public void resetVisibleWindow() {
		// The stored indexes are kept but ignored until the next setVisibleWindow.
		_windowSet = false;
		_extremesValid = false;
	}

	/**
	 * Bars before this index are only fetched for the indicators and are not shown by default.
	 */
	public void setDefaultVisibleStartBarIndex(int index) {
		// A negative index counts as 0; an index past the bars is clamped when it is read.
		_defaultVisibleStart = Math.max(0, index);
		_extremesValid = false;
	}

	public int getDefaultVisibleStartBarIndex() {
		return Math.min(_defaultVisibleStart, Math.max(0, getTotalNrOfBars() - 1));
	}

	public boolean isWindowAtEnd() {
		// Also true for an empty series, since -1 >= -1.
		return getVisibleEndBarIndex() >= getTotalNrOfBars() - 1;
	}

	//---------------------------------------------------------------- extremes

	protected void calcExtremes() {
		// Bars whose shouldBeDisplayed is false are skipped; for bar styles the minimum comes from
		// LOW and the maximum from HIGH.
		_minValue = Double.POSITIVE_INFINITY;
		_maxValue = Double.NEGATIVE_INFINITY;
		int minKind = getKindOfMinValue();
		int maxKind = getKindOfMaxValue();
		int end = getVisibleEndBarIndex();
		// The second bound keeps the loop inside the vector.
		for (int i = getVisibleStartBarIndex(); i <= end && i < getTotalNrOfBars(); i++) {
			Chartable bar = getBarAtIndex(i);
			if (!bar.shouldBeDisplayed()) {
				continue;
			}
			_minValue = Math.min(_minValue, bar.getValue(minKind));
			_maxValue = Math.max(_maxValue, bar.getValue(maxKind));
		}
	}

	private void ensureExtremes() {
		if (!_extremesValid) {
			calcExtremes();
			_extremesValid = true;
		}
	}

	public double getMin() {
		ensureExtremes();
		return _minValue;
	}

	public double getMax() {
		ensureExtremes();
		return _maxValue;
	}

	public double getMinPercent() {
		return getRelativeChange(getMin());
	}

	public double getMaxPercent() {
		return getRelativeChange(getMax());
	}

	public int getKindOfValue() {
		return _kindOfValue;
	}

	/**
	 * Candles and OHLC bars reach up to the high, other styles to the shown value.
	 */
	public int getKindOfMaxValue() {
		return isBarStyle() ? Chartable.HIGH : _kindOfValue;
	}

	public int getKindOfMinValue() {
		return isBarStyle() ? Chartable.LOW : _kindOfValue;
	}

	private boolean isBarStyle() {
		// Only the first bar's class is checked; a series of other bar types keeps the shown value
		// even in candle, OHLC or HLC style.
		return (_style == STYLE_CANDLE || _style == STYLE_OHLC || _style == STYLE_HLC)
				&& getTotalNrOfBars() > 0 && getBarAtIndex(0) instanceof DataBar;
	}

	//---------------------------------------------------------------- relative scale

	/**
	 * The value that is 0% on a relative scale: the close before the window, or the first shown value.
	 */
	public double getZeroPercentValue() {
		// Example with closes 100, 102, 105: a window starting at index 1 gives 100, so 102 shows
		// as 2%; a window starting at 0 also gives 100, so the first shown bar sits at 0%.
		if (getTotalNrOfBars() == 0) {
			return 0;
		}
		int start = getVisibleStartBarIndex();
		if (start > 0) {
			return getBarAtIndex(start - 1).getValue(_kindOfValue);
		}
		return getBarAtIndex(start).getValue(_kindOfValue);
	}

	/**
	 * The change of the value against the zero percent value, as a fraction (0.05 for 5%).
	 */
	public double getRelativeChange(double value) {
		double zero = getZeroPercentValue();
		// A zero reference would divide by zero, so every value maps to 0% instead.
		if (zero == 0) {
			return 0;
		}
		// Dividing by the magnitude keeps the direction of the move: a zero value of -50 and a
		// value of -40 give +0.2.
		return (value - zero) / Math.abs(zero);
	}

	/**
	 * The value whose relative change is the fraction.
	 */
	public double getValueForRelativeChange(double fraction) {
		double zero = getZeroPercentValue();
		// Inverse of getRelativeChange: a zero value of 100 and a fraction of 0.05 give 105. With
		// a zero value of 0, every fraction gives 0.
		return zero + fraction * Math.abs(zero);
	}

	public double getLastRelativeChange() {
		if (isEmpty()) {
			return 0;
		}
		return getRelativeChange(getLastBar().getValue(_kindOfValue));
	}

	public double getRelativeScaleOffset() {
		return _attribs.getDouble("relativeScaleOffset", 0);
	}

	public int getTypeOfVerticalScale() {
		return _scaleType;
	}

	//---------------------------------------------------------------- options

	public boolean extendSinglePointChart() {
		return _attribs.getBoolean("ExtendSinglePointChart", false);
	}

	public boolean manadatoryDisplayZeroPercentGrid() {
		return _attribs.getBoolean("MandatoryDisplayZeroPercentGrid", false);
	}

	public boolean shouldAdjustDates() {
		return _attribs.getBoolean("AdjustDates", false);
	}

	public boolean shouldDrawLastValueCallOut() {
		// Defaults to true here; IndicatorDataSet and QuoteDataSet default to false.
		return _attribs.getBoolean("DrawLastValueCallout", true);
	}

	public Color getColor() {
		return _color;
	}

	public Color getEqualColor() {
		return _equalColor;
	}

	public Color getFallingColor() {
		return _fallingColor;
	}

	public Color getRisingColor() {
		return _risingColor;
	}

	public String getColorString() {
		// Two lowercase hex digits per channel: red 255, green 128 and blue 0 give #ff8000.
		return String.format("#%02x%02x%02x", _color.red, _color.green, _color.blue);
	}

	/**
	 * RISING, FALLING or EQUAL for the bar at the absolute index: against the previous close
	 * ("CandleType:PreviousCloseDepended") or against the bar's own open.
	 */
	protected int getCloseOrientation(int currentIndex) {
		if (currentIndex < 0 || currentIndex >= getTotalNrOfBars()) {
			return EQUAL;
		}
		Chartable bar = getBarAtIndex(currentIndex);
		double close = bar.getValue(Chartable.CLOSE);
		double reference;
		// BarsColorDependsOnOpenClose switches the previous-close rule off even when CandleType
		// asks for it; the CandleType match ignores case.
		boolean previousCloseDepended = _attribs.getString("CandleType", "").equalsIgnoreCase("PreviousCloseDepended")
				&& !_attribs.getBoolean("BarsColorDependsOnOpenClose", false);
		// The first bar has no previous close and falls through to its open or its movement.
		// Example: close 10, previous close 9 and open 11 is RISING here but FALLING against the
		// open.
		if (previousCloseDepended && currentIndex > 0) {
			reference = getBarAtIndex(currentIndex - 1).getValue(Chartable.CLOSE);
		} else if (bar instanceof DataBar) {
			reference = bar.getValue(Chartable.OPEN);
		} else {
			// Bars that are not DataBar are not compared with an open; their stored movement
			// string decides.
			String movement = bar.getMovement();
			return DataBar.RISING.equals(movement) ? RISING : DataBar.FALLING.equals(movement) ? FALLING : EQUAL;
		}
		if (close > reference) {
			return RISING;
		}
		if (close < reference) {
			return FALLING;
		}
		return EQUAL;
	}

	/**
	 * RISING, FALLING or EQUAL for the bar at the absolute index, as the set colours it.
	 */
	public int getOrientationOfBar(int index) {
		return getCloseOrientation(index);
	}

	public Color getColorForOrientation(int orientation) {
		if (orientation == RISING) {
			return _risingColor;
		}
		if (orientation == FALLING) {
			return _fallingColor;
		}
		return _equalColor;
	}

	//---------------------------------------------------------------- identity

	public VisibleDataSet getDataSetThisOneDependsOn() {
		return _dependsOn;
	}

	public String getOnChartDescriptionString() {
		// Falls back from namefortitle to name to the symbol, and is empty when none of them is
		// set.
		String name = _attribs.getString("namefortitle", "");
		if (name.length() == 0) {
			name = _attribs.getString("name", "");
		}
		if (name.length() == 0 && _symbolName != null) {
			name = _symbolName;
		}
		return name;
	}

	public String getFormat() {
		String format = _attribs.getString("format", null);
		// Relative scales default to a percent format; other scales return null when no format is
		// set.
		if (format == null && (getTypeOfVerticalScale() == SCALE_RELATIVE || getTypeOfVerticalScale() == SCALE_RELATIVE_ABSOLUTE)) {
			return "0.0%";
		}
		return format;
	}

	public String getMillionFormat() {
		return _attribs.getString("millionFormat", "M");
	}

	public String getThousandFormat() {
		return _attribs.getString("thousandFormat", "T");
	}

	public boolean isComparisonDataSet() {
		return false;
	}

	public boolean isMainDataSet() {
		return _isMainDataSet;
	}

	public boolean isTrueVisibleDataSet() {
		return true;
	}

	public boolean isVolumeDataSet() {
		return false;
	}

	public DateRange getRequestedDateRange() {
		// Null when the attribute is absent or holds no known code.
		return DateRange.getDateRange(_attribs, null);
	}

	/**
	 * Span of the shown bars (the source's range while there are none).
	 */
	public DateRange getDateRange() {
		if (isEmpty()) {
			return _sourceDateRange != null ? _sourceDateRange : DateRange.UNKNOWN;
		}
		// The source's code is kept with the shown dates, so DateRange.equals compares this range
		// by that code when it has one.
		String code = _sourceDateRange != null ? _sourceDateRange.getDateRangeString() : null;
		return new DateRange(code, getStartDate(), getEndDate());
	}

	/**
	 * Date of the first shown bar.
	 */
	public Date getStartDate() {
		// Needs a non-empty window; getDateRange checks isEmpty before it calls this.
		return getBarAtIndex(getVisibleStartBarIndex()).getDate();
	}

	/**
	 * Date of the last shown bar.
	 */
	public Date getEndDate() {
		return getBarAtIndex(getVisibleEndBarIndex()).getDate();
	}

	public Period getPeriod() {
		return _period;
	}

	public String getSymbolName() {
		return _symbolName;
	}

	public String getCategory() {
		return _attribs.getString("category", "");
	}
}
