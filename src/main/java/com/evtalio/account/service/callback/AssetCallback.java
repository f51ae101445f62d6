/*
 * Receives asset figures packed into a LoginInfo object, or the request's error text.
 */
package com.evtalio.account.service.callback;

import com.evtalio.bean.LoginInfo;

public interface AssetCallback {
    void onAssetLoaded(LoginInfo data);
    void onAssetFailed(String error);
}
