/*
 * Holds a URL-to-form map and a whitelist of URLs whose forms may be kept alive. FormManager only
 * puts forms whose origin URL is whitelisted, and it hides those forms instead of removing them,
 * so a later openForm can show the same instance again. Whitelist entries are run through the
 * shared UrlMapper when they are loaded, so they match the mapped URLs that FormManager uses as
 * keys.
 */
package com.evtalio.ziru.clientengine.form;

import android.text.TextUtils;

import com.evtalio.ziru.clientengine.view.ZiRuForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 管理Form缓存及缓存白名单
 */

public class FormCache {

    public HashMap<String, ZiRuForm> formsByUrl = new HashMap<>();
    public ArrayList<String> whitelist = new ArrayList<>();
    private UrlMapper urlMapper = null;

    public FormCache(UrlMapper mUrlMapper) {
        this.urlMapper = mUrlMapper;
    }

    public ZiRuForm getForm(String url) {
        // Returns null when nothing is stored for this URL.
        return formsByUrl.containsKey(url) ? formsByUrl.get(url) : null;
    }

    public void putForm(String url, ZiRuForm form) {
        formsByUrl.put(url, form);
    }


    /**
     * Replaces the whole whitelist. Only the "android" and "common" keys are read, and each must
     * hold a JSON array of strings. Mappings are applied at load time, so URL mappings must be
     * configured first for them to take effect. Any JSON error stops the loop and keeps the
     * entries added up to that point.
     */
    public void loadWhitelist(JSONObject whiteList) {
        whitelist.clear();
        if (whiteList != null) {
            try {
                for (Iterator iterator = whiteList.keys(); iterator.hasNext(); ) {
                    String platform = (String) iterator.next();
                    if ("android".equals(platform) || "common".equals(platform)) {
                        JSONArray temp = whiteList.getJSONArray(platform);
                        for (int i = 0; i < temp.length(); i++) {
                            // mapUrl returns its input when no mapping exists, so the raw entry is
                            // only kept when the mapper is absent or maps the entry to an empty
                            // string.
                            if (urlMapper != null && !TextUtils.isEmpty(urlMapper.mapUrl(temp.getString(i)))) {
                                whitelist.add(urlMapper.mapUrl(temp.getString(i)));
                            } else {
                                whitelist.add(temp.getString(i));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isWhitelisted(String url) {
        // Exact string match with a linear scan, so "a/b" and "a/b/" are different entries.
        return whitelist.contains(url);
    }
}
