package com.evtalio.CGUtils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evtalio.bean.AccountInfo;
import com.evtalio.dafylib.util.FileUtil;
import com.evtalio.ziru.clientengine.ZiRuEngine;

import java.io.File;
import java.util.ArrayList;

/**
 * The tabs' cache (each file and key is one object serialized under the app's files), the list
 * height inside a scroll view, and the switch between the tabs.
 */
public class ViewUtils {

    public static ArrayList<AccountInfo> loadList(Context context, String file, String key) {
        return loadObject(context, file, key);
    }

    public static void saveList(Context context, String file, String key, ArrayList<AccountInfo> list) {
        saveObject(context, file, key, list);
    }

    /** The object saved under file and key; null when there is none. */
    @SuppressWarnings("unchecked")
    public static <T> T loadObject(Context context, String file, String key) {
        File cache = cacheFile(context, file, key);
        return cache.exists() ? (T) FileUtil.deserializeObject(cache.getPath()) : null;
    }

    public static void saveObject(Context context, String file, String key, Object object) {
        FileUtil.serializeObject(object, cacheFile(context, file, key).getPath());
    }

    private static File cacheFile(Context context, String file, String key) {
        return new File(context.getFilesDir(), file + "_" + key);
    }

    /**
     * The list sits in a scroll view, so it is made as high as all its rows (footer included).
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    /**
     * Switches to the tab form "home/" + name, clearing the form stack as every home route does.
     */
    public static void openHomePage(ZiRuEngine engine, String name) {
        engine.createForm("home/" + name, name, 2, "", 0);
    }
}
