/*
 * Loads a plugin apk from a file path and caches the result per path. On a cache miss, loadPlugin
 * builds a DexClassLoader whose parent is the app's class loader and whose optimized output goes
 * to the app's private "dex" directory. It also builds an AssetManager pointed at the apk by
 * calling addAssetPath through reflection, Resources sharing the host's display metrics and
 * configuration, and a theme with ZRAppTheme applied. These are stored together as a LoadedPlugin.
 * getInstance creates one shared manager bound to the application context.
 */
package com.evtalio.ziru.plugin;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.evtalio.ziru.R;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;
import java.util.HashMap;

public class PluginManager {

    private Context context;
    private static PluginManager instance;
    private String dexOutputPath;

    /**
     * Static and public, and keyed by the exact apkPath string, so the same file reached through a
     * different path string is loaded again.
     */
    public static final HashMap<String, LoadedPlugin> cache = new HashMap<>();

    private PluginManager(Context context) {
        // The singleton is held statically, so it keeps the application context, which outlives
        // whatever activity is passed in.
        this.context = context.getApplicationContext();
    }

    private DexClassLoader createDexClassLoader(String apkPath, String libPath) {
        // getDir creates the directory if it is missing; mode 0 is MODE_PRIVATE.
        dexOutputPath = context.getDir("dex", 0).getAbsolutePath();
        DexClassLoader loader = new DexClassLoader(apkPath, dexOutputPath, libPath, context.getClassLoader());
        return loader;
    }

    // Creates an AssetManager that reads resources from the plugin apk
    private AssetManager createAssetManager(String apkPath) {
        AssetManager assetManager = null;
        try {
            assetManager = AssetManager.class.newInstance();
            // addAssetPath is not public API, so it is reached by reflection; if any step fails,
            // the method returns null.
            Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assetManager, apkPath);
        } catch (Exception e) {
            e.printStackTrace();
            assetManager = null;
        }
        return assetManager;
    }

    private Resources createResources(AssetManager assetManager) {
        Resources superRes = context.getResources();
        Resources resources = new Resources(assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
        return resources;
    }

    public static PluginManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PluginManager.class) {
                if (instance == null)
                    instance = new PluginManager(context);
            }
        }
        return instance;
    }

    public LoadedPlugin loadPlugin(String apkPath) {
        // A cache hit returns the same LoadedPlugin object that the first load for this path
        // created.
        LoadedPlugin plugin = cache.get(apkPath);
        if (plugin == null) {
            apkPath.replace(".apk", "/");
            apkPath.substring(apkPath.lastIndexOf("/"), apkPath.length()).replace(".apk", "");
            DexClassLoader dLoader = createDexClassLoader(apkPath, null);
            AssetManager assets = createAssetManager(apkPath);
            Resources resources = createResources(assets);
            Resources.Theme theme = resources.newTheme();
            // Passing true makes ZRAppTheme's attributes override any already set on the new
            // theme.
            theme.applyStyle(R.style.ZRAppTheme, true);
            plugin = new LoadedPlugin(apkPath, dLoader, resources, assets, theme);
            cache.put(apkPath, plugin);
        }
        return plugin;
    }


}
