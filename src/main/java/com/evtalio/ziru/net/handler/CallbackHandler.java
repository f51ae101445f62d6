/*
 * Turns messages handled on the given Looper's thread into request lifecycle callbacks that
 * subclasses override. A what of 0 starts the request, 1 carries a result whose arg1 status picks
 * success or a failure text, and 2 carries an error object that is mapped to a user-facing
 * message. arg2 is passed through as the status code.
 */
package com.evtalio.ziru.net.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * 外部回调接口
 */
public class CallbackHandler extends Handler {

	public CallbackHandler(Looper looper) {
		super(looper);
	}

	@SuppressWarnings("unused")
	public void onStart() {
		// 开始发送请求时回调
	}

	@SuppressWarnings("unused")
	public void onProgress(long total, long current, long totalBytes) {
		// 请求进度回调
	}

	@SuppressWarnings("unused")
	public void onSuccess(int statusCode, String content) {
		// 请求成功时回调
	}

	@SuppressWarnings("unused")
	public void onFailure(int statusCode, String content) {
		// 请求异常时回调
	}

	public void onFinish() {
		// 请求结束时回调
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: // 开始
			onStart();
			break;
		case 1: // 返回结果
			dispatchResult(msg);
			break;
		case 2: // 异常
			extractError(msg);
			break;
		}
		// onFinish runs after every message, including the start message and unrecognised what
		// values.
		onFinish();
	}

	/** 获取异常结果 */
	private void extractError(Message msg) {
		String result = "网络出现异常，请重新检查网络并重试 !(10000)";
		// Order matters: HttpHostConnectException is a ConnectException and ConnectException is a
		// SocketException, so the subclasses are tested first. Anything unmatched, including null,
		// keeps the 10000 text.
		if (msg.obj instanceof String) {
			result = (String) msg.obj;
		} else if (msg.obj instanceof UnknownHostException) {
			result = "网络出现异常，请重新检查网络并重试 !(10003)";
		} else if (msg.obj instanceof HttpHostConnectException) {
			result = "网络出现异常，请重新检查网络并重试 !(10002)";
		} else if (msg.obj instanceof ConnectTimeoutException) {
			result = "网络出现异常，请重新检查网络并重试 !(10011)";
		} else if (msg.obj instanceof ConnectException) {
			result = "网络出现异常，请重新检查网络并重试 !(10008)";
		} else if (msg.obj instanceof SocketException) {
			result = "网络出现异常，请重新检查网络并重试 !(10007)";
		} else if (msg.obj instanceof SocketTimeoutException) {
			result = "网络出现异常，请重新检查网络并重试 !(10012)";
		} else if (msg.obj instanceof SSLException) {
			result = "网络出现异常，请重新检查网络并重试 !(10006)";
		} else if (msg.obj instanceof ConnectionPoolTimeoutException) {
			result = "网络出现异常，请重新检查网络并重试 !(10010)";
		} else if (msg.obj instanceof NoHttpResponseException) {
			result = "网络出现异常，请重新检查网络并重试 !(1009)";
		}
		onFailure(msg.arg2, result);
	}

	private void dispatchResult(Message msg) {
		switch (msg.arg1) {
		case 0: // 成功
			// A success with a null body calls no callback, though onFinish still runs; arg1
			// values other than 0, 4, 5 and 6 also produce no callback.
			if (msg.obj != null) {
				onSuccess(msg.arg2, (String) msg.obj);
			}
			break;
		case 4:
			onFailure(msg.arg2, "服务器返回数据有误");
			break;
		case 5:
			onFailure(msg.arg2, "网络出现异常，请重新检查网络并重试 !(10013)");
			break;
		case 6:
			onFailure(msg.arg2, "请求的服务器地址已发生改变");
			break;
		}
	}
}
