/*
 * Holds a public key and value string pair; only value has accessors.
 */
package com.evtalio.ziru.model;

public class AppInfo {

	public String key;
	public String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	
}
