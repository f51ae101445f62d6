package com.evtalio.ziru.net.listener;

/**
 * Transfer success listener.
 * 
 */
public interface TransResultListener {

	/**
	 * Obtain transmission result data.
	 * 
	 * @param result transmission result data
	 */
	void onTransResult(String result);
}
