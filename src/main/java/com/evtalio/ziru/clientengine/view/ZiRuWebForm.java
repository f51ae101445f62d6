/*
 * Form fragment whose content is either a web page or a prepared layout, and which mirrors each
 * lifecycle hook into the page by running _thisForm_ JavaScript in its web view. onCreateView
 * inflates the frame and calls loadContent, which for http origins lets the engine's web form
 * opener fill the frame and for other origins inserts rootLayout. The web view, JavaScript bridge
 * and rootLayout come in through setters and must be set before use, since the hooks dereference
 * them without null checks. On unload the web view is detached and either handed to the opener's
 * cache or destroyed.
 */
package com.evtalio.ziru.clientengine.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtalio.ziru.R;
import com.evtalio.ziru.clientengine.js.JsBridge;
import com.evtalio.ziru.clientengine.bridge.statusbar.BarStyleManager;
import com.evtalio.ziru.clientengine.view.webview.ZRWebView;
import com.evtalio.ziru.clientengine.view.webview.impl.InnerWebView;
import com.evtalio.ziru.util.AppLogger;

public class ZiRuWebForm extends ZiRuForm {

    private JsBridge jsBridge;
    private LinearLayout rootView;
    private ZRWebView webView;
    private String tag = ZiRuWebForm.class.getSimpleName();
    public int preloadState = 0;
    /**
     * Set from the opener's result in loadContent; when true, back first walks the web view's own
     * history.
     */
    public boolean webBackEnabled;
    /**
     * Becomes true when the loaded hook runs.
     */
    public boolean loaded;

    private RelativeLayout rootLayout = null;


    public void setRootLayout(RelativeLayout rootLayout) {
        this.rootLayout = rootLayout;
    }

    public void setJsBridge(JsBridge jsBridge) {
        this.jsBridge = jsBridge;
    }

    public void setWebView(ZRWebView webView) {
        this.webView = webView;
    }


    public ZRWebView getWebView() {
        return webView;
    }

    /**
     * Back order: the web view's history if enabled and not empty; otherwise http origins go back
     * through the engine; otherwise the page's own _thisForm_ handler decides. The press is always
     * consumed.
     */
    @Override
    public boolean onBackPressed() {
        if (webBackEnabled && getWebView().canGoBack()) {
            getWebView().goBack();
        } else if (getOrginUrl().startsWith("http")) {
            getClientEngine().goBack(2);
        } else {
            evaluateJs("javascript:_thisForm_.onClientBackPressed()");
        }
        return true;
    }

    private void loadContent() {
        BarStyleManager.addStatusBarView(getOrginUrl(), rootView, getZRActivity());
        if (getOrginUrl().startsWith("http")) {
            // The opener's work is posted to the UI thread, so webBackEnabled keeps its old value,
            // false at first, until that runnable has run.
            getZRActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webBackEnabled = (getClientEngine().getFormManager().getWebFormOpener()).addContentViews(rootView, ZiRuWebForm.this);
                }
            });
        } else {
            // Any other origin shows rootLayout filling the frame, so setRootLayout must be called
            // before onCreateView.
            LinearLayout.LayoutParams lyParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            rootView.addView(rootLayout, lyParam);
        }

    }

    public JsBridge getJsBridge() {
        return jsBridge;
    }

    /**
     * Runs the script by loading it as a javascript: URL on the UI thread of the bridge's
     * activity; any exception, such as one from a null web view, is swallowed and that call is
     * silently skipped.
     */
    private void evaluateJs(final String js) {
        getJsBridge().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppLogger.logInfo(js);
                    ZiRuWebForm.this.webView.loadUrl(js);
                } catch (Exception ex) {
                    // ignored
                }
            }
        });
    }


    /**
     * Each onClient* override logs, passes the event on to the page's _thisForm_ object, then
     * calls super so the base onForm* hook still runs.
     */
    @Override
    public void onClientFormDisAppear() {
        AppLogger.logDebug("===============onClientFormDisAppear===================" + getOrginUrl());
        evaluateJs("javascript:_thisForm_.onClientFormDisAppear()");
        super.onClientFormDisAppear();
    }

    @Override
    public void onClientFormFocused() {
        AppLogger.logDebug("===============onClientFormFocused===================" + getOrginUrl());
        evaluateJs("javascript:_thisForm_.onClientFormFocused()");
        super.onClientFormFocused();
    }

    @Override
    public void onClientFormLoaded() {
        this.loaded = true;
        AppLogger.logDebug("===============onClientFormLoaded===================" + getOrginUrl());
        evaluateJs("javascript:_thisForm_.onClientFormLoaded()");
        super.onClientFormLoaded();
    }

    @Override
    public void onClientFormToAppear() {
        AppLogger.logDebug("===============onClientFormToAppear===================" + getOrginUrl());
        evaluateJs("javascript:_thisForm_.onClientFormToAppear()");
        super.onClientFormToAppear();
    }

    @Override
    public void onClientFormUnfocused() {
        AppLogger.logDebug("===============onClientFormUnfocused===================" + getOrginUrl());
        evaluateJs("javascript:_thisForm_.onClientFormUnfocused()");
        super.onClientFormUnfocused();
    }

    @Override
    public void onClientFormUnloaded() {
        AppLogger.logDebug("===============onClientFormUnloaded===================" + getOrginUrl());
        // Unload work runs on the UI thread: the page is told first, then the web view is
        // released.
        jsBridge.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String js = "javascript:_thisForm_.onClientFormUnloaded()";
                    AppLogger.logInfo(js);
                    webView.loadUrl(js);
                    // detached first, as a kept view goes into the next form's layout; destroy the
                    // web view unless the manager keeps it for reuse
                    rootLayout.removeView(webView);
                    if (!(getClientEngine().getFormManager().getWebFormOpener()).cacheWebView((InnerWebView) webView)) {
                        webView.removeAllViews();
                        webView.destroy();
                    }

                } catch (Exception ex) {
                    // ignored
                }
            }
        });
        super.onClientFormUnloaded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webform, container, false);
        // The field holds the inner container, not the inflated root that is returned; loadContent
        // uses the field, so it is assigned before that call.
        this.rootView = (LinearLayout) rootView.findViewById(R.id.ll_rootview);

        loadContent();

        return rootView;
    }


}
