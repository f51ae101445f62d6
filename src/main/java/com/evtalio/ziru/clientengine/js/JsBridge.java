/*
 * Exposes @JavascriptInterface methods to page script and forwards each call to ZiRuEngine.
 * Synchronous calls return the engine's value directly. Asynchronous ones pass a listener whose
 * callback builds a javascript: URL naming a page function, quotes each string argument through
 * escapeJs, and hands the URL to evaluateJs. evaluateJs posts to the Activity's UI thread and
 * loads the URL into the WebView, fetching it from the form on first use. service and activity
 * must be set before page script calls in, because the no-argument constructor leaves them null.
 */
package com.evtalio.ziru.clientengine.js;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.soldenix.cdolib.data.cdo.CDO;
import com.evtalio.ziru.clientengine.ZiRuEngine;
import com.evtalio.ziru.clientengine.bridge.callback.ResultCallback;
import com.evtalio.ziru.clientengine.bridge.callback.ResultCode;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.clientengine.view.ZiRuWebForm;
import com.evtalio.ziru.clientengine.view.webview.ZRWebView;
import com.evtalio.ziru.common.ContactsHelper;
import com.evtalio.ziru.activityresult.ActivityResultListener;
import com.evtalio.ziru.net.listener.HttpResultListener;
import com.evtalio.ziru.net.listener.TransResultListener;
import com.evtalio.ziru.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {
    private ZiRuEngine service;
    private ZiRuForm form;
    private Activity activity;
    /**
     * Null until evaluateJs first needs it and takes it from the form, unless the four-argument
     * constructor supplies it.
     */
    private ZRWebView webView;

    public JsBridge() {

    }

    /**
     * Leaves webView null, so evaluateJs later takes it from the form, which then must be a
     * ZiRuWebForm.
     */
    public JsBridge(ZiRuEngine paramService, ZiRuForm paramForm, Activity paramActivity) {
        service = paramService;
        form = paramForm;
        activity = paramActivity;
    }

    public JsBridge(ZiRuEngine paramService, ZiRuForm paramForm, ZRWebView paramZRWebView, Activity paramActivity) {
        service = paramService;
        form = paramForm;
        activity = paramActivity;
        webView = paramZRWebView;
    }

    public ZiRuEngine getService() {
        return service;
    }

    public void setActivity(Activity paramActivity) {
        activity = paramActivity;
    }

    public void setService(ZiRuEngine paramService) {
        service = paramService;
    }

    public void setForm(ZiRuForm paramForm) {
        form = paramForm;
    }

    public ZiRuForm getForm() {
        return form;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Keeps ASCII letters, digits, space and the characters . _ - , : as they are. Every other
     * char is written as a backslash-u escape of four hex digits, so the result can sit inside a
     * single-quoted JavaScript string. For example, the quote in a'b becomes the escape for hex
     * 0027, and a null value becomes the text null through String.valueOf.
     */
    private static String escapeJs(String value) {
        String text = String.valueOf(value);
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ' || c == '.' || c == '_' || c == '-'
                    || c == ',' || c == ':') {
                builder.append(c);
            } else {
                builder.append(String.format("\\u%04x", (int) c));
            }
        }
        return builder.toString();
    }

    public void evaluateJs(final String script) {
        // Page script calls bridge methods on a WebView background thread, while the WebView must
        // be used on the UI thread, hence the post.
        activity.runOnUiThread(new Runnable() {

            public void run() {
                try {
                    AppLogger.logInfo(script);
                    // Any exception here is discarded and the script is not run, including a
                    // ClassCastException when form is not a ZiRuWebForm.
                    if (webView == null) {
                        webView = ((ZiRuWebForm) form).getWebView();
                    }
                    webView.loadUrl(script);
                } catch (Exception localException) {
                }
            }
        });

    }

    @JavascriptInterface
    public void back(int animation) {
        service.goBack(animation);
    }

    /**
     * The Data methods use the engine's app config store, while the SharedData methods use its
     * session values.
     */
    @JavascriptInterface
    public void deleteData(String key) {
        service.removeAppConfig(key);
    }

    @JavascriptInterface
    public void deleteSharedData(String key) {
        service.removeSessionValue(key);
    }

    @JavascriptInterface
    public void dial(String number) {
        service.dial(number);
    }

    @JavascriptInterface
    public void exitApp() {
        service.quit();
    }

    @JavascriptInterface
    public String getCookie(String key) {
        return service.getCookie(key);
    }

    @JavascriptInterface
    public String getDeviceCode() {
        return service.getDeviceId();
    }

    @JavascriptInterface
    public String getSharedData(String key) {
        return service.readSessionValue(key);
    }

    @JavascriptInterface
    public String getSystemData() {
        return service.getSystemData();
    }

    @JavascriptInterface
    public void info(String text) {
        service.showToast(text);
    }

    @JavascriptInterface
    public void initClientData(String configJson) {
        service.applyConfig(configJson);
    }

    @JavascriptInterface
    public void initServiceHostData(String rulesJson) {
        service.loadHostRules(rulesJson);
    }

    @JavascriptInterface
    public String loadData(String key) {
        return service.readAppConfig(key);
    }

    /**
     * All five values pass unchanged to createForm; mode and animation are not checked here.
     */
    @JavascriptInterface
    public void openForm(String url, String title, int mode, String data, int animation) {
        service.createForm(url, title, mode, data, animation);
    }

    @JavascriptInterface
    public void raiseHttpGet(final String key, final String url, final String param) {
        // The callback echoes key, url and param back so the page can match the response; code is
        // an int, so it needs no escaping.
        service.httpGet(new HttpResultListener() {

            public void onHttpResult(int code, String message) {
                String resultUrl = "javascript:_thisForm_.onHttpResult('" + escapeJs(key) + "','" + escapeJs(url) + "','" + code + "','" + escapeJs(message)
                        + "','" + escapeJs(param) + "')";
                evaluateJs(resultUrl);
            }
        }, url, param);
    }

    @JavascriptInterface
    public void raiseHttpPost(final String key, final String url, final String contentType, final String data, final String param) {
        // Reports through the same onHttpResult page handler, with the same argument order, as
        // raiseHttpGet.
        service.httpPost(new HttpResultListener() {

            public void onHttpResult(int code, String message) {
                String resultUrl = "javascript:_thisForm_.onHttpResult('" + escapeJs(key) + "','" + escapeJs(url) + "','" + code + "','" + escapeJs(message)
                        + "','" + escapeJs(param) + "')";
                evaluateJs(resultUrl);
            }
        }, url, contentType, data, param);
    }

    @JavascriptInterface
    public void raiseSelectContact(final String key, final String param) {
        service.pickContact(new ActivityResultListener() {

            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // resultCode is not checked. Unless the helper returns exactly two entries, name
                // then phone, both are reported as empty strings.
                String[] result = ContactsHelper.getContactFromIntent(form.getZRActivity(), data);
                String name = "";
                String phone = "";
                if (result != null && result.length == 2) {
                    name = result[0];
                    phone = result[1];
                }

                String resultUrl = "javascript:_thisForm_.onSelectContactResult('" + escapeJs(key) + "','" + escapeJs(name) + "','" + escapeJs(phone) + "','"
                        + escapeJs(param) + "')";
                evaluateJs(resultUrl);
            }
        }, param);
    }

    /**
     * functionName, text and flag are only passed through to takePhoto; attachData is also echoed
     * back to the page function.
     */
    @JavascriptInterface
    public void raiseTakePhoto(String functionName, String text, int flag, final String attachData) {
        getService().takePhoto(new ResultCallback() {

            public void onResult(String callbackFunctionName, int resultCode, JSONObject resultInfo) {
                // Only cancellation (-1) stays silent. 200, 400 and any other code call the page
                // function, passing strUrl or an empty string.
                if (resultCode != ResultCode.CODE_CANCEL) {
                    String result = "";
                    if (resultInfo != null) {
                        if (!resultInfo.isNull("strUrl")) {
                            try {
                                result = resultInfo.getString("strUrl");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The function name comes back from the service and is inserted without
                    // escapeJs; only the two values are escaped.
                    String resultUrl = "javascript:" + callbackFunctionName + "('" + escapeJs(result) + "','" + escapeJs(attachData) + "')";
                    evaluateJs(resultUrl);
                }
            }
        }, form, functionName, text, flag, attachData);
    }

    /**
     * Both the request and the response are logged at error level with tag ht.
     */
    @JavascriptInterface
    public void raiseTrans(final String key, final String requestXml, final String param) {
        AppLogger.logError("ht", "H5请求参数=" + requestXml);
        // The XML is parsed before the native call, and the original request text is echoed to the
        // page along with the result.
        CDO dataPack = CDO.fromXML(requestXml);
        service.invokeNative(new TransResultListener() {
            @Override
            public void onTransResult(String result) {
                AppLogger.logError("ht", "H5接口返回=" + result);
                String resultUrl = "javascript:_thisForm_.onTransResult('" + escapeJs(key) + "','" + escapeJs(requestXml) + "','" + escapeJs(result) + "','"
                        + escapeJs(param) + "')";
                evaluateJs(resultUrl);
            }
        }, dataPack, form);
    }

    @JavascriptInterface
    public void raiseUploadPhoto(final String key, final String url, final String path, final String size) {
        service.uploadPhoto(new HttpResultListener() {

            public void onHttpResult(int code, String message) {
                // Unlike the HTTP methods, the status code is not passed to the page; only the
                // message is sent, along with key, url, path and size.
                String resultUrl = "javascript:_thisForm_.onUploadPhotoResult('" + escapeJs(key) + "','" + escapeJs(url) + "','" + escapeJs(path) + "','"
                        + escapeJs(message) + "','" + escapeJs(size) + "')";
                evaluateJs(resultUrl);
            }
        }, url, path, size);
    }

    @JavascriptInterface
    public void saveData(String key, String value) {
        service.putAppConfig(key, value);
    }

    @JavascriptInterface
    public void setCookie(String key, String value) {
        service.setCookie(key, value);
    }

    @JavascriptInterface
    public void setServeceHostUserId(String userId) {
        service.setAreaId(userId);
    }

    @JavascriptInterface
    public void setSharedData(String key, String value) {
        service.writeSessionValue(key, value);
    }

    @JavascriptInterface
    public void startSDK(final String callbackId, String classUrl, final String methodName, String paramJson) {
        service.callNative(form, callbackId, classUrl, methodName, paramJson, new ResultCallback() {

            @Override
            public void onResult(String resultCallbackId, int resultCode, JSONObject resultInfo) {
                // A null resultInfo is sent as an empty string; otherwise its JSON text is
                // escaped. The id captured from the page call is used, not the one the callback
                // receives.
                String sdkResult = resultInfo != null ? resultInfo.toString() : "";
                String resultJavascript = "javascript:_thisForm_.onSDKResult('" + escapeJs(callbackId) + "','" + resultCode + "','" + escapeJs(sdkResult) + "')";
                evaluateJs(resultJavascript);
            }
        });
    }
}
