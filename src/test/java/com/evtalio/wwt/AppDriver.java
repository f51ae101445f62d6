package com.evtalio.wwt;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtalio.backend.BackendServer;
import com.evtalio.ziru.AppConfig;
import com.evtalio.ziru.clientengine.form.FormStack;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives CGMainActivity the way a user does: start it, let it run, read what it shows. */
public final class AppDriver {

    private AppDriver() {
    }

    /**
     * Starts the backend stand-in with its seed data (the app reads its address from the setting
     * ziru.serviceUrl) and then CGMainActivity.
     */
    public static CGMainActivity start() {
        BackendServer.get().reset();
        AppConfig.serviceUrl = System.getProperty("ziru.serviceUrl");
        CGMainActivity activity = Robolectric.buildActivity(CGMainActivity.class).setup().get();
        settle(300);
        return activity;
    }

    /** Runs the main looper (and its clock) for about the given real time. */
    public static void settle(long realMillis) {
        long end = System.currentTimeMillis() + realMillis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds; false after timeoutMillis of real time. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            settle(20);
        }
        return true;
    }

    public static List<String> forms(CGMainActivity activity) {
        List<String> urls = new ArrayList<>();
        FormStack stack = activity.engine.getFormManager().getFormStack();
        for (int i = 0; i < stack.getSize(); i++) {
            urls.add(stack.getForm(i).getOrginUrl());
        }
        return urls;
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public static void screenshot(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
