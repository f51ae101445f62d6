/*
 * Static helpers for the request pipeline. buildRequestParams builds the $$CDORequest$$ parameter
 * from a CDO, encrypting it when a key is configured. The two response handlers turn an okhttp
 * Response into one Message for a handler, with a result code in arg1: 0 with the body text, 4 for
 * a null response or a blank body, 7 for status 555 and 5 for any other status. Most paths finish
 * the request by calling RetryManager.onRetrySuccess and removing it from RequestQueue. In
 * handleTransResponse, a retryable status on a special host is instead passed back to the sender.
 */
package com.evtalio.ziru.net;

import android.os.Message;
import android.text.TextUtils;

import com.soldenix.cdolib.data.cdo.CDO;
import com.evtalio.ziru.AppConfig;
import com.evtalio.ziru.net.request.QueryParams;
import com.evtalio.ziru.net.request.RequestData;
import com.evtalio.ziru.net.request.RequestQueue;
import com.evtalio.ziru.http.sender.TaggedHttpSender;
import com.evtalio.ziru.net.listener.HttpMethods;
import com.evtalio.ziru.net.handler.CallbackHandler;
import com.evtalio.ziru.net.handler.XmlResponseHandler;
import com.evtalio.ziru.net.retry.RetryManager;
import com.evtalio.ziru.util.crypto.Crypto;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class RequestHelper {
	/**
	 * Created from AppConfig on the first call that finds a non-empty key, then reused by later
	 * calls; while no key is set, the XML is sent as plain text.
	 */
	private static Crypto encryptor = null;

	private static String charset = "UTF-8";

	/**
	 * Returns null when the CDO gives no XML. For GET, the XML (encrypted or not) is URL-encoded
	 * so it can go in a query string; other methods carry it unchanged.
	 */
	public static QueryParams buildRequestParams(HttpMethods.Method method,
			String[] serviceNames, CDO cdoRequest)
			throws UnsupportedEncodingException {
		String xml = cdoRequest.toXML();

		if (xml != null) {
			if (!TextUtils.isEmpty(AppConfig.cryptoKey) && encryptor == null) {
				encryptor = new Crypto(AppConfig.cryptoKey, AppConfig.cryptoSecret);
			}

			if(encryptor!=null){
				xml = encryptor.encrypt(xml);
			}
			
			if (method == HttpMethods.Method.GET) {
				xml = URLEncoder.encode(xml, "UTF-8");
			}

			QueryParams params = new QueryParams();
			params.put("$$CDORequest$$", xml);
			return params;
		}
		return null;
	}

	public static void sendMessage(int what, Object body, CallbackHandler handler, int retCode, int code) {
		Message message = new Message();
		message.what = what;
		message.obj = body;
		message.arg1 = retCode;
		message.arg2 = code; //将httpCode赋值给arg2
		handler.sendMessage(message);
	}

	public static void sendMessage(int what, Object body, XmlResponseHandler handler, int retCode) {
		Message message = new Message();
		message.what = what;
		message.obj = body;
		message.arg1 = retCode;
		handler.sendMessage(message);
	}

	/**
	 * Posts one message for each outcome, except the retry handoff to sender.handleResponse, which
	 * posts nothing here.
	 */
	public static void handleTransResponse(TaggedHttpSender sender, RequestData data, Response response, XmlResponseHandler handler) {
		if (response == null) {
			sendMessage(1, response, handler, 4);
			RetryManager.onRetrySuccess(data);
			RequestQueue.removeRequest(data);
			return;
		}
		
		//升级请求：记录服务索引并转为轮询模式
		if (!RetryManager.isRetryStatus(response.code()) && (data != null) && (data.isRetried())) {
			if (data.getRequestUrl().contains("upgrade")) {
				RetryManager.setServiceIndex(data.getServiceIndex());
				RetryManager.setPolling(true);
			}
		}

		if (response.code() == 200) {
			// 成功
			String content = null;
			ResponseBody body = response.body();
			try {
				content = body.string();
			} catch (IOException e) {
				// content stays null, so the branch below sends the one failure message.
				e.printStackTrace();
			}
			// A blank or unreadable body is reported with code 4 and carries the Response object
			// instead of text.
			if (body != null && !TextUtils.isEmpty(content)) {
				sendMessage(1, content, handler, 0);
			} else {
				sendMessage(1, response, handler, 4);
			}
			RetryManager.onRetrySuccess(data);
			RequestQueue.removeRequest(data);
			
			
		} else if(response.code() == 555) {
			sendMessage(1, response, handler, 7);
			RetryManager.onRetrySuccess(data);
			RequestQueue.removeRequest(data);
			
		} else {
			if (data != null) {
				// Retryable statuses go back to the sender only for special hosts; for any other
				// host the request is finished and code 5 is posted.
				if (RetryManager.isRetryStatus(response.code())) {
					// 判断是否合适重试
					if (RetryManager.isSpecialHost(data.getUrl())) {
						sender.handleResponse(data, response, handler);
					} else {
						RetryManager.onRetrySuccess(data);
						RequestQueue.removeRequest(data);
						sendMessage(1, response, handler, 5);
					}
					
				} else {
					RetryManager.onRetrySuccess(data);
					RequestQueue.removeRequest(data);
					sendMessage(1, response, handler, 5);
				}
			} else {
				sendMessage(1, response, handler, 5);
			}
		}
		
		if (response != null) {
			response.close();
		}
	}

	/**
	 * Same flow as handleTransResponse for the CallbackHandler pipeline, except that the HTTP
	 * status goes in arg2 and any status other than 200 or 555 finishes the request with code 5,
	 * with no retry handoff.
	 */
	public static void handleResponse(RequestData data, Response response, CallbackHandler handler) {
		if (response == null) {
			sendMessage(1, response, handler, 4, 0);
			RetryManager.onRetrySuccess(data);
			RequestQueue.removeRequest(data);
			return;
		}
		
		//升级请求：记录服务索引并转为轮询模式
		if (!RetryManager.isRetryStatus(response.code()) && (data != null) && (data.isRetried())) {
			if (data.getRequestUrl().contains("upgrade")) {
				RetryManager.setServiceIndex(data.getServiceIndex());
				RetryManager.setPolling(true);
			}
		}

		if (response.code() == 200) {
			// 成功
			ResponseBody body = response.body();
			body.toString();
			if (body != null) {
				try {
					// string() consumes the body, so it cannot be read a second time. An empty
					// body is code 4.
					String string = body.string();
					sendMessage(1, string, handler,
							TextUtils.isEmpty(string) ? 4 : 0, response.code());
				} catch (IOException e) {
					e.printStackTrace();
					sendMessage(1, response, handler,
							4, response.code());
				}
			} else {
				sendMessage(1, response, handler,
						4, response.code());
			}
			RetryManager.onRetrySuccess(data);
			RequestQueue.removeRequest(data);
			
			
		} else if(response.code() == 555) {
			sendMessage(1, response, handler, 7, response.code());
			RetryManager.onRetrySuccess(data);
			RequestQueue.removeRequest(data);
			
		} else {
			if (data != null) {
				RetryManager.onRetrySuccess(data);
				RequestQueue.removeRequest(data);
				sendMessage(1, response, handler, 5, response.code());
			} else {
				sendMessage(1, response, handler, 5, response.code());
			}
		}
		
		if (response != null) {
			response.close();
		}
	}

	/**
	 * 从请求中取出服务名和事务名
	 * 
	 * @param url 请求地址，不能为空
	 * @param cdoRequest 请求数据
	 * @return 服务名和事务名
	 */
	public static String[] splitServiceNames(String url, CDO cdoRequest) {
		// Each missing input throws IllegalArgumentException, so callers get both names or an
		// exception, never null.
		if (TextUtils.isEmpty(url)) {
			throw new IllegalArgumentException("url must not be null");
		}
		if (cdoRequest == null) {
			throw new IllegalArgumentException("cdoRequest must not be null");
		}

		String strServiceName = cdoRequest.getStringValue("strServiceName");
		String strTransName = cdoRequest.getStringValue("strTransName");

		if (TextUtils.isEmpty(strServiceName)) {
			throw new IllegalArgumentException("strServiceName must not be null");
		}

		if (TextUtils.isEmpty(strTransName)) {
			throw new IllegalArgumentException("strTransName must not be null");
		}

		// Index 0 holds the service name and index 1 the transaction name.
		String[] serviceNames = new String[2];
		serviceNames[0] = strServiceName;
		serviceNames[1] = strTransName;

		return serviceNames;

	}
}
