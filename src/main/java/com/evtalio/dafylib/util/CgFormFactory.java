/*
 * Builds a FormInfo that names the gesture-password setup and check forms. It also holds a JSON
 * parameter string naming the form to open afterwards, with its gesture code type, open mode,
 * title and animation values.
 */
package com.evtalio.dafylib.util;

import com.evtalio.dafylib.model.FormInfo;

import org.json.JSONObject;

/**
 * 云贷url地址获取
 *
 */
public class CgFormFactory {
    public static FormInfo createCgForm() {
        FormInfo cgForm = new FormInfo();
        cgForm.setSettingFormUri("form://native.apk/com.bellevex.gesturepassword.form.SettingZRForm");//// 设置手势密码
        cgForm.setCheckFormUri("form://native.apk/com.bellevex.gesturepassword.form.CheckLoginZRForm");//// 校验手势密码

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gesturecodetype", 1);
            jsonObject.put("strURI", "form://native.apk/com.evtalio.homemodule.CGForm");
            jsonObject.put("nOpenMode", 2);
            jsonObject.put("strTitle", "CGForm");
            jsonObject.put("nAnimation", 1);
        } catch (Exception e) {
        }
        // The JSON object is serialized into the form's params even if a put failed, and then it
        // holds only the keys added before the failure.
        cgForm.setParams(jsonObject.toString());
        return cgForm;
    }

}
