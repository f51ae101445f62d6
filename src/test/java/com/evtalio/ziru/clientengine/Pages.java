package com.evtalio.ziru.clientengine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evtalio.wwt.AppDriver;
import com.evtalio.wwt.CGMainActivity;
import com.evtalio.ziru.AppConfig;
import com.evtalio.ziru.clientengine.js.JsBridge;
import com.evtalio.ziru.clientengine.view.ZiRuWebForm;
import com.evtalio.ziru.clientengine.view.webview.ZRWebView;
import com.evtalio.ziru.clientengine.view.webview.impl.InnerWebView;


import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Plays the page's part: puts bundle pages in place, finishes their loads, reads the script sent back. */
final class Pages {

    private Pages() {
    }

    /** Writes a plain page (it names itself in its title) under the bundle root; its file:// URL. */
    static String page(String path) throws Exception {
        write(path, "<html><head><title>" + path + "</title><script src=\"../common/page/page.js\"></script></head><body></body></html>");
        return "file://" + path;
    }

    static void write(String path, String text) throws Exception {
        File file = new File(AppConfig.rootPath + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Opens the form as JS openForm does and, for a page not loaded yet, finishes its load. */
    static ZiRuWebForm open(CGMainActivity activity, String url, String data, int mode) {
        // An earlier open or back keeps navigation locked until its form has shown (2 s at most).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ZiRuWebForm form = (ZiRuWebForm) activity.engine.createForm(url, "网页", mode, data, 0);
        idle();
        if (form != null && form.getWebView() instanceof InnerWebView && !form.loaded) {
            finishLoad(form.getWebView());
        }
        return form;
    }

    static void finishLoad(WebView view) {
        shadowOf(view).getWebViewClient().onPageFinished(view, ((ZRWebView) view).url);
        idle();
    }

    /** The page that is loading: the engine keeps it at the back of the container until it has loaded. */
    static ZRWebView loading(CGMainActivity activity) {
        return (ZRWebView) ((ViewGroup) activity.container.getChildAt(0)).getChildAt(0);
    }

    static JsBridge bridge(ZiRuWebForm form) {
        return (JsBridge) shadowOf(form.getWebView()).getJavascriptInterface("clientEngine");
    }

    static String js(ZiRuWebForm form) {
        return shadowOf(form.getWebView()).getLastLoadedUrl();
    }

    /** Waits for the page's callback fn('first',...), first starting with the given text; its arguments, unescaped. */
    static List<String> await(ZiRuWebForm form, String fn, String first) {
        String start = "javascript:" + fn + "('" + first;
        if (!AppDriver.waitUntil(() -> js(form).startsWith(start), 15000)) {
            throw new AssertionError("no " + start + ", last: " + js(form));
        }
        String call = js(form);
        List<String> args = new ArrayList<>();
        for (String arg : call.substring(call.indexOf("('") + 2, call.length() - 2).split("','", -1)) {
            args.add(AppDriver.unescapeJs(arg));
        }
        return args;
    }

    /** The text of the engine's own toast (a custom view). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
