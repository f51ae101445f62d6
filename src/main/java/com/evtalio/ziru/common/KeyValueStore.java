/*
 * Wraps a Hashtable as a string dictionary in which a missing key reads as "" rather than null.
 */
package com.evtalio.ziru.common;

import java.util.Hashtable;

public class KeyValueStore {

	private Hashtable map = new Hashtable();


	/**
	 * 模仿字典获取值
	 */
	public String get(String key) {
		String value = "";
		// Hashtable throws NullPointerException on a null key, and put also throws on a null
		// value.
		if (map.containsKey(key)) {
			value = (String) map.get(key);
		}
		return value;
	}

	/**
	 * 模仿字典设置值
	 */
	public void put(String key, String value) {
		map.put(key, value);
	}

	/**
	 * 模仿字典删除值
	 */
	public void remove(String key) {
		if (map.containsKey(key)) {
			map.remove(key);
		}
	}

}
