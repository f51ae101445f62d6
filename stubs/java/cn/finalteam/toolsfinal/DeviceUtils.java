package cn.finalteam.toolsfinal;

import android.app.Activity;
import android.util.DisplayMetrics;

/** Stand-in for the tools library's screen helpers (served by no registry). */
public class DeviceUtils {

    /** The screen's size and density. */
    public static DisplayMetrics getScreenPix(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
