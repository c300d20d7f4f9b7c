package com.sollaro.android.charting.chartengine.data;

import java.util.Vector;

/**
 * Result of one data request: the bars (Chartable, oldest first), their period, the symbol and the
 * date range.
 */
public class DataSource {

	private final Vector _dataVector;
	private final Period _period;
	private final String _symbolName;
	private final DateRange _dateRange;

	public DataSource(Vector dataVector, Period period, String symbolName, DateRange dateRange) {
		_dataVector = dataVector == null ? new Vector() : dataVector;
		_period = period;
		_symbolName = symbolName;
		_dateRange = dateRange;
	}

	public Vector getDataVector() {
		return _dataVector;
	}

	public Period getPeriod() {
		return _period;
	}

	public String getSymbolName() {
		return _symbolName;
	}

	public DateRange getDateRange() {
		return _dateRange;
	}
}
