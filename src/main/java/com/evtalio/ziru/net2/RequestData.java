package com.evtalio.ziru.net2;

import com.evtalio.ziru.net.listener.HttpMethods.Method;

/**
 * Mutable holder for one request. The timeout is 0 until set, and cancelled starts false; setting
 * it does not remove the request from RequestQueue. tag is public and can also be set directly.
 */
public class RequestData {

	private String url;
	private int timeout;
	private String content;
	public Object tag;
	private String postData;

	private QueryParams params;
	private Method callback;
	/** 是否已取消 */
	private boolean cancelled = false;

	public String getUrl() {
		return url;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setParams(QueryParams params) {
		this.params = params;
	}

	public void setCallback(Method callback) {
		this.callback = callback;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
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

	public void setPostData(String postData) {
		this.postData = postData;
	}

	public String getPostData() {
		return postData;
	}

	public QueryParams getParams() {
		return params;
	}

	public Method getCallback() {
		return callback;
	}

	public int getTimeout() {
		return timeout;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
