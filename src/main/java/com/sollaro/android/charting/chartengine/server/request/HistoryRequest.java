package com.sollaro.android.charting.chartengine.server.request;

import com.sollaro.android.charting.chartengine.IDataRequester;
import com.sollaro.android.charting.chartengine.data.Chartable;
import com.sollaro.android.charting.chartengine.data.DataBar;
import com.sollaro.android.charting.chartengine.data.DataSource;
import com.sollaro.android.charting.chartengine.data.DateRange;
import com.sollaro.android.charting.chartengine.data.Period;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;
import com.sollaro.android.charting.interfaces.IDataConsumer;
import com.sollaro.android.charting.interfaces.IDataProvider;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Bar history of one symbol (data groups with a "symbol").
 * <p>
 * Request text: "HISTORY symbol PERIOD bars adjust from to" with PERIOD as the answer names it
 * (INTRADAY10, DAILY, WEEKLY, MONTHLY), bars the number of the latest bars wanted (those of the range
 * and those the indicators need before it, at most "MaxBars"), adjust 1 or 0, and from/to as
 * yyyyMMdd. A one day range relative to the last trading day leaves the dates out. The data fetcher
 * sends the dates not on, so the answer holds the latest bars and the series shows those of the
 * range (relative to the last bar for "RelativeToLastTradingDay"). Quarterly and yearly bars are made
 * here from monthly ones.
 * <p>
 * Answer: "BEGINDATA id PERIOD n", one line "yyyy-MM-dd-HH-mm;open;high;low;close;volume;..." per
 * bar, and "---packet end---".
 */
public class HistoryRequest extends Request implements IDataConsumer {

	public static final String REQUEST_NAME = "HISTORY";
	public static final String PACKET_END = "---packet end---";
	private static final String DATA_HEADER = "BEGINDATA";

	protected IDataProvider _dataProvider;
	protected IDataRequester _dataRequester;
	protected DataSource _dataSource = null;
	private int _extraBars = 0;

	public HistoryRequest(Attributes attribs, IDataProvider dataProvider, IDataRequester dataRequester) {
		super(attribs);
		_dataProvider = dataProvider;
		_dataRequester = dataRequester;
		_symbol = attribs.getString("symbol", "");
		_period = attribs.getPeriod("period", new Period(Period.DAILY));
		_dateRange = DateRange.getDateRange(attribs, null);
		_barsToFetch = getMaxBars();
	}

	@Override
	protected int getMaxBars() {
		return _attribs.getInt("maxbars", 25000);
	}

	/**
	 * The period the server is asked for: monthly bars for quarterly and yearly ones.
	 */
	protected Period getRequestPeriod() {
		if (_period.getType() == Period.QUARTERLY || _period.getType() == Period.YEARLY) {
			return new Period(Period.MONTHLY);
		}
		return _period;
	}

	protected boolean isRelativeToLastTradingDay() {
		return _attribs.getBoolean("RelativeToLastTradingDay", false) && _period.isIntraday()
				&& _dateRange != null && "1d".equalsIgnoreCase(_dateRange.getDateRangeString());
	}

	public String getRequestString() {
		StringBuilder sb = new StringBuilder(REQUEST_NAME);
		sb.append(' ').append(_symbol.replace(' ', '_'));
		sb.append(' ').append(getRequestPeriod().getName());
		sb.append(' ').append(getNumberOfBarsToFetch());
		sb.append(' ').append(_attribs.getBoolean("adjust", false) ? "1" : "0");
		if (!isRelativeToLastTradingDay()) {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
			Date end = _dateRange != null ? _dateRange.getEndDate() : new Date();
			sb.append(' ').append(format.format(getFirstRequestedDate(end)));
			sb.append(' ').append(format.format(end));
		}
		return sb.toString();
	}

	/**
	 * The bars of the range (five trading days a week, 24 hours a day for intraday periods) and those
	 * the indicators need before it, at most MaxBars.
	 */
	protected int getNumberOfBarsToFetch() {
		Period period = getRequestPeriod();
		long length = _dateRange != null ? _dateRange.getLength() : 365L * 24 * 3600 * 1000;
		double bars = length / (double) period.getLengthInMillis();
		if (period.getType() == Period.DAILY) {
			bars = bars * 5 / 7;
		}
		int extra = _extraBars * (period.equals(_period) ? 1 : (_period.getType() == Period.YEARLY ? 12 : 3));
		long count = (long) Math.ceil(bars) + extra + 2;
		return (int) Math.max(1, Math.min(getMaxBars(), count));
	}

	/**
	 * Start of the range, moved back by the bars the indicators need before it.
	 */
	private Date getFirstRequestedDate(Date end) {
		Calendar cal = Calendar.getInstance();
		if (_dateRange != null) {
			cal.setTime(_dateRange.getStartDate());
		} else {
			cal.setTime(end);
			cal.add(Calendar.YEAR, -1);
		}
		if (_extraBars > 0) {
			long millis = (long) (_extraBars * _period.getLengthInMillis() * (_period.getType() == Period.DAILY ? 1.5 : 1.1));
			cal.setTimeInMillis(cal.getTimeInMillis() - millis);
		}
		if (cal.get(Calendar.YEAR) < 1900) {
			cal.set(1900, Calendar.JANUARY, 1);
		}
		return cal.getTime();
	}

	@Override
	public void startFetchingData() {
		String dateRange = _dateRange != null ? _dateRange.getDateRangeString() : "";
		_dataProvider.getData(getRequestString(), this, _dataRequester.isCacheOK(), dateRange == null ? "" : dateRange);
	}

	/**
	 * May come twice (cached answer, then fresh one); each answer replaces the data.
	 */
	public void onDataArrived(String data) {
		DataSource dataSource;
		synchronized (this) {
			try {
				dataSource = buildDataSource(data);
				_exception = null;
			} catch (RequestFailedException e) {
				dataSource = new DataSource(new Vector(), _period, _symbol, _dateRange);
				_exception = e;
			}
			_dataSource = dataSource;
			_dataSets = null;
		}
		_dataRequester.dataAreFetched(dataSource);
	}

	/**
	 * Reads the bars of an answer, oldest first; bars whose values are all 0 mark missing data.
	 */
	protected DataSource buildDataSource(String data) throws RequestFailedException {
		if (data == null) {
			throw new RequestFailedException(getRequestString(), "No data", this);
		}
		Vector bars = new Vector();
		StringTokenizer lines = new StringTokenizer(data, "\n\r");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.US);
		while (lines.hasMoreTokens()) {
			String line = lines.nextToken().trim();
			if (line.length() == 0 || line.startsWith(DATA_HEADER)) {
				continue;
			}
			if (line.startsWith(PACKET_END)) {
				break;
			}
			DataBar bar = parseBar(line, format);
			if (bar != null) {
				bars.addElement(bar);
			}
		}
		Collections.sort(bars, new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((Chartable) o1).getDate().compareTo(((Chartable) o2).getDate());
			}
		});
		if (bars.isEmpty()) {
			throw new RequestFailedException(getRequestString(), "No data", this);
		}
		DataSource dataSource = new DataSource(bars, _period, _symbol, _dateRange);
		if (_period.getType() == Period.QUARTERLY && bars.size() >= 3) {
			dataSource = BarsCompressingUtility.createQuarterlyBars(dataSource);
		} else if (_period.getType() == Period.YEARLY) {
			dataSource = BarsCompressingUtility.createYearlyBars(dataSource);
		}
		Vector result = dataSource.getDataVector();
		int maxBars = getMaxBars();
		while (result.size() > maxBars) {
			result.removeElementAt(0);
		}
		for (int i = 1; i < result.size(); i++) {
			((DataBar) result.elementAt(i)).setPreviousClose(((DataBar) result.elementAt(i - 1)).getValue(Chartable.CLOSE));
		}
		return new DataSource(result, _period, _symbol, _dateRange);
	}

	private static DataBar parseBar(String line, SimpleDateFormat format) {
		String[] fields = line.split(";");
		if (fields.length < 5) {
			return null;
		}
		try {
			Date date = format.parse(fields[0].trim(), new ParsePosition(0));
			double open = Double.parseDouble(fields[1].trim());
			double high = Double.parseDouble(fields[2].trim());
			double low = Double.parseDouble(fields[3].trim());
			double close = Double.parseDouble(fields[4].trim());
			double volume = fields.length > 5 && fields[5].trim().length() > 0 ? Double.parseDouble(fields[5].trim()) : 0;
			if (open == 0 && high == 0 && low == 0 && close == 0) {
				return null;
			}
			return new DataBar(date, open, Math.max(high, Math.max(open, close)), Math.min(low, Math.min(open, close)), close, volume);
		} catch (Exception e) {
			return null;
		}
	}

	public synchronized DataSource getDataSource() {
		return _dataSource;
	}

	/**
	 * The series of the bars; bars before the requested range (fetched for indicators) are not shown
	 * by default.
	 */
	@Override
	protected synchronized VisibleDataSet[] makeDataSets() throws RequestFailedException {
		if (_exception != null) {
			throw _exception;
		}
		if (_dataSource == null) {
			throw new RequestFailedException(getRequestString(), "No data yet", this);
		}
		VisibleDataSet dataSet = createDataSet(_dataSource);
		Date start = getFirstShownDate(dataSet);
		if (start != null) {
			int first = 0;
			while (first < dataSet.getTotalNrOfBars() - 1 && dataSet.getBarAtIndex(first).getDate().before(start)) {
				first++;
			}
			dataSet.setDefaultVisibleStartBarIndex(first);
		}
		return new VisibleDataSet[]{dataSet};
	}

	/**
	 * Start of the range; relative to the last trading day it ends at the last bar, and one day is
	 * the day of the last bar.
	 */
	private Date getFirstShownDate(VisibleDataSet dataSet) {
		if (_dateRange == null || dataSet.getTotalNrOfBars() == 0) {
			return null;
		}
		if (!_attribs.getBoolean("RelativeToLastTradingDay", false) || !_period.isIntraday()) {
			return _dateRange.getStartDate();
		}
		Date last = dataSet.getBarAtIndex(dataSet.getTotalNrOfBars() - 1).getDate();
		if ("1d".equalsIgnoreCase(_dateRange.getDateRangeString())) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(last);
			new Period(Period.DAILY).resetCalendarToPeriodBoundary(cal);
			return cal.getTime();
		}
		DateRange range = DateRange.fromCode(_dateRange.getDateRangeString(), last);
		return range != null ? range.getStartDate() : _dateRange.getStartDate();
	}

	protected VisibleDataSet createDataSet(DataSource dataSource) throws RequestFailedException {
		VisibleDataSet dataSet = new VisibleDataSet(_attribs, dataSource);
		dataSet.setMainDataSet(true);
		return dataSet;
	}

	@Override
	public boolean dataRequired() {
		return _attribs.getBoolean("required", true);
	}

	@Override
	public boolean updatableWithFreshData() {
		return true;
	}

	@Override
	protected void extendBarsForIndicator(int n) {
		_extraBars = Math.max(_extraBars, n);
	}

	public int getExtraBars() {
		return _extraBars;
	}
}
