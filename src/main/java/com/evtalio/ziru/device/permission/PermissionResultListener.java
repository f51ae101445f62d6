package com.evtalio.ziru.device.permission;

import android.support.annotation.NonNull;

/**
 * 用途:权限结果对应的Listener
 * Use:
 */
public interface PermissionResultListener {
    /**
     *onRequestPermissionsResult回调
     **/
    public void onRequestPermissionsResult(int requestCode,
                                                  @NonNull String[] permissions, @NonNull int[] grantResults);
}
