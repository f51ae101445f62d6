/*
 * Opens, reuses and closes forms as fragments in one container, and records their order in a
 * FormStack whose last element is the visible form. openForm maps the URL and then tries, in
 * order, a reusable form lower in the stack (mode 3), the whitelist cache, a form preloaded by
 * WebFormLoader, and finally a new form. The new form is a plugin or host class for "form" URLs
 * and a ZiRuWebForm for "http" and "file" URLs. showForm applies the form's open mode to the stack
 * and commits one fragment transaction, while goBack pops the top form. tryLockNavigation guards
 * opening and going back; the lock clears after two seconds or when a form calls onOpenEnd.
 * Whitelisted forms are hidden rather than removed so FormCache can hand them out again.
 */
package com.evtalio.ziru.clientengine.form;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evtalio.ziru.AppConfig;
import com.evtalio.ziru.R;
import com.evtalio.ziru.activityresult.ActivityResultDispatcher;
import com.evtalio.ziru.clientengine.ZiRuEngine;
import com.evtalio.ziru.clientengine.bridge.statusbar.BarStyleManager;
import com.evtalio.ziru.clientengine.js.JsBridge;
import com.evtalio.ziru.clientengine.callback.OpenEndListener;
import com.evtalio.ziru.clientengine.callback.WebFormLoadListener;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.clientengine.view.ZiRuWebForm;
import com.evtalio.ziru.net.TransManager;

import java.io.File;

import org.json.JSONObject;

/**
 * 管理Form的切换动画、Form的打开、维护当前Form历史栈
 * Form的管理：根据不同的打开方式进行Form历史栈管理
 */

public class FormManager {

    private Activity activity;
    private FragmentManager fragmentManager;
    private RelativeLayout container;
    private TransManager transManager;
    private ZiRuEngine clientEngine;
    private FormStack formStack;
    private PluginLoader pluginLoader;
    private UrlMapper urlMapper;
    private FormCache formCache;
    private FormViewBuilder webFormOpener;
    private WebFormLoader webFormLoader;
    private String jsBridgeClassName;
    /**
     * Created lazily by the first successful tryLockNavigation and then given to every configured
     * form, so any form's onOpenEnd releases the lock.
     */
    OpenEndListener openEndListener;
    /**
     * 是否正在进行Form操作(防止重复打开)
     */
    private boolean navigationBusy = false;
    /**
     * A Handler built with no arguments uses the constructing thread's looper, so the delayed
     * unlock runs on that thread.
     */
    Handler handler = new Handler();
    /**
     * The pending timed unlock, kept so that a new lock or an explicit unlock can cancel it.
     */
    Runnable resetBusyRunnable = null;

    public FormManager(ZiRuEngine newClientEngine, TransManager newTransManager, FragmentActivity newActivity, RelativeLayout newContainer, PluginLoader newPluginLoader, String newJsBridgeClassName) {
        this.activity = newActivity;
        this.formStack = new FormStack();
        this.transManager = newTransManager;
        this.pluginLoader = newPluginLoader;
        this.fragmentManager = newActivity.getSupportFragmentManager();
        this.clientEngine = newClientEngine;
        this.container = newContainer;
        this.jsBridgeClassName = newJsBridgeClassName;
        // The same mapper instance is shared by the cache and the loader, so whitelist entries,
        // cache keys and preload lookups all use mapped URLs.
        urlMapper = new UrlMapper();
        formCache = new FormCache(urlMapper);
        webFormOpener = new FormViewBuilder(newActivity, this);
        webFormLoader = new WebFormLoader(container, urlMapper, formCache, clientEngine, this, fragmentManager);
    }

    /**
     * Pushes the form onto the stack as well as into the transaction. The fragment is added to the
     * container only the first time; a hidden cached form is just shown again.
     */
    private void addFormToTransaction(ZiRuForm form, FragmentTransaction transaction) {
        formStack.addForm(form);
        if (!form.isAdded()) {
            transaction.add(container.getId(), form).show(form);
        } else {
            transaction.show(form);
        }
    }

    /**
     * Inserts a temporary full-size RelativeLayout at index 0 of the container, behind existing
     * children, and lets FormViewBuilder attach the WebView to it. Once loading finishes, the
     * layout is handed to the form as its root layout, taken out of the container, and the form
     * goes through showForm.
     */
    private void showWebForm(final ZiRuWebForm webForm) {
        final RelativeLayout webFormLayout = new RelativeLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        container.addView(webFormLayout, 0, params);
        webFormOpener.attachWebView(webFormLayout, webForm, new WebFormLoadListener() {
            @Override
            public void onWebFormLoaded(ZiRuWebForm clientFormImpl, WebView webView) {
                clientFormImpl.setRootLayout(webFormLayout);
                container.removeView(webFormLayout);
                clientFormImpl.onClientFormLoaded();
                showForm(clientFormImpl);
            }
        });
    }


    /**
     * 为Form设置打开参数，白名单内的Form放入缓存
     */
    private void configureForm(String callbackUrl, String url, String title, int mode, String data, int animation, ZiRuForm form) {
        // callbackUrl becomes the origin URL, which is the key for stack searches, the cache, the
        // whitelist and the status-bar style. url replaces the form's own URL only when it is
        // non-empty.
        form.setClientEngine(clientEngine);
        form.setnAnimation(animation);
        form.setOpenEndListener(openEndListener);
        form.setOrginUrl(callbackUrl);
        if (!TextUtils.isEmpty(url)) {
            form.setUrl(url);
        }
        form.setTitle(title);
        form.setnOpenMode(mode);
        form.setData(data);
        // Stores the current plugin state on the form so that goBack can restore it when this form
        // becomes the top again.
        form.pluginLoaded = pluginLoader.pluginLoaded;
        form.apkPath = pluginLoader.currentApkPath;
        // Only whitelisted forms are cached, and putting the same origin URL again replaces the
        // earlier form.
        if (formCache.isWhitelisted(form.getOrginUrl())) {
            formCache.putForm(form.getOrginUrl(), form);
        }
    }

    @NonNull
    private ZiRuWebForm createWebForm(String url, String title, int mode, String data, int animation) {
        JsBridge customBridge;
        String resolvedUrl = url;
        if (url.startsWith("file")) {
            resolvedUrl = url.replace("file://", "file://" + AppConfig.rootPath);
            File f = new File(resolvedUrl.replace("file://", ""));
            if (!f.exists()) {
                unlockNavigation();
                clientEngine.showToast("目标文件不存在");
                return null;
            }
        }
        // Web forms do not run from a plugin, so the plugin state is cleared before configureForm
        // copies it onto the form.
        pluginLoader.pluginLoaded = false;
        pluginLoader.currentApkPath = null;
        ZiRuWebForm clientFormImpl = new ZiRuWebForm();
        // Without a class name, the default JsBridge is built through its constructor. A custom
        // class is created by reflection and needs a public no-argument constructor, then gets its
        // form, activity and engine through setters. Any reflection failure falls back to the
        // default bridge.
        if (TextUtils.isEmpty(jsBridgeClassName)) {
            JsBridge bridge = new JsBridge(clientEngine, clientFormImpl, activity);
            clientFormImpl.setJsBridge(bridge);
        } else {
            try {
                customBridge = (JsBridge) activity.getClassLoader().loadClass(jsBridgeClassName).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                customBridge = new JsBridge(clientEngine, clientFormImpl, activity);
            }
            customBridge.setForm(clientFormImpl);
            customBridge.setActivity(activity);
            customBridge.setService(clientEngine);
            clientFormImpl.setJsBridge(customBridge);
        }
        // The unresolved URL becomes the origin URL, and the resolved file path becomes the URL
        // the form loads.
        configureForm(url, resolvedUrl, title, mode, data, animation, clientFormImpl);
        return clientFormImpl;
    }

    /**
     * 以唯一方式打开时，若历史栈中(栈顶除外)已存在该url的Form，则将其及之上的Form(栈顶除外)出栈并复用该Form
     * 例如：FormA---》FormB---》FormC---》FormA(支持FormC直接返回到FormA，但无回调，FormA数据需要自己刷新)
     */
    @Nullable
    private ZiRuForm findAndReuseForm(String url, String title, int mode, String data, int animation) {
        // Only mode 3 reuses a form, and the search runs from the bottom up and excludes the top.
        // Example: stack [A,B,C] opening A matches index 0. The loop then takes B out (hidden if
        // whitelisted, removed otherwise), hides A and takes it off the stack, leaving [C].
        // openForm's showForm in mode 3 then replaces C with A, leaving [A]. Each step commits its
        // own transaction.
        ZiRuForm clientFormImpl = null;
        int clearAllToIndex = -1;
        if (mode == 3) {
            if (formStack.getSize() >= 2) {
                for (int i = 0; i < formStack.getSize() - 1; i++) {
                    if (url.equals(formStack.getForm(i).getOrginUrl())) {
                        clientFormImpl = formStack.getForm(i);
                        clearAllToIndex = i;
                        break;
                    }
                }
            }
            if (clearAllToIndex != -1) {
                for (int i = formStack.getSize() - 2; i >= clearAllToIndex; i--) {
                    FragmentTransaction t = fragmentManager.beginTransaction();
                    // The reused form is always hidden and never removed, because it is shown
                    // again right after.
                    if (formCache.isWhitelisted(formStack.getForm(i).getOrginUrl()) || i == clearAllToIndex) {
                        t.hide(formStack.getForm(i));
                    } else {
                        t.remove(formStack.getForm(i));
                    }
                    t.commitAllowingStateLoss();
                    formStack.removeAt(i);
                }
            }
        }
        return clientFormImpl;
    }

    /**
     * 将历史栈中url以urlSuffix结尾的Form及其之上的Form(栈顶除外)出栈，再打开目标Form
     */
    public ZiRuForm openFormAfterPop(String callbackUrl, String formUrl, String title, int mode, String data, int animation, String urlSuffix) {
        // The top form is never popped here; openForm's open mode decides what happens to it.
        // Example: stack [A,B,C,D] with the suffix matching B at index 1 pops C, then B, leaving
        // [A,D] before the target opens.
        int clearAllToIndex = -1;
        // The origin URL must end with urlSuffix. The lowest match wins.
        for (int i = 0; i < formStack.getSize(); i++) {
            if (formStack.getForm(i).getOrginUrl().endsWith(urlSuffix)) {
                clearAllToIndex = i;
                break;
            }
        }
        if (clearAllToIndex != -1) {
            for (int i = formStack.getSize() - 2; i >= clearAllToIndex; i--) {
                hideOrRemoveForm(formStack.getForm(i));
                formStack.removeAt(i);
            }
        }
        return openForm(callbackUrl, formUrl, title, mode, data, animation);
    }

    /**
     * 根据路由url方式获得Form并进行显示
     */
    public ZiRuForm openForm(String callbackUrl, String formUrl, String title, int mode, String data, int animation) {
        // tryLockNavigation returns false when it takes the lock, so the body runs only for the
        // first caller. It returns null when another navigation holds the lock.
        if (!tryLockNavigation()) {
            // URLs are mapped before every lookup so that aliases reach the same stack, cache and
            // preload entries.
            callbackUrl = urlMapper.mapUrl(callbackUrl);
            ZiRuForm form = findAndReuseForm(callbackUrl, title, mode, data, animation);
            if (form != null) {
                configureForm(callbackUrl, callbackUrl, title, mode, data, animation, form);
                showForm(form);
            } else {
                form = formCache.getForm(callbackUrl);
                if (form != null) {
                    configureForm(callbackUrl, callbackUrl, title, mode, data, animation, form);
                    showForm(form);
                } else {
                    ZiRuWebForm webForm = webFormLoader.takeForm(callbackUrl);
                    form = webForm;
                    if (form != null) {
                        configureForm(callbackUrl, callbackUrl, title, mode, data, animation, form);
                        // With preloadState 1 the preloaded form is only set to 3 and is not shown
                        // here.
                        if (webForm.preloadState == 1) {
                            webForm.preloadState = 3;
                        } else {
                            webForm.onClientFormLoaded();
                            showForm(form);
                        }
                    } else {
                        if (callbackUrl.startsWith("form")) {
                            try {
                                if (!pluginLoader.loadPlugin(activity, callbackUrl)) {
                                    return null;
                                }
                                ClassLoader classLoader = activity.getClassLoader();
                                String className = callbackUrl.substring(callbackUrl.lastIndexOf("/") + 1);
                                form = (ZiRuForm) classLoader.loadClass(className).newInstance();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(activity, "未找到目标Form", Toast.LENGTH_LONG).show();
                                return null;
                            }
                            configureForm(callbackUrl, callbackUrl, title, mode, data, animation, form);
                            showForm(form);
                        } else if (callbackUrl.startsWith("http")) {
                            form = createWebForm(callbackUrl, title, mode, data, animation);
                            showForm(form);
                        } else if (callbackUrl.startsWith("file")) {
                            webForm = createWebForm(callbackUrl, title, mode, data, animation);
                            form = webForm;
                            if (form != null) {
                                final ZiRuWebForm loadedForm = webForm;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showWebForm(loadedForm);
                                    }
                                });
                            } else {
                                return null;
                            }
                        }
                    }
                }
            }
            return form;
        }
        return null;
    }

    /**
     * Needs at least two forms and the navigation lock; the lock is freed by the timer or
     * onOpenEnd, not here. The plugin state saved on the form that becomes the top is restored
     * before popping. The popped form is hidden if whitelisted and removed otherwise, and the new
     * top is added back if its fragment is not attached.
     */
    public void goBack(final int animation) {
        final FragmentTransaction transaction;
        if (formStack.getSize() >= 2 && !tryLockNavigation()) {
            ZiRuForm newTop = formStack.getForm(formStack.getSize() - 2);
            pluginLoader.pluginLoaded = newTop.pluginLoaded;
            pluginLoader.currentApkPath = newTop.apkPath;
            ZiRuForm clientFormImpl = formStack.removeAt(formStack.getSize() - 1);
            transaction = fragmentManager.beginTransaction();
            setTransitionAnimation(transaction, animation);
            if(formCache.isWhitelisted(clientFormImpl.getOrginUrl())){
                transaction.hide(clientFormImpl);
            }else{
                transaction.remove(clientFormImpl);
            }
            ZiRuForm top = formStack.getForm(formStack.getSize() - 1);
            if (!top.isAdded()) {
                transaction.add(container.getId(), top).show(top);
            } else {
                transaction.show(top);
            }
            transaction.commitAllowingStateLoss();
            // The status-bar style follows the origin URL of the form now on top.
            BarStyleManager.applyStatusBarStyle(top.getOrginUrl(), activity);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultDispatcher.getInstance().dispatchActivityResult(requestCode, resultCode, data);
    }

    public void setTransitionAnimation(FragmentTransaction transaction, int animation) {
        // 0表示不使用切换动画
        if (animation != 0) {
            if (animation == 1) {
                transaction.setCustomAnimations(R.anim.zr_anim_right_in, R.anim.zr_anim_left_out);
            } else if (animation == 2) {
                transaction.setCustomAnimations(R.anim.zr_anim_left_in, R.anim.zr_anim_right_out);
            } else if (animation == 3) {
                transaction.setCustomAnimations(R.anim.zr_anim_bottom_in, R.anim.zr_anim_null);
            } else if (animation == 4) {
                transaction.setCustomAnimations(R.anim.zr_anim_null, R.anim.zr_anim_bottom_out);
            }
        }
    }

    /**
     * Reads the old top before pushing the new form, and ends with a single commit that allows
     * state loss, so it also runs after the activity saved its state. Modes 1 and 3 are handled
     * the same way here; mode 3 relies on findAndReuseForm having already trimmed the stack. Any
     * other mode commits nothing and leaves the stack as it was.
     */
    public void showForm(final ZiRuForm form) {
        final FragmentTransaction transaction;
        ZiRuForm old = null;
        if (formStack.getSize() > 0) {
            old = formStack.getTop();
        }
        transaction = fragmentManager.beginTransaction();
        setTransitionAnimation(transaction, form.getnAnimation());
        // 打开方式 0:隐藏栈顶 1、3:移出栈顶 2:清空历史栈
        if (form.getnOpenMode() == 0) {
            if (old != null) {
                transaction.hide(old);
            }
            addFormToTransaction(form, transaction);
            transaction.commitAllowingStateLoss();
        } else if (form.getnOpenMode() == 1) {
            if (old != null) {
                if(formCache.isWhitelisted(old.getOrginUrl())){
                    transaction.hide(old);
                }else{
                    transaction.remove(old);
                }
                formStack.removeForm(old);
                addFormToTransaction(form, transaction);
                transaction.commitAllowingStateLoss();
            } else {
                addFormToTransaction(form, transaction);
                transaction.commitAllowingStateLoss();
            }
        } else if (form.getnOpenMode() == 2) {
            if (old != null) {
                // Every form in the stack, including the old top, is hidden or removed before the
                // stack is cleared.
                for (int i = 0; i < formStack.getSize(); i++) {
                    ZiRuForm stackForm = formStack.getForm(i);
                    if(formCache.isWhitelisted(stackForm.getOrginUrl())){
                        transaction.hide(stackForm);
                    }else{
                        transaction.remove(stackForm);
                    }
                }
                formStack.clearForms();
            }
            addFormToTransaction(form, transaction);
            transaction.commitAllowingStateLoss();
        } else if (form.getnOpenMode() == 3) {
            if (old != null) {
                if(formCache.isWhitelisted(old.getOrginUrl())){
                    transaction.hide(old);
                }else{
                    transaction.remove(old);
                }
                formStack.removeForm(old);
            }
            addFormToTransaction(form, transaction);
            transaction.commitAllowingStateLoss();
        }
        // runOnUiThread runs the call at once when already on the UI thread and queues it
        // otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BarStyleManager.applyStatusBarStyle(form.getOrginUrl(), activity);
            }
        });
    }

    /**
     * loadWhitelist maps entries with the mappings loaded at that moment, so configureUrlMap
     * should be called before this.
     */
    public void configureFormCache(JSONObject whiteList) {
        formCache.loadWhitelist(whiteList);
    }

    /**
     * 每次进入Form管理器的时候就上锁,onOpenEnd或者2s之后解锁
     * 已处于上锁状态时返回true
     */
    public boolean tryLockNavigation() {
        // Returns false when it takes the lock, so the caller proceeds, and true when navigation
        // is already busy. Example: two taps within two seconds get false then true, unless
        // onOpenEnd unlocked in between. Taking the lock also cancels the TransManager work for
        // the current top form, which is null when the stack is empty.
        if (!navigationBusy) {
            navigationBusy = true;
            if (resetBusyRunnable != null) {
                handler.removeCallbacks(resetBusyRunnable);
            }
            resetBusyRunnable = new Runnable() {
                @Override
                public void run() {
                    navigationBusy = false;
                }

            };
            // The 2000 ms timer releases the lock even if no form ever calls onOpenEnd.
            handler.postDelayed(resetBusyRunnable, 2000);
            transManager.cancel(formStack.getTop());
            if (openEndListener == null) {
                openEndListener = new OpenEndListener() {
                    @Override
                    public void onOpenEnd() {
                        unlockNavigation();
                    }

                };
            }
            return false;
        }
        return true;
    }

    public boolean handleBackKey(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // The stack must not be empty here, because getTop returns null when it is. The top
            // form's return value decides whether the key is consumed.
            return formStack.getTop().onClientBackPressed();
        }
        return false;
    }

    /**
     * Clears the flag and drops the pending timed unlock, so a later lock starts a fresh
     * two-second window.
     */
    public void unlockNavigation() {
        if (navigationBusy) {
            navigationBusy = false;
            if (resetBusyRunnable != null)
                handler.removeCallbacks(resetBusyRunnable);
        }
    }

    /**
     * Only changes the fragments; callers pop the form from the stack themselves.
     */
    public void hideOrRemoveForm(ZiRuForm form){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if(formCache.isWhitelisted(form.getOrginUrl())){
            transaction.hide(form);
        }
        else{
            transaction.remove(form);
        }
        transaction.commitAllowingStateLoss();
    }

    public void configureFormLoader(JSONObject jsonObject) {
        webFormLoader.parsePreloadConfig(jsonObject);
    }

    public FormStack getFormStack() {
        return formStack;
    }

    public void configureUrlMap(JSONObject urlMap) {
        urlMapper.loadMappings(urlMap);
    }

    public ZiRuForm getCurrentForm() {
        return formStack.getTop();
    }

    public String getJsBridgeClassName() {
        return jsBridgeClassName;
    }

    public FormViewBuilder getWebFormOpener() {
        return webFormOpener;
    }

    public WebFormLoader getWebFormLoader() {
        return webFormLoader;
    }


    public UrlMapper getUrlMapper() {
        return urlMapper;
    }
}
