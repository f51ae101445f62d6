/*
 * Serializable holder for one update record: version code and name, content text, an integer model
 * code, a file size, a URL, an MD5 string and a modification time, each read and written through a
 * plain getter and setter with no validation or derived logic.
 */
package com.bellevex.update;

import java.io.Serializable;

/**
 * None of the fields is transient, so every value set here is carried through Java serialization.
 */
public class UpdateInfo implements Serializable {
    private String strHVersionCode;
    private String strHVersionName;
    private String strHupdateContent;
    private int nUpgradingModel;
    /**
     * Kept as an int, so sizes above Integer.MAX_VALUE cannot be represented.
     */
    private int nHFileSize;
    private String strHTMLURL;
    /**
     * Starts as an empty string rather than null, so getStrMD5 never returns null unless null is
     * set explicitly; the other String fields start null.
     */
    private String strMD5 ="";

    public String getStrMD5() {
        return strMD5;
    }

    public void setStrMD5(String strMD5) {
        this.strMD5 = strMD5;
    }

    /**
     * Held as a String, so no parsing or format check happens in this class.
     */
    private String lModifyTime;

    public String getlModifyTime() {
        return lModifyTime;
    }

    public void setlModifyTime(String lModifyTime) {
        this.lModifyTime = lModifyTime;
    }

    public int getnHFileSize() {
        return nHFileSize;
    }

    public void setnHFileSize(int nHFileSize) {
        this.nHFileSize = nHFileSize;
    }

    public int getnUpgradingModel() {
        return nUpgradingModel;
    }

    public void setnUpgradingModel(int nUpgradingModel) {
        this.nUpgradingModel = nUpgradingModel;
    }

    public String getStrHTMLURL() {
        return strHTMLURL;
    }

    public void setStrHTMLURL(String strHTMLURL) {
        this.strHTMLURL = strHTMLURL;
    }

    public String getStrHVersionCode() {
        return strHVersionCode;
    }

    public void setStrHVersionCode(String strHVersionCode) {
        this.strHVersionCode = strHVersionCode;
    }

    public String getStrHVersionName() {
        return strHVersionName;
    }

    public void setStrHVersionName(String strHVersionName) {
        this.strHVersionName = strHVersionName;
    }

    public String getStrHupdateContent() {
        return strHupdateContent;
    }

    public void setStrHupdateContent(String strHupdateContent) {
        this.strHupdateContent = strHupdateContent;
    }
}
