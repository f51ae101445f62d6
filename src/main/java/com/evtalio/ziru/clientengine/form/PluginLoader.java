package com.evtalio.ziru.clientengine.form;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.evtalio.ziru.AppConfig;
import com.evtalio.ziru.model.AppInfo;
import com.evtalio.ziru.plugin.LoadedPlugin;
import com.evtalio.ziru.plugin.PluginManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Data　Form插件信息加载
 */

public class PluginLoader {
    private Activity activity;
    /**
     * Each entry holds the APK's absolute path as key and its file name as value.
     */
    public ArrayList<AppInfo> plugins = new ArrayList<>();
    public String currentApkPath;
    public boolean pluginLoaded;

    public PluginLoader(Activity activity) {
        this.activity = activity;
        // A failed scan is only logged, so the list may be partial or empty.
        try {
            scanPlugins(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LoadedPlugin getCurrentPlugin() {
        if (currentApkPath == null) {
            return null;
        }
        return PluginManager.cache.get(currentApkPath);
    }

    public void scanPlugins(Context context) {
        File dir = new File(AppConfig.rootPath + "plugin");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // listFiles returns null when the path is not a readable directory. Only direct children
        // ending in ".apk" are collected.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".apk")) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.key = file.getAbsolutePath();
                    appInfo.setValue(file.getName());
                    plugins.add(appInfo);
                }
            }
        }
    }

    public boolean loadPlugin(Context context, String data) {
        String previousApkPath = currentApkPath;
        String url = "";
        if (data.startsWith("form://")) {
            url = data.replace("form://", "");
        } else if (data.startsWith("class://")) {
            url = data.replace("class://", "");
        }
        String apkName = url.substring(0, url.lastIndexOf("/"));
        // "native.apk" marks a class in the host app: the plugin state is cleared and the load
        // counts as a success.
        if (apkName.equals("native.apk")) {
            pluginLoaded = false;
            currentApkPath = null;
            return true;
        }
        if (plugins.size() > 0) {
            for (int i = 0; i < plugins.size(); i++) {
                AppInfo appInfo = plugins.get(i);
                // The first scanned APK with a matching file name wins. If its load fails, the
                // previous path comes back and pluginLoaded is left as it was.
                if (appInfo.getValue().equals(apkName)) {
                    currentApkPath = appInfo.key;
                    try {
                        PluginManager.getInstance(context).loadPlugin(currentApkPath);
                        pluginLoaded = true;
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        currentApkPath = previousApkPath;
                        return false;
                    }
                }
            }
        }
        // No scanned APK has this name, so the state is left unchanged.
        return false;
    }

    public AssetManager getAssetManager() {
        LoadedPlugin temp = getCurrentPlugin();
        // Each getter returns null when no plugin is loaded or when PluginManager.cache has no
        // entry for the current path.
        if (pluginLoaded && temp != null) {
            return temp.assets;
        }
        return null;
    }

    public Resources getResources() {
        LoadedPlugin temp = getCurrentPlugin();
        if (pluginLoaded && temp != null) {
            return temp.resources;
        }
        return null;
    }

    public ClassLoader getClassLoader() {
        LoadedPlugin temp = getCurrentPlugin();
        if (pluginLoaded && temp != null) {
            return temp.classLoader;
        }
        return null;
    }

    public Resources.Theme getTheme() {
        LoadedPlugin temp = getCurrentPlugin();
        if (pluginLoaded && temp != null) {
            return temp.theme;
        }
        return null;
    }
}
