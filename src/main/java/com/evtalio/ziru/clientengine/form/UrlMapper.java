/*
 * Maps route URLs to replacement URLs read from JSON configuration; unmapped URLs come back
 * unchanged. FormManager maps each URL before looking it up, and FormCache maps whitelist entries
 * with the same instance.
 */
package com.evtalio.ziru.clientengine.form;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class UrlMapper {

    public HashMap<String, String> mappings = new HashMap<>();

    public String mapUrl(String url) {
        // A URL with no mapping is returned as is, including null.
        return mappings.containsKey(url) ? mappings.get(url) : url;
    }

    /**
     * Replaces all mappings. Only the "android" and "common" objects are read, and a key present
     * under both keeps the value read last. A JSON error stops the loop and keeps the entries
     * already added.
     */
    public void loadMappings(final JSONObject urlMap) {
        mappings.clear();
        if (urlMap != null) {
            try {
                for (Iterator iterators = urlMap.keys(); iterators.hasNext(); ) {
                    String platform = (String) iterators.next();
                    if ("android".equals(platform) || "common".equals(platform)) {
                        JSONObject temp = urlMap.getJSONObject(platform);
                        for (Iterator it = temp.keys(); it.hasNext(); ) {
                            String key = (String) it.next();
                            mappings.put(key, temp.getString(key));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
