/*
 * Keeps a static map from page URL to BarConfig, filled by loadConfigs from a JSON array. It uses
 * that map to style an Activity's status bar and to insert a colored spacer view at the top of a
 * layout. Lookups are exact string matches, and a URL with no entry falls back to the static
 * defaults. A later config overwrites an earlier one with the same URL, and entries are never
 * removed.
 */
package com.evtalio.ziru.clientengine.bridge.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.evtalio.ziru.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarStyleManager {
    /**
     * Height in pixels of each inserted bar view; while it stays 0, the view takes no space.
     */
    public static int barHeight = 0;
    public static int defaultColor = R.color.ZRPrimaryDark;
    public static int defaultDark = 0;
    private static HashMap<String, BarConfig> configs = new HashMap<String, BarConfig>();

    public static BarConfig getConfig(String url) {
        if (configs.containsKey(url)) {
            return configs.get(url);
        }
        return null;
    }

    public static void applyStatusBarStyle(String url, Activity activity) {
        BarConfig config = getConfig(url);
        if (config != null) {
            // Only isdark 1 gives dark icons; any other value, such as 2, gives light ones.
            if (config.getDark() == 1) {
                StatusBarHelper.setStatusBarStyle(true, activity);
            } else {
                StatusBarHelper.setStatusBarStyle(false, activity);
            }
        } else {
            if (defaultDark == 0) {
                StatusBarHelper.setStatusBarStyle(false, activity);
            } else {
                StatusBarHelper.setStatusBarStyle(true, activity);
            }
        }
    }

    public static void addStatusBarView(String url, LinearLayout layout, Activity activity) {
        BarConfig config = getConfig(url);
        if (config != null) {
            // Any nonzero barattached, not only 1, adds the bar.
            if (config.getAttached() != 0) {
                TextView barView = new TextView(activity);
                try {
                    barView.setBackgroundColor(Color.parseColor(config.getColor()));
                } catch (Exception e) {
                    e.printStackTrace();
                    barView.setBackgroundResource(defaultColor);
                }
                // -1 is MATCH_PARENT, so the bar spans the layout width.
                LayoutParams barLp = new LayoutParams(-1, barHeight);
                layout.addView(barView, barLp);
            }
        } else {
            TextView barView = new TextView(activity);
            barView.setBackgroundResource(defaultColor);
            LayoutParams barLp = new LayoutParams(-1, barHeight);
            layout.addView(barView, barLp);
        }

    }

    public static void loadConfigs(JSONArray jsonArray) {
        // Each entry needs url, barcolor, barattached and isdark. If any of them is missing or has
        // the wrong type, that entry alone is skipped after the stack trace is printed.
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject barObject = jsonArray.getJSONObject(i);
                    BarConfig config = new BarConfig();
                    config.setColor(barObject.getString("barcolor"));
                    config.setAttached(barObject.getInt("barattached"));
                    config.setDark(barObject.getInt("isdark"));
                    configs.put(barObject.getString("url"), config);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
