package com.evtalio.ziru.clientengine.view.webview.impl;

import android.annotation.SuppressLint;
import android.app.Activity;

public class DafyWebView extends ZRWebViewBase {
    private String tag = DafyWebView.class.getSimpleName();

    @SuppressLint("SetJavaScriptEnabled")
    public DafyWebView(Activity context) {
        super(context);
    }

    public void loadCurrentUrl() {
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
