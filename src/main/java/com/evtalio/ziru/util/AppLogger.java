/*
 * Static logging front end over android.util.Log. Each level has overloads that take the tag from
 * an Activity's, Context's or Class's simple name, from an explicit String, or use the fixed
 * "Logger" tag. Every overload passes through printLog, which writes nothing unless the shared
 * enabled flag is true and the message is non-empty. Because enabled starts false, all level
 * methods stay silent until some caller switches it on. warnLong is separate: it writes at warn
 * level regardless of enabled and splits long text into pieces.
 */
package com.evtalio.ziru.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class AppLogger {
    private static final String TAG="Logger";
    /**
     * Private level codes are only compared for equality in printLog; their numeric order is not a
     * severity order, since ERROR is 2 and WARN is 3.
     */
    private static final int LEVEL_DEBUG=0;
    private static final int LEVEL_INFO=1;
    private static final int LEVEL_ERROR=2;
    private static final int LEVEL_WARN=3;
    private static final int LEVEL_VERBOSE=4;
    /**
     * Public, static and mutable, so one assignment turns logging on or off for every caller in
     * the process.
     */
    public static boolean enabled = false;

    public static void logInfo(Activity act,String mag){
        // getClass() gives the runtime class, so a subclass logs under its own simple name; a null
        // act throws before printLog runs.
        printLog(act.getClass().getSimpleName(),mag,LEVEL_INFO);
    }

    public static void logInfo(Context context,String mag){
        printLog(context.getClass().getSimpleName(),mag,LEVEL_INFO);
    }

    public static void logInfo(Class<?> cls,String mag){
        printLog(cls.getSimpleName(),mag,LEVEL_INFO);
    }

    public static void logDebug(String mag){
        printLog(TAG,mag,LEVEL_DEBUG);
    }

    /**
     * The TAG parameter shadows the class constant, so the caller's tag is used here, not
     * "Logger".
     */
    public static void logInfo(String TAG,String mag){
        printLog(TAG,mag,LEVEL_INFO);
    }

    /**
     * All public overloads funnel through here; while enabled, this method maps the level code of
     * a non-empty message to the matching Log call.
     */
    private static void printLog(String objName,String mag,int level)
    {
        // TextUtils.isEmpty treats both null and "" as empty, so such messages are dropped before
        // any level is checked.
        if(!TextUtils.isEmpty(mag)&&enabled){
            if (level == LEVEL_DEBUG) {
                Log.d(objName, mag);
            } else if (level == LEVEL_INFO) {
                Log.i(objName, mag);
            } else if (level == LEVEL_WARN) {
                Log.w(objName, mag);
            } else if (level == LEVEL_ERROR) {
                Log.e(objName, mag);
            } else if (level == LEVEL_VERBOSE) {
                // A level code outside the five constants falls through every branch and logs
                // nothing.
                Log.v(objName, mag);
            }
        }

    }
    public static void logDebug(Activity act, String mag) {
        printLog(act.getClass().getSimpleName(),mag,LEVEL_DEBUG);
    }

    public static void logDebug(Context context, String mag) {
        printLog(context.getClass().getSimpleName(),mag,LEVEL_DEBUG);
    }

    public static void logDebug(Class<?> cls, String mag) {
        printLog(cls.getSimpleName(),mag,LEVEL_DEBUG);
    }
    public static void logInfo(String mag) {
        printLog(TAG,mag,LEVEL_INFO);
    }

    public static void logDebug(String objName, String mag) {
        printLog(objName,mag,LEVEL_DEBUG);
    }
    public static void logError(Activity act, String mag) {
        printLog(act.getClass().getSimpleName(),mag,LEVEL_ERROR);
    }
    public static void logError(Context context, String mag) {
        printLog(context.getClass().getSimpleName(),mag,LEVEL_ERROR);
    }

    public static void logError(Class<?> cls, String mag) {
        printLog(cls.getSimpleName(),mag,LEVEL_ERROR);
    }
    public static void logError(String mag) {
        printLog(TAG,mag,LEVEL_ERROR);
    }
    public static void logError(String objName, String mag) {
        printLog(objName,mag,LEVEL_ERROR);
    }
    public static void logWarn(Activity act, String mag) {
        printLog(act.getClass().getSimpleName(),mag,LEVEL_WARN);
    }
    public static void logWarn(Context context, String mag) {
        printLog(context.getClass().getSimpleName(),mag,LEVEL_WARN);
    }

    public static void logWarn(Class<?> cls, String mag) {
        printLog(cls.getSimpleName(),mag,LEVEL_WARN);
    }
    public static void logWarn(String mag) {
        printLog(TAG,mag,LEVEL_WARN);
    }
    public static void logWarn(String objName, String mag) {
        printLog(objName,mag,LEVEL_WARN);
    }



    public static void logVerbose(Activity act, String mag) {
        printLog(act.getClass().getSimpleName(),mag,LEVEL_VERBOSE);
    }

    public static void logVerbose(Context context, String mag) {
        printLog(context.getClass().getSimpleName(),mag,LEVEL_VERBOSE);
    }
    public static void logVerbose(Class<?> cls, String mag) {
        printLog(cls.getSimpleName(),mag, LEVEL_VERBOSE);
    }

    public static void logVerbose(String mag) {
        printLog(TAG, mag, LEVEL_VERBOSE);
    }

    public static void logVerbose(String objName, String mag) {
        printLog(objName, mag, LEVEL_VERBOSE);
    }
    /**
     * Unlike the level methods, this ignores enabled and does not check for empty input; a null
     * mag throws at the length call.
     */
    public static void warnLong(String rel, String mag) {
        // For example, a 3000-character message is written in one call; the 3072-character limit
        // is 3 * 1024.
        if (mag.length() < 3 * 1024) {
            Log.w(rel, mag);
        } else {
            // Each pass writes one leading 3072-character piece and removes that text from mag,
            // then whatever remains is written after the loop; a message of exactly 3072
            // characters skips the loop and is written once.
            while (mag.length() > 3 * 1024) {
                String substring = mag.substring(0, 3 * 1024);
                mag = mag.replace(substring, "");
                Log.w(rel, substring);

            }
            Log.w(rel, mag);

        }
    }


}
