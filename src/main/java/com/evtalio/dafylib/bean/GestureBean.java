/*
 * Holds three strings: the setting form's route, the login-check form's route, and the parameters
 * the setting form is opened with. Each getter returns what its setter last stored, or null before
 * the first call.
 */
package com.evtalio.dafylib.bean;

/**
 * Routes of the gesture-password forms, and the parameters the setting form is opened with.
 */
public class GestureBean {
    private String settingFormUri;
    private String checkLoginFormUri;
    private String settingParams;

    public String getSettingFormUri() {
        return settingFormUri;
    }

    public void setSettingFormUri(String settingFormUri) {
        this.settingFormUri = settingFormUri;
    }

    public String getCheckLoginFormUri() {
        return checkLoginFormUri;
    }

    public void setCheckLoginFormUri(String checkLoginFormUri) {
        this.checkLoginFormUri = checkLoginFormUri;
    }

    public String getSettingParams() {
        return settingParams;
    }

    public void setSettingParams(String settingParams) {
        this.settingParams = settingParams;
    }
}
