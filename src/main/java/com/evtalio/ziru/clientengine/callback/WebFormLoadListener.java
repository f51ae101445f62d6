/*
 * Callback fired when a web form's WebView has loaded; it receives both the form and the view.
 */
package com.evtalio.ziru.clientengine.callback;

import android.webkit.WebView;

import com.evtalio.ziru.clientengine.view.ZiRuWebForm;

/**
 * WebForm加载完成之后回调
 */
public interface WebFormLoadListener {

    public void onWebFormLoaded(ZiRuWebForm clientFormImpl, WebView webView);
}
