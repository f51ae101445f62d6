/*
 * Keeps string values under string keys in one map shared process-wide through a lazily created
 * single instance. Every map operation is synchronized on that instance, so calls from different
 * threads run one at a time.
 */
package com.evtalio.dafylib.cache;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 字符串缓存
 */
public class StringCache {
    private static StringCache instance = null;

    public static StringCache getInstance() {
        // Locking on the class object means concurrent first calls still create only one instance.
        synchronized (StringCache.class) {
            if (instance == null) {
                instance = new StringCache();
            }
        }
        return instance;
    }

    private Map<String, String> entries = new HashMap<>();

    public synchronized void put(String key, String string) {
        entries.put(key, string);
    }

    public synchronized String get(String key) {
        // A null or empty key returns null without touching the map, and a stored null value also
        // reads back as null, so callers cannot tell it apart from a missing key.
        return (!TextUtils.isEmpty(key) && entries.containsKey(key)) ? entries.get(key) : null;
    }

    public synchronized String pop(String key) {
        // Works like get but also removes the entry, so a second pop of the same key returns null.
        return (!TextUtils.isEmpty(key) && entries.containsKey(key)) ? entries.remove(key) : null;
    }

    public synchronized void remove(String key) {
        if (!TextUtils.isEmpty(key) && entries.containsKey(key)) {
            entries.remove(key);
        }
    }

    public synchronized void clear() {
        entries.clear();
    }
}
