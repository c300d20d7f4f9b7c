/*
 * Supplies volume bars for a series that another request already loads, so it never fetches
 * anything itself. The constructor resolves the "volumeOf" reference to a group, gets that group's
 * request from the factory, and copies its symbol, period and date range. makeDataSets then wraps
 * the main request's first data set in a VolumeDataSet.
 */
package com.sollaro.android.charting.chartengine.server.request;

import com.sollaro.android.charting.chartengine.IDataRequester;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.data.VolumeDataSet;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;
import com.sollaro.android.charting.interfaces.IDataProvider;

/**
 * Volume bars of another group's series ("volumeOf:&main"); nothing is fetched.
 */
public class VolumeRequest extends Request {

	private final Request _mainRequest;

	public VolumeRequest(Attributes attribs, RequestFactory factory, IDataProvider dataProvider, IDataRequester dataRequester) throws Exception {
		super(attribs);
		// getGroup throws AttributeException when "volumeOf" is missing or does not lead to a
		// group, so construction fails.
		_mainRequest = factory.getRequest(attribs.getGroup("volumeOf"), dataProvider, dataRequester);
		_symbol = _mainRequest._symbol;
		_period = _mainRequest.getPeriod();
		_dateRange = _mainRequest.getDateRange();
	}

	@Override
	public void startFetchingData() {
	}

	@Override
	protected VisibleDataSet[] makeDataSets() throws RequestFailedException {
		// A RequestFailedException from the main request passes through unchanged.
		return new VisibleDataSet[]{new VolumeDataSet(_attribs, _mainRequest.getDataSets()[0])};
	}

	@Override
	public boolean dataRequired() {
		return false;
	}

	@Override
	public boolean updatableWithFreshData() {
		return false;
	}
}
