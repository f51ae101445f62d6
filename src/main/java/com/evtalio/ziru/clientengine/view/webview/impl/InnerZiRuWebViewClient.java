/*
 * Page client for a ZiRuWebForm's web view: it keeps every navigation inside the view, serves
 * cached images from ImageCache, reports the first finished load to a listener, and replaces
 * failed network pages with a local error page. Image requests from both the string-based and the
 * API 21 request-based hooks go through interceptImage, which picks a MIME type by file suffix,
 * and then buildImageResponse, which answers only from the cache. Errors go through reportError,
 * which loads the error page and later passes the failed URL to that page's script.
 */
package com.evtalio.ziru.clientengine.view.webview.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;

import com.evtalio.ziru.clientengine.callback.WebFormLoadListener;
import com.evtalio.ziru.clientengine.form.cache.ImageCache;
import com.evtalio.ziru.clientengine.view.ZiRuWebForm;

public class InnerZiRuWebViewClient extends WebViewClient {

    private String tag = InnerZiRuWebViewClient.class.getSimpleName();
    private WebFormLoadListener loadListener;
    private ZiRuWebForm form;
    private Activity activity;
    private ImageCache imageCache;

    public InnerZiRuWebViewClient(ZiRuWebForm form, WebFormLoadListener listener, Activity activity) {
        this.form = form;
        this.loadListener = listener;
        this.activity = activity;
        imageCache = ImageCache.getInstance(activity);
    }


    /**
     * Every link is loaded in this same view and reported as handled by returning true.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }


    /**
     * Prior to loading the url
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (URLUtil.isNetworkUrl(url)) {

        }

    }

    /**
     * After loading the url
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (Build.VERSION.SDK_INT < 19) {//if the sdk<19,after the page finished,recover the image loading
            view.getSettings().setLoadsImagesAutomatically(true);
        }
        // The listener is cleared after its first call, so later loads in the same view, such as
        // the error page or followed links, do not report again.
        if (loadListener != null) {
            loadListener.onWebFormLoaded(form, view);
             loadListener = null;
        }
    }


    /**
     * During the load of url error
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        reportError(failingUrl, view);
    }

    /**
     * use this method to intercept the image request,but if the sdk>=21 use the next method
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return interceptImage(url);
    }

    /**
     * use this method to intercept the image request when the sdk>=21, below 21 the previous one is used
     */
    @TargetApi(21)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        return uri != null ? interceptImage(uri.toString()) : super.shouldInterceptRequest(view, request);
    }


    /**
     * Image interception
     */
    @Nullable
    private WebResourceResponse interceptImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.endsWith(".png") || url.endsWith(".PNG")) {
                return buildImageResponse(url, "image/png", ".png");
            } else if (url.endsWith(".gif") || url.endsWith(".GIF")) {
                return buildImageResponse(url, "image/gif", ".gif");
            } else if (url.endsWith(".jpg") || url.endsWith(".JPG")) {
                return buildImageResponse(url, "image/jpeg", ".jpg");
            } else if (url.endsWith(".jpeg") || url.endsWith(".JPEG")) {
                return buildImageResponse(url, "image/jpeg", ".jpeg");
            }
        }

        return null;
    }

    /**
     * build WebResourceResponse for the image url
     */
    @TargetApi(11)
    private WebResourceResponse buildImageResponse(String url, String mimeType, String fileExt) {
        WebResourceResponse webResourceResponse = null;
        if (url.startsWith("http") || url.startsWith("https")) {
            if (imageCache.isCached(url)) {
                InputStream inputStream = imageCache.openStream(url);
                webResourceResponse = new WebResourceResponse(mimeType, "UTF-8", inputStream);
            } else {
                imageCache.cacheImage(url);
            }
        }
        return webResourceResponse;
    }



    /**
     * Error report
     */
    private void reportError(String requestUrl, final WebView webView) {
        if (!TextUtils.isEmpty(requestUrl) && URLUtil.isNetworkUrl(requestUrl)) {
            if (requestUrl.length() > 500) {
                requestUrl = requestUrl.substring(0, 500);
            }

            if (webView != null) {
                String errorHtmPath = "file:///" + activity.getFilesDir().toString()
                        + "/data/common/error/error.htm";
                webView.loadUrl(errorHtmPath);
            }

            // escaped so the url cannot leave the JavaScript string literal; "%" too, as a
            // javascript: URL is percent-decoded before it runs
            final String errorUrl = requestUrl.replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\u0025");
            // The script call is posted on a Handler of the current thread's looper and runs one
            // second after the error page load is started.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl("javascript:saveUnitException('" + errorUrl + "')");
                    }
                }
            }, 1000);
        }

    }


}
