/*
 * ZRWebView subclass that only narrows the constructor's context to an Activity.
 */
package com.evtalio.ziru.clientengine.view.webview.impl;

import android.app.Activity;

import com.evtalio.ziru.clientengine.view.webview.ZRWebView;

public class ZRWebViewBase extends ZRWebView {
    public ZRWebViewBase(Activity context) {
        super(context);
    }

}
