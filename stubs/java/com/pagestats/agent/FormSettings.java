package com.pagestats.agent;

import android.content.Context;

/**
 * Stand-in for the page-statistics SDK (not served by any registry): the host calls it when a
 * page comes and goes. It records nothing and sends nothing.
 */
public class FormSettings {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
