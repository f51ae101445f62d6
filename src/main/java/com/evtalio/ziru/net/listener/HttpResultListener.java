package com.evtalio.ziru.net.listener;

/**
 * Receives the result of an HTTP request, success or failure.
 * 
 */
public interface HttpResultListener {
	/**
	 * HTTP result callback.
	 * 
	 * @param code the HTTP status code, or the error code
	 * @param content the response body, or the error message
	 */
	void onHttpResult(int code, String content);
}
