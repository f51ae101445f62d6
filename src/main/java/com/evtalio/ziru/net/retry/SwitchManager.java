/*
 * Lazily created single instance that keeps the last non-retryable error message reported by
 * RetryManager.isRetryable.
 */
package com.evtalio.ziru.net.retry;

import java.util.ArrayList;

public class SwitchManager{
	
	private static SwitchManager instance = null;
	private String lastError = null;
	private Exception lastException = null;
	private ArrayList<String> errorMessages = new ArrayList<String>();
	private String lastMessage = null;
	private String switchExceptionsKey = "switchExceptions";
	private String prefix = "";

	public static SwitchManager getInstance() {
        if (instance == null) {
            instance = new SwitchManager();
        }
        return instance;
    }

	/**
	 * Each call overwrites the previous message, so only the latest is kept.
	 */
	public void setLastError(String lastError) {
		this.lastError = lastError;
	}

}
