/*
 * Sends tagged, cancellable form POSTs and GETs over a 30-second OkHttp client with a cookie jar,
 * coordinating each RequestData with RequestQueue and RetryManager. postCdo registers a request
 * with both managers and then queues it on a thread pool. When a response arrives, it is passed on
 * only if RequestQueue still holds the request, and otherwise it is closed and dropped. Failures
 * and responses are routed through handleFailure and handleResponse, where RetryManager decides
 * whether to resend through executeForm. Once no retry is wanted, the request is removed from
 * RequestQueue and its retry index is reset. cancelByTag cancels the OkHttp calls that carry a
 * given tag.
 */
package com.evtalio.ziru.http.sender;

import android.content.Context;

import com.soldenix.cdolib.data.cdo.CDO;
import com.evtalio.ziru.net.request.QueryParams;
import com.evtalio.ziru.net.request.RequestData;
import com.evtalio.ziru.net.request.RequestQueue;
import com.evtalio.ziru.net.handler.XmlResponseHandler;
import com.evtalio.ziru.net.RequestHelper;
import com.evtalio.ziru.http.param.TimeoutAdjuster;
import com.evtalio.ziru.net.cookie.CookieStore;
import com.evtalio.ziru.net.listener.HttpMethods;
import com.evtalio.ziru.net.retry.RetryManager;
import com.evtalio.ziru.util.AppLogger;
import com.evtalio.ziru.util.DeviceUtils;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TaggedHttpSender {
    private Context context;
    private CookieStore cookieJar;
    private OkHttpClient client = null;
    /**
     * Each instance has its own pool. With an unbounded queue it never runs more than two threads
     * at once.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(2, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.DiscardOldestPolicy());
    public MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    public TaggedHttpSender(Context context, CookieStore cookie) {
        this.context = context;
        this.cookieJar = cookie;
        initClient();
    }

    private void initClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        int timeOut = 30;
        // The client takes the cookie jar given to the constructor, so cookieJar must be set
        // before initClient runs.
        client = builder.connectTimeout(timeOut, TimeUnit.SECONDS)
                .readTimeout(timeOut, TimeUnit.SECONDS)
                .writeTimeout(timeOut, TimeUnit.SECONDS)
                .cookieJar(cookieJar).build();
    }

    /**
     * 发起Get请求
     *
     * @param data
     * @param callback
     */
    private void executeGet(RequestData data, final XmlResponseHandler callback) {
        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder = reqBuilder.url(data.getRequestUrl());
        if (data.getTag() != null) {
            // The tag lets cancelByTag find this call in the dispatcher.
            reqBuilder = reqBuilder.tag(data.getTag());
        }
        Request request = reqBuilder.build();
        // Timeouts are switched on the shared client for this URL before the call is made. Because
        // the client is shared, the change also applies to other calls running on it.
        TimeoutAdjuster.adjustTimeouts(client,data.getRequestUrl());
        Call call = client.newCall(request);
        Response response = null;
        try {
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            handleFailure(data, callback, e);
            return;
        }

        // A request no longer in RequestQueue counts as cancelled. Its response is closed to
        // release the connection, and the handler is not told.
        if (response != null && RequestQueue.containsRequest(data)) {
            RequestHelper.handleTransResponse(this, data, response, callback);
        } else {
            if (response != null) {
                response.close();
            }
            AppLogger.logDebug("请求被取消了_success");
        }
    }

    private void handleFailure(RequestData data, XmlResponseHandler callback, Exception t) {
        // When RetryManager allows a retry, the request is resent through executeForm, as a form
        // POST, on the same worker thread.
        if (RetryManager.retryOnError(data, callback, t)) {
            executeForm(data, callback);
        } else {
            if (RequestQueue.containsRequest(data)) {
                RequestHelper.sendMessage(2, t, callback, 0);
            } else {
                AppLogger.logDebug("请求被取消了_exception");
            }
            // Whether or not the handler was notified, the request leaves RequestQueue and its
            // retry count is reset.
            RequestQueue.removeRequest(data);
            RetryManager.resetRetryIndex(data);
        }
    }

    private void executeForm(RequestData data, final XmlResponseHandler callback) {
        AppLogger.logInfo("url", data.getRequestUrl());
        Iterator<Map.Entry<String, Object>> it = data.getParams().entrySet().iterator();
        StringBuffer contentBuffer = new StringBuffer();
        Request request;
        try {
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                String name = entry.getKey();
                String value = (String) entry.getValue();
                // Unlike the untagged sender, every value is URL-encoded. A null or non-String
                // value throws, and that exception is handled in the catch below.
                contentBuffer.append(URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8") + "&");
            }

            String content = null;
            if (contentBuffer.length() > 0) {
                content = contentBuffer.toString().substring(0, contentBuffer.toString().lastIndexOf("&"));
            } else {
                content = contentBuffer.toString();
            }
            RequestBody requestBody = RequestBody.create(formMediaType, content);
            Request.Builder reqBuilder = new Request.Builder();
            reqBuilder = reqBuilder.url(data.getRequestUrl());
            reqBuilder.post(requestBody);
            if (data.getTag() != null) {
                reqBuilder = reqBuilder.tag(data.getTag());
            }
            request = reqBuilder.build();
        } catch (Exception e) {
            e.printStackTrace();
            RequestHelper.sendMessage(2, "请求参数不合法", callback, 0);
            // A request that cannot be built is removed from both managers, so it is never
            // retried.
            RetryManager.removeRequest(data);
            RequestQueue.removeRequest(data);
            return;
        }
        TimeoutAdjuster.adjustTimeouts(client,data.getRequestUrl());
        Call call = client.newCall(request);
        Response response = null;
        try {
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            handleFailure(data, callback, e);
            return;
        }

        // Same cancellation check as in executeGet.
        if (response != null && RequestQueue.containsRequest(data)) {
            RequestHelper.handleTransResponse(this, data, response, callback);
        } else {
            if (response != null) {
                response.close();
            }
            AppLogger.logDebug("请求被取消了_success");
        }
        return;
    }

    /**
     * 使用线程池来发送、响应请求
     *
     * @param data
     * @param handler
     */
    private void enqueue(final RequestData data, final XmlResponseHandler handler) {
        handler.onStart();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (data.getMethod() == HttpMethods.Method.POST) {
                    executeForm(data, handler);
                } else {
                    executeGet(data, handler);
                }
            }
        };

        executor.execute(runnable);
    }

    public void handleResponse(RequestData data, Response response, XmlResponseHandler handler) {
        // RetryManager.retry may ask for another attempt even after a response, in which case the
        // request is resent through executeForm instead of being delivered.
        if (RetryManager.retry(data, handler)) {
            executeForm(data, handler);
        } else {
            if (RequestQueue.containsRequest(data)) {
                RequestHelper.sendMessage(1, response, handler, 5);
            } else {
                AppLogger.logDebug("请求被取消了_success");
            }
            RequestQueue.removeRequest(data);
            RetryManager.resetRetryIndex(data);
        }
    }

    public void cancelByTag(Object tag) {
        try {
            // Queued calls and running calls are both scanned, and any call whose request tag
            // equals the given tag is cancelled. A null tag throws NullPointerException, which is
            // caught and printed.
            for (okhttp3.Call call : client.dispatcher().queuedCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
            for (okhttp3.Call call : client.dispatcher().runningCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Post CDO请求
     *
     * @param url
     * @param cdo
     * @param callback
     */
    public void postCdo(String url, CDO cdo, XmlResponseHandler callback, Object tag) {
        String[] serviceNames = RequestHelper.splitServiceNames(url, cdo);
        // splitServiceNames must yield exactly two names. Otherwise the handler gets an error and
        // nothing is registered or sent.
        if (serviceNames == null || serviceNames.length != 2) {
            RequestHelper.sendMessage(2, "请求参数不合法", callback, 0);
            return;
        }
        if(!DeviceUtils.isNetworkConnected(context)){
            RequestHelper.sendMessage(2, "网络出现异常，请重新检查网络并重试 !(10001)", callback, 10001);
            return;
        }
        RequestData reqData = new RequestData();
        try {
            QueryParams params = RequestHelper.buildRequestParams(HttpMethods.Method.POST, serviceNames, cdo);
            // The URL actually requested comes from RetryManager.resolveUrl, while setUrl keeps
            // the original.
            reqData.setRequestUrl(RetryManager.resolveUrl(url));
            reqData.setParams(params);
            reqData.setMethod(HttpMethods.Method.POST);
            reqData.setUrl(url);
            reqData.setTag(tag);
            // The request is registered with both managers before it is queued, so the
            // containsRequest checks made when a response arrives find it.
            RetryManager.addRequest(reqData);
            RequestQueue.addRequest(reqData);
            enqueue(reqData, callback);
        } catch (Exception e) {
            // When setup fails, the request is unregistered from both managers before the error is
            // reported.
            RetryManager.removeRequest(reqData);
            RequestQueue.removeRequest(reqData);
            RequestHelper.sendMessage(2, "请求参数不合法", callback, 0);
            return;
        }

    }
}
