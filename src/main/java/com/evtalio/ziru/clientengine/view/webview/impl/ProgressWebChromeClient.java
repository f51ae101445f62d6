/*
 * Chrome client that requests input focus for the web view at every page load progress update.
 */
package com.evtalio.ziru.clientengine.view.webview.impl;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ProgressWebChromeClient extends WebChromeClient {

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        view.requestFocus();
    }


}
