/*
 * Lists the request verbs; RetryManager rebuilds a query string only for GET.
 */
package com.evtalio.ziru.net.listener;

/**
 * HttpMethods definition.
 */
public interface HttpMethods {
	
	enum Method {
		GET, POST;
	}

}
