package com.evtalio.ziru.net;

import android.content.Context;
import android.os.Looper;

import com.evtalio.ziru.net2.QueryParams;
import com.evtalio.ziru.http.param.ParameterList;
import com.evtalio.ziru.net.cookie.CookieStore;
import com.evtalio.ziru.http.sender.HttpRequestSender;
import com.evtalio.ziru.net.listener.ErrorListener;
import com.evtalio.ziru.net.handler.CallbackHandler;

import java.io.File;

/**
 * 服务印射客户端
 * 
 */
public class ServiceClient {
	/**
	 * Wrapper around HttpRequestSender whose callbacks all run on the main looper.
	 */
	private HttpRequestSender sender;
	private Context context;
	private CookieStore listener;

	public ServiceClient(Context context, CookieStore listener) {
		this.context = context;
		this.listener = listener;
		sender = new HttpRequestSender(context, this.listener);
	}

	/**
	 * Success and failure both reach errorListener.onError. The first argument is the status code
	 * or the error code.
	 */
	public void request(final ErrorListener errorListener, String url) {
		sender.get(url, (QueryParams) null, new CallbackHandler(Looper.getMainLooper()) {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				errorListener.onError(statusCode, content);
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				super.onFailure(errorCode, errorMsg);
				errorListener.onError(errorCode, errorMsg);
			}

		});
	}

	public void requestWithCallback(final ErrorListener errorListener, String url,ParameterList queryParams) {
		sender.get(url, queryParams, new CallbackHandler(Looper.getMainLooper()) {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				errorListener.onError(statusCode, content);
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				super.onFailure(errorCode, errorMsg);
				errorListener.onError(errorCode, errorMsg);
			}

		});
	}

	/**
	 * filePath is wrapped in a File directly, with no existence check before sending.
	 */
	public void uploadFile(final ErrorListener errorListener, String url,String filePath) {
		sender.uploadFile(url, new File(filePath),new CallbackHandler(Looper.getMainLooper()) {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				errorListener.onError(statusCode, content);
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				super.onFailure(errorCode, errorMsg);
				errorListener.onError(errorCode, errorMsg);
			}

		});
	}

	/**
	 * destPath and spStore go to postBody unchanged. Results reach errorListener.onError like the
	 * other calls.
	 */
	public void download(final ErrorListener errorListener, String url,String destPath, String spStore) {
		sender.postBody(url, destPath, spStore, new CallbackHandler(
				Looper.getMainLooper()) {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				errorListener.onError(statusCode, content);
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				super.onFailure(errorCode, errorMsg);
				errorListener.onError(errorCode, errorMsg);
			}

		});
	}
	
}
