/*
 * Sends HTTP requests with OkHttp and passes each outcome to a CallbackHandler through
 * RequestHelper. Query GETs and form POSTs are wrapped in a RequestData and run on a shared thread
 * pool through enqueue. Multipart forms and file uploads build their own requests on the same
 * pool. postBody instead runs its request on the caller's thread. Every path calls execute()
 * synchronously and ends either in RequestHelper.handleResponse or, when the call throws, in
 * RequestHelper.sendMessage with the exception.
 */
package com.evtalio.ziru.http.sender;

import android.content.Context;
import android.text.TextUtils;

import com.evtalio.ziru.net.request.QueryParams;
import com.evtalio.ziru.net.request.RequestData;
import com.evtalio.ziru.net.handler.CallbackHandler;
import com.evtalio.ziru.net.RequestHelper;
import com.evtalio.ziru.http.param.NamedParameter;
import com.evtalio.ziru.http.param.ParameterList;
import com.evtalio.ziru.net.cookie.CookieStore;
import com.evtalio.ziru.net.listener.HttpMethods;
import com.evtalio.ziru.util.AppLogger;
import com.evtalio.ziru.util.DeviceUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * <tt>HTTP</tt> 请求发送器
 */
public class HttpRequestSender {
    /**
     * The pool is static, so every instance shares it. Because the LinkedBlockingQueue is
     * unbounded, ThreadPoolExecutor never grows beyond its two core threads, and further tasks
     * wait in the queue instead of being rejected.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(2, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.DiscardOldestPolicy());
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static HttpRequestSender instance = null;
    private OkHttpClient client = null;
    public MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private Context context;
    private CookieStore cookieJar;

    public HttpRequestSender(Context context, CookieStore cookie) {
        this.context = context;
        this.cookieJar = cookie;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // All three timeouts are 10 seconds. This client is built without a cookie jar.
        int timeOut = 10;
        client = builder.connectTimeout(timeOut, TimeUnit.SECONDS)
                .readTimeout(timeOut, TimeUnit.SECONDS)
                .writeTimeout(timeOut, TimeUnit.SECONDS)
                .build();
    }

    /**
     * 发起Get请求
     *
     * @param data
     * @param callback
     */
    private void executeGet(RequestData data, final CallbackHandler callback) {
        Request.Builder reqBuilder = new Request.Builder();
        // getRequestUrl() holds the full address: for get() it is the url plus the encoded query
        // string, while getUrl() keeps the bare url.
        reqBuilder = reqBuilder.url(data.getRequestUrl());
        Request request = reqBuilder.build();
        Call call = client.newCall(request);
        Response response = null;
        try {
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            // A network or I/O failure goes straight to the callback, and handleResponse is
            // skipped.
            RequestHelper.sendMessage(2, e, callback, 0, -1);
            return;
        }

        RequestHelper.handleResponse(data, response, callback);

    }

    /**
     * Post with body
     *
     * @param data
     * @param callback
     */
    private void executePost(RequestData data, String contentType, final CallbackHandler callback) {
        AppLogger.logInfo("url", data.getRequestUrl());
        Response response = null;
        StringBuffer contentBuffer = new StringBuffer();
        String jsonParams = data.getContent();
        // The body's media type is built from the contentType argument. For example, "json" gives
        // "application/json; charset=utf-8".
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/" + contentType + "; charset=utf-8"), jsonParams);
        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder = reqBuilder.url(data.getRequestUrl());
        reqBuilder.post(fileBody);
        Request request = reqBuilder.build();
        Call call = client.newCall(request);

        try {
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            RequestHelper.sendMessage(2, e, callback, 0, -1);
            return;
        }

        RequestHelper.handleResponse(data, response, callback);
        return;
    }


    //构建表单文件
    private static MultipartBody buildMultipartBody(ParameterList params) {
        MultipartBody body = null;
        // A null list yields a null body. A null entry is skipped.
        if (params != null) {
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            for (NamedParameter param : params) {
                if (param == null) {
                    continue;
                }
                // Only String, Integer and byte[] values become parts. A value of any other type,
                // or a null value, is silently left out.
                if (param.value instanceof String) {
                    multipartBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + param.name + "\""),
                            RequestBody.create(MediaType.parse("text/plain; charset=UTF-8"), (String) param.value));
                } else if (param.value instanceof Integer) {
                    multipartBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + param.name + "\""),
                            RequestBody.create(MediaType.parse("text/plain; charset=UTF-8"), String.valueOf(param.value)));
                } else if (param.value instanceof byte[]) {
                    RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), (byte[]) param.value);
                    // A byte[] value is sent as a file part whose field name and filename are both
                    // the parameter name.
                    multipartBuilder.addFormDataPart(param.name, param.name, fileBody);
                }

            }
            // The multipart/form-data type is set after all parts have been added, just before
            // build().
            multipartBuilder.setType(MultipartBody.FORM);
            body = multipartBuilder.build();
        }

        return body;
    }

    private void executeFormPost(RequestData data, final CallbackHandler callback) {
        AppLogger.logInfo("url", data.getRequestUrl());
        StringBuffer contentBuffer = new StringBuffer();
        // Every parameter value is cast to String, so a non-String value throws
        // ClassCastException. That exception is caught below and reported as invalid parameters.
        Iterator<Map.Entry<String, Object>> it = data.getParams().entrySet().iterator();
        RequestBody requestBody;
        Request request;
        try {
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                String name = entry.getKey();
                String value = (String) entry.getValue();
                // Empty values are appended without encoding, while names and non-empty values are
                // URL-encoded as UTF-8.
                if (TextUtils.isEmpty(value)) {
                    contentBuffer.append(URLEncoder.encode(name, "UTF-8") + "=" + value + "&");
                } else {
                    contentBuffer.append(URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8") + "&");
                }
            }

            String content = null;
            if (contentBuffer.length() > 0) {
                // The last "&" is cut off. For example, "a=1&b=2&" becomes "a=1&b=2". An empty
                // parameter map gives an empty body.
                content = contentBuffer.toString().substring(0, contentBuffer.toString().lastIndexOf("&"));
            } else {
                content = contentBuffer.toString();
            }
            requestBody = RequestBody.create(formMediaType, content);
            Request.Builder reqBuilder = new Request.Builder();
            reqBuilder = reqBuilder.url(data.getRequestUrl());
            reqBuilder.post(requestBody);
            request = reqBuilder.build();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building the body is reported with a fixed message instead of the
            // exception, and no call is made.
            RequestHelper.sendMessage(2, "请求参数不合法", callback, 0, -1);
            return;
        }
        Call call = client.newCall(request);
        Response response = null;
        try {
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            RequestHelper.sendMessage(2, e, callback, 0, -1);
            return;
        }
        RequestHelper.handleResponse(data, response, callback);
        return;
    }

    /**
     * 使用线程池来发送、响应请求
     *
     * @param data
     * @param handler
     */
    private void enqueue(final RequestData data, final CallbackHandler handler) {
        // onStart runs on the caller's thread, before the task is queued on the pool.
        handler.onStart();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Any method other than POST is sent as a GET built from getRequestUrl().
                if (data.getMethod() == HttpMethods.Method.POST) {
                    executeFormPost(data, handler);
                } else {
                    executeGet(data, handler);
                }
            }
        };

        executor.execute(runnable);
    }

    public RequestBody createProgressRequestBody(final MediaType contentType, final File file, final CallbackHandler callBackHandler) {
        return new RequestBody() {
            // The upload is split into 100 reporting steps.
            int progressSteps = 100;

            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) {
                try (Source source = Okio.source(file)) {
                    Buffer buf = new Buffer();
                    long total = contentLength();

                    // Example: a 1,000,000-byte file gives a step of 10000 bytes. With reads of up
                    // to 2048 bytes, progress is reported about every fifth read. A file under 100
                    // bytes gives a step of 0, so every read is reported.
                    long passStep = total / progressSteps;
                    long read = 0;
                    long passStepRead = 0;
                    for (long temp; (temp = source.read(buf, 2048)) != -1; ) {
                        sink.write(buf, temp);
                        read += temp;
                        passStepRead += temp;
                        if (passStepRead >= passStep) {
                            // The third argument is the number of bytes written since the last
                            // report, and the counter is reset after each report.
                            callBackHandler.onProgress(read, total, passStepRead);
                            passStepRead = 0;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A read or write error is reported to the handler from inside writeTo and is
                    // not rethrown.
                    RequestHelper.sendMessage(2, e, callBackHandler, 0, -1);
                }
            }
        };
    }

    /**
     * Get请求
     *
     * @param url
     * @param params
     * @param callback
     */
    public void get(String url, QueryParams params, CallbackHandler callback) {
        RequestData reqData = new RequestData();
        try {
            // With params, the URL becomes url + "?" + the encoded query string. Without params,
            // it is used unchanged.
            String requestUrl = params != null ? url + "?" + params.toQueryString(true) : url;
            reqData.setRequestUrl(requestUrl);
            reqData.setUrl(url);
            reqData.setMethod(HttpMethods.Method.GET);
            reqData.setParams(params);
            enqueue(reqData, callback);
        } catch (Exception e) {
            // Any exception here, whether from encoding the query or from enqueue, is reported
            // with a fixed message and nothing is sent.
            RequestHelper.sendMessage(2, "请求参数进行URL编码失败", callback, 0, -1);
            return;
        }
    }

    public void requestWithParams(final String url, final ParameterList params, final CallbackHandler callBackHandler) {
        Runnable uploadRun = new Runnable() {
            @Override
            public void run() {
                Request.Builder reqBuilder = new Request.Builder();
                //form表单
                MultipartBody fileBody = buildMultipartBody(params);
                // When params is null there is no body, so the request goes out as a GET.
                if(fileBody != null) {
                    reqBuilder.post(fileBody);
                }
                reqBuilder.url(url);
                Request request = reqBuilder.build();
                Call  call = client.newCall(request);

                Response response = null;
                try {
                    response = call.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    RequestHelper.sendMessage(2, e, callBackHandler, 0, -1);
                    return;
                }
                // This path has no RequestData, so null is passed to handleResponse.
                RequestHelper.handleResponse(null, response, callBackHandler);
            }
        };
        executor.execute(uploadRun);
    }

    public void uploadFile(final String url, final File file, final CallbackHandler callBackHandler) {
        Runnable uploadRun = new Runnable() {
            @Override
            public void run() {
                RequestBody.create(MediaType.parse("application/octet-stream"), file);
                // The file is sent as one form part named "file", carrying its own filename. Its
                // body is the progress-reporting RequestBody, so the handler's onProgress is
                // called while OkHttp writes it.
                RequestBody fileBody2 = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("file", file.getName(), createProgressRequestBody(MultipartBody.FORM, file, callBackHandler)).build();

                final Request request = new Request.Builder()
                        .url(url)
                        .post(fileBody2)
                        .build();
                Call call = client.newCall(request);
                Response response = null;
                try {
                    response = call.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    RequestHelper.sendMessage(2, e, callBackHandler, 0, -1);
                    return;
                }
                RequestHelper.handleResponse(null, response, callBackHandler);

            }
        };
        executor.execute(uploadRun);
    }

    /**
     * Post请求
     *
     * @param url
     * @param contentType
     * @param content
     * @param callBackHandler
     */
    public void postBody(String url, String contentType, String content, CallbackHandler callBackHandler) {
        RequestData reqData = new RequestData();
        try {
            reqData.setRequestUrl(url);
            reqData.setContent(content);
            reqData.setMethod(HttpMethods.Method.POST);
            reqData.setUrl(url);

            // The network check happens first. When it fails, the handler gets a message with
            // 10001 and no request is made. onStart is never called on this path.
            if(!DeviceUtils.isNetworkConnected(context)){
                RequestHelper.sendMessage(2, "网络出现异常，请重新检查网络并重试 !(10001)", callBackHandler, 10001, -1);
            }else {
                // Runs the POST on the calling thread, so the caller blocks until the response has
                // been handled.
                executePost(reqData, contentType, callBackHandler);
            }
        } catch (Exception e) {
            // Exceptions thrown while setting up or sending, outside executePost's own catch, are
            // reported as invalid parameters.
            RequestHelper.sendMessage(2, "请求参数不合法", callBackHandler, 0, -1);
            return;
        }
    }
}
