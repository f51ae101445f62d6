/*
 * Preloads web forms in the background so they can be shown without waiting. parsePreloadConfig
 * reads configuration files into preloadForms, which maps a trigger key to the form names to load.
 * preloadByKey later takes that list and, on the UI thread, creates each form not already held
 * here or in formCache. Each created form loads its page in a temporary layout behind the other
 * children of container. It is then added as a hidden fragment, or shown if it was already
 * requested. takeForm hands out a held form and drops every remaining form whose key matches no
 * whitelist entry.
 */
package com.evtalio.ziru.clientengine.form;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtalio.ziru.AppConfig;
import com.evtalio.ziru.clientengine.ZiRuEngine;
import com.evtalio.ziru.clientengine.callback.KeyboardAdjuster;
import com.evtalio.ziru.clientengine.callback.WebFormLoadListener;
import com.evtalio.ziru.clientengine.js.JsBridge;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.clientengine.view.ZiRuWebForm;
import com.evtalio.ziru.clientengine.view.webview.impl.InnerWebView;
import com.evtalio.ziru.clientengine.view.webview.impl.InnerZiRuWebViewClient;
import com.evtalio.ziru.util.AppLogger;
import com.evtalio.ziru.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理WebForm的事件与方法
 * 1.hold住Forms列表
 * 2.prepare
 */
public class WebFormLoader {
    private FormManager formManager;
    private FragmentManager fragmentManager;
    private Activity activity;
    private RelativeLayout container;
    private ZiRuEngine clientEngine;
    private FormCache formCache;
    private UrlMapper keyMapper;

    /**
     * Forms preloaded and not yet taken, keyed by the name passed to createForm, which is the
     * unconverted URL.
     */
    private Map<String, ZiRuWebForm> forms;
    /**
     * Trigger key to the JSON array of form names preloaded when preloadByKey receives that key.
     */
    private Map<String, JSONArray> preloadForms = new HashMap<String, JSONArray>();

    public WebFormLoader(RelativeLayout container, UrlMapper keyMapper, FormCache formCache,
                        ZiRuEngine clientEngine, FormManager formManager, FragmentManager fragmentManager) {
        forms = new HashMap<String, ZiRuWebForm>();
        this.activity = clientEngine.getActivity();
        this.formCache = formCache;
        this.clientEngine = clientEngine;
        this.formManager = formManager;
        this.fragmentManager = fragmentManager;
        this.container = container;
        this.keyMapper = keyMapper;
    }

    private void removeExcludedForms() {
        Set<Map.Entry<String, ZiRuWebForm>> entrySet = forms.entrySet();
        Iterator<Map.Entry<String, ZiRuWebForm>> iter = entrySet.iterator();
        // Keys are collected first and removed after the loop, because removing from the map while
        // its entry iterator runs would throw ConcurrentModificationException.
        List<String> excludedKeys = new ArrayList<String>();

        while (iter.hasNext()) {
            String key = iter.next().getKey();
            boolean contains = false;
            // 判断禁止的页面
            for (int i = 0; i < formCache.whitelist.size(); i++) {
                String white = formCache.whitelist.get(i);
                if (!TextUtils.isEmpty(white) && key.endsWith(white)) {
                    contains = true;
                    break;
                }
            }
            if (!contains) excludedKeys.add(key);
        }

        for (int i = 0; i < excludedKeys.size(); i++) {
            ZiRuForm deleteForm = forms.get(excludedKeys.get(i));
            forms.remove(excludedKeys.get(i));
            detachForm(deleteForm);
        }
    }


    /**
     * Adds the loaded form to the container hidden, so it can be shown at once. An already added
     * form only gets an empty commit. commitAllowingStateLoss does not throw after state is saved,
     * but the change can be lost.
     */
    private void attachForm(ZiRuForm form) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!form.isAdded()) {
            ft.add(container.getId(), form).hide(form).commitAllowingStateLoss();
        } else {
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 通过java预加载web Form
     *
     * @param names 要预加载的web Form key集合
     */
    private synchronized void preloadForms(JSONArray names) {
        if (names != null) AppLogger.logDebug("setPreLoadForms==" + names.toString());
        if (names == null) return;
        // A JSONException is caught per entry, so the remaining names are still loaded.
        for (int i = 0; i < names.length(); i++) {
            try {
                String page = (String) names.get(i);
                synchronized (preloadForms) {
                    // Names already held here or in formCache are skipped, so each form is created
                    // once. The check and the put run under the preloadForms lock, which
                    // preloadByKey also takes.
                    if (!forms.containsKey(page) && formCache.getForm(page) == null) {
                        ZiRuWebForm preForm = createForm(page);
                        forms.put(page, preForm);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * As in attachForm, a form that is not added only gets an empty commit.
     */
    private void detachForm(ZiRuForm form) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (form.isAdded()) {
            ft.remove(form).commitAllowingStateLoss();
        } else {
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 使用java代码提前加载h5页面所在的web form
     *
     * @param name h5页面js配置的key
     * @return 生成的web form
     */
    @NonNull
    private ZiRuWebForm createForm(String name) {
        final String  url= name.replace("file://", "file://" + AppConfig.rootPath);
        ZiRuWebForm attachForm = new ZiRuWebForm();
        JsBridge jsBridge;
        attachForm.preloadState = 1;

        if (TextUtils.isEmpty(formManager.getJsBridgeClassName())) {
            jsBridge = new JsBridge(clientEngine, attachForm, activity);
        } else {
            // A configured bridge class is loaded by name and built through its no-argument
            // constructor, with the default JsBridge used on any failure. Either way, the three
            // setters then give the bridge its engine, form and activity.
            try {
                Class<?> clazz = activity.getClassLoader().loadClass(formManager.getJsBridgeClassName());
                jsBridge = (JsBridge) clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                jsBridge = new JsBridge(clientEngine, attachForm, activity);
            }
            jsBridge.setService(clientEngine);
            jsBridge.setForm(attachForm);
            jsBridge.setActivity(activity);
        }

        attachForm.setClientEngine(clientEngine);
        attachForm.setJsBridge(jsBridge);
        attachForm.setOrginUrl(name);
        attachForm.setUrl(url);
        final RelativeLayout layout = new RelativeLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 puts the layout first among container's children, so it sits behind them while
        // the page loads. Once loaded, it is removed and kept as the form's root layout.
        container.addView(layout, 0, params);
        // The listener fires when the page finishes loading, after createForm has returned.
        attachWebView(layout, attachForm, new WebFormLoadListener() {
            @Override
            public void onWebFormLoaded(ZiRuWebForm form, WebView view) {
                container.removeView(layout);
                form.setRootLayout(layout);

                // 1：仍在预加载，标记为已加载；3：已等待显示，加载完即显示
                if (form.preloadState == 1) {
                    form.preloadState = 2;
                    //往HOlD住的容器中添加form
                    attachForm(form);
                } else if (form.preloadState == 3) {
                    form.onClientFormLoaded();
                    formManager.showForm(form);
                }
            }
        });

        return attachForm;
    }

    /**
     * Builds a new InnerWebView each time on the UI thread and ignores any cached view. The form
     * receives the view only after startLoad returns.
     */
    public void attachWebView(final RelativeLayout layout, final ZiRuWebForm form, final WebFormLoadListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                InnerWebView webView;

                webView = new InnerWebView(activity);

                webView.setJsBridge(form.getJsBridge());
                webView.setZiRuWebViewClient(new InnerZiRuWebViewClient(form, listener, activity));
                webView.setForm(form);
                layout.addView(webView, layoutParams);
                new KeyboardAdjuster(layout);
                webView.startLoad();
                form.setWebView(webView);
            }
        });
    }

    public synchronized void preloadByKey(String key) {
        synchronized (preloadForms) {
            // Unknown keys and null arrays do nothing. The list is posted to the UI thread because
            // createForm adds views to container, and that work runs after this method has
            // released its locks.
            if (preloadForms.containsKey(key)) {
                final JSONArray array = preloadForms.get(key);
                if (array != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            preloadForms(array);
                        }
                    });
                }
            }
        }
    }

    /**
     * 解析js中关于java预加载的配置
     *
     * @param settings 含有preload配置文件列表的对象
     */
    public void parsePreloadConfig(JSONObject settings) {
        // Returns without change when "preload" is absent or null. Each entry is a file path
        // relative to AppConfig.rootPath.
        if (settings.isNull("preload")) return;
        try {
            JSONArray fileArray = settings.getJSONArray("preload");
            if ((fileArray != null) && (fileArray.length() > 0)) {
                for (int i = 0; i < fileArray.length(); i++) {
                    String configuration = fileArray.getString(i);
                    String fileJson = FileUtils.readFileToString(AppConfig.rootPath + configuration);
                    if (!TextUtils.isEmpty(fileJson)) {
                        // 读取自己预加载的各种要求
                        JSONArray preloadEntries = new JSONArray(fileJson);
                        // Each file holds a JSON array of objects whose keys are trigger keys and
                        // whose values are arrays of form names.
                        for (int ii = 0; ii < preloadEntries.length(); ii++) {
                            JSONObject preloadEntry = preloadEntries.getJSONObject(ii);
                            Iterator<String> keys = preloadEntry.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                // When keyMapper maps the key to a non-empty string, the list is
                                // stored under that string; otherwise the raw key is used. A later
                                // entry with the same final key replaces an earlier one.
                                if (keyMapper != null && !TextUtils.isEmpty(keyMapper.mapUrl(key))) {
                                    JSONArray valuesArray = preloadEntry.getJSONArray(key);
                                    JSONArray newValuesArray = new JSONArray();
                                    for (int iii = 0; iii < valuesArray.length(); iii++) {
                                        String formName = valuesArray.getString(iii);
                                        newValuesArray.put(formName);
                                    }
                                    preloadForms.put(keyMapper.mapUrl(key), newValuesArray);
                                } else {
                                    JSONArray valuesArray = preloadEntry.getJSONArray(key);
                                    preloadForms.put(key, valuesArray);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The first exception ends the whole parse, but entries already stored remain.
            e.printStackTrace();
        }
    }

    /**
     * 如果缓存中存在的化,则删除缓存中的数据 并删除多余的缓存
     */
    public synchronized ZiRuWebForm takeForm(String formName) {
        // Returns null when nothing is held under formName. The taken form leaves the map before
        // the purge, so the purge never detaches it.
        ZiRuWebForm preForm = null;
        if (forms.containsKey(formName)) {
            preForm = forms.get(formName);
            forms.remove(formName);
        }
        // 移除不在白名单内的缓存
        removeExcludedForms();
        return preForm;
    }
}
