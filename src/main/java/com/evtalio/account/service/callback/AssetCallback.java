package com.evtalio.account.service.callback;

import com.evtalio.bean.AssetInfo;

/**
 * AssetInfo holds the amounts in cents, as text.
 */
public interface AssetCallback {
    void onAssetLoaded(AssetInfo data);
    void onAssetFailed(String error);
}
