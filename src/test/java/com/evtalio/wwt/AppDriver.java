package com.evtalio.wwt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellevex.updatelib.UpgradeTasksManager;
import com.bellevex.updatelib.UpgradeVersionController;
import com.evtalio.backend.BackendServer;
import com.evtalio.dafylib.util.DelayTimer;
import com.evtalio.ziru.AppConfig;
import com.evtalio.ziru.clientengine.form.FormStack;
import com.evtalio.ziru.device.permission.PermissionHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
        return launch();
    }

    /**
     * Starts CGMainActivity as a new process would: the app's files and settings and the
     * stand-in's data stay.
     */
    public static CGMainActivity launch() {
        return launchController().get();
    }

    /** As launch(), keeping the controller that pauses and resumes the activity. */
    public static ActivityController<CGMainActivity> launchController() {
        freshProcess();
        ActivityController<CGMainActivity> controller = Robolectric.buildActivity(CGMainActivity.class).setup();
        settle(300);
        return controller;
    }

    /**
     * The app ends its process when its activity goes (System.exit), so each launch has fresh
     * static state; the tests share one process, so they reset what a launch reads.
     */
    private static void freshProcess() {
        AppConfig.serviceUrl = System.getProperty("ziru.serviceUrl");
        String data = RuntimeEnvironment.getApplication().getFilesDir() + "/data";
        AppConfig.baseUrl = data;
        AppConfig.extractorDestPath = data;
        try {
            for (String name : new String[]{"BASEURL", "zip_extractor_dest_path"}) {
                setStatic(UpgradeVersionController.class, name, data);
            }
            setStatic(UpgradeVersionController.class, "zip_copy_dest_path", data + "/assets.zip");
            setStatic(UpgradeVersionController.class, "zip_download_dest_path", data + "/assets.zip");
            setStatic(UpgradeVersionController.class, "app_init_path", data + "/config.json");
            setStatic(UpgradeVersionController.class, "image_download_dest_path", data + "/common/img/showPage/sgp.jpg");
            setStatic(UpgradeVersionController.class, "upgradeVersionController", null);
            setStatic(UpgradeVersionController.class, "progress", 0);
            setStatic(UpgradeTasksManager.class, "upgradeTasks", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        DelayTimer.running = false;
        PermissionHelper.instance = null;
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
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

    /** The shown view with exactly this text; null when there is none. */
    public static TextView find(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown view with this text, as a user would. */
    public static void tap(View root, String text) {
        TextView view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        view.performClick();
        settle(100);
    }

    /** The dialog shown last and still showing, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static List<String> dialogTexts() {
        Dialog dialog = dialog();
        return dialog == null ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }

    /** Text as it was before the bridge escaped it for a JavaScript string (\\uXXXX). */
    public static String unescapeJs(String arg) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < arg.length(); i++) {
            boolean escape = arg.startsWith("\\u", i);
            text.append(escape ? (char) Integer.parseInt(arg.substring(i + 2, i + 6), 16) : arg.charAt(i));
            i += escape ? 5 : 0;
        }
        return text.toString();
    }

    /** The text of the engine's own toast (DeviceHelper.showToast), shown last. */
    public static String engineToast() {
        return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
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
