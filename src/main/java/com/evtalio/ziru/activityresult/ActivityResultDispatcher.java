/*
 * Routes activity results to callbacks keyed by request code. A caller registers a listener under
 * a code before starting an activity for a result. When dispatchActivityResult later receives that
 * code, the matching listener is called once and then removed, so each registration serves a
 * single result. The one shared instance holds the map, so registrations made anywhere reach the
 * same dispatch.
 */
package com.evtalio.ziru.activityresult;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 用途:ActivityResult 结果分发
 * Use:
 */
public class ActivityResultDispatcher {
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static ActivityResultDispatcher instance = null;
    public static ActivityResultDispatcher getInstance() {
        if (instance == null) {
            instance = new ActivityResultDispatcher();
        }
        return instance;
    }
    public HashMap<Integer, ActivityResultListener> listeners = new HashMap<Integer, ActivityResultListener>();



    /**
     * These are reserved request codes; ZiRuEngine.pickContact uses 2007.
     */
    public final static int REQUEST_CODE_2001=2001;
    public final static int REQUEST_CODE_2002=2002;
    public final static int REQUEST_CODE_2003=2003;
    public final static int REQUEST_CODE_2004=2004;
    public final static int REQUEST_CODE_2005=2005;
    public final static int REQUEST_CODE_2006=2006;
    public final static int REQUEST_CODE_2007=2007;
    public final static int REQUEST_CODE_2008=2008;
    public final static int REQUEST_CODE_2009=2009;
    public final static int REQUEST_CODE_2010=2010;

    /**
     * 注册监听 ActivityResult回调的listener
     * @param StartActivityForResultRequestCode startActivityForResult的requestCode
     *            注意：该code请保持唯一，同一code只保留最后注册的listener
     * @param activityReusltListener ActivityResult回调的监听实例
     **/
    public void registerListener(int StartActivityForResultRequestCode,ActivityResultListener activityReusltListener){
        // HashMap.put replaces any listener already stored under the same code.
        listeners.put(StartActivityForResultRequestCode, activityReusltListener);
    }

    /** 注销监听回调的Listener
     * @param requestCode 取消注册的requestCode
     * @param listener 取消注册的监听实例
     ***/
    public void unregisterListener(int requestCode,ActivityResultListener listener){
        // Removal goes by code alone; the listener argument plays no part.
        listeners.remove(Integer.valueOf(requestCode));
    }

    /**
     * 分发OnActivityResult 接口
     * @param requestCode 对应startActivityForResult的requestCode
     * @param resultCode 对应startActivityForResult的resultCode
     ***/
    public void dispatchActivityResult( int requestCode, int resultCode,
                                       Intent data) {
        Set<Map.Entry<Integer, ActivityResultListener>> entrySet = listeners.entrySet();
        for(Map.Entry<Integer, ActivityResultListener> mapping:entrySet){
            int key=mapping.getKey().intValue();
            if(key==requestCode){
                ActivityResultListener listener=mapping.getValue();
                listener.onActivityResult(requestCode, resultCode, data);
                // The removal from the map inside the for-each is followed at once by break, so
                // the iterator is never advanced after the change and no
                // ConcurrentModificationException arises. A code with no registered listener falls
                // through, and nothing is called.
                unregisterListener(key,listener);
                break;
            }
        }
    }

}
