/*
 * Draws a thin horizontal progress bar across the top of the WebView while a page loads, and
 * copies page titles into a TextView supplied by the caller, which may be null.
 */
package com.evtalio.ziru.clientengine.view.webview.out;

import android.graphics.drawable.Drawable;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtalio.ziru.R;

/**
 * 自定义webchromeclient实现进度条
 */
public class ProgressChromeClient extends WebChromeClient {

    private TextView titleView;

    public ProgressChromeClient(TextView titleView) {
        this.titleView = titleView;
    }

    ProgressBar progressBar = null;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        view.requestFocus();
        // The bar is created lazily on the first progress callback of each load and added as a
        // child of the WebView, 10 pixels tall at position 0,0.
        if (progressBar == null) {
            progressBar = new ProgressBar(view.getContext(), null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 10, 0, 0));
            Drawable drawable = view.getContext().getResources().getDrawable(R.drawable.progress_bar_states);
            progressBar.setProgressDrawable(drawable);
            view.addView(progressBar);
        }

        progressBar.setProgress(newProgress);
        // Reaching 100 removes the bar and clears the field, so the next load builds a fresh one.
        if (newProgress == 100) {
            view.removeView(progressBar);
            progressBar = null;
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if(titleView!=null){
            titleView.setText(title);
        }
    }
}
