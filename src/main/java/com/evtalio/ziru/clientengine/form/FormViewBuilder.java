/*
 * Builds the web views that show forms. One spare InnerWebView can be held in cachedWebView.
 * prepareWebView fills that slot, and attachWebView takes and clears it, or builds a new view when
 * the slot is empty, before wiring the form's bridge and client and starting the load.
 * cacheWebView puts a view back only into an empty slot. addContentViews instead builds an
 * optional native title bar from the form's data string, then an OutZRWebView that loads the
 * form's URL directly, and stacks both in a vertical LinearLayout.
 */
package com.evtalio.ziru.clientengine.form;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtalio.ziru.R;
import com.evtalio.ziru.clientengine.callback.KeyboardAdjuster;
import com.evtalio.ziru.clientengine.callback.WebFormLoadListener;
import com.evtalio.ziru.clientengine.view.ZiRuWebForm;
import com.evtalio.ziru.clientengine.view.webview.impl.InnerWebView;
import com.evtalio.ziru.clientengine.view.webview.impl.InnerZiRuWebViewClient;
import com.evtalio.ziru.clientengine.view.webview.out.ErrorWebViewClient;
import com.evtalio.ziru.clientengine.view.webview.out.OutZRWebView;
import com.evtalio.ziru.clientengine.view.webview.out.ProgressChromeClient;
import com.evtalio.dafylib.util.CommonUtils;

import org.json.JSONObject;

public class FormViewBuilder {
    private FormManager formManager;
    private Activity activity;
    /**
     * Single-slot cache; null means no spare view is held, so at most one exists at a time.
     */
    private InnerWebView cachedWebView = null;

    public FormViewBuilder(Activity activity, FormManager formManager) {
        this.activity = activity;
        this.formManager = formManager;
    }

    public void prepareWebView() {
        if(cachedWebView==null) {
            cachedWebView = new InnerWebView(activity);
        }
    }

    public void attachWebView(final RelativeLayout layout, final ZiRuWebForm form, final WebFormLoadListener listener) {
        // The view work runs on the UI thread, as Android requires, so this method returns before
        // the view exists.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InnerWebView webView;
                // Taking the cached view clears the slot, so one WebView is never handed to two
                // forms.
                if (cachedWebView !=null) {
                    webView = cachedWebView;
                    cachedWebView = null;
                }else{
                    webView = new InnerWebView(activity);
                }
                // Bridge, client and form are set before the view is added and started, so the
                // first page events already reach this form and listener.
                webView.setJsBridge(form.getJsBridge());
                webView.setZiRuWebViewClient(new InnerZiRuWebViewClient(form,listener,activity));
                webView.setForm(form);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                layout.addView(webView, layoutParams);
                // The adjuster is not stored, so whatever it sets up on the layout happens in its
                // constructor.
                new KeyboardAdjuster(layout);
                form.setWebView(webView);
                webView.startLoad();
            }
        });

    }

    /**
     * Returns true only when the title bar was parsed and its backEnable is "1". Any exception
     * while building the bar returns false and leaves the bar out if it had not yet been added.
     * The web view is added below any bar either way.
     */
    public boolean addContentViews(LinearLayout mainlayout, final ZiRuWebForm form){
        form.getUrl();
        RelativeLayout titleLayout=null;
        TextView rightTitle=null,titleTv=null;
        boolean isLeftBack=false;
        boolean showPageTitle=false;
        if(!TextUtils.isEmpty(form.getData())) {
            String titleJson=null;
            try {
                titleLayout= (RelativeLayout) LayoutInflater.from(form.getZRActivity()).inflate(R.layout.webform_title, null);
                TextView backTv= (TextView) titleLayout.findViewById(R.id.tv_title_left);
                titleTv= (TextView) titleLayout.findViewById(R.id.tv_title);
                rightTitle= (TextView) titleLayout.findViewById(R.id.tv_title_right);
                String data=form.getData();
                // For "a=1&titleContent={..}", the pieces are "a=1" and "titleContent={..}", and
                // the second supplies the JSON. Without "&", the second "="-separated piece is
                // used whatever its key is.
                if(data.contains("&")){
                    String[] titleJsons = data.split("&");
                    for(int i=0;i<titleJsons.length;i++){
                        String[] sets=titleJsons[i].split("=");
                        if("titleContent".equals(sets[0])){
                            titleJson=sets[1];
                            break;
                        }
                    }
                }else{
                    titleJson=data.split("=")[1];
                }
                JSONObject titleObj=new JSONObject(titleJson);
                // getString throws when a key is missing, so all eight keys must be present for
                // the bar to appear.
                String textColor=titleObj.getString("textColor");
                String backgroundColor=titleObj.getString("backgroundColor");
                String leftText=titleObj.getString("leftText");
                String leftVisible=titleObj.getString("leftVisible");
                String rightText=titleObj.getString("rightText");
                String rightVisible=titleObj.getString("rightVisible");
                String backEnable=titleObj.getString("backEnable");
                String tnSetting=titleObj.getString("tnSetting");
                isLeftBack="1".equals(backEnable);

                backTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        form.onBackPressed();
                    }
                });
                rightTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The right label goes back two steps through the engine, while the left
                        // label uses the form's own back handling.
                        form.getClientEngine().goBack(2);
                    }
                });
                backTv.setText(leftText);
                titleTv.setText(form.getTitle());
                rightTitle.setText(rightText);
                // Colours come without the leading '#', so textColor "333333" becomes "#333333". A
                // value that Color.parseColor rejects throws into the catch.
                backTv.setTextColor(Color.parseColor("#"+textColor));
                rightTitle.setTextColor(Color.parseColor("#"+textColor));
                titleTv.setTextColor(Color.parseColor("#"+textColor));
                titleLayout.setBackgroundColor(Color.parseColor("#"+backgroundColor));
                if("1".equals(leftVisible)){
                    backTv.setVisibility(View.VISIBLE);
                }else{
                    backTv.setVisibility(View.GONE);
                }
                if("1".equals(rightVisible)){
                    rightTitle.setVisibility(View.VISIBLE);
                }else{
                    rightTitle.setVisibility(View.GONE);
                }

                if("1".equals(tnSetting)){
                    showPageTitle=true;
                }else{
                    showPageTitle=false;
                }
                mainlayout.addView(titleLayout, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(form.getZRActivity(), 50)));
            } catch (Exception e) {
                e.printStackTrace();
                isLeftBack=false;
            }
        }
        // This view uses ErrorWebViewClient and loads the URL itself, without the cached
        // InnerWebView or a load listener.
        OutZRWebView webView = new OutZRWebView(form.getZRActivity());
        webView.setJsBridge(form.getJsBridge());
        webView.setZiRuWebViewClient(new ErrorWebViewClient(form.getZRActivity()));
        // With tnSetting "1", the title text view is given to the chrome client to show the page
        // title.
        if(showPageTitle){
            webView.setWebChromeClient(new ProgressChromeClient(titleTv));
        }else{
            webView.setWebChromeClient(new ProgressChromeClient(null));
        }
        webView.loadUrl(form.getUrl());
        form.setWebView(webView);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mainlayout.addView(webView, layoutParams);
        return isLeftBack;
    }


    /**
     * Returns false and keeps the existing spare when the slot is taken, so the caller still owns
     * the rejected view.
     */
    public boolean cacheWebView(InnerWebView webView) {
        if (cachedWebView == null) {
            cachedWebView = webView;
            return true;
        }
        return false;
    }
}
