package com.evtalio.ziru.clientengine.form;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Outside domains the pages may open (config "SupportOutDomain").
 */
public class DomainWhitelist {

    public static ArrayList<String> domains = new ArrayList<>();

    /**
     * Replaces the list; entries that are not strings are skipped.
     */
    public static void loadWhitelist(JSONArray array) {
        domains.clear();
        for (int i = 0; i < array.length(); i++) {
            String domain = array.optString(i, null);
            if (domain != null) {
                domains.add(domain);
            }
        }
    }
}
