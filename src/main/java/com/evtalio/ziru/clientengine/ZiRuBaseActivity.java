/*
 * Activity base that lets an attached ZiRuEngine supply plugin assets, class loader, resources and
 * theme, and receive activity results and key presses before the default handling. Each override
 * falls back to AppCompatActivity's own behaviour when engine is null or the engine has nothing to
 * offer, so the activity still works before engine is assigned. Permission results go first to the
 * shared PermissionResultDispatcher.
 */
package com.evtalio.ziru.clientengine;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.evtalio.ziru.device.permission.PermissionResultDispatcher;

/**
 * 用途:表单基类
 * Use:
 */
public class ZiRuBaseActivity extends AppCompatActivity {


    /**
     * Framework calls such as getResources can arrive before this is assigned, which is why every
     * override checks it for null.
     */
    public ZiRuEngine engine;

    @Override
    public AssetManager getAssets() {

        return (this.engine == null || engine.getAssetManager() == null)
                    ? super.getAssets()
                    : (engine.getAssetManager());
    }

    @Override
    public ClassLoader getClassLoader() {
        if (this.engine == null || engine.getPluginClassLoader() == null) {
            return super.getClassLoader();
        } else {
            return engine.getPluginClassLoader();
        }
    }

    @Override
    public Resources getResources() {
        if (this.engine == null || engine.getPluginResources() == null ) {
            return super.getResources();
        } else {
            return engine.getPluginResources();
        }
    }

    @Override
    public Resources.Theme getTheme() {
        if (this.engine == null || engine.getPluginTheme() == null) {
            return super.getTheme();
        } else {
            return engine.getPluginTheme();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so fragments get their results, and then the engine forwards the same
        // result to its form manager.
        super.onActivityResult(requestCode, resultCode, data);

        if(engine != null){
            engine.forwardActivityResult(requestCode,resultCode,data);
        }
    }


    /**
     * 按键事件先交给引擎处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (engine != null) {
            // A true from the engine consumes the key; otherwise the activity's default key
            // handling runs.
            if (engine.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean isDispatched=PermissionResultDispatcher.getInstance().dispatchPermissionResult(requestCode,permissions,grantResults);
        // super runs only when no listener was registered for this code, so a result is never
        // handled twice.
        if(!isDispatched){
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
}
