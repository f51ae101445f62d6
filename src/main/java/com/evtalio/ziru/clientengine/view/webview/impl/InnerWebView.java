/*
 * Loads pages in the base web view: startLoad loads the inherited url field, and loadUrlSafely
 * prints and swallows any exception from loadUrl instead of passing it to the caller.
 */
package com.evtalio.ziru.clientengine.view.webview.impl;

import android.annotation.SuppressLint;
import android.app.Activity;

public class InnerWebView extends ZRWebViewBase {
    private String tag = InnerWebView.class.getSimpleName();

    @SuppressLint("SetJavaScriptEnabled")
    public InnerWebView(Activity context) {
        super(context);
    }

    public void startLoad() {
        loadUrlSafely(url);
    }

    public void loadUrlSafely(String url) {
        try {
            loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
