/*
 * Hosts the ZiRu engine inside a layout container, opens a splash form on creation, and checks on
 * return from the background whether the user has been idle. onPause builds a new DelayTimer each
 * time, and onTimeout sets the static DelayTimer.running flag. onResume reads that flag: if a
 * timer exists and the flag is set, it sends the gesture-password native call to the current form,
 * and otherwise it clears the timer straight away. cancelIdleTimer resets the flag and cancels the
 * timer, so the flag is state shared by these lifecycle callbacks.
 */
package com.evtalio.wwt;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.soldenix.cdolib.base.Return;
import com.pagestats.agent.FormSettings;
import com.evtalio.dafylib.util.DelayTimer;
import com.evtalio.ziru.clientengine.ZiRuBaseActivity;
import com.evtalio.ziru.clientengine.ZiRuEngine;
import com.evtalio.ziru.clientengine.bridge.callback.ResultCallback;

import org.json.JSONObject;

public class CGMainActivity extends ZiRuBaseActivity implements DelayTimer.DelayTimerCallback {
    public RelativeLayout container;
    private DelayTimer idleTimer;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_cgmain);
        container = (RelativeLayout) findViewById(R.id.rl_fragmentcontainer);
        // engine comes from ZiRuBaseActivity; building it on the container makes forms render
        // inside rl_fragmentcontainer.
        engine = new ZiRuEngine(this, container);
        Return r = engine.initialize();
        // A nonzero code from initialize only produces a short toast; onCreate still configures
        // the engine and opens the splash form.
        if (r.getCode() != 0) {
            Toast.makeText(getApplicationContext(), r.getText(), Toast.LENGTH_SHORT).show();
        }


        engine.setStatusBarDark(1).setStatusBarColor(R.color.white).setDebugMode(true);
        engine.createForm("form://native.apk/com.bellevex.splash.SplashForm", "SplashForm", 0, "", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FormSettings.onResume(this);
        // After the idle timeout has fired, ask for the gesture password before continuing
        if (idleTimer != null && DelayTimer.running) {
            engine.callNative(engine.getFormManager().getCurrentForm(), "1", "class://native.apk/com.bellevex.gesturepassword.GestureUtils", "startGesture",
                    "{\"gesturefrom\":1}", new ResultCallback() {
                        @Override
                        public void onResult(String callId, int code, JSONObject json) {
                            // The timer is cleared only when the gesture call reports back, so
                            // DelayTimer.running stays true until then.
                            cancelIdleTimer();
                         }
                    });
        } else {
            cancelIdleTimer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        FormSettings.onPause(this);
        // 300000 ms is five minutes in the background before onTimeout can mark the session as
        // idle.
        idleTimer = DelayTimer.builder(this).delay(300000).build();

    }

    @Override
    protected void onDestroy() {
        System.exit(0);
        cancelIdleTimer();
        super.onDestroy();

    }

    @Override
    public void onTimeout() {
        // This only sets the static flag; the gesture prompt waits for the next onResume.
        DelayTimer.running = true;
    }

    /**
     * When no timer has been built yet (before the first onPause), this does nothing and leaves
     * the flag unchanged.
     */
    public void cancelIdleTimer() {
        if (idleTimer != null) {
            DelayTimer.running = false;
            idleTimer.cancel();
        }
    }
}
