/*
 * Base fragment for one form of the client engine: it holds the form's addresses, data, open
 * settings and callbacks, and turns fragment events into a fixed set of form lifecycle hooks.
 * onActivityCreated stores the fragment itself as formCallBack, and onCreateAnimation later routes
 * every appear, focus, unfocus and disappear event through that reference, so overrides in
 * subclasses such as ZiRuWebForm receive them. getZRActivity, onBackPressed and onFormFocused
 * reach through the client engine, so setClientEngine must be called before the fragment is shown.
 * onDestroy ends the sequence with the unloaded hook.
 */
package com.evtalio.ziru.clientengine.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evtalio.ziru.clientengine.ZiRuEngine;
import com.evtalio.ziru.clientengine.callback.FormLifecycleListener;
import com.evtalio.ziru.clientengine.callback.OpenEndListener;
import com.evtalio.ziru.clientengine.bridge.callback.ResultCallback;
import com.evtalio.ziru.util.AppLogger;

public class ZiRuForm extends Fragment implements FormLifecycleListener {

    private String strTitle;
    private String strOrginUrl;
    private String strUrl;
    private String strData;
    private ZiRuEngine clientEngine;
    public String apkPath;
    private String strMutileFormUrls;
    private int nOpenMode;
    private int nAnimation;
    private ResultCallback formResult;
    /**
     * Points at this fragment once onActivityCreated has run; onCreateAnimation dereferences it
     * without a check, so it must be set before any transition animation is created.
     */
    private FormLifecycleListener formCallBack;
    /**
     * Optional listener told when the opening transition finishes; when it is null nobody is told.
     */
    private OpenEndListener openEndListener;
    public boolean pluginLoaded;

    public String getTitle() {
        return strTitle;
    }

    public void setTitle(String strTitle) {
        this.strTitle = strTitle;
    }

    public String getOrginUrl() {
        return strOrginUrl;
    }

    public void setOrginUrl(String strOrginUrl) {
        this.strOrginUrl = strOrginUrl;
    }

    public String getData() {
        return strData;
    }

    public void setData(String strData) {
        this.strData = strData;
    }

    public String getUrl() {
        return strUrl;
    }

    public void setUrl(String strUrl) {
        this.strUrl = strUrl;
    }

    public ZiRuEngine getClientEngine() {
        return clientEngine;
    }

    public void setClientEngine(ZiRuEngine clientEngine) {
        this.clientEngine = clientEngine;
    }

    public String getMutileFormUrls() {
        return strMutileFormUrls;
    }

    public void setMutileFormUrls(String strMutileFormUrls) {
        this.strMutileFormUrls = strMutileFormUrls;
    }

    public int getnOpenMode() {
        return nOpenMode;
    }

    public void setnOpenMode(int nOpenMode) {
        this.nOpenMode = nOpenMode;
    }

    public int getnAnimation() {
        return nAnimation;
    }

    public void setnAnimation(int nAnimation) {
        this.nAnimation = nAnimation;
    }

    /**
     * Requires a client engine to have been set; with none, this throws a NullPointerException.
     */
    public FragmentActivity getZRActivity() {
        return getClientEngine().getActivity();
    }

    public ResultCallback getFormResult() {
        return formResult;
    }

    public void setFormResult(ResultCallback formResult) {
        this.formResult = formResult;
    }

    public void setOpenEndListener(OpenEndListener openEndListener) {
        this.openEndListener = openEndListener;
    }

    /**
     * Default back handling asks the engine to go back and always reports the press as consumed by
     * returning true; ZiRuWebForm overrides this.
     */
    public boolean onBackPressed() {
        getClientEngine().goBack(2);
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        formCallBack = this;
        // Web forms skip the loaded hook here; every other form gets it as soon as the hosting
        // activity exists.
        if (!(this instanceof ZiRuWebForm)) {
            onClientFormLoaded();
        }
    }

    /**
     * The onClient* methods are the entry points used by onCreateAnimation and onDestroy; each
     * forwards to the matching onForm* hook, which subclasses override for their own behaviour.
     */
    public void onClientFormLoaded() {
        onFormLoaded();
    }

    @Override
    public void onClientFormDisAppear() {
        onFormDisAppear();
    }

    @Override
    public void onClientFormToAppear() {
        onFormToAppear();
    }

    @Override
    public void onClientFormFocused() {
        onFormFocused();
    }

    @Override
    public void onClientFormUnfocused() {
        onFormUnfocused();
    }

    public void onClientFormUnloaded() {
        onFormUnloaded();
    }

    public boolean onClientBackPressed() {
        return onBackPressed();
    }

    // when the fragment created
    public void onFormLoaded() {
        AppLogger.logDebug("===============onFormLoaded===================" + getOrginUrl());
    }


    // when the fragment to be displayed, but not the top
    public void onFormToAppear() {
        AppLogger.logDebug("===============onFormToAppear===================" + getOrginUrl());
    }

    // when the fragment is no longer visible
    public void onFormDisAppear() {
        AppLogger.logDebug("===============onFormDisAppear===================" + getOrginUrl());
    }


    // the form is on the top of the fragment stack
    public void onFormFocused() {
        // Each time this form reaches the top, the engine's form manager also preloads the web
        // form keyed by this form's original URL and prepares a web view.
        getClientEngine().getFormManager().getWebFormLoader().preloadByKey(getOrginUrl());
        getClientEngine().getFormManager().getWebFormOpener().prepareWebView();

        AppLogger.logDebug("===============onFormFocused===================" + getOrginUrl());
    }

    // the form is be hidden by the other fragment
    public void onFormUnfocused() {
        AppLogger.logDebug("===============onFormUnfocused===================" + getOrginUrl());
    }

    // the fragment want to destroyed
    public void onFormUnloaded() {
        AppLogger.logDebug("===============onFormUnloaded===================" + getOrginUrl());

    }


    /**
     * Drives the visibility hooks from the fragment transition. With nextAnim 0 there is no
     * animation, so the hooks fire at once and null is returned: entering gives ToAppear, Focused,
     * then the open-end listener, and leaving gives Unfocused, then DisAppear. Otherwise the
     * animation resource is loaded and its listener splits the hooks: start fires ToAppear or
     * Unfocused, end fires Focused or DisAppear and then the open-end listener, for leaving forms
     * as well.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        Animation returnAnim = null;
        if (nextAnim == 0) {
            if (enter) {
                formCallBack.onClientFormToAppear();
                formCallBack.onClientFormFocused();
                if (openEndListener != null) {
                    openEndListener.onOpenEnd();
                }
            } else {
                formCallBack.onClientFormUnfocused();
                formCallBack.onClientFormDisAppear();
            }
        } else {
            // The engine's activity is the context for loading, so the engine must be set here
            // too.
            Animation anim = AnimationUtils.loadAnimation(getZRActivity(), nextAnim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (!enter) {
                        formCallBack.onClientFormUnfocused();
                    } else {
                        formCallBack.onClientFormToAppear();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (enter) {
                        formCallBack.onClientFormFocused();
                    } else {
                        formCallBack.onClientFormDisAppear();
                    }
                    if (openEndListener != null) {
                        openEndListener.onOpenEnd();
                    }
                }
            });
            returnAnim = anim;
        }
        return returnAnim;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.logDebug("=========onDestroy===========");
        // The unload hooks run after the fragment's own teardown has finished.
        onClientFormUnloaded();
    }


}
