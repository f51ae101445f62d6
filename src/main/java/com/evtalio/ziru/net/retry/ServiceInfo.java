/*
 * Holds the mutable failover state of one base URL for RetryManager, which reads and changes it
 * under its own lock. The state is the list of alternative URLs, the index last switched to, the
 * URL that last worked, and whether switching has begun.
 */
package com.evtalio.ziru.net.retry;

import org.json.JSONArray;

public class ServiceInfo {
	
	private String serviceKey;
	private int currentIndex;
	private String currentUrl;
	private boolean inUse=false;
	/**
	 * Counts switches since the last reset; canRetry compares it with the URL count.
	 */
	private int requestNumber;
	
	private JSONArray serviceUrls;
	
	public void setRequestNumber(int requestNumber) {
		this.requestNumber = requestNumber;
	}
	public void setCurrentUrl(String currentUrl) {
		this.currentUrl = currentUrl;
	}
	public void setServiceUrls(JSONArray serviceUrls) {
		this.serviceUrls = serviceUrls;
	}
	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}
	public boolean isInUse() {
		return inUse;
	}
	public int getRequestNumber() {
		return requestNumber;
	}
	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}
	public void setServiceKey(String serviceKey) {
		this.serviceKey = serviceKey;
	}
	public String getServiceKey() {
		return serviceKey;
	}
	public int getCurrentIndex() {
		return currentIndex;
	}
	public JSONArray getServiceUrls() {
		return serviceUrls;
	}
	
	public String getCurrentUrl() {
		return currentUrl;
	}
	
	
}
