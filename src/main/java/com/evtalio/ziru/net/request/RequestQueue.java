/*
 * A process-wide list of pending requests, shared through static methods that all lock on the
 * class.
 */
package com.evtalio.ziru.net.request;

import java.util.ArrayList;

/**
 * 维护请求队列
 * 封装一些请求队列的操作
 */
public class RequestQueue {

	private static ArrayList<RequestData> requests = new ArrayList<RequestData>();

	public static synchronized void addRequest(RequestData request){
		requests.add(request);
	}
	/**
	 * RequestData does not override equals, so lookup and removal match the same instance;
	 * duplicates are allowed, and removal drops only the first one.
	 */
	public static synchronized boolean containsRequest(RequestData request){
		return requests.contains(request);
	}
	public static synchronized void removeRequest(RequestData request){
		if (requests.contains(request)){
			requests.remove(request);
		}
	}
}
