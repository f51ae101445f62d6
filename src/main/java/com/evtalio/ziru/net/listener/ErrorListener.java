package com.evtalio.ziru.net.listener;

/**
 * Transmission failure listener.
 * 
 */
public interface ErrorListener {
	/**
	 * Transmission error callback.
	 * 
	 * @param errorCode error code
	 * @param errorMessage Error message
	 */
	void onError(int errorCode, String errorMessage);
}
