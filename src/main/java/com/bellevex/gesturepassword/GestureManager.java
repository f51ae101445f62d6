/*
 * A lazily created singleton that stores a gesture-flow type, the caller's activity and an
 * optional ResultCallback, then posts work to the main thread. start stores its arguments, clears
 * the suppressed flag and posts a type check. dispatchResult and dispatchFailure choose the type
 * and post a result; while suppressed is set, the type is forced to TYPE_DEFAULT. onMessage passes
 * a code and message to the listener given through the listener overload of start. The posted
 * runnables read the shared type field when they run, not when they are posted, so a later start
 * or dispatch call can change what they see.
 */
package com.bellevex.gesturepassword;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.evtalio.ziru.util.AppLogger;

public class GestureManager {

    public static final String TYPE_DEFAULT = "0";
    public static final String TYPE_FIRST = "1";
    public static final String TYPE_SECOND = "2";
    public static final String TYPE_THIRD = "3";

    public static final String STATE_IDLE = "0";
    public static final String STATE_VERIFY = "1";
    public static final String STATE_FAILED = "2";
    public static final String STATE_LOCKED = "3";
    public static final String STATE_EXPIRED = "4";

    public static final String ACTION_NONE = "0";
    public static final String ACTION_SET = "1";
    public static final String ACTION_CHECK = "2";
    public static final String ACTION_CLEAR = "3";

    /**
     * Static, so each start or dispatch call replaces the activity for every user of the
     * singleton.
     */
    private static Activity activity;
    public static GestureManager instance = null;
    private ResultCallback listener;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread calls
     * start or dispatch.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    String code = null;
    private String type = null;
    /**
     * Each start resets this to false; while it is true, both dispatch methods store TYPE_DEFAULT
     * in place of the level they were passed.
     */
    public boolean suppressed = false;

    private GestureManager() {
    }

    public interface ResultCallback {
        void onResult(String code, String message);
    }

    public static GestureManager getInstance() {
        if (instance == null) {
            instance = new GestureManager();
        }
        return instance;
    }

    /**
     * This overload takes a code instead of a listener and leaves any listener from an earlier
     * call in place.
     */
    public void start(String code, String type, Activity activity) {
        this.code = code;
        this.type = type;
        AppLogger.logDebug("type==" + this.type);
        this.activity = activity;
        suppressed = false;
        postStateCheck();
    }

    /**
     * Leaves code untouched, so a code from an earlier start call survives.
     */
    public void start(ResultCallback listener, String type, Activity activity) {
        this.listener = listener;
        this.type = type;
        this.activity = activity;
        suppressed = false;
        postStateCheck();
    }


    /**
     * Takes a boxed Boolean, so passing null throws when it is unboxed into the primitive field.
     */
    public void suppress(Boolean suppressed) {
        this.suppressed = suppressed;
    }


    /**
     * Example: after suppress(true), dispatchResult(TYPE_SECOND, ...) stores TYPE_DEFAULT. The
     * activity is replaced either way before the result is posted.
     */
    public void dispatchResult(String level, Activity activity, String code, String message) {
        if (suppressed) {
            this.type = TYPE_DEFAULT;
        } else {
            this.type = level;
        }
        AppLogger.logDebug("type==" + this.type);
        this.activity = activity;
        postResult(code, message);
    }


    /**
     * Same steps as dispatchResult, so only the method a caller picks tells success from failure.
     */
    public void dispatchFailure(String level, Activity activity, String code, String message) {
        if (suppressed) {
            this.type = TYPE_DEFAULT;
        } else {
            this.type = level;
        }
        AppLogger.logDebug("type==" + this.type);
        this.activity = activity;
        postResult(code, message);
    }

    /**
     * Posted rather than run inline, so the branch sees type as it is when the main thread reaches
     * it.
     */
    private void postStateCheck() {
        handler.post(new Runnable() {

            public void run() {
                if (TYPE_DEFAULT.equals(type)) {

                } else if (TYPE_FIRST.equals(type)) {

                } else if (TYPE_SECOND.equals(type)) {

                } else if (TYPE_THIRD.equals(type)) {

                }
            }
        });
    }

    /**
     * The code and message are logged at once, while the type branch runs later on the main
     * thread.
     */
    private void postResult(String code, String message) {
        AppLogger.logDebug("code=" + code + "message=" + message);
        handler.post(new Runnable() {

            public void run() {
                if (TYPE_DEFAULT.equals(type)) {
                } else if (TYPE_FIRST.equals(type)) {
                } else if (TYPE_SECOND.equals(type)) {
                } else if (TYPE_THIRD.equals(type)) {
                }
            }
        });
    }

    /**
     * Does nothing unless a listener was supplied through start.
     */
    public void onMessage(String code, String message) {
        if (listener != null) {
            listener.onResult(code, message);
        }
    }
}
