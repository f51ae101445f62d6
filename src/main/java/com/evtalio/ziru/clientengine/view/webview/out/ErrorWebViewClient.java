/*
 * Replaces a failed page load with a bundled error page from the app's files directory. One second
 * later it passes the failing address to that page's saveUnitException script function, and
 * shouldOverrideUrlLoading keeps every link navigation inside the same WebView.
 */
package com.evtalio.ziru.clientengine.view.webview.out;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * 网页加载异常显示错误页面
 */
public class ErrorWebViewClient extends WebViewClient {

    private Activity activity;
    public ProgressBar progressBar;

    public ErrorWebViewClient(Activity act) {
        this.activity = act;
    }

    private void showError(String url, final WebView view) {
        // Only non-empty http or https addresses bring up the error page; failures on other
        // schemes, such as file:, show nothing extra.
        if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
            // Addresses longer than 500 characters are cut to their first 500 before escaping, so
            // the escaped text can still be longer than 500.
            if(url.length()>500){
                url = url.substring(0,500);
            }

            if(view!=null){
                view.loadUrl("file:///"+ activity.getFilesDir().toString()+"/data/common/error/error.htm");
            }

            // 转义后放入js字符串字面量; "%" too, as a javascript: URL is percent-decoded before it runs
            final String savedUrl = url.replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\u0025");
            // The one-second delay lets the error page loaded above start before the script call
            // is made.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(view!=null){
                        view.loadUrl("javascript:saveUnitException('"+savedUrl+"')");
                    }
                }
            },1 * 1000);

        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        showError(failingUrl, view);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

}
