/*
 * Stands for another group's request: the constructor gets or creates it through the factory and
 * copies its symbol, period and range, and every other call is handed to it or answered without
 * fetching.
 */
package com.sollaro.android.charting.chartengine.server.request;

import com.sollaro.android.charting.chartengine.IDataRequester;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;
import com.sollaro.android.charting.interfaces.IDataProvider;

/**
 * The series of another group under a second name ("mainData:&main"): the same objects.
 */
public class AliasRequest extends Request {

	private final Request _target;

	public AliasRequest(Attributes attribs, RequestFactory factory, IDataProvider dataProvider, IDataRequester dataRequester) throws Exception {
		super(attribs);
		_target = factory.getRequest(attribs.getGroup("mainData"), dataProvider, dataRequester);
		_symbol = _target._symbol;
		_period = _target.getPeriod();
		_dateRange = _target.getDateRange();
	}

	/**
	 * Nothing to fetch; the factory also lists the target, which fetches for itself.
	 */
	@Override
	public void startFetchingData() {
	}

	@Override
	protected VisibleDataSet[] makeDataSets() throws RequestFailedException {
		return _target.getDataSets();
	}

	@Override
	public boolean dataRequired() {
		return _target.dataRequired();
	}

	@Override
	public boolean updatableWithFreshData() {
		return false;
	}

	/**
	 * Indicators on the alias extend the bars the target fetches.
	 */
	@Override
	protected void extendBarsForIndicator(int n) {
		_target.extendBarsForIndicator(n);
	}

	public boolean equals(Object o) {
		return o == this;
	}
}
