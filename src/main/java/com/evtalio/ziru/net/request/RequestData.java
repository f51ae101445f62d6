package com.evtalio.ziru.net.request;

import com.evtalio.ziru.net.listener.HttpMethods.Method;

/**
 * Mutable holder for one request. The service index is 0 until set, and retried starts false; setting
 * it does not remove the request from RequestQueue. tag is public and can also be set directly.
 */
public class RequestData {

	private String url;
	private int serviceIndex;
	private String content;
	public Object tag;
	private String requestUrl;

	private QueryParams params;
	private Method method;
	/** 是否已进入重试流程 */
	private boolean retried = false;

	public String getUrl() {
		return url;
	}

	public void setServiceIndex(int serviceIndex) {
		this.serviceIndex = serviceIndex;
	}

	public void setParams(QueryParams params) {
		this.params = params;
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setRetried(boolean retried) {
		this.retried = retried;
	}

	public String getContent() {
		return content;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Object getTag() {
		return tag;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public QueryParams getParams() {
		return params;
	}

	public Method getMethod() {
		return method;
	}

	public int getServiceIndex() {
		return serviceIndex;
	}

	public boolean isRetried() {
		return retried;
	}
}
