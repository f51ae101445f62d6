/*
 * Routes permission request results to listeners keyed by request code. A listener registered
 * under a code receives one result for it and is then removed; the shared instance holds the map
 * for the whole process.
 */
package com.evtalio.ziru.device.permission;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 用途:权限回调结果分发类
 * Use:
 */
public class PermissionResultDispatcher {
    private static PermissionResultDispatcher instance = null;
    public static PermissionResultDispatcher getInstance() {
        if (instance == null) {
            instance = new PermissionResultDispatcher();
        }
        return instance;
    }

    public HashMap<Integer, PermissionResultListener> listeners = new HashMap<Integer, PermissionResultListener>();


    /**
     * 注册监听 PermissionResult回调的listener
     * @param requestCode requestPermissions的requestCode
     *            注意：该code请保持唯一，同一code只保留最后注册的listener
     * @param listener 权限结果回调的监听实例
     **/
    public void registerListener(int requestCode,PermissionResultListener listener){
        // A second registration under the same code replaces the first.
        listeners.put(requestCode, listener);
    }

    /**
     * 分发权限请求的onRequestPermissionsResult给对应的listener
     * @param requestCode requestPermission的requestCode
     * @param grantResults
     * @return 是否有listener处理了该结果
     ***/
    public boolean  dispatchPermissionResult(int requestCode,String[] permissions,int[] grantResults) {
        boolean result=false;
        Set<Map.Entry<Integer, PermissionResultListener>> entrySet = listeners.entrySet();
        for(Map.Entry<Integer, PermissionResultListener> mapping:entrySet) {
            int key=mapping.getKey().intValue();
            if(key==requestCode){
                // The true return tells ZiRuBaseActivity the result was handled, so it skips
                // super.
                result=true;
                PermissionResultListener listener=mapping.getValue();
                listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
                // break follows the removal at once, so iteration does not continue over the
                // changed map.
                unregisterListener(key,listener);
                break;
            }
        }

        return result;
    }

    /**
     * 注销监听权限结果的listener
     * @param requestCode 取消注册的requestCode
     * @param listener 取消注册的监听实例
     ***/
    public void  unregisterListener(int requestCode,PermissionResultListener listener) {
        // requestCode is autoboxed, so this removes by key; the listener argument plays no part.
        listeners.remove(requestCode);

    }


}
