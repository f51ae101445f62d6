/*
 * A ZRWebView that can load its address with a POST body built from its data string instead of a
 * plain load.
 */
package com.evtalio.ziru.clientengine.view.webview.out;

import android.content.Context;
import android.text.TextUtils;

import com.evtalio.ziru.clientengine.view.webview.ZRWebView;

import java.io.UnsupportedEncodingException;

public class OutZRWebView extends ZRWebView {

    public OutZRWebView(Context context) {
        super(context);
    }

    /**
     * 参数中带有method=post时，以POST方式提交参数加载地址
     */
    public void postDataIfRequested(){
        // The check is case-sensitive, so method=POST in the data does not trigger a POST, and the
        // whole data string, marker included, is sent as the body.
        if (!TextUtils.isEmpty(data) && data.contains("method=post")) {
            byte[] postData = null;
            try {
                postData = data.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            postUrl(url, postData);
        }
    }
}
