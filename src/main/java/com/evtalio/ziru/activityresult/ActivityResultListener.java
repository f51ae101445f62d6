package com.evtalio.ziru.activityresult;

import android.content.Intent;

/**
 * 用途:
 * Use:  ActivityResult监听
 */
public interface ActivityResultListener {
    /**
     * ActivityResult 回调
     * @param requestCode 对应startActivityForResult的requestCode
     * @param resultCode 对应startActivityForResult的resultCode
     * ***/
    public void onActivityResult( int requestCode, int resultCode,
                                 Intent data);
}
