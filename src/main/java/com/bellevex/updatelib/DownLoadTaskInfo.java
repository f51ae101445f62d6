/*
 * Holds one download job's data on top of BaseUpdateInfo: a type code, whether a progress bar is
 * shown, and the expected file size, which CheckVersionController fills from the server response
 * and reads when the download starts.
 */
package com.bellevex.updatelib;

import com.bellevex.update.BaseUpdateInfo;

/**
 * @Description 下载信息结构
 */
public class DownLoadTaskInfo extends BaseUpdateInfo {

    private int type;//下载类型
    private boolean isBarShow;//是否显示进度条
    /**
     * Expected size parsed from nFFileSize; it is 0 when that value is not a number.
     */
    private long mFileSize;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isBarShow() {
        return isBarShow;
    }

    public void setBarShow(boolean isBarShow) {
        this.isBarShow = isBarShow;
    }

    public long getmFileSize() {
        return mFileSize;
    }

    public void setmFileSize(long mFileSize) {
        this.mFileSize = mFileSize;
    }
}
