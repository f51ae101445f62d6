/*
 * Holds what is needed to use one loaded plugin apk: its path, the class loader for its code, and
 * the resources, assets and theme built from it. PluginManager creates one of these per path and
 * caches it.
 */
package com.evtalio.ziru.plugin;

import android.content.res.AssetManager;
import android.content.res.Resources;

public class LoadedPlugin {
    public Resources resources;
    public AssetManager assets;
    public ClassLoader classLoader;
    public String path;
    public Resources.Theme theme;

    public LoadedPlugin(String path, ClassLoader classLoader, Resources resource, AssetManager assets, Resources.Theme theme) {
        this.classLoader = classLoader;
        this.resources = resource;
        this.assets = assets;
        this.theme = theme;
        this.path = path;
    }
}
