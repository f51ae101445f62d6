/*
 * Switches requests among alternative service URLs when a call fails, using static state shared by
 * every caller. loadServices builds one ServiceInfo per base URL, and addRequest registers
 * in-flight requests under that base URL; only registered requests can retry. On failure, retry or
 * retryOnError checks canRetry and then rewrites the request URL through buildUrl and nextUrl,
 * which advance the ServiceInfo index and wrap to the start. After success, onRetrySuccess records
 * the URL that worked, resets the counters and drops the request, and resolveUrl picks the URL for
 * later sends.
 */
package com.evtalio.ziru.net.retry;

import android.text.TextUtils;

import com.evtalio.ziru.net.handler.XmlResponseHandler;
import com.evtalio.ziru.net.request.RequestData;
import com.evtalio.ziru.net.listener.HttpMethods;
import com.evtalio.ziru.util.AppLogger;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetryManager {

	/**
	 * Keyed by the base URL from the loaded JSON; each value holds that base's URL list and its
	 * switch state.
	 */
	public static HashMap<String, ServiceInfo> serviceInfos = new HashMap<String, ServiceInfo>();
	/**
	 * Requests registered by addRequest, per base URL; their count decides when resetRetryIndex
	 * clears the switch counter.
	 */
	public static HashMap<String, ArrayList<RequestData>> requestQueues = new HashMap<String, ArrayList<RequestData>>();
	/**
	 * Used only in polling mode, where resolveUrl sends every configured base URL to the entry at
	 * this index.
	 */
	private static int serviceIndex = 0;
	private static boolean polling = false;
	
	/**
	 * Returns the position of url in urls, or 0 when it is absent or the array can't be read, so
	 * an unknown URL counts as the first entry.
	 */
	public static int indexOf(String url, JSONArray urls){
		try {
	        for(int i=0;i<urls.length();i++){
	        	if(url.equals(urls.getString(i))){
	        		return i;
	        	}
	        }
        } catch (JSONException e) {
	        e.printStackTrace();
        }
		return 0;
	}

	public static void setServiceIndex(int serviceIndex) {
		RetryManager.serviceIndex = serviceIndex;
	}

	public static synchronized void addRequest(RequestData request) {
		AppLogger.logDebug("addRequestTempList=");
		// Requests whose base URL was not loaded are not tracked, which also keeps them from ever
		// passing canRetry.
		if (serviceInfos.containsKey(request.getUrl())) {
			ArrayList<RequestData> requestInfos = requestQueues.get(request.getUrl());
			if (requestInfos == null) {
				requestInfos = new ArrayList<RequestData>();
				requestQueues.put(request.getUrl(), requestInfos);				
			}
			requestInfos.add(request);
			AppLogger.logDebug("requestInfos.size="+requestInfos.size());
		}
	}
	
	/**
	 * Each key starts with itself as current URL at index 0 and replaces any earlier entry. A
	 * JSONException stops the loop, and entries already put are kept.
	 */
	public static void loadServices(JSONObject jo) {
		try {
			Iterator<String> keys = jo.keys();
			while (keys.hasNext()) {
				String key = keys.next();// 当前节点主键key
				JSONArray tempArray = jo.getJSONArray(key);
				ServiceInfo serviceInfo = new ServiceInfo();
				serviceInfo.setCurrentUrl(key);
				serviceInfo.setCurrentIndex(0);
				JSONArray array = new JSONArray();
				for (int i=0;i<tempArray.length();i++) {
					array.put(i, tempArray.get(i));
				}
				serviceInfo.setServiceUrls(array);
				serviceInfos.put(key, serviceInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void setPolling(boolean polling) {
		RetryManager.polling = polling;
	}
	
	public static boolean isPolling() {
		return polling;
	}
	
	/**
	 * Retries without looking at an error, so only canRetry decides.
	 */
	public static synchronized boolean retry(RequestData request, XmlResponseHandler handler) {
		boolean isRetry = false;
		if (canRetry(request)) {
			buildUrl(request, handler);
			isRetry = true;
		}
		return isRetry;
	}
	
	public static synchronized boolean retryOnError(RequestData request, XmlResponseHandler handler, Exception e) {
		boolean isRetry = false;
		if (isRetryable(request, e)) {
			// canRetry runs twice here; its only side effect, marking the request retried, leaves
			// the same state both times.
			AppLogger.logInfo("isCanRetry==" + canRetry(request));
			if (canRetry(request)) {
				buildUrl(request, handler);
				isRetry = true;
			}
		}
		return isRetry;
	}

	public static synchronized boolean isRetryable(RequestData request, Exception e) {
		boolean isRetry = false;
		try {
			String url = request.getUrl();
			String host = new URL(url).getHost();
			// Hosts containing upgrade retry on any exception. A URL that can't be parsed lands in
			// the catch and gives false.
			if (!TextUtils.isEmpty(host) && host.contains("upgrade")) {
				return true;
			}else{
				if(e instanceof SSLException
	                    || e instanceof UnknownHostException
	                    || e instanceof ConnectException
	                    || e instanceof SocketException
	                    || e instanceof HttpHostConnectException
	                    || e instanceof NoHttpResponseException
	                    || e instanceof ConnectionPoolTimeoutException
	                    || e instanceof ConnectTimeoutException
	                    ){
					isRetry = true;
				}else{
					// Any other exception is stored in SwitchManager as class name, colon and
					// message, and is not retried.
					String errorMessage = e.getClass().getName()+":"+e.getMessage();
					SwitchManager.getInstance().setLastError(errorMessage);
					AppLogger.logDebug("errorMessage=========" + errorMessage);
				}
			}
        } catch (Exception e2) {
	        e2.printStackTrace();
        }
		AppLogger.logDebug("isRetryException==" + isRetry);
		return isRetry;
	}

	/**
	 * True when the host contains download or upgrade; an empty or malformed URL gives false.
	 */
	public static boolean isSpecialHost(String url) {

		boolean isSpecial = false;
		String keyHosts[] = {"download", "upgrade"};
		if (!TextUtils.isEmpty(url)) {
			try {
				String host = new URL(url).getHost();
				for (int i = 0; i < keyHosts.length; i ++) {
					if (host.contains(keyHosts[i])) {
						isSpecial = true;
						break;
					}
				}

			} catch (MalformedURLException e2) {
				e2.printStackTrace();
			}
		}
		return isSpecial;
	}
	
	public static int getServiceIndex() {
		return serviceIndex;
	}

	private static void buildUrl(RequestData request, XmlResponseHandler handler) {
		// The request URL is replaced as a whole, so for GET the query string is rebuilt on the
		// new base; other methods get only the new base.
		if (request.getMethod().equals(HttpMethods.Method.GET)) {
			request.setRequestUrl(nextUrl(request) + "?" + request.getParams().toQueryString(true));
		} else {
			request.setRequestUrl(nextUrl(request));
		}
	}

	/**
	 * True only for 502, 503, 504 and 404.
	 */
	public static boolean isRetryStatus(int status) {
		boolean isRetryStatus = false;
		int status503[] = {502, 503, 504, 404};
		for (int i = 0; i < status503.length; i++) {
			if (status == status503[i]) {
				isRetryStatus = true;
				break;
			}
		}
		return isRetryStatus;
	}

	public static synchronized boolean hasRequest(RequestData request) {
		if (serviceInfos.containsKey(request.getUrl())) {
			ArrayList<RequestData> requestInfos = requestQueues.get(request.getUrl());
			if (requestInfos != null) {
				return  requestInfos.contains(request);
			}
		}
		return false;
	}

	/**
	 * Send a ping to detect if network is reachable to a server.
	 * 
	 * @param pingUrl url whose host is pinged
	 * @return true if ping succeed, or false if failure.
	 */
	public static boolean pingHost(String pingUrl) {
		boolean isSuccess = false;
		String host;
		long startTime = System.currentTimeMillis();
		try {
			host = URI.create(pingUrl).getHost();
			AppLogger.logDebug("host=" + host);
			// Waits for the ping process to end. Exit status 0 means success, and an IO error or
			// interruption leaves the result false.
			int status = Runtime.getRuntime().exec("ping -c 1 -w 100 " + host).waitFor();
			if (status == 0) {
				isSuccess= true;
			} else {
				isSuccess = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		AppLogger.logInfo("timer==" + (System.currentTimeMillis() - startTime) + isSuccess);
		return isSuccess;
	}

	/**
	 * Unknown URLs come back unchanged. Outside polling, the stored current URL is used only after
	 * nextUrl has marked the entry in use. In polling mode, the entry at the global serviceIndex
	 * is used: index 1 of three URLs gives the second one, and an index past the end falls back to
	 * the current URL.
	 */
	public static String resolveUrl(String url) {
		try {
			if (RetryManager.serviceInfos.containsKey(url)) {
				ServiceInfo info = RetryManager.serviceInfos.get(url);
				if (!RetryManager.polling) {
					if (info.isInUse()) {
						url = info.getCurrentUrl();
					}
				} else {
					// 轮询模式下，使用当前序号对应的地址
					if (info.getServiceUrls().length() > RetryManager.getServiceIndex()) {
						url = info.getServiceUrls().getString(RetryManager.getServiceIndex());
					} else {
						// 序号超出地址列表时，使用当前地址
						if (info.isInUse()) {
							url = info.getCurrentUrl();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	
	/**
	 * Empties every queue but keeps the keys in the map.
	 */
	public static synchronized void clearRequests() {
		if (RetryManager.requestQueues.size() > 0) {
			Iterator iter = requestQueues.entrySet().iterator();
			try {
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					ArrayList<RequestData> requestInfos = (ArrayList<RequestData>) entry.getValue();
					requestInfos.clear();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static synchronized void removeRequest(RequestData request) {
		if (RetryManager.requestQueues.containsKey(request.getUrl())) {
			ArrayList<RequestData> requestInfos = RetryManager.requestQueues.get(request.getUrl());
			if (requestInfos != null && requestInfos.size() > 0) {
				requestInfos.remove(request);
			}
		}
	}

	public static synchronized int getRequestCount(RequestData requestInfo) {
		int size = 0;
		if (RetryManager.requestQueues.containsKey(requestInfo.getUrl())) {
			ArrayList<RequestData> requestInfos = RetryManager.requestQueues.get(requestInfo.getUrl());
			size = requestInfos.size();
		}
		return size;
	}

	public static synchronized boolean canRetry(RequestData requestInfo) {
		boolean isCanRetry = false;
		if (RetryManager.serviceInfos.containsKey(requestInfo.getUrl())) {
			ServiceInfo info = RetryManager.serviceInfos.get(requestInfo.getUrl());
			AppLogger.logDebug("info.getRequest_number()=" + info.getRequestNumber());
			AppLogger.logDebug("info.getServiceUrls().length()=" + info.getServiceUrls().length());
			AppLogger.logDebug("hasRequestInfo(requestInfo)=" + RetryManager.hasRequest(requestInfo));
			// Allows a switch while requestNumber is below the URL count minus one. With three
			// URLs the first two failures switch and the third does not; a single URL never
			// switches.
			if (info.getRequestNumber() < info.getServiceUrls().length() - 1 && RetryManager.hasRequest(requestInfo)) {
				isCanRetry = true;
			}
			// Set for every configured base URL, even when false is returned; setCurrentRequestUrl
			// acts only on requests marked this way.
			requestInfo.setRetried(true);
		}
		return isCanRetry;
	}

	/**
	 * Picks the index after the one in use and wraps past the end to 0. It stores the index on
	 * both the ServiceInfo and the request, and counts one more switch toward the canRetry limit.
	 */
	public static synchronized String nextUrl(RequestData requestInfo) {
		
		String url = requestInfo.getRequestUrl();
		ServiceInfo info = RetryManager.serviceInfos.get(requestInfo.getUrl());
		int nextIndex = 0;
		if (!RetryManager.polling) {
			// On the first switch, the next index follows the request's own URL. Later, a request
			// still on the shared current index advances it, while a request on another index
			// joins the index another request already moved to.
			if (!info.isInUse()) {
				info.setInUse(true);
				nextIndex = indexOf(url, info.getServiceUrls()) + 1;
			} else {
				if (indexOf(url, info.getServiceUrls()) == info.getCurrentIndex()) {
					nextIndex = info.getCurrentIndex() + 1;
				} else {
					nextIndex = info.getCurrentIndex();
				}
			}
			info.setInUse(true);
		} else {
			// In polling mode the first switch of a cycle starts from the request's URL, and later
			// switches start from the shared index.
			if (info.getRequestNumber() == 0) {
				nextIndex = indexOf(url, info.getServiceUrls());
			} else {
				nextIndex = info.getCurrentIndex();
			}
			nextIndex += 1;
		}

		JSONArray array = info.getServiceUrls();
		info.setRequestNumber(info.getRequestNumber()+1);
		AppLogger.logDebug("number=========" + info.getRequestNumber());
		AppLogger.logDebug("index=========" + nextIndex);
		// Example: with three URLs, a request on index 2 gives nextIndex 3, which wraps to 0.
		if(nextIndex >= array.length()){
			nextIndex = 0;
		}
		
		info.setCurrentIndex(nextIndex);
		// Kept on the request so setCurrentRequestUrl can record which entry succeeded.
		requestInfo.setServiceIndex(nextIndex);
		try {
			url = info.getServiceUrls().getString(nextIndex);
		} catch (Exception e) {
			// If the entry can't be read, the ServiceInfo falls back to the base URL at index 0,
			// and the request's previous URL is returned.
			e.printStackTrace();
			info.setCurrentIndex(0);
			info.setCurrentUrl(requestInfo.getUrl());
		}
		RetryManager.serviceInfos.put(requestInfo.getUrl(), info);
		
		return url;
	}

	public static synchronized void onRetrySuccess(RequestData requestInfo) {
		AppLogger.logDebug("retrySuccessed======");
		// The URL is recorded first because resetRetryIndex looks up currentUrl to restore
		// currentIndex.
		setCurrentRequestUrl(requestInfo);
		resetRetryIndex(requestInfo);
	}

	public static synchronized void setCurrentRequestUrl(RequestData requestInfo) {
		try {
			// Acts only for a configured request marked by canRetry. It sets currentUrl to the
			// entry at the request's index, or falls back to the base URL at index 0 if that read
			// fails.
			if (requestInfo != null
					&& requestInfo.getUrl() != null
					&& RetryManager.serviceInfos.containsKey(requestInfo.getUrl())
					&& requestInfo.isRetried()) {
				ServiceInfo info = RetryManager.serviceInfos.get(requestInfo.getUrl());
				try {
					info.setCurrentUrl(info.getServiceUrls().getString(requestInfo.getServiceIndex()));
					AppLogger.logDebug("setCurrentRequestUrl======" + info.getCurrentUrl() + "/" + info.getCurrentIndex());
				} catch (Exception e) {
					e.printStackTrace();
					info.setCurrentUrl(requestInfo.getUrl());
					info.setCurrentIndex(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static synchronized void resetRetryIndex(RequestData request) {
		try {
			if (request != null
					&& request.getUrl() != null
					&& RetryManager.serviceInfos.containsKey(request.getUrl())) {
				ServiceInfo info = RetryManager.serviceInfos.get(request.getUrl());
				// Resets requestNumber only after at least one switch and when fewer than two
				// requests are queued; this request is always dequeued afterward. Example: two
				// queued requests succeed in turn. The first sees 2 and keeps the counter; the
				// second sees 1 and resets it.
				if (info.getRequestNumber() >= 1) {
					int isReset = getRequestCount(request);
					if (isReset < 2) {
						ServiceInfo info_new = RetryManager.serviceInfos.get(request.getUrl());
						info_new.setRequestNumber(0);

						String currentUrl = info.getCurrentUrl();
						JSONArray jsonArray_temp = info.getServiceUrls();
						// currentIndex is rebuilt from currentUrl. If the URL occurs twice the
						// last match wins, and if it is absent the index stays as it was.
						for (int i = 0; i < jsonArray_temp.length(); i++) {
							try {
								if (currentUrl.equals(jsonArray_temp.getString(i))) {
									RetryManager.serviceInfos.get(request.getUrl()).setCurrentIndex(i);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				removeRequest(request);
				AppLogger.logDebug("getRequestSize==" + getRequestCount(request));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
