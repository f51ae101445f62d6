/*
 * Wraps HttpRequestSender for plain HTTP calls: GET, requests with parameters, file upload and raw
 * body POST. Each call builds its own CallbackHandler and maps its success or failure to one
 * HttpResultListener callback, with the status or error code first. Every handler is built on the
 * main Looper, so the listener runs on the main thread.
 */
package com.evtalio.ziru.net;

import android.content.Context;
import android.os.Looper;

import com.evtalio.ziru.http.param.ParameterList;
import com.evtalio.ziru.net.cookie.CookieStore;
import com.evtalio.ziru.http.sender.HttpRequestSender;
import com.evtalio.ziru.net.listener.HttpResultListener;
import com.evtalio.ziru.net.handler.CallbackHandler;

import java.io.File;

/**
 * 服务印射客户端
 * 
 */
public class ServiceClient {
	private HttpRequestSender sender;
	private Context context;
	private CookieStore cookieStore;

	public ServiceClient(Context context, CookieStore cookieStore) {
		this.context = context;
		this.cookieStore = cookieStore;
		// The sender keeps the same CookieStore passed in here, so these calls share its cookies.
		sender = new HttpRequestSender(context, this.cookieStore);
	}

	/**
	 * Success and failure both reach listener.onHttpResult. The first argument is the status code
	 * or the error code.
	 */
	public void get(final HttpResultListener listener, String url) {
		// Passes null in place of parameters, so only the URL is given.
		sender.get(url, null, new CallbackHandler(Looper.getMainLooper()) {
			@Override
			public void onSuccess(int statusCode, String content) {
				// super runs first, so CallbackHandler's own handling comes before the listener.
				super.onSuccess(statusCode, content);
				listener.onHttpResult(statusCode, content);
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				super.onFailure(errorCode, errorMsg);
				// The error code and message go to the same callback as a success; the listener
				// tells them apart by the code alone.
				listener.onHttpResult(errorCode, errorMsg);
			}

		});
	}

	public void requestWithParams(final HttpResultListener listener, String url,ParameterList queryParams) {
		// The ParameterList goes to the sender as given; this class does not encode or check it.
		sender.requestWithParams(url, queryParams, new CallbackHandler(Looper.getMainLooper()) {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				listener.onHttpResult(statusCode, content);
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				super.onFailure(errorCode, errorMsg);
				listener.onHttpResult(errorCode, errorMsg);
			}

		});
	}

	public void uploadFile(final HttpResultListener listener, String url,String filePath) {
		// The path is wrapped in a File here without checking that it exists.
		sender.uploadFile(url, new File(filePath),new CallbackHandler(Looper.getMainLooper()) {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				listener.onHttpResult(statusCode, content);
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				super.onFailure(errorCode, errorMsg);
				listener.onHttpResult(errorCode, errorMsg);
			}

		});
	}

	/**
	 * contentType and content go to postBody unchanged. Results reach listener.onHttpResult like the
	 * other calls.
	 */
	public void postBody(final HttpResultListener listener, String url,String contentType, String content) {
		// The anonymous handler's content parameter shadows the request content argument inside
		// onSuccess.
		sender.postBody(url, contentType, content, new CallbackHandler(
				Looper.getMainLooper()) {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				listener.onHttpResult(statusCode, content);
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				super.onFailure(errorCode, errorMsg);
				listener.onHttpResult(errorCode, errorMsg);
			}

		});
	}
	
}
