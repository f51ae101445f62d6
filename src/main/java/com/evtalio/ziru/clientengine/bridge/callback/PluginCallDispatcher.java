/*
 * Runs a method of a plugin class named by a service, either waiting for its String answer
 * (callPlugin) or passing it a callback (callPluginWithCallback). Both map the service name to a
 * url with the form manager's UrlMapper and have the PluginLoader load that url. They then take
 * the url's last path segment as the class name and invoke the method by reflection with
 * (callbackId, form, paramJson, callback). The loader's currentApkPath is shared: each call saves
 * it before loading and writes the saved value back afterwards.
 */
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
    private FormManager formManager;

    public PluginCallDispatcher(FragmentActivity paramActivity, PluginLoader paramRegistry, FormManager paramFormManager) {
        activity = paramActivity;
        registry = paramRegistry;
        formManager = paramFormManager;
    }

    public String callPlugin(ZiRuForm form, String callbackId, String serviceName, String methodName, String paramJson) {
        String apkPathTmp = registry.currentApkPath;
        String url = formManager.getUrlMapper().mapUrl(serviceName);
        String result = "";
        boolean isLoadPlugin = registry.loadPlugin(activity, url);
        if (!isLoadPlugin) {
            Toast.makeText(activity, "插件未找到", Toast.LENGTH_LONG).show();
            // A plugin that cannot be loaded gives null, while a failed invocation gives the empty
            // string.
            return null;
        }
        // Everything after the last "/" is the class name: "a/b/pkg.Demo" gives "pkg.Demo"; a url
        // without "/" is used whole, as lastIndexOf gives -1.
        String classname = url.substring(url.lastIndexOf("/") + 1);

        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class pluginClazz = classLoader.loadClass(classname);
            Object plugin = pluginClazz.newInstance();
            // getDeclaredMethod finds only a method declared on the plugin class itself, with
            // exactly these four parameter types.
            Method main = plugin.getClass().getDeclaredMethod(methodName, new Class[] { String.class, ZiRuForm.class, String.class, ResultCallback.class });
            // No result callback: the plugin's answer is the String it returns.
            Object result1 = main.invoke(plugin, new Object[] { callbackId, form, paramJson, null });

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

    public void callPluginWithCallback(ZiRuForm form, String callbackId, String serviceName, String methodName, String paramJson,
            final ResultCallback resultCallback) {
        final String apkPathTmp = registry.currentApkPath;
        String url = formManager.getUrlMapper().mapUrl(serviceName);

        boolean isLoadPlugin = registry.loadPlugin(activity, url);
        if (!isLoadPlugin) {
            Toast.makeText(activity, "插件未找到", Toast.LENGTH_LONG).show();
            // No result is given to resultCallback when the plugin is not found.
            return;
        }
        String classname = url.substring(url.lastIndexOf("/") + 1);
        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class pluginClazz = classLoader.loadClass(classname);
            Object plugin = pluginClazz.newInstance();

            Method main = plugin.getClass().getDeclaredMethod(methodName, new Class[] { String.class, ZiRuForm.class, String.class, ResultCallback.class });
            main.invoke(plugin, new Object[] { callbackId, form, paramJson, new ResultCallback() {

                @Override
                public void onResult(String callbackId, int resultCode, JSONObject resultInfo) {
                    // The saved path is written back only once the plugin reports; if it never
                    // calls back, the path stays as loading left it.
                    registry.currentApkPath = apkPathTmp;
                    if (resultInfo == null) {
                        resultInfo = new JSONObject();
                    }
                    try {
                        // A null resultInfo is first replaced by an empty object, so the caller
                        // always finds resultCode: code 1 with null gives {"resultCode":1}.
                        resultInfo.put("resultCode", resultCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resultCallback.onResult(callbackId, resultCode, resultInfo);
                }
            } });

        } catch (Exception localException1) {
            localException1.printStackTrace();
            registry.currentApkPath = apkPathTmp;
            // This error result is passed straight on, without the resultCode key that the wrapped
            // callback adds.
            resultCallback.onResult(callbackId, ResultCode.CODE_ERROR, null);
        }
    }

}
