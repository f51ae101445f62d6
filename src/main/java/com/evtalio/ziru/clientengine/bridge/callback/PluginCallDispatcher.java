package com.evtalio.ziru.clientengine.bridge.callback;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.evtalio.ziru.clientengine.form.FormManager;
import com.evtalio.ziru.clientengine.form.PluginLoader;
import com.evtalio.ziru.clientengine.view.ZiRuForm;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginCallDispatcher {

    private Activity activity;
    private PluginLoader registry;
    private FormManager dataStore;

    public PluginCallDispatcher(FragmentActivity paramActivity, PluginLoader paramRegistry, FormManager paramFormStore) {
        activity = paramActivity;
        registry = paramRegistry;
        dataStore = paramFormStore;
    }

    public String callPlugin(ZiRuForm hostWebView, String args, String serviceName, String methodName, String callback) {
        String apkPathTmp = registry.currentApkPath;
        String url = dataStore.getUrlMapper().mapUrl(serviceName);
        String result = "";
        boolean isLoadPlugin = registry.loadPlugin(activity, url);
        if (!isLoadPlugin) {
            Toast.makeText(activity, "插件未找到", Toast.LENGTH_LONG).show();
            return null;
        }
        String classname = url.substring(url.lastIndexOf("/") + 1);

        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class pluginsChartreuseClazz = classLoader.loadClass(classname);
            Object plugin = pluginsChartreuseClazz.newInstance();
            Method main = plugin.getClass().getDeclaredMethod(methodName, new Class[] { String.class, ZiRuForm.class, String.class, ResultCallback.class });
            // No result callback: the plugin's answer is the String it returns.
            Object result1 = main.invoke(plugin, new Object[] { args, hostWebView, callback, null });

            if (result1 != null) {
                result = (String) result1;
            }
            registry.currentApkPath = apkPathTmp;
        } catch (Exception localException1) {
            localException1.printStackTrace();
            registry.currentApkPath = apkPathTmp;
        }
        return result;
    }

    public void callPluginWithCallback(ZiRuForm hostWebView, String args, String serviceName, String methodName, String callback,
            final ResultCallback callLoadCallback) {
        final String apkPathTmp = registry.currentApkPath;
        String url = dataStore.getUrlMapper().mapUrl(serviceName);

        boolean isLoadPlugin = registry.loadPlugin(activity, url);
        if (!isLoadPlugin) {
            Toast.makeText(activity, "插件未找到", Toast.LENGTH_LONG).show();
            return;
        }
        String classname = url.substring(url.lastIndexOf("/") + 1);
        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class pluginClazz = classLoader.loadClass(classname);
            Object plugin = pluginClazz.newInstance();

            Method main = plugin.getClass().getDeclaredMethod(methodName, new Class[] { String.class, ZiRuForm.class, String.class, ResultCallback.class });
            main.invoke(plugin, new Object[] { args, hostWebView, callback, new ResultCallback() {

                @Override
                public void onResult(String formId, int resultCode, JSONObject resultInfo) {
                    registry.currentApkPath = apkPathTmp;
                    if (resultInfo == null) {
                        resultInfo = new JSONObject();
                    }
                    try {
                        resultInfo.put("resultCode", resultCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callLoadCallback.onResult(formId, resultCode, resultInfo);
                }
            } });

        } catch (Exception localException1) {
            localException1.printStackTrace();
            registry.currentApkPath = apkPathTmp;
            callLoadCallback.onResult(args, ResultCode.CODE_ERROR, null);
        }
    }

}
