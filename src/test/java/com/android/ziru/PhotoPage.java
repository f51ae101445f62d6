package com.android.ziru;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.webkit.WebView;

import com.evtalio.backend.BackendServer;
import com.evtalio.wwt.AppDriver;
import com.evtalio.wwt.CGMainActivity;
import com.evtalio.ziru.AppConfig;
import com.evtalio.ziru.clientengine.js.JsBridge;
import com.evtalio.ziru.clientengine.view.ZiRuWebForm;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

/** A bundle page that asks for a photo the way pages do, and what it got back. */
final class PhotoPage {

    final ActivityController<CGMainActivity> controller;
    final CGMainActivity activity;
    final ZiRuWebForm form;

    /** Starts the app with the camera and storage granted (unless denied) and shows a page. */
    PhotoPage(boolean granted) throws Exception {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
        }
        // Silent, so the camera plays no shutter sound.
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
        BackendServer.get().reset();
        controller = AppDriver.launchController();
        activity = controller.get();
        idle(3000);
        // The start ends on the guide (after the version check at the stand-in); the page goes on it.
        AppDriver.waitUntil(() -> AppDriver.forms(activity).contains("form://native.apk/com.bellevex.guide.GuideForm"), 15000);
        File page = new File(AppConfig.rootPath, "photo/index.htm");
        page.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(page)) {
            out.write("<html><body>photo</body></html>");
        }
        form = (ZiRuWebForm) activity.engine.createForm("file://photo/index.htm", "photo", 0, "", 0);
        idle(100);
        WebView view = (WebView) form.getWebView();
        shadowOf(view).getWebViewClient().onPageFinished(view, view.getUrl());
        idle(3000);
    }

    /** The page asks for a photo: raiseTakePhoto(cb, text, nFlag, attach). */
    void takePhoto(String text, int nFlag) {
        JsBridge bridge = (JsBridge) shadowOf(form.getWebView()).getJavascriptInterface("clientEngine");
        bridge.raiseTakePhoto("cb", text, nFlag, "attach");
        idle(3000);
    }

    /**
     * The photo's path the page got back through cb('<path>','attach') last; null when it got
     * nothing. Read it before the page is shown again: that loads the page's focus call.
     */
    String answer() {
        String js = shadowOf(form.getWebView()).getLastLoadedUrl();
        return js != null && js.startsWith("javascript:cb('") && js.endsWith("','attach')")
                ? AppDriver.unescapeJs(js.substring("javascript:cb('".length(), js.length() - "','attach')".length())) : null;
    }

    /** Runs the main looper over the given time of its clock. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
