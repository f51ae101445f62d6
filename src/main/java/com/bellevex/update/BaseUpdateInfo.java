package com.bellevex.update;

import java.io.Serializable;

/**
 * A download or unzip task for one file: where it comes from and goes to, how far it is, and the
 * server's description of the file.
 */
public class BaseUpdateInfo implements Serializable {
    /** 0 new, 1 running, 2 done. */
    private int state;
    private String srcUrl;
    private String destUrl;
    /** "1" done, "0" failed, "2" failed on a host worth switching. */
    private String result_state;
    private UpdateInfo info;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSrcUrl() {
        return srcUrl;
    }

    public void setSrcUrl(String srcUrl) {
        this.srcUrl = srcUrl;
    }

    public String getDestUrl() {
        return destUrl;
    }

    public void setDestUrl(String destUrl) {
        this.destUrl = destUrl;
    }

    public String getResult_state() {
        return result_state;
    }

    public void setResult_state(String result_state) {
        this.result_state = result_state;
    }

    public UpdateInfo getInfo() {
        return info;
    }

    public void setInfo(UpdateInfo info) {
        this.info = info;
    }
}
