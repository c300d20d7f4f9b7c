package com.sollaro.android.charting.chartengine.server.request;

import android.util.Log;

import com.sollaro.android.charting.chartengine.IDataRequester;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;
import com.sollaro.android.charting.chartengine.treebuilder.node.Node;
import com.sollaro.android.charting.interfaces.IDataProvider;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Makes the request of a data group, once per group: "indicator" gives an indicator, "quoteof" a
 * quote line, "volumeOf" the volume of another group, "CompareWith" a compared symbol, "mainData" an
 * alias, "symbol" a bar history. Groups with none of these have no request of their own.
 */
public class RequestFactory {

	private final Hashtable<Node, Request> _requests = new Hashtable<Node, Request>();
	private final Vector<Request> _requestsInOrder = new Vector<Request>();

	public RequestFactory() {
	}

	public static boolean hasRequest(Attributes groupAttribs) {
		return groupAttribs.containsKey("indicator") || groupAttribs.containsKey("quoteof")
				|| groupAttribs.containsKey("volumeOf") || groupAttribs.containsKey("CompareWith")
				|| groupAttribs.containsKey("mainData") || groupAttribs.containsKey("symbol");
	}

	public Request getRequest(Attributes groupAttribs, IDataProvider data, IDataRequester requester) throws Exception {
		Node node = groupAttribs.getNode();
		Request request = _requests.get(node);
		if (request != null) {
			return request;
		}
		if (groupAttribs.containsKey("indicator")) {
			IndicatorRequest indicatorRequest = new IndicatorRequest(groupAttribs, this, data, requester);
			int extraBars = indicatorRequest.getNrOfBarsMainShouldBeExtended();
			getRequest(groupAttribs.getGroup("source"), data, requester).extendBarsForIndicator(extraBars);
			request = indicatorRequest;
		} else if (groupAttribs.containsKey("quoteof")) {
			request = new QuoteRequest(groupAttribs, this, data, requester);
		} else if (groupAttribs.containsKey("volumeOf")) {
			request = new VolumeRequest(groupAttribs, this, data, requester);
		} else if (groupAttribs.containsKey("CompareWith")) {
			request = new ComparisonRequest(groupAttribs, this, data, requester);
		} else if (groupAttribs.containsKey("mainData")) {
			request = new AliasRequest(groupAttribs, this, data, requester);
		} else if (groupAttribs.containsKey("symbol")) {
			request = new HistoryRequest(groupAttribs, data, requester);
		} else {
			throw new RequestFailedException("Group " + groupAttribs.getNodeName() + " has no data");
		}
		_requests.put(node, request);
		_requestsInOrder.addElement(request);
		return request;
	}

	/**
	 * The request made for the group's node, or null.
	 */
	public Request findRequest(Node node) {
		return _requests.get(node);
	}

	public Vector<Request> getRequests() {
		return _requestsInOrder;
	}

	/**
	 * Asks the server for the data of every request that fetches.
	 */
	public void startFetchingData() {
		for (int i = 0; i < _requestsInOrder.size(); i++) {
			try {
				_requestsInOrder.elementAt(i).startFetchingData();
			} catch (Exception e) {
				Log.e("ttd", "RequestFactory,startFetchingData " + e.toString());
			}
		}
	}

	/**
	 * Forgets the series derived from fetched ones (indicators, volume, quote lines, aliases), so that
	 * they are made again from new or changed data.
	 */
	public void resetDerivedDataSets() {
		for (int i = 0; i < _requestsInOrder.size(); i++) {
			Request request = _requestsInOrder.elementAt(i);
			if (!(request instanceof HistoryRequest)) {
				request._dataSets = null;
			}
		}
	}
}
