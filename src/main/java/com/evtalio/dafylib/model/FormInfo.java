package com.evtalio.dafylib.model;

/**
 * The gesture-password forms and the form to open after them (CgFormFactory).
 */
public class FormInfo {
    private String settingFormUri;
    private String checkFormUri;
    private String params;

    public void setSettingFormUri(String settingFormUri) {
        this.settingFormUri = settingFormUri;
    }

    public void setCheckFormUri(String checkFormUri) {
        this.checkFormUri = checkFormUri;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
