package com.sollaro.android.charting.chartengine.server.request;

/**
 * A request whose data could not be fetched or parsed. Kept by the request and thrown by getDataSets.
 */
public class RequestFailedException extends Exception {

	private String _requestString = "";
	private Request _failedRequest = null;

	public RequestFailedException(String message) {
		super(message);
	}

	public RequestFailedException(String requestString, String message, Request failedRequest) {
		super(message);
		_requestString = requestString;
		_failedRequest = failedRequest;
	}

	public String getRequestString() {
		return _requestString;
	}

	public Request getFailedRequest() {
		return _failedRequest;
	}
}
