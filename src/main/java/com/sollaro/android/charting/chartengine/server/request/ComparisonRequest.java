/*
 * Fetches a second symbol's history like HistoryRequest, but takes period and range from the main
 * request unless its own attributes set them, and builds its series against the main request's
 * first series.
 */
package com.sollaro.android.charting.chartengine.server.request;

import com.sollaro.android.charting.chartengine.IDataRequester;
import com.sollaro.android.charting.chartengine.data.ComparisonDataSet;
import com.sollaro.android.charting.chartengine.data.DataSource;
import com.sollaro.android.charting.chartengine.data.DateRange;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;
import com.sollaro.android.charting.interfaces.IDataProvider;

/**
 * History of a symbol compared with the main one ("CompareWith:&main"): same period and range.
 */
public class ComparisonRequest extends HistoryRequest {

	private final Request _mainRequest;

	public ComparisonRequest(Attributes attribs, RequestFactory factory, IDataProvider dataProvider, IDataRequester dataRequester) throws Exception {
		super(attribs, dataProvider, dataRequester);
		Attributes mainAttribs = attribs.getGroup("CompareWith");
		_mainRequest = factory.getRequest(mainAttribs, dataProvider, dataRequester);
		if (!attribs.containsKey("period") && _mainRequest.getPeriod() != null) {
			_period = _mainRequest.getPeriod();
		}
		// Without its own "daterange", the range is read from the main group's attributes; the
		// range read from this group goes along as the second argument.
		if (!attribs.containsKey("daterange")) {
			_dateRange = DateRange.getDateRange(mainAttribs, _dateRange);
		}
	}

	@Override
	protected VisibleDataSet createDataSet(DataSource dataSource) throws RequestFailedException {
		// The main request's first series is the base the comparison is built on.
		return new ComparisonDataSet(_attribs, dataSource, _mainRequest.getDataSets()[0]);
	}

	@Override
	public boolean dataRequired() {
		return false;
	}
}
