/*
 * WebView subclass carrying the engine's fixed settings: JavaScript on, UTF-8 default encoding, no
 * cache, pinned text zoom, and deferred image loading on old platforms. setJsBridge, setForm and
 * setZiRuWebViewClient attach the bridge object, the start address and the page client after
 * construction.
 */
package com.evtalio.ziru.clientengine.view.webview;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtalio.ziru.clientengine.js.JsBridge;
import com.evtalio.ziru.clientengine.view.ZiRuWebForm;
import com.evtalio.ziru.clientengine.view.webview.impl.ProgressWebChromeClient;

public class ZRWebView extends WebView {

    public Context context;
    public String url;
    public String data;

    public ZRWebView(Context context) {
        super(context);
        initSettings();
    }

    private void initSettings() {
        WebSettings settings = this.getSettings();
        settings.setBuiltInZoomControls(false);
        this.setWebChromeClient(new ProgressWebChromeClient());
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Text zoom at 100 percent keeps the system font size setting from scaling page text.
        if (Build.VERSION.SDK_INT >= 14) {
            settings.setTextZoom(100);
        } else {
            settings.setTextSize(WebSettings.TextSize.NORMAL);
        }
        settings.setUseWideViewPort(true);
        setVerticalScrollBarEnabled(false);

        if (Build.VERSION.SDK_INT < 19) { // images are loaded once the page has finished, see InnerZiRuWebViewClient
            settings.setLoadsImagesAutomatically(false);
        }

    }

    public void setJsBridge(JsBridge bridge) {
        // Pages see the bridge as the global JavaScript object clientEngine.
        this.addJavascriptInterface(bridge, "clientEngine");
    }

    public void setForm(final ZiRuWebForm form) {
        url = form.getUrl();
        data = form.getData();
        if (!TextUtils.isEmpty(data) && url.startsWith("file")) {
            if (url.contains("?")) {
                url += "&" + data;
            } else {
                url += "?" + data;
            }
        }
    }


    public void setZiRuWebViewClient(WebViewClient client) {
        if (client != null) {
            this.setWebViewClient(client);
        } else {
            this.setWebViewClient(new WebViewClient());
        }
    }


}
