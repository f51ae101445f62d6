/*
 * Styles an Activity's status bar: it lets content draw under the bar and picks light or dark bar
 * icons. On devices whose Build class exposes hasSmartBar, it instead sets a dark-icon bit in a
 * vendor field of the window's layout params through reflection. getStatusBarHeight reads the
 * platform's internal status bar height resource by reflection and returns 0 if that fails.
 */
package com.evtalio.ziru.clientengine.bridge.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarHelper {
    /**
     * Bottom padding that setStatusBarStyle applies to the content view; it starts at 0.
     */
    public static int statusBarHeight = 0;

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The field holds a resource id, which getDimensionPixelSize turns into pixels for the
            // current screen.
            int x = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }

    public static void setStatusBarStyle(boolean dark, Activity activity) {
        // From API 21 the bar is made transparent with the layout drawn behind it; on API 19 and
        // 20 the translucent flag is set instead; below 19 nothing changes here.
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams localLayoutParams = activity.getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        if (hasSmartBar()) {
            setMeizuDarkIcon(dark, activity);
        } else {
            if (dark) {
                // setSystemUiVisibility replaces all flags, so this call drops the LAYOUT_STABLE
                // flag set above. Below API 23, a dark request leaves the earlier flags as they
                // are.
                if (Build.VERSION.SDK_INT >= 23) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            activity.getWindow().getDecorView().findViewById(android.R.id.content).setPadding(0, 0, 0, statusBarHeight);
        }
    }

    public static boolean hasSmartBar() {
        try {
            Method method = Build.class.getMethod("hasSmartBar");
            // getMethod throws when Build has no public hasSmartBar method, which lands in the
            // catch and returns false.
            return method != null;
        } catch (Exception e) {}
        return false;
    }

    private static void setMeizuDarkIcon(boolean dark, Activity activity) {
        WindowManager.LayoutParams localLayoutParams = activity.getWindow().getAttributes();
        try {
            Class<?> instance = Class.forName("android.view.WindowManager$LayoutParams");
            int darkFlag = instance.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON").getInt(localLayoutParams);
            Field meizuFlags = instance.getDeclaredField("meizuFlags");
            meizuFlags.setAccessible(true);
            int value = meizuFlags.getInt(localLayoutParams);
            // Only the dark bit changes: with value 0b0100 and darkFlag 0b0010, dark gives 0b0110
            // and light gives 0b0100.
            if (dark) {
                meizuFlags.set(localLayoutParams, value | darkFlag);
            } else {
                meizuFlags.set(localLayoutParams, (~darkFlag) & value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
