/*
 * Holds a response body stream and a status code; the constants give status and source values,
 * with negative statuses for errors.
 */
package com.sollaro.android.datafetching;

import java.io.InputStream;

public class HttpResponse {

	public static int UNSPECIFIED_ERROR = -3;
	public static int IO_ERROR = -2;
	public static int ERROR = -1;
	public static int OK = 2;
	
	public static int FROM_SERVER = 1;
	public static int FROM_CACHE = 0;

	public static int CACHE_STATUS_UNDEFINED = -1;
	public static int CACHE_STATUS_FROM_CACHE = 0;
	
	private InputStream content;

	private int status;
	
	public HttpResponse(InputStream content, int status) {
		// Defaults the source to FROM_SERVER and the cache status to 0.
		this(content, status, FROM_SERVER, 0, "");
	}
	
	public HttpResponse(InputStream content, int status, int responseSource, int cacheStatus) {
		this(content, status, responseSource, cacheStatus, "");
	}
	
	/**
	 * Only content and status are stored; responseSource, cacheStatus and message are accepted but
	 * discarded.
	 */
	public HttpResponse(InputStream content, int status, int responseSource, int cacheStatus, String message) {
		
		this.content = content;
		this.status = status;
	}

	public InputStream getContent() {
		return content;
	}

	public int getStatus() {
		return status;
	}
}
