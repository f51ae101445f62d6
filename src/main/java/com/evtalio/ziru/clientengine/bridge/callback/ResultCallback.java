/*
 * Callback through which native work returns a callback id, a result code and optional JSON
 * details.
 */
package com.evtalio.ziru.clientengine.bridge.callback;

import org.json.JSONObject;

public abstract interface ResultCallback {
    public abstract void onResult(String callbackId, int resultCode, JSONObject resultInfo);
}
