package com.evtalio.homemodule;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evtalio.wwt.AppDriver;
import com.evtalio.wwt.CGMainActivity;
import com.evtalio.ziru.clientengine.js.JsBridge;
import com.evtalio.ziru.clientengine.view.ZiRuForm;

import java.time.Duration;

/** What the home-tab tests do as a user: get to the home tab, open pages, pull to refresh. */
final class Home {

    static final String CG_FORM = "form://native.apk/com.evtalio.homemodule.CGForm";

    private Home() {
    }

    /** First start: splash, guide, a tap on the guide's last page, then the home tab. */
    static CGMainActivity start() {
        CGMainActivity activity = AppDriver.start();
        assertTrue(AppDriver.waitUntil(() -> activity.findViewById(com.bellevex.guide.R.id.viewpager) != null, 15000));
        ViewPager pager = (ViewPager) activity.findViewById(com.bellevex.guide.R.id.viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppDriver.settle(100);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.hasOnClickListeners()) {
                page.performClick();
            }
        }
        assertTrue(AppDriver.waitUntil(() -> AppDriver.forms(activity).contains(CG_FORM)
                && AppDriver.find(activity.container, "首页") != null, 5000));
        return activity;
    }

    /**
     * Taps the view and gives the web page the tap opened, as "address title data"; "" when it
     * opened none. The page stays loading behind the form, which stays in front.
     */
    static String open(CGMainActivity activity, View view) {
        View front = activity.container.getChildAt(0);
        tap(view);
        if (!AppDriver.waitUntil(() -> activity.container.getChildAt(0) != front, 2000)) {
            return "";
        }
        ZiRuForm form = page(activity).getForm();
        return form.getOrginUrl() + " " + form.getTitle() + " " + form.getData();
    }

    /** The bridge of the page opened last, through which the test plays the page's part. */
    static JsBridge page(CGMainActivity activity) {
        WebView page = (WebView) ((ViewGroup) activity.container.getChildAt(0)).getChildAt(0);
        return (JsBridge) shadowOf(page).getJavascriptInterface("clientEngine");
    }

    /** Taps the view once the forms take taps again (800 ms apart) and the engine opens forms again (2 s). */
    static void tap(View view) {
        AppDriver.sleep(850);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.performClick();
        AppDriver.settle(100);
    }

    /** Finishes the load of the page opened last, which brings it in front, then goes back from it as its back button does. */
    static void back(CGMainActivity activity) {
        WebView page = (WebView) ((ViewGroup) activity.container.getChildAt(0)).getChildAt(0);
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        AppDriver.settle(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((JsBridge) shadowOf(page).getJavascriptInterface("clientEngine")).back(2);
        AppDriver.settle(100);
    }

    /** The tapped text's row (the text's parent). */
    static View row(CGMainActivity activity, String text) {
        return (View) AppDriver.find(activity.container, text).getParent();
    }

    /** A finger drawn down the layout. */
    static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
    }
}
